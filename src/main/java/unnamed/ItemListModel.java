/*
 * Serves an ItemList as list data: command 90006 answers the row count (100) and an item's index
 * (101), getItem fetches rows, and refresh has DialogManager lay out and repaint.
 */
package unnamed;

/**
 * Данные списка из ItemList.
 */
public final class ItemListModel implements DataSource {
    public ItemList items = new ItemList();

    /** Данные поменялись: разместить и перерисовать экран. */
    public final void refresh() {
        DialogManager.getInstance().refreshAll();
    }

    public final Object getItem(int index) {
        // An index out of range gives null rather than an exception.
        return index >= 0 && index < items.size() ? items.elementAt(index) : null;
    }

    public final int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        if (cmd == 90006) {
            switch (arg1) {
                case 100:
                    return items.size();
                case 101:
                    // An item not in the list gives -1.
                    return items.indexOf(obj1);
            }
        }
        return 0;
    }
}
