package unnamed;

import java.io.IOException;

/**
 * <p>Хранилище настроек по номерам записей в хранилище записей "configuration"
 * (служба "service.configuration"). Запись 1 - настройки сервера.</p>
 */
public final class ConfigStorage {
    private static final String NAME = "configuration";

    /**
     * <p>Прочитать настройки.</p>
     * 
     * @param id номер записи
     * @return настройки; пустые, если записи нет
     * @throws StoreException при ошибке чтения
     */
    public static synchronized Config load(int id) {
        Config config = new Config();
        RecordStorage rs = new RmsStore();

        try {
            rs.open(NAME);

            if (id <= rs.size()) {
                rs.loadInto(id, config);
            }
        }
        catch (IOException e) {
            throw new StoreException();
        }
        catch (StorageException e) {
            throw new StoreException();
        }
        finally {
            rs.close();
        }

        return config;
    }

    /**
     * <p>Записать настройки, добавив пустые записи перед id, если их нет.</p>
     * 
     * @param id номер записи
     * @param config настройки
     * @throws StoreException при ошибке записи
     */
    public static synchronized void save(int id, Config config) {
        RecordStorage rs = new RmsStore();

        try {
            rs.open(NAME);

            while (rs.size() < id) {
                rs.saveInto(-1, new Config());
            }

            rs.saveInto(id, config);
        }
        catch (IOException e) {
            throw new StoreException();
        }
        catch (StorageException e) {
            throw new StoreException();
        }
        finally {
            rs.close();
        }
    }
}
