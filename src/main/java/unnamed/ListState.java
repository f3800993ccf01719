package unnamed;

/**
 * Курсор и высоты строк списка.
 */
public final class ListState {
    public int selectedIndex;
    public int rowHeight;
    public int focusedRowHeight;
}
