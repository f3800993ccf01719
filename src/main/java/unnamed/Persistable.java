package unnamed;

/**
 * <p>Объект, который сохраняет свои поля в {@link Config} и читает их оттуда.</p>
 */
public interface Persistable {
    /**
     * <p>Прочитать поля из конфигурации.</p>
     * 
     * @param config конфигурация
     */
    public void readFrom(Config config);

    /**
     * <p>Записать поля в конфигурацию.</p>
     * 
     * @param config конфигурация
     */
    public void writeTo(Config config);
}
