/*
 * A typed text record with a code, saved to Config keys 1 (code), 2 (text) and 3 (type). Each new
 * instance takes its serial from a shared static counter, and equality depends only on that
 * serial.
 */
package unnamed;

public final class ItemRecord implements Persistable
{
    public int type;
    public String text;
    public int code;
    private static int nextSerial = 0;
    public boolean consumed;
    public int serial;

    public ItemRecord()
    {
        text = "";
        serial = nextSerial++;
    }

    public final void copyFrom(ItemRecord other)
    {
        type = other.type;
        code = other.code;
        text = other.text;
        serial = other.serial;
        // The copy takes the source's serial, so the two compare equal.
        other.consumed = true;
    }

    /**
     * The argument must be an ItemRecord: any other type throws ClassCastException, and null
     * throws NullPointerException.
     */
    public final boolean equals(Object value)
    {
        ItemRecord t = (ItemRecord) value;
        if (t.serial == serial)
        {
            return true;
        }

        return false;
    }

    public final void readFrom(Config rs)
    {
        // Keys absent from the Config leave the current values unchanged.
        code = rs.getInt(1, code);
        text = rs.getString(2, text);
        type = rs.getInt(3, type);
    }

    public final void writeTo(Config rs)
    {
        rs.set(1, code);
        rs.setString(2, text);
        rs.set(3, type);
    }
}
