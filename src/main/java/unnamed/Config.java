package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>Набор типизированных значений по int-ключам. Сохраняется в поток как
 * количество записей, затем для каждой записи ключ, тип и значение.
 * Сохраняются строки, числа int и long и логические значения; прочие
 * объекты в поток не попадают.</p>
 */
public class Config extends Bundle implements Serializable {
    /** Тип записи: строка. */
    private static final byte TYPE_STRING = 1;
    /** Тип записи: int. */
    private static final byte TYPE_INT = 2;
    /** Тип записи: long. */
    private static final byte TYPE_LONG = 3;
    /** Тип записи: boolean. */
    private static final byte TYPE_BOOLEAN = 4;

    public final int getInt(int key, int defaultValue) {
        Object v = get(key);

        if (v instanceof Integer) {
            return ((Integer) v).intValue();
        }
        else if (v instanceof Long) {
            return (int) ((Long) v).longValue();
        }
        else if (v instanceof String) {
            return Utils.parseInt((String) v, defaultValue);
        }

        return defaultValue;
    }

    public final long getLong(int key, long defaultValue) {
        Object v = get(key);

        if (v instanceof Long) {
            return ((Long) v).longValue();
        }
        else if (v instanceof Integer) {
            return ((Integer) v).intValue();
        }
        else if (v instanceof String) {
            return Utils.parseLongOr((String) v, defaultValue);
        }

        return defaultValue;
    }

    /**
     * Строки и числа отдаются текстом; defaultValue только при отсутствии ключа.
     */
    public final String getString(int key, String defaultValue) {
        Object v = get(key);

        if (v == null) {
            return defaultValue;
        }

        return v.toString();
    }

    public final boolean getBoolean(int key, boolean defaultValue) {
        Object v = get(key);

        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue();
        }
        else if (v instanceof Integer) {
            return ((Integer) v).intValue() != 0;
        }
        else if (v instanceof String) {
            return Utils.parseBoolean((String) v);
        }

        return defaultValue;
    }

    /**
     * Первый символ строкового значения; пустая строка или отсутствие ключа дают defaultValue.
     */
    public final char getChar(int key, char defaultValue) {
        String v = getString(key, "");

        if (v.length() == 0) {
            return defaultValue;
        }

        return v.charAt(0);
    }

    public final void set(int key, int value) {
        put(key, new Integer(value));
    }

    public final void setLong(int key, long value) {
        put(key, new Long(value));
    }

    public final void setString(int key, String value) {
        put(key, value);
    }

    public final void setBoolean(int key, boolean value) {
        put(key, new Boolean(value));
    }

    /**
     * <p>Текст записи в списке (строка списка по умолчанию): значение по ключу 1,
     * у учетной записи почты это ее имя.</p>
     */
    public String toString() {
        return getString(1, "");
    }

    /**
     * <p>Прочитать записи из потока, добавив их к имеющимся.</p>
     * 
     * @param in поток
     */
    public final void read(DataInputStream in) throws IOException {
        int count = in.readInt();

        for (int i = 0; i < count; i++) {
            int key = in.readInt();
            byte type = in.readByte();

            switch (type) {
                case TYPE_STRING:
                    put(key, in.readUTF());
                    break;
                case TYPE_INT:
                    set(key, in.readInt());
                    break;
                case TYPE_LONG:
                    setLong(key, in.readLong());
                    break;
                case TYPE_BOOLEAN:
                    setBoolean(key, in.readBoolean());
                    break;
                default:
                    throw new IOException("type " + type);
            }
        }
    }

    /**
     * <p>Записать записи в поток.</p>
     * 
     * @param out поток
     */
    public final void write(DataOutputStream out) throws IOException {
        int count = 0;

        for (MapIterator i = iterator(); i.hasNext();) {
            Object v = i.next().value;

            if (v instanceof String || v instanceof Integer || v instanceof Long || v instanceof Boolean) {
                count++;
            }
        }

        out.writeInt(count);

        for (MapIterator i = iterator(); i.hasNext();) {
            MapEntry e = i.next();

            if (e.value instanceof String) {
                out.writeInt(e.key);
                out.writeByte(TYPE_STRING);
                out.writeUTF((String) e.value);
            }
            else if (e.value instanceof Integer) {
                out.writeInt(e.key);
                out.writeByte(TYPE_INT);
                out.writeInt(((Integer) e.value).intValue());
            }
            else if (e.value instanceof Long) {
                out.writeInt(e.key);
                out.writeByte(TYPE_LONG);
                out.writeLong(((Long) e.value).longValue());
            }
            else if (e.value instanceof Boolean) {
                out.writeInt(e.key);
                out.writeByte(TYPE_BOOLEAN);
                out.writeBoolean(((Boolean) e.value).booleanValue());
            }
        }
    }
}
