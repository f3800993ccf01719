package unnamed;

/**
 * The row format of a data set of the data service: makes the row that an item's full record is
 * read into (DataService.registerFormat). The call and SMS history (sets 5 and 6) use it for
 * their Entry rows.
 */
public final class DataFormat {
    public final ContactEntry newEntry() {
        return new Entry();
    }
}
