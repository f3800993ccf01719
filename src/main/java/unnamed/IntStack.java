/*
 * A bounded stack of up to 20 ints used for membership checks. contains searches from the newest
 * entry down, and push drops the older entries when the array fills.
 */
package unnamed;

public final class IntStack
{
    private int[] values;
    private int count;

    public IntStack()
    {
        values = new int[20];
    }

    public final boolean contains(int value)
    {
        for (int i = count - 1; i >= 0; i--)
        {
            if (value == values[i])
            {
                return true;
            }
        }

        return false;
    }

    public final void push(int value)
    {
        // When full, keep only the most recent half of the entries
        if (count + 1 >= values.length)
        {
            // At count 19, old entries 10 to 18 move to slots 0 to 8 and the new value goes into
            // slot 9, so 10 values remain.
            System.arraycopy(values, 0xA, values, 0, 0xA);
            count = 0x9;
        }
        values[count++] = value;
    }
}
