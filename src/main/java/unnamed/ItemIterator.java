package unnamed;

/**
 * <p>Итератор по {@link ItemList} с удалением текущего элемента.</p>
 */
public final class ItemIterator {
    private ItemList list;
    /** Индекс следующего элемента. */
    private int index;

    ItemIterator(ItemList list) {
        this.list = list;
    }

    public final boolean hasNext() {
        return index < list.size();
    }

    public final Object next() {
        return list.elementAt(index++);
    }

    /**
     * <p>Удалить элемент, возвращенный последним вызовом next().</p>
     */
    public final void removeCurrent() {
        list.removeElementAt(--index);
    }
}
