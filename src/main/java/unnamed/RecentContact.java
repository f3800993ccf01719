package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A recent SMS recipient (list 2 of the "pim_rcnt" store, PimRecentStore): the name, "" for a
 * number typed in by hand, the number, or the group's name for a group, and whether it is hidden.
 */
public final class RecentContact implements Serializable, Sortable {
    public String name = "";
    public String number = "";
    public boolean group;
    public boolean hidden;

    public RecentContact() {
    }

    public RecentContact(String name, String number) {
        this.name = name == null ? "" : name;
        this.number = number == null ? "" : number;
    }

    /**
     * The row text of the recent list: "number (name)", or the number alone.
     */
    public final String toString() {
        return "".equals(name) ? number : number + " (" + name + ")";
    }

    public final int sortCompare(Object o) {
        return toString().toLowerCase().compareTo(o.toString().toLowerCase());
    }

    public final void read(DataInputStream in) throws IOException {
        name = in.readUTF();
        number = in.readUTF();
        group = in.readBoolean();
        hidden = in.readBoolean();
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(name);
        out.writeUTF(number);
        out.writeBoolean(group);
        out.writeBoolean(hidden);
    }

    /**
     * The same recipient: groups by name, others by number.
     */
    public final boolean equals(Object other) {
        if (!(other instanceof RecentContact)) {
            return false;
        }
        RecentContact c = (RecentContact) other;
        return c.group == group && (group ? c.name.equals(name) : c.number.equals(number));
    }

    public final int hashCode() {
        return group ? name.hashCode() : number.hashCode();
    }
}
