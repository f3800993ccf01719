package unnamed;

import java.util.Vector;

/**
 * <p>Список элементов на основе Vector с сортировкой элементов {@link Sortable}.</p>
 */
public class ItemList extends Vector {
    /** Версия содержимого. */
    public int version;

    public ItemList() {
        super();
    }

    /**
     * @param capacity начальная емкость
     */
    public ItemList(int capacity) {
        super(capacity);
    }

    /**
     * <p>Добавить в конец все элементы другого списка.</p>
     * 
     * @param other список
     */
    public final void addAll(ItemList other) {
        for (int i = 0; i < other.size(); i++) {
            addElement(other.elementAt(i));
        }
    }

    /**
     * <p>Отсортировать элементы по возрастанию {@link Sortable#sortCompare(Object)}
     * (вставками, порядок равных сохраняется).</p>
     */
    public final void sort() {
        for (int i = 1; i < size(); i++) {
            Object item = elementAt(i);
            int j = i - 1;

            while (j >= 0 && ((Sortable) elementAt(j)).sortCompare(item) > 0) {
                setElementAt(elementAt(j), j + 1);
                j--;
            }

            setElementAt(item, j + 1);
        }
    }

    /**
     * @return итератор по элементам
     */
    public final ItemIterator iterate() {
        return new ItemIterator(this);
    }
}
