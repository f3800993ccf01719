package unnamed;

/**
 * <p>Журнал: сообщения передаются элементу, зарегистрированному под именем
 * "log.context" (обычно {@link LogBufferListener}). Без него журнал выключен.</p>
 */
public final class Log {
    /**
     * @param tag категория
     * @return true, если журнал кому-то передается
     */
    public static boolean isEnabled(String tag) {
        return ServiceLocator.get("log.context") != null;
    }

    /**
     * <p>Записать отладочное сообщение.</p>
     * 
     * @param tag категория
     * @param message сообщение
     */
    public static void debug(String tag, String message) {
        Element context = (Element) ServiceLocator.get("log.context");

        if (context != null) {
            context.handleEvent(0, 0, 0, 0, tag, message, new Long(System.currentTimeMillis()));
        }
    }

    /**
     * <p>Записать сообщение по шаблону {@link Formatter}.</p>
     * 
     * @param tag категория
     * @param pattern шаблон с {0} и {1}
     * @param arg0 параметр
     * @param arg1 параметр
     */
    public static void log(String tag, String pattern, String arg0, String arg1) {
        debug(tag, Formatter.format(pattern, arg0, arg1));
    }
}
