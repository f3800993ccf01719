package unnamed;

/**
 * A PIM item attached to a mail: type 0 a contact (sent as name.vcf), any other a calendar or note
 * entry (name.ics); extra is the item's key.
 */
public final class MailPart {
    public int type;
    public String name;
    public String extra;

    public MailPart(int type, String name, String extra) {
        this.type = type;
        this.name = name;
        this.extra = extra;
    }
}
