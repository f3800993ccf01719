/*
 * Holds eight pairs of integers and copies them to or from a Config. Pair i uses keys 100*i+1 and
 * 100*i+2, e.g. pair 3 uses keys 301 and 302.
 */
package unnamed;

public final class IntPairStore implements Persistable
{
    public int[] primaryIds;
    public int[] secondaryIds;

    public IntPairStore()
    {
        primaryIds = new int[8];
        secondaryIds = new int[8];
    }

    public final void readFrom(Config config)
    {
        int idx = 0;
        while (idx < 8)
        {
            // Keys missing from the Config read as 0.
            primaryIds[idx] = config.getInt((100 * idx + 1), 0);
            secondaryIds[idx] = config.getInt((100 * idx + 2), 0);

            idx++;
        }
    }

    public final void writeTo(Config config)
    {
        int idx = 0;
        while (idx < 8)
        {
            config.set((100 * idx + 1), primaryIds[idx]);
            config.set((100 * idx + 2), secondaryIds[idx]);

            idx++;
        }
    }
}
