/*
 * Fills a FileStore from the record store on the first getStore, remembering which record holds
 * each file. commit writes every file back, setting the remembered records and adding new records
 * for files that have none. Each record holds the name (writeUTF), a 4-byte length and the bytes.
 * Both calls open and close the record store themselves.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A FileStore kept in the record store "fs.<name>", one record a file (its name, then its bytes);
 * read on first use, written back by commit.
 */
public final class FileStoreSession {
    private String name;
    private FileStore store;
    /** The record of each file kept, by its FileItem. */
    private Hashtable recordIds = new Hashtable();

    public FileStoreSession(String name) {
        this.name = "fs." + name;
    }

    public final FileStore getStore() {
        // Loading happens once: after a failed read the store stays partly filled and is not read
        // again.
        if (store == null) {
            store = new FileStore();
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore(name, true);
                RecordEnumeration records = rs.enumerateRecords(null, null, false);
                while (records.hasNextElement()) {
                    int id = records.nextRecordId();
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
                    // Reads the same layout commit writes: name, length, then exactly that many
                    // bytes.
                    FileItem item = new FileItem(in.readUTF());
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    store.storage.put(item, new ByteBuffer(data));
                    // The record id is kept so that commit overwrites this record instead of
                    // adding a duplicate.
                    recordIds.put(item, new Integer(id));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close(rs);
            }
        }
        return store;
    }

    /**
     * Writes each file to its own record. A file the store can't hold is dropped alone; the
     * others and their records stay.
     */
    public final void commit() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            Vector failed = new Vector();
            // getStore loads the files first when they haven't been read yet.
            for (Enumeration items = getStore().storage.keys(); items.hasMoreElements();) {
                FileItem item = (FileItem) items.nextElement();
                byte[] data = ((ByteBuffer) store.storage.get(item)).toByteArray();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeUTF(item.fileName);
                out.writeInt(data.length);
                out.write(data);
                Integer id = (Integer) recordIds.get(item);
                try {
                    // A file without a record gets a new one, and its id is kept for later
                    // commits.
                    if (id == null) {
                        recordIds.put(item, new Integer(rs.addRecord(bytes.toByteArray(), 0, bytes.size())));
                    } else {
                        rs.setRecord(id.intValue(), bytes.toByteArray(), 0, bytes.size());
                    }
                } catch (RecordStoreException e) {
                    Log.log("fs", "cannot keep {0}: {1}", item.fileName, e.toString());
                    failed.addElement(item);
                }
            }
            // Failed files are removed only after the enumeration ends, so the table isn't changed
            // while its keys are being enumerated.
            for (int i = 0; i < failed.size(); i++) {
                store.storage.remove(failed.elementAt(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                // Errors on close are ignored.
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
