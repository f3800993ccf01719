package unnamed;

/**
 * <p>Исключение, сигнализирующее о том, что запрашиваемый кадр не найден в хранилище изображений.</p>
 *
 */
public final class FrameNotFoundException extends RuntimeException {
    /** Конструктор. */
    public FrameNotFoundException() {
        super();
    }
    
    /** 
     * <p>Конструктор.</p>
     * 
     * @param e исходное исключение
     */
    public FrameNotFoundException(Exception e) {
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
    public FrameNotFoundException(String message) {
        super(message);
    }
}
