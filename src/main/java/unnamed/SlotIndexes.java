package unnamed;

public interface SlotIndexes {
    /**
     * Nine entries, 0 to 8, matching the nine slots in ImServiceRegistry and the count of 9 in SlotLookup.
     */
    public static final int[] indexes = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
}
