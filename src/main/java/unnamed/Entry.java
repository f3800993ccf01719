package unnamed;

/**
 * One row of the call and SMS history (data sets 5 and 6 of the data service): who it went to,
 * when, how long, and the service's status and remark. It is read from the item's full record,
 * keyed as CallSyncHandler stores it (in the stored row, 6 and 7 hold the pair): 106 destination, 107 its name, 209 group flag (type 0 a
 * number, 1 a group), 100 time, 203 duration in seconds, 102 status code, 103 remark.
 */
public final class Entry extends ContactEntry {
    public String address = "";
    public String displayName = "";
    public int type;
    /** The time of day for today's rows, else the date. */
    public String time = "";
    /** Call duration as m:ss; empty for an SMS. */
    public String duration = "";
    public int statusCode = -10;
    public String remark = "";
    long timestamp;
    private String seconds = "";

    public final void readState(int set, ListEntryRecord record) {
        this.pair = record.get(990099002);
        read(record);
    }

    public final void loadFrom(Config config) {
        super.loadFrom(config);
        this.pair = new LongPair(config.getLong(6, 0L), config.getLong(7, 0L));
        read(config);
    }

    public final void saveTo(Config config) {
        super.saveTo(config);
        config.setLong(6, ((LongPair) this.pair).first);
        config.setLong(7, ((LongPair) this.pair).second);
        config.setString(106, address);
        config.setString(107, displayName);
        config.set(209, type);
        config.setLong(100, timestamp);
        config.setString(203, seconds);
        config.set(102, statusCode);
        config.setString(103, remark);
    }

    private void read(Config config) {
        address = config.getString(106, "");
        displayName = config.getString(107, "");
        type = config.getInt(209, 0);
        timestamp = config.getLong(100, 0L);
        time = DateUtil.format(DateUtil.format(0, timestamp).equals(DateUtil.format(0, System.currentTimeMillis())) ? 1 : 0, timestamp);
        seconds = config.getString(203, "");
        int total = Utils.parseInt(seconds, -1);
        duration = total < 0 ? "" : total / 60 + ":" + Formatter.twoDigits(total % 60);
        statusCode = config.getInt(102, -10);
        remark = config.getString(103, "");
    }

    public final String getText() {
        return Utils.isNotEmpty(displayName) ? displayName : address;
    }

    /**
     * The newest row first.
     */
    public final int sortCompare(Object other) {
        long t = ((Entry) other).timestamp;
        return timestamp > t ? -1 : (timestamp < t ? 1 : 0);
    }
}
