/*
 * Keeps recent-entry lists for three record types in the "pim_rcnt" store, one record per type
 * addressed by the type number. Each record is an int count followed by that many serialized
 * entries. The public methods only queue messages, and handleEvent does the work: 101 loads a type
 * into recentLists and calls back a listener, 50 merges new entries ahead of stored ones and
 * writes them, 102 writes the cached list back, 11 drops the cache and 10 creates the records. The
 * constructor appends three empty records to an empty store, so types 0 to 2 can be read before
 * anything is saved.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class PimRecentStore implements Element {

    /**
     * Cache indexed by record type 0 to 2. A null slot means not loaded yet or dropped by message
     * 11, and any other type throws ArrayIndexOutOfBoundsException.
     */
    private ItemList[] recentLists = new ItemList[3];

    public PimRecentStore() {
        RecordStorage rs = null;
        try {
            rs = openRecordStore();
            rs.open("pim_rcnt");
            // Three empty buffers are appended only when the store is empty, one per record type.
            // A failure is printed, and the storage is still closed in finally.
            if (0 == rs.size()) {
                rs.writeObject(-1, UpdateDefaults.newBuffer());
                rs.writeObject(-1, UpdateDefaults.newBuffer());
                rs.writeObject(-1, UpdateDefaults.newBuffer());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(rs);
        }
    }

    /**
     * The list rides in the listener slot and the type as an Integer. This is the only method that
     * uses sendMessage; the others use postMessage.
     */
    public final void saveRecords(ItemList recentRecords, int recordType) {
        MessageQueue eventQueue = (MessageQueue) ServiceLocator.get("service.queue");

        eventQueue.sendMessage(this, 900001, 50, 0, 0, recentRecords, new Integer(recordType), null);
    }

    /**
     * The listener is called back with replyEvent and replyCode as its first two arguments, followed
     * by the record type and the list.
     */
    public final void loadRecords(Element listener, int replyEvent, int replyCode, int recordType) {
        MessageQueue eventQueue = (MessageQueue) ServiceLocator.get("service.queue");

        // replyEvent and replyCode travel in the two int slots and come back as the first two
        // callback arguments.
        eventQueue.postMessage(this, 900001, 101, replyEvent, replyCode, listener, new Integer(
                recordType), null);
    }

    public final void close(int recordType) {
        MessageQueue eventQueue = (MessageQueue) ServiceLocator.get("service.queue");

        eventQueue.postMessage(this, 900001, 11, 0, 0, null, new Integer(recordType), null);
    }

    public final int handleEvent(int category, int messageType, int replyEvent, int replyCode,
            Object listener, Object param, Object p2) {
        switch (category) {
        case 900001:
            switch (messageType) {
            // Same initialization as the constructor, done on request through the queue.
            case 10: // A request to initialize the record store.
                RecordStorage rs = null;
                try {
                    rs = openRecordStore();
                    rs.open("pim_rcnt");
                    if (0 == rs.size()) {
                        rs.writeObject(-1, UpdateDefaults.newBuffer());
                        rs.writeObject(-1, UpdateDefaults.newBuffer());
                        rs.writeObject(-1, UpdateDefaults.newBuffer());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.closeQuietly(rs);
                }
                break;
            case 11: // A request to close the store
                int recordType = ((Integer) param).intValue();
                recentLists[recordType] = null;
                break;
            case 101: // Request to retrieve the recent records
                rs = null;
                recordType = ((Integer) param).intValue();
                try {
                    // A cached list is handed back as is, and the store is read only when the slot
                    // is empty.
                    if (recentLists[recordType] == null) {
                        rs = openRecordStore();
                        rs.open("pim_rcnt");
                        DataInputStream dis;
                        Serializable rec;
                        // The record layout is an int count followed by that many serialized
                        // entries. Type 1 holds EmailAddress and every other type holds
                        // RecentContact.
                        int readInt = (dis = rs.openStream(recordType)).readInt();
                        recentLists[recordType] = new ItemList(readInt);
                        for (int i = 0; i < readInt; i++) {
                            rec = recordType == 1 ? (Serializable) new EmailAddress()
                                    : new RecentContact();
                            rec.read(dis);
                            recentLists[recordType].addElement(rec);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The callback runs in finally, so the listener is called even when reading
                    // failed, and then receives a null list if nothing was cached.
                    Element callback;
                    if ((callback = (Element) listener) != null) {
                        callback.handleEvent(replyEvent, replyCode, recordType, 0,
                                this.recentLists[recordType], null, null);
                    }
                    Utils.closeQuietly(rs);
                }
                break;
            case 50:
                // Requesting to save the recent contacts
                ItemList newContacts = (ItemList) listener;
                Integer key = (Integer) param;
                recordType = key.intValue();
                ItemList updatedContacts = new ItemList();
                for (int i = 0; i < newContacts.size(); i++) {
                    // Example: new entries [A, B, A, blank-named contact] leave [A, B].
                    Object obj = newContacts.elementAt(i);
                    // Skip contacts without a name and entries already in the list
                    if ((!(obj instanceof RecentContact) || !((RecentContact) obj).name.trim().equals(""))
                            && updatedContacts.indexOf(obj) == -1) {
                        updatedContacts.addElement(obj);
                    }
                }
                /*
                 * Now add the existing records to the resultant list. But
                 * first we need to read the record store for existing data.
                 */
                handleEvent(900001, 101, 0, 0, null, key, null);
                // A record that could not be read leaves no list; the new entries are saved alone.
                if (recentLists[recordType] == null) {
                    recentLists[recordType] = new ItemList();
                }
                // Stored entries follow the new ones unless already present. Example: new [C, A]
                // and stored [A, B] give [C, A, B], so the newest entries come first.
                for (int i = 0; i < recentLists[recordType].size(); i++) {
                    Object obj = recentLists[recordType].elementAt(i);
                    if (updatedContacts.indexOf(obj) == -1) {
                        updatedContacts.addElement(obj);
                    }
                }
                // Now save this to the record store
                rs = null;
                try {
                    rs = openRecordStore();
                    rs.open("pim_rcnt");
                    ByteBuffer byteBuffer = new ByteBuffer();
                    DataOutputStream dos = new DataOutputStream(byteBuffer);
                    // The merged list replaces this type's whole record. The cache is refilled
                    // only after writeObject returns, since an exception skips those lines.
                    int numRecords = updatedContacts.size();
                    dos.writeInt(numRecords);
                    for (int j = 0; j < numRecords; j++) {
                        Serializable rec = (Serializable) updatedContacts.elementAt(j);
                        rec.write(dos);
                    }
                    rs.writeObject(recordType, byteBuffer);
                    recentLists[recordType].removeAllElements();
                    recentLists[recordType].addAll(updatedContacts);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.closeQuietly(rs);
                }
                break;
            case 102: // Request to write the cached records to the store
                rs = null;
                Integer type = (Integer) param;
                recordType = type.intValue();
                // A list dropped by 11 meanwhile (a mail sent from the recent list) is read again.
                handleEvent(900001, 101, 0, 0, null, type, null);
                try {
                    rs = openRecordStore();
                    rs.open("pim_rcnt");
                    ByteBuffer buffer = new ByteBuffer();
                    DataOutputStream dos = new DataOutputStream(buffer);
                    int numRecords = recentLists[recordType].size();
                    dos.writeInt(numRecords);
                    for (int j = 0; j < numRecords; j++) {
                        Serializable rec = (Serializable) recentLists[recordType].elementAt(j);
                        rec.write(dos);
                    }
                    rs.writeObject(recordType, buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The listener gets replyEvent and replyCode with no data, and being in
                    // finally it is notified on failure too.
                    Element callback;
                    if ((callback = (Element) listener) != null) {
                        callback.handleEvent(replyEvent, replyCode, 0, 0, null, null, null);
                    }
                    Utils.closeQuietly(rs);
                }
            }
            break;
        }
        return 0;
    }

    /**
     * A new RecordStorage is created on every call, from the "recordstore.common" setting via
     * Utils.createInstance.
     */
    private static RecordStorage openRecordStore() {
        return (RecordStorage) Utils.createInstance(ServiceLocator.get("recordstore.common", ""));
    }

    /**
     * Opens the store and flushes it; a StorageException is ignored.
     */
    public final void deleteStore() {
        RecordStorage rs = openRecordStore();
        try {
            rs.open("pim_rcnt");
            rs.flush();
        } catch (StorageException e) {
        }
        return;
    }
}
