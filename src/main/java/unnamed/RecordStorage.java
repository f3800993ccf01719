package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * <p>Интерфейс работы с хранилищем данных приложения.</p>
 *
 */
public interface RecordStorage {
    /**
     * <p>Открыть хранилище записей.</p>
     * 
     * @param name имя хранилища записей
     */
    public void open(String name);
    /**
     * <p>Закрыть хранилище записей.</p>
     */
    public void close();
    /**
     * <p>Получить размер хранилища в записях.</p>
     * 
     * @return размер хранилища в записях
     */
    public int size();
    /**
     * <p>Считать запись.</p>
     * 
     * @param id идентификатор записи
     * @return запись массив байт
     */
    public byte[] readRecord(long id);
    /**
     * <p>Прочитать запись в виде объекта.</p>
     * 
     * @param id идентификатор записи
     * @return прочитанный объект
     */
    public ByteBuffer readObject(long id);
    /**
     * <p>Загрузить запись в запрашиваемый объект.</p>
     * 
     * @param id идентификатор записи
     * @param serializable загружаемый объект
     * @exception java.io.IOException
     */
    public void loadInto(long id, Serializable serializable) throws IOException;
    /**
     * <p>Загрузить запись в запрашиваемый объект.</p>
     * 
     * @param id идентификатор записи
     * @param persistable загружаемый объект
     * @exception java.io.IOException
     */
    public void loadFrom(long id, Persistable persistable) throws IOException;
    /**
     * <p>Открыть поток для чтения записи.</p>
     * 
     * @param id идентификатор записи
     * @return поток для чтения из хранилища
     */
    public DataInputStream openStream(long id);
    /**
     * <p>Записать массив байт.</p>
     * 
     * @param id идентификатор записи
     * @param bytes массив байт записи с возможным указанием смещения
     * @param offset смещение
     * @param length размер записи
     */
    public long writeBytes(long id, byte[] bytes, int offset, int length);
    /**
     * <p>Записать запись из буфера.</p>
     * 
     * @param id идентификатор записи
     * @param buffer буфер
     * @return фактическая позиция записи
     */
    public long writeObject(long id, ByteBuffer buffer);
    /**
     * <p>Сохранить данные на основе сериализуемого объекта.</p>
     * 
     * @param id идентификатор записи
     * @param serializable сериализуемый объект
     */
    public long saveInto(long id, Serializable serializable) throws IOException;    
    /**
     * <p>Сохранить данные на основе сохраняемого объекта.</p>
     * 
     * @param id идентификатор записи
     * @param persistable сохраняемый объект
     */
    public long saveFrom(long id, Persistable persistable) throws IOException;
    /**
     * <p>Удалить запись.</p>
     * 
     * @param id идентификатор записи
     */
    public void deleteRecord(long id);
    /**
     * <p>Причинить сохранение записи.</p>
     */
    public void flush();
}
