package unnamed;

/**
 * <p>Ошибка чтения или записи хранилища настроек.</p>
 */
public final class StoreException extends RuntimeException {
    public StoreException() {
        super();
    }
}
