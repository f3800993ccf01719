package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Итератор по записям {@link Bundle}.</p>
 */
public final class MapIterator {
    private Hashtable table;
    private Enumeration keys;

    MapIterator(Hashtable table) {
        this.table = table;
        this.keys = table.keys();
    }

    public final boolean hasNext() {
        return keys.hasMoreElements();
    }

    /**
     * @return следующая запись (новый объект на каждый вызов)
     */
    public final MapEntry next() {
        Integer key = (Integer) keys.nextElement();
        MapEntry entry = new MapEntry();
        entry.key = key.intValue();
        entry.value = table.get(key);
        return entry;
    }
}
