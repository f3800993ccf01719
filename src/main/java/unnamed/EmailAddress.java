package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One mail address: the display name and the address itself, plus the text it is edited as (as
 * typed, else "Name <address>"). Recent mail recipients (list 1 of "pim_rcnt", PimRecentStore)
 * are stored as these.
 */
public final class EmailAddress implements Serializable, Sortable {
    public String name = "";
    public String email = "";
    public String text;

    public EmailAddress() {
    }

    public EmailAddress(String name, String email) {
        this.name = name == null ? "" : name;
        this.email = email == null ? "" : email.trim();
        text = getAddress();
    }

    /**
     * Typed text: "name@domain" or "Name <name@domain>".
     */
    public EmailAddress(String text) {
        this.text = text;
        int lt = text.indexOf('<');
        int gt = text.lastIndexOf('>');
        if (lt != -1 && gt > lt) {
            name = text.substring(0, lt).trim();
            if (name.length() > 1 && name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"') {
                name = name.substring(1, name.length() - 1);
            }
            email = text.substring(lt + 1, gt).trim();
        } else {
            email = text.trim();
        }
    }

    /**
     * Name <name@domain>, or the bare address without a name.
     */
    public final String getAddress() {
        return DeliveryReport.formatAddress(email, name);
    }

    public final String getDisplayText() {
        return "".equals(name) ? email : name;
    }

    /**
     * The address as compose takes it (Message obj1 of activity 7).
     */
    public final String toUri() {
        return getAddress();
    }

    /**
     * Whether text holds one address: local@domain.tld; with named, "Name <local@domain.tld>" too.
     */
    public static boolean isValid(String text, boolean named) {
        if (text == null) {
            return false;
        }
        text = text.trim();
        int lt = text.indexOf('<');
        if (named && lt != -1 && text.endsWith(">")) {
            text = text.substring(lt + 1, text.length() - 1).trim();
        }
        int at = text.indexOf('@');
        if (at < 1 || at != text.lastIndexOf('@') || text.indexOf(' ') != -1 || text.indexOf('<') != -1
                || text.indexOf('>') != -1 || text.indexOf(',') != -1) {
            return false;
        }
        int dot = text.lastIndexOf('.');
        return dot > at + 1 && dot < text.length() - 1;
    }

    /**
     * Splits a list typed as "a@b.c, Name <d@e.f>; ..." (commas and semicolons outside quotes).
     * With strict, the first address that is not valid throws; else the valid ones are kept and
     * the exception, thrown at the end, carries them.
     */
    public static EmailAddress[] parse(String text, boolean named, boolean strict) throws AddressParseException {
        java.util.Vector list = new java.util.Vector();
        String bad = null;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ',';
            if (c == '"') {
                quoted = !quoted;
            } else if ((c == ',' || c == ';') && !quoted) {
                String part = text.substring(start, i).trim();
                start = i + 1;
                if (part.length() == 0) {
                    continue;
                }
                if (isValid(part, named)) {
                    list.addElement(new EmailAddress(part));
                } else if (strict) {
                    throw new AddressParseException(part, new EmailAddress[0]);
                } else if (bad == null) {
                    bad = part;
                }
            }
        }
        EmailAddress[] addresses = new EmailAddress[list.size()];
        list.copyInto(addresses);
        if (bad != null) {
            throw new AddressParseException(bad, addresses);
        }
        return addresses;
    }

    public final String toString() {
        return getAddress();
    }

    /**
     * Recent recipients sort by the text shown.
     */
    public final int sortCompare(Object o) {
        return toString().toLowerCase().compareTo(o.toString().toLowerCase());
    }

    public final void read(DataInputStream in) throws IOException {
        name = in.readUTF();
        email = in.readUTF();
        text = getAddress();
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(name);
        out.writeUTF(email);
    }

    /**
     * The same address, whatever the name.
     */
    public final boolean equals(Object other) {
        return other instanceof EmailAddress && ((EmailAddress) other).email.equalsIgnoreCase(email);
    }

    public final int hashCode() {
        return email.toLowerCase().hashCode();
    }
}
