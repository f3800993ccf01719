package unnamed;

/**
 * <p>Возможности телефона, которые проверяются при построении меню.</p>
 */
public final class Platform {
    /** Телефон отправляет SMS сам (есть Wireless Messaging API). */
    public static final boolean smsSupported = hasClass("javax.wireless.messaging.MessageConnection");

    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        }
        catch (Throwable e) {
            return false;
        }
    }
}
