package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Растущий буфер байт, в который можно писать как в поток. Действительны
 * первые count байт массива data; position - место чтения при отправке.</p>
 */
public final class ByteBuffer extends OutputStream {
    /** Данные. */
    public byte[] data;
    /** Количество записанных байт. */
    public int count;
    /** Позиция чтения. */
    public int position;

    public ByteBuffer() {
        this(256);
    }

    /**
     * @param capacity начальный размер массива
     */
    public ByteBuffer(int capacity) {
        data = new byte[capacity];
    }

    /**
     * @param bytes готовое содержимое, используется без копирования
     */
    public ByteBuffer(byte[] bytes) {
        data = bytes;
        count = bytes.length;
    }

    /**
     * <p>Обеспечить место под заданное количество байт.</p>
     * 
     * @param capacity требуемый размер массива
     */
    public final void ensureCapacity(int capacity) {
        if (data.length < capacity) {
            byte[] n = new byte[Math.max(capacity, data.length * 2)];
            System.arraycopy(data, 0, n, 0, count);
            data = n;
        }
    }

    public final void write(int b) {
        ensureCapacity(count + 1);
        data[count++] = (byte) b;
    }

    public final void write(byte[] b, int offset, int length) {
        ensureCapacity(count + length);
        System.arraycopy(b, offset, data, count, length);
        count += length;
    }

    public final void write(byte[] b) {
        write(b, 0, b.length);
    }

    /**
     * <p>Дописать строку в UTF-8.</p>
     * 
     * @param s строка
     * @return этот буфер
     */
    public final ByteBuffer append(String s) {
        write(Utils.toBytes(s, "UTF-8"));
        return this;
    }

    /**
     * <p>Дочитать поток до конца в буфер.</p>
     * 
     * @param in поток
     */
    public final void readFrom(InputStream in) throws IOException {
        int n;

        do {
            ensureCapacity(count + 1024);
            n = in.read(data, count, data.length - count);

            if (n > 0) {
                count += n;
            }
        } while (n != -1);
    }

    /**
     * @return копия записанных байт
     */
    public final byte[] toByteArray() {
        byte[] b = new byte[count];
        System.arraycopy(data, 0, b, 0, count);
        return b;
    }
}
