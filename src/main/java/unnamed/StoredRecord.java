/*
 * Wraps a Persistable payload with a state, a timestamp and optional labels, storing them in the
 * same Config as the payload: the timestamp at key 99, the state at 98, the label count at 100 and
 * label i at 101 + i.
 */
package unnamed;

public final class StoredRecord implements Persistable {
    public Persistable payload;
    public int state;
    public long timestamp;
    public String[] labels;

    public StoredRecord() {
    }

    public StoredRecord(Persistable payload, int state, long timestamp) {
        this.payload = payload;
        this.state = state;
        this.timestamp = timestamp;
    }

    public final void readFrom(Config config) {
        // payload must be set before reading, since it reads its own fields first.
        payload.readFrom(config);
        timestamp = config.getLong(99, 0L);
        state = config.getInt(98, 0);
        // Without a stored count (-1), labels keeps its current value. A count of 2 reads keys 101
        // and 102, using "" for a missing one.
        int labelsCount = config.getInt(100, -1);
        if (labelsCount != -1) {
            labels = new String[labelsCount];
            for (int i = 0; i < labels.length; ++i) {
                labels[i] = config.getString(101 + i, "");
            }
        }
    }

    public final void writeTo(Config config) {
        payload.writeTo(config);
        config.setLong(99, timestamp);
        config.set(98, state);
        // Null labels write no count, so reading back leaves labels as they were.
        if (labels != null) {
            config.set(100, labels.length);
            for (int i = 0; i < labels.length; ++i) {
                config.setString(101 + i, labels[i]);
            }
        }
    }
}
