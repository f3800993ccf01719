/*
 * Holds ContactEntry items in an ItemList with a Bundle index keyed by each entry's key hash, and
 * sets count to the list size after every add, remove or reset. sendItem passes the whole list and
 * one entry to the dispatcher, tagged with listId. write stores the sorted items to a stream,
 * while read leaves the list untouched.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RecipientList implements Serializable {
    public ItemList items;
    public Bundle byHash;
    public boolean open;
    public RecordFactory factory;
    public int listId;
    public Dispatcher dispatcher;
    public int count;
    public final Object lock = new Object();

    public RecipientList() {
        this.items = new ItemList();
        this.byHash = new Bundle();
        this.dispatcher = new Dispatcher();
    }

    /**
     * Appends without checking for an equal entry already present, so the list can hold duplicates
     * while the Bundle index is keyed by an int hash.
     */
    public final void addItem(ContactEntry contactEntry) {
        this.items.size();
        this.items.addElement(contactEntry);
        this.byHash.put(contactEntry.key.hashCode(), contactEntry);
        this.count = this.items.size();
    }

    /**
     * Returns the index the entry had, or -1 when it is absent. The index entry is removed only on
     * a match, but count is refreshed either way.
     */
    public final int removeItem(ContactEntry contactEntry) {
        int index = this.items.indexOf(contactEntry);
        if (index != -1) {
            this.items.removeElementAt(index);
            this.byHash.remove(contactEntry.key.hashCode());
        }
        this.count = this.items.size();
        return index;
    }

    public final void reset() {
        this.items.removeAllElements();
        this.byHash.clear();
        this.count = 0;
    }

    public final void sendItem(int code, ContactEntry entry) {
        // Sends this list and entry through the dispatcher, tagged with listId.
        this.dispatcher.dispatch(5000132, code, this.listId, 0, this, entry, null);
    }

    public final void read(DataInputStream stream) {
    }

    public final void write(DataOutputStream stream) throws IOException {
        int length = this.items.size();
        stream.writeInt(length);
        Config config = new Config();

        // Sorts the list in place, so writing also reorders items. With sorted [a, b, c], the loop
        // writes c, b, a after the count 3.
        this.items.sort();
        // Entries are written from last to first
        for (int i = 0; i < length; ++i) {
            // One Config is reused and cleared on each pass, so no fields carry over from the
            // previous entry.
            config.clear();
            ContactEntry entry = (ContactEntry) this.items.elementAt(length - 1 - i);
            entry.saveTo(config);
            config.write(stream);
        }
    }
}
