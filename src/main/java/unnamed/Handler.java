package unnamed;

/**
 * <p>Обработчик команды, имеющий приоритет перед активити.</p>
 */
public interface Handler {
    /**
     * <p>Обработать запрос.</p>
     * 
     * @param data данные запроса
     * @return true, если запрос поглощен и активити открывать не нужно
     */
    public boolean handle(Object data);
}
