package unnamed;

/**
 * <p>Исключение, сигнализирующее об ошибке чтения или записи хранилища записей.</p>
 *
 */
public final class StorageException extends RuntimeException {
    /** Конструктор. */
    public StorageException() {
        super();
    }
    
    /** 
     * <p>Конструктор.</p>
     * 
     * @param e исходное исключение
     */
    public StorageException(Exception e) {
        // Only the cause's message is kept. The cause is not chained; its stack trace is printed
        // here instead.
        this(e.getMessage());
        e.printStackTrace();
    }
    
    /**
     * <p>Конструктор.</p>
     * 
     * @param message сообщение
     */
    public StorageException(String message) {
        super(message);
    }
}
