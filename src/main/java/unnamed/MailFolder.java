/*
 * Keeps one folder's feed items and its unread and total counts in step, with every change to them
 * made while holding lock. add and remove adjust the counts per item, reset clears everything, and
 * read and write move the counts and items through a stream in one shared field order. After read,
 * the push service is told the folder has loaded, only when registered is set and only after the
 * lock is released. Filter queries arrive as events, scan the items under the lock, and answer the
 * asking list once the lock is released.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One of the eight mail folders (0 Inbox, 1 Feed, 2 Admin, 3 Draft, 4 Sent, 5 Outbox, 6 Saved,
 * 7 Deleted): its FeedItems oldest first and its counts, kept as record id + 1 of
 * "alert_summaries". Also runs the list's filter queries on the worker (90005, filter kind).
 */
public final class MailFolder implements Serializable, Element {
    public int id;
    public ItemList items = new ItemList();
    public int unreadCount;
    public int totalCount;
    /**
     * Guards items, unreadCount and totalCount; each method here that touches them synchronizes on
     * it.
     */
    public final Object lock = new Object();
    public PushService service;
    /** True when a listener shows this folder; it is then told when the folder has loaded. */
    public boolean registered;

    public final void add(FeedItem item) {
        synchronized (lock) {
            items.addElement(item);
            totalCount++;
            // State 0 is unread, the same test filter kind 4 uses; adding the same item twice
            // counts it twice.
            if (item.state == 0) {
                unreadCount++;
            }
        }
    }

    /**
     * Returns the index the item had, or -1 when it was not here.
     */
    public final int remove(FeedItem item) {
        synchronized (lock) {
            // indexOf finds only the first occurrence, so one copy is removed and each count drops
            // at most once.
            int index = items.indexOf(item);
            if (index != -1) {
                items.removeElementAt(index);
                totalCount--;
                // The unread count is lowered according to the state the item has now, not the
                // state it had when added.
                if (item.state == 0) {
                    unreadCount--;
                }
            }
            return index;
        }
    }

    public final void reset() {
        synchronized (lock) {
            items.removeAllElements();
            unreadCount = 0;
            totalCount = 0;
        }
    }

    // oldest first, so pruning from the front drops the oldest
    public final void sortItems() {
        synchronized (lock) {
            items.sort();
        }
    }

    public final void read(DataInputStream in) throws IOException {
        synchronized (lock) {
            // Clearing first makes the stream replace the folder's contents rather than add to
            // them.
            items.removeAllElements();
            // Both counts are taken as stored, not recomputed from the items that follow.
            unreadCount = in.readInt();
            totalCount = in.readInt();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                FeedItem item = new FeedItem();
                // Fields are read in exactly the order write emits them; changing one side without
                // the other corrupts every later record.
                item.type = in.readInt();
                item.originalType = in.readInt();
                item.recordId = in.readLong();
                item.key = in.readUTF();
                item.state = in.readByte();
                item.status = in.readByte();
                item.subject = in.readUTF();
                item.title = in.readUTF();
                item.sender = in.readUTF();
                item.senderName = in.readUTF();
                item.recipientName = in.readUTF();
                item.preview = in.readUTF();
                item.timestamp = in.readLong();
                item.accountKey = in.readUTF();
                item.hasAttachment = in.readInt();
                item.mailType = in.readInt();
                items.addElement(item);
            }
        }
        // The load notice is sent outside the lock, as event 900002 with code 3 and this folder's
        // id.
        if (registered) {
            service.handleEvent(900002, 3, id, 0, this, null, null);
        }
    }

    public final void write(DataOutputStream out) throws IOException {
        synchronized (lock) {
            out.writeInt(unreadCount);
            out.writeInt(totalCount);
            out.writeInt(items.size());
            for (int i = 0; i < items.size(); i++) {
                FeedItem item = (FeedItem) items.elementAt(i);
                out.writeInt(item.type);
                out.writeInt(item.originalType);
                out.writeLong(item.recordId);
                out.writeUTF(item.key);
                out.writeByte(item.state);
                out.writeByte(item.status);
                out.writeUTF(item.subject);
                out.writeUTF(item.title);
                out.writeUTF(item.sender);
                out.writeUTF(item.senderName);
                out.writeUTF(item.recipientName);
                out.writeUTF(item.preview);
                out.writeLong(item.timestamp);
                out.writeUTF(item.accountKey);
                out.writeInt(item.hasAttachment);
                out.writeInt(item.mailType);
            }
        }
    }

    /**
     * 90005 with the filter kind (1 keyword, 2 account, 3 with attachment, 4 unread, 5 sender,
     * 6 subject), obj1 the list to answer and obj2 the text. The matches, newest first as the list
     * shows them, go back as 900002/6.
     */
    public final int handleEvent(int command, int kind, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        if (command != 90005) {
            return 0;
        }
        // A null text becomes "", which indexOf finds in any string, so kinds 1, 5 and 6 then
        // match every item; kind 2 matches only an empty account key.
        String text = obj2 == null ? "" : ((String) obj2).toLowerCase();
        ItemList result = new ItemList();
        synchronized (lock) {
            // Walking from the last index back turns the oldest-first list into newest-first
            // results.
            for (int i = items.size() - 1; i >= 0; i--) {
                FeedItem item = (FeedItem) items.elementAt(i);
                boolean match;
                switch (kind) {
                    case 1:
                        match = contains(item.subject, text) || contains(item.senderName, text)
                                || contains(item.sender, text) || contains(item.preview, text);
                        break;
                    case 2:
                        // Account matching is a whole-string comparison after lowercasing, not a
                        // substring test.
                        match = item.accountKey.toLowerCase().equals(text);
                        break;
                    case 3:
                        match = item.hasAttachment == 1;
                        break;
                    case 4:
                        match = item.state == 0;
                        break;
                    case 5:
                        match = contains(item.senderName, text) || contains(item.sender, text);
                        break;
                    case 6:
                        match = contains(item.subject, text);
                        break;
                    default:
                        match = false;
                        break;
                }
                if (match) {
                    result.addElement(item);
                }
            }
        }
        ((Element) obj1).handleEvent(900002, 6, kind, 0, result, obj2, null);
        return 0;
    }

    /**
     * The value is lowercased on each call, while text arrives already lowercased, so matching
     * ignores case.
     */
    private static boolean contains(String value, String text) {
        return value.toLowerCase().indexOf(text) != -1;
    }
}
