package unnamed;

/**
 * The ads AdRotator cycles through: the one shown (index), how many there are and how many
 * seconds each stays.
 */
public final class AdSchedule {
    public int index;
    public int count;
    public AdEntry[] entries;
    public int intervalSeconds;
}
