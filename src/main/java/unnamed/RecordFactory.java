package unnamed;

/**
 * <p>Создает пустые записи при чтении хранилища.</p>
 */
public interface RecordFactory {
    /**
     * @return новая запись с объектом данных, готовым к чтению
     */
    public StoredRecord create();
}
