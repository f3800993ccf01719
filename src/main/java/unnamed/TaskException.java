package unnamed;

/**
 * <p>Ошибка выполнения задачи или создания активити/экрана.</p>
 */
public final class TaskException extends RuntimeException {
    /** Код ошибки. */
    public byte code;

    public TaskException() {
        super();
    }

    /**
     * @param code код ошибки
     */
    public TaskException(byte code) {
        super("code " + code);
        this.code = code;
    }
}
