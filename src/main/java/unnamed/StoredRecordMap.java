/*
 * Saves and restores a Bundle of StoredRecord values as a count followed by one Config block per
 * record. Reading rebuilds each record through factory and files it under its payload's hashCode,
 * so factory must be set first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StoredRecordMap implements Serializable {
    public RecordFactory factory;
    public Bundle entries;
    public boolean open;

    public StoredRecordMap() {
        this.entries = new Bundle();
    }

    public final void read(DataInputStream stream) throws IOException {
        int keys = stream.readInt();
        // Earlier entries are dropped, then capacity is reserved for the stored count.
        entries.clear();
        entries.ensureCapacity(keys);

        Config config = new Config();
        for (int j = 0; j < keys; ++j) {
            config.clear();
            config.read(stream);
            // readFrom fills the payload in place, so create has to return a record whose payload
            // is already set.
            StoredRecord record = factory.create();
            record.readFrom(config);
            entries.put(record.payload.hashCode(), record);
        }
    }

    public final void write(DataOutputStream stream) throws IOException {
        stream.writeInt(entries.size());
        Config config = new Config();

        // Records are written in the Bundle iterator's order; read does not depend on that order,
        // since it keys each record by hash.
        for (MapIterator iter = entries.iterator(); iter.hasNext();) {
            config.clear();
            MapEntry bucket = iter.next();
            StoredRecord record = (StoredRecord) bucket.value;
            record.writeTo(config);
            config.write(stream);
        }
    }
}
