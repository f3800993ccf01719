package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Отображение int-ключей в объекты. Запись null по ключу удаляет его.</p>
 */
public class Bundle {
    /** Значения по ключам Integer. */
    private Hashtable table = new Hashtable();

    /**
     * <p>Положить значение.</p>
     * 
     * @param key ключ
     * @param value значение, null удаляет ключ
     * @return прежнее значение или null
     */
    public Object put(int key, Object value) {
        if (value == null) {
            return table.remove(new Integer(key));
        }

        return table.put(new Integer(key), value);
    }

    /**
     * <p>Получить значение.</p>
     * 
     * @param key ключ
     * @return значение или null
     */
    public final Object get(int key) {
        return table.get(new Integer(key));
    }

    public final Object remove(int key) {
        return table.remove(new Integer(key));
    }

    public final boolean containsKey(int key) {
        return table.containsKey(new Integer(key));
    }

    public final int size() {
        return table.size();
    }

    public final void clear() {
        table.clear();
    }

    /**
     * <p>Подготовить место под заданное количество записей. Hashtable растет сам,
     * поэтому метод ничего не делает.</p>
     */
    public final void ensureCapacity(int capacity) {
    }

    /**
     * <p>Обойти записи.</p>
     * 
     * @return итератор по парам ключ-значение
     */
    public final MapIterator iterator() {
        return new MapIterator(table);
    }

    /**
     * <p>Скопировать все записи в другой набор.</p>
     * 
     * @param other набор-приемник
     */
    public final void copyTo(Bundle other) {
        Enumeration keys = table.keys();

        while (keys.hasMoreElements()) {
            Integer key = (Integer) keys.nextElement();
            other.put(key.intValue(), table.get(key));
        }
    }
}
