package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Settings kept across runs, one Config a record of the record store "settings": 1 the login
 * screen's data, 2 the options, 3 the service config.
 */
public final class ConfigStore {

    private static final String NAME = "settings";

    public static Config load(int id) {
        return load(id, null);
    }

    /**
     * Reads the record into config (a new one when null) and returns it; a missing record leaves
     * it as it is.
     */
    public static synchronized Config load(int id, Config config) {
        if (config == null) {
            config = new Config();
        }
        try {
            RecordStore store = RecordStore.openRecordStore(NAME, true);
            try {
                if (id < store.getNextRecordID()) {
                    byte[] data = store.getRecord(id);
                    if (data != null) {
                        config.read(new DataInputStream(new ByteArrayInputStream(data)));
                    }
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    public static synchronized void save(int id, Config config) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            config.write(new DataOutputStream(bytes));
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(NAME, true);
            try {
                // records are numbered from 1 in order, so the missing ones before id are added empty
                while (store.getNextRecordID() <= id) {
                    store.addRecord(null, 0, 0);
                }
                store.setRecord(id, data, 0, data.length);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
