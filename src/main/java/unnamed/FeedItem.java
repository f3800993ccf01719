package unnamed;

/**
 * Summary of one mail kept in a folder (MailFolder). The whole mail stays in the store
 * "alert_data_<type>" under recordId; the folder keeps only what the list rows show.
 */
public final class FeedItem implements Sortable {
    /** Folder 0 to 7; originalType keeps the first folder once the item moved (-1 never moved). */
    public int type;
    public int originalType = -1;
    public long recordId;
    /** Server message id (MailStore key 1007). */
    public String key = "";
    /** 0 unread, 1 read. */
    public byte state;
    public byte status;
    public String subject = "";
    public String title = "";
    public String sender = "";
    public String senderName = "";
    public String recipientName = "";
    public String preview = "";
    public String body = "";
    public long timestamp;
    public String accountKey = "";
    public int ownerHash;
    /** 1 when the mail has attachments. */
    public int hasAttachment;
    /** Priority: 0 low, 1 normal, 2 high; picks the frame of /mail.png. */
    public int mailType = 1;

    /**
     * Takes the summary from a received or composed mail.
     */
    public final void setRecord(MailStore mail) {
        key = mail.getString(1007, "");
        type = mail.getInt(1002, 0);
        sender = mail.getString(1009, "");
        senderName = mail.getString(1008, "");
        subject = mail.getString(1012, "");
        timestamp = mail.getLong(1011, System.currentTimeMillis());
        accountKey = mail.getString(2009, "");
        mailType = mail.getInt(2001, 1);
        String list = mail.getString(2008, "");
        hasAttachment = "".equals(list) || "0".equals(list) ? 0 : 1;
        String text = mail.getString(1013, "");
        preview = text.length() > 80 ? text.substring(0, 80) : text;
        // the list row names the other party: for received mail the sender
        recipientName = "".equals(senderName) ? sender : senderName;
    }

    /**
     * Readies the row texts before painting: the names fall back to the address and, for composed
     * mail, to its recipients (title); line breaks of the preview become spaces.
     */
    public final void prepare() {
        if ("".equals(senderName)) {
            senderName = sender;
        }
        if ("".equals(recipientName)) {
            recipientName = title;
        }
        preview = preview.replace('\n', ' ').replace('\r', ' ');
    }

    // by time, for MailFolder.sortItems
    public final int sortCompare(Object o) {
        long other = ((FeedItem) o).timestamp;
        return timestamp < other ? -1 : (timestamp > other ? 1 : 0);
    }
}
