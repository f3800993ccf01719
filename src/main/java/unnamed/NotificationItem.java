/*
 * One notification entry with kind, count, title and extras; toString puts the count first.
 */
package unnamed;

public final class NotificationItem {

    public NotificationItem() {
    }

	public final String toString() {
		return count + "reference";
	}

    public int kind;
    public int count;
    public String title;
    public Object extras[];
}
