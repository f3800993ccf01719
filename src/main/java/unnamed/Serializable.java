package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>Объект, который читает и пишет себя в поток данных.</p>
 */
public interface Serializable {
    /**
     * <p>Прочитать объект из потока.</p>
     * 
     * @param in поток
     */
    public void read(DataInputStream in) throws IOException;

    /**
     * <p>Записать объект в поток.</p>
     * 
     * @param out поток
     */
    public void write(DataOutputStream out) throws IOException;
}
