package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * A FileStore kept in the record store "fs.<name>", one record a file (its name, then its bytes);
 * read on first use, written back by commit.
 */
public final class FileStoreSession {
    private String name;
    private FileStore store;

    public FileStoreSession(String name) {
        this.name = "fs." + name;
    }

    public final FileStore getStore() {
        if (store == null) {
            store = new FileStore();
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore(name, true);
                RecordEnumeration records = rs.enumerateRecords(null, null, false);
                while (records.hasNextElement()) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
                    FileItem item = new FileItem(in.readUTF());
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    store.storage.put(item, new ByteBuffer(data));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close(rs);
            }
        }
        return store;
    }

    public final void commit() {
        RecordStore rs = null;
        try {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
                // not there yet
            }
            rs = RecordStore.openRecordStore(name, true);
            for (Enumeration items = getStore().storage.keys(); items.hasMoreElements();) {
                FileItem item = (FileItem) items.nextElement();
                byte[] data = ((ByteBuffer) store.storage.get(item)).toByteArray();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeUTF(item.fileName);
                out.writeInt(data.length);
                out.write(data);
                rs.addRecord(bytes.toByteArray(), 0, bytes.size());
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
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
