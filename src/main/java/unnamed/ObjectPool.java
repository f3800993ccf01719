package unnamed;

import java.util.Vector;

/**
 * <p>Пул повторно используемых объектов (сообщений).</p>
 */
public final class ObjectPool {
    private Vector free = new Vector();
    /** Наибольшее число хранимых объектов. */
    private int limit;

    /**
     * @param limit наибольшее число хранимых объектов
     */
    public ObjectPool(int limit) {
        this.limit = limit;
    }

    /**
     * <p>Взять объект из пула или создать новый.</p>
     * 
     * @param cls класс объекта
     * @return объект
     */
    public final synchronized Object obtain(Class cls) {
        for (int i = free.size() - 1; i >= 0; i--) {
            Object o = free.elementAt(i);

            if (o.getClass() == cls) {
                free.removeElementAt(i);
                return o;
            }
        }

        return Utils.newInstance(cls);
    }

    /**
     * <p>Вернуть объект в пул.</p>
     * 
     * @param o объект
     */
    public final synchronized void recycle(Object o) {
        if (free.size() < limit) {
            free.addElement(o);
        }
    }
}
