package unnamed;

/**
 * One row of the recipient lists of compose (MessageBuilder.entries) and of the recipient editor:
 * an address in section 1 To, 2 Cc or 3 Bcc, or the header row of a section ("To-", "Cc-",
 * "Bcc-"). Rows sort by section, the header first.
 */
public final class ListEntry implements Sortable {
    public EmailAddress address;
    public int section;
    public boolean isHeader;
    public String headerText;
    /** Ticked on the Add Recipients screen. */
    public boolean checked;

    public ListEntry(EmailAddress address, int section) {
        this.address = address;
        this.section = section;
    }

    /**
     * The header row of a section.
     */
    public static ListEntry create(String headerText, int section) {
        ListEntry entry = new ListEntry(null, section);
        entry.isHeader = true;
        entry.headerText = headerText;
        return entry;
    }

    /**
     * The address as it goes into the header lines: Name <name@domain>.
     */
    public final String toString() {
        return isHeader ? headerText : address.getAddress();
    }

    public final int sortCompare(Object o) {
        ListEntry other = (ListEntry) o;
        if (section != other.section) {
            return section - other.section;
        }
        return (other.isHeader ? 1 : 0) - (isHeader ? 1 : 0);
    }

    /**
     * The same address in the same section, or the same section's header.
     */
    public final boolean equals(Object o) {
        if (!(o instanceof ListEntry)) {
            return false;
        }
        ListEntry other = (ListEntry) o;
        return other.section == section && other.isHeader == isHeader
                && (isHeader || other.address.equals(address));
    }

    public final int hashCode() {
        return isHeader ? section : section + address.hashCode();
    }
}
