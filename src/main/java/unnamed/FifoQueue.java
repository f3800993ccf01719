package unnamed;

import java.util.Vector;

/**
 * <p>Очередь FIFO без синхронизации (вызывающий синхронизирует сам).</p>
 */
public final class FifoQueue {
    private Vector items = new Vector();
    /** Количество элементов в очереди. */
    public int size;

    /**
     * <p>Поставить элемент в конец очереди.</p>
     */
    public final void add(Object o) {
        items.addElement(o);
        size = items.size();
    }

    /**
     * <p>Взять элемент из начала очереди.</p>
     * 
     * @return элемент или null, если очередь пуста
     */
    public final Object get() {
        if (items.isEmpty()) {
            return null;
        }

        Object o = items.elementAt(0);
        items.removeElementAt(0);
        size = items.size();
        return o;
    }

    public final boolean isEmpty() {
        return size == 0;
    }
}
