package unnamed;

import java.util.Hashtable;

/**
 * <p>Реестр служб и строковых значений по именам.</p>
 */
public final class ServiceLocator {
    private static Hashtable services = new Hashtable();

    /**
     * <p>Зарегистрировать службу или значение; null удаляет имя.</p>
     * 
     * @param name имя
     * @param service служба или значение
     */
    public static void put(String name, Object service) {
        if (service == null) {
            services.remove(name);
        }
        else {
            services.put(name, service);
        }
    }

    /**
     * @param name имя
     * @return служба или null
     */
    public static Object get(String name) {
        return services.get(name);
    }

    /**
     * @param name имя
     * @param defaultValue значение, если имени нет
     * @return строковое значение
     */
    public static String get(String name, String defaultValue) {
        Object v = services.get(name);

        if (v == null) {
            return defaultValue;
        }

        return v.toString();
    }

    /**
     * <p>Строковое значение из реестра, а если его нет - системное свойство платформы.</p>
     * 
     * @param name имя
     * @return значение или null
     */
    public static String getProperty(String name) {
        String v = get(name, null);

        if (v == null) {
            v = System.getProperty(name);
        }

        return v;
    }
}
