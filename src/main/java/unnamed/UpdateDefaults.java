package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>Начальное содержимое записей-списков: счетчик 0 и ни одного элемента.</p>
 */
public final class UpdateDefaults implements Serializable {
    /**
     * @return объект, записывающий пустой список
     */
    public static Serializable create() {
        return new UpdateDefaults();
    }

    /**
     * @return буфер с пустым списком
     */
    public static ByteBuffer newBuffer() {
        ByteBuffer buffer = new ByteBuffer();

        try {
            new UpdateDefaults().write(new DataOutputStream(buffer));
        }
        catch (IOException e) {
            // ByteBuffer does not throw
        }

        return buffer;
    }

    public final void read(DataInputStream in) throws IOException {
        in.readInt();
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(0);
    }
}
