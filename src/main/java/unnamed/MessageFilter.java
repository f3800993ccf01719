package unnamed;

/**
 * <p>Фильтр для обработки сообщений.</p>
 *
 */
public interface MessageFilter {

    /**
     * <p>Обработать сообщение.</p>
     * 
     * @param message сообщение
     * @return признак завершения прерывания
     */
    public abstract boolean accept(Message message);
}
