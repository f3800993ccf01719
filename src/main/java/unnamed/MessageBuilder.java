/*
 * Assembles an outgoing message from recipient entries, a list of parts and a Config of numbered
 * properties. load fills these from a MailStore according to a kind, and addEntries merges parsed
 * addresses without duplicates. rebuildHeaders then turns the entries into one comma-separated
 * string per section in properties 200 to 202. fillMessage copies the result into a FeedItem, and
 * exportTo writes it to a MailStore under the keys that load kind 5 and parseParts read, so a
 * saved message can be restored.
 */
package unnamed;

public class MessageBuilder {
    /**
     * Set by load to 2, 3 or 4, or to the stored value 7000 for kind 5; exportTo saves it under
     * 7000.
     */
    public int kind;
    public String quotedOriginal;
    public ItemList entries;
    public ItemList parts;
    public Config properties;
    /**
     * Bit 1 means some entry is in section 2 and bit 2 means some entry is in section 3; each
     * collectHeaders call recomputes it.
     */
    public int flags;
    
    /**
     * Shared by every builder for parts that are none of AttachmentInfo, FilePart or MailPart.
     */
    public static PartCodec codec = new PartCodec();

    /**
     * Leaves entries, parts and properties null; load, rebuildHeaders and exportTo dereference
     * them, so they must be assigned first.
     */
    public MessageBuilder() {}

    public MessageBuilder(String to, String cc, String bcc) {
        entries = new ItemList();
        // The three entries come from the to, cc and bcc arguments with sections 1, 2 and 3, the
        // same numbers that addEntries and collectHeaders use.
        entries.addElement(ListEntry.create(to, 1));
        entries.addElement(ListEntry.create(cc, 2));
        entries.addElement(ListEntry.create(bcc, 3));
        parts = new ItemList();
        properties = new Config();
        properties.set(400, 1);
        properties.set(401, 1);
    }

    /**
     * Kinds 2 to 4 format subjectFormat. Kind 5 restores a message saved by exportTo. Any other
     * kind keeps this.kind, and stores empty text with plain set to 0.
     */
    public void load(MailStore store, int kind, String subjectFormat, String quotedOriginal) {
        // displayName becomes property 100 and, for kind 3, is also the address left out of the
        // copied recipients.
        String displayName = store.getString(2009, "");
        properties.setString(50, store.getString(1007, ""));
        properties.setString(100, displayName);
        // Only kind 4 copies the original attachments, recording their count in property 700.
        if(kind == 4) {
            AttachmentInfo[] att = AttachmentInfo.parseList(store);
            for(int i = 0; i < att.length; ++i) {
                parts.addElement(att[i]);
            }
            properties.set(700, att.length);
        }
        String text = "";
        StringBuffer old = new StringBuffer();
        int plain = 0;
        switch(kind) {
        case 2:
            plain = 1;
            this.kind = 2;
            // Puts the formatted original sender into section 1; remove is false, so the sender is
            // kept even if it is the user.
            addEntries(1, DeliveryReport.formatAddress(store.getString(1009, ""), store.getString(1008, "")), displayName, false);
            text = Formatter.format(subjectFormat, store.getString(1012, ""));
            this.quotedOriginal = quotedOriginal;
            properties.set(600, store.getInt(1006, 0));
            break;
        case 3:
            plain = 1;
            this.kind = 3;
            addEntries(1, DeliveryReport.formatAddress(store.getString(1009, ""), store.getString(1008, "")), displayName, false);
            // Also adds the original To and Cc lines, without any address whose email equals
            // displayName (the user's own account).
            addEntries(1, store.getString(2003, ""), displayName, true);
            addEntries(2, store.getString(2004, ""), displayName, true);
            text = Formatter.format(subjectFormat, store.getString(1012, ""));
            this.quotedOriginal = quotedOriginal;
            properties.set(600, store.getInt(1006, 0));
            break;
        case 4:
            plain = 1;
            this.kind = 4;
            text = Formatter.format(subjectFormat, store.getString(1012, ""));
            this.quotedOriginal = quotedOriginal;
            properties.set(600, store.getInt(1006, 0));
            break;
        case 5:
            // restore a stored message as it was saved
            text = store.getString(1012, "");
            properties.setString(500, store.getString(1013, ""));
            properties.set(700, store.getInt(5000001, 0));
            properties.set(400, store.getInt(2001, 1));
            properties.set(600, store.getInt(1006, 0));
            this.quotedOriginal = store.getString(7001, "");
            plain = store.getInt(7002, 0);
            // The recipients come back from the comma-joined strings that exportTo stored, and
            // addEntries parses them again.
            addEntries(1, store.getString(2003, ""), "", false);
            addEntries(2, store.getString(2004, ""), "", false);
            addEntries(3, store.getString(9001, ""), "", false);
            this.kind = store.getInt(7000, 0);
            // Replaces any parts list built earlier, including the one from the constructor.
            parts = parseParts(store);
            break;
        default:
            break;
        }
        // Runs for every kind, so the text and plain flag are written and the header strings are
        // rebuilt from the entries.
        properties.setString(301, text);
        properties.set(401, plain);
        rebuildHeaders();
    }

    /**
     * Reads the count at 5000000, then for each index i a type at 6000100+i and tab-separated data
     * at 6000200+i; for i = 2 those are 6000102 and 6000202. Types 1, 2 and 4 split into 4, 3 and
     * 3 fields and type 3 goes to the codec. An unknown type is skipped, so the list can be
     * shorter than the count.
     */
    public static ItemList parseParts(MailStore store) {
        ItemList result = new ItemList();
        int n = store.getInt(5000000, 0);
        for(int i = 0; i < n; ++i) {
            int type = store.getInt(i+6000000+100, 0);
            String data = store.getString(i+6000000+200, "");
            switch(type) {
            case 1: {
                String[] tmp = Formatter.split(data, '\t', 4);
                result.addElement(new AttachmentInfo(tmp[0], tmp[1], tmp[2], tmp[3]));
                break;
            }
            case 2: {
                String[] tmp = Formatter.split(data, '\t', 3);
                result.addElement(new FilePart(tmp[0], tmp[1], tmp[2]));
                break;
            }
            case 3:
                result.addElement(codec.decodePart(data));
                break;
            case 4: {
                String[] tmp = Formatter.split(data, '\t', 3);
                result.addElement(new MailPart(Utils.parseInt(tmp[0], 0), tmp[1], tmp[2]));
                break;
            }
            default:
                break;
            }
        }
        return result;
    }

    /**
     * Returns true when parsing failed, after still adding the addresses the exception carries. An
     * address is skipped if remove is set and it equals self, or if its email already appears in
     * any non-header entry of any section. So an address already in section 1 is not added to
     * section 2, and repeats within one input are added once.
     */
    public boolean addEntries(int section, String address, String self, boolean remove) {
        EmailAddress[] addresses;
        boolean error = false;
        try {
            addresses = EmailAddress.parse(address, true, false);
        } catch(AddressParseException e) {
            e.printStackTrace();
            addresses = e.addresses;
            error = true;
        }
        for(int i = 0; i < addresses.length; ++i) {
            if(remove && addresses[i].email.equals(self)) continue;
            boolean found = false;
            for(int j = 0; j < entries.size(); ++j) {
                ListEntry entry = (ListEntry)entries.elementAt(j);
                if(entry.isHeader) continue;
                if(entry.address.email.equals(addresses[i].email)) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                ListEntry entry = new ListEntry(addresses[i], section);
                entries.addElement(entry);
            }
        }
        return error;
    }

    /**
     * collectHeaders puts ", " before every address, so substring(2) drops the leading separator:
     * entries a and b in section 1 give ", a, b" and then "a, b". An empty section stores an empty
     * string.
     */
    public void rebuildHeaders() {
        StringBuffer[] lines = new StringBuffer[4];
        String tmp;
        lines[1] = new StringBuffer();
        lines[2] = new StringBuffer();
        lines[3] = new StringBuffer();
        collectHeaders(lines);
        tmp = "";
        if(lines[1].length() > 0) tmp = lines[1].toString().substring(2);
        properties.setString(200, tmp);
        tmp = "";
        if(lines[2].length() > 0) tmp = lines[2].toString().substring(2);
        properties.setString(201, tmp);
        tmp = "";
        if(lines[3].length() > 0) tmp = lines[3].toString().substring(2);
        properties.setString(202, tmp);
    }

    /**
     * Indexes lines by each entry's section, so every non-header entry needs a section from 1 to
     * 3, the buffers rebuildHeaders creates.
     */
    public void collectHeaders(StringBuffer[] lines) {
        int flags = 0;
        for(int i = 0; i < entries.size(); ++i) {
            ListEntry e = (ListEntry)entries.elementAt(i);
            if(e.isHeader) continue;
            lines[e.section].append(", ").append(e.toString());
            if(e.section == 2) flags |= 1;
            if(e.section == 3) flags |= 2;
        }
        this.flags = flags;
    }

    /**
     * Reuses m when given, otherwise makes a new FeedItem. Sender and senderName both take
     * property 100, title takes the section 1 header string, the timestamp is the current time and
     * state is set to 1.
     */
    public FeedItem fillMessage(FeedItem m, int type) {
        if(m == null) m = new FeedItem();
        m.sender = properties.getString(100, "");
        m.subject = properties.getString(301, "");
        m.title = properties.getString(200, "");
        m.senderName = properties.getString(100, "");
        m.status = (byte)properties.getInt(400, 1);
        m.timestamp = System.currentTimeMillis();
        m.body = properties.getString(500, "");
        m.state = 1;
        m.type = type;
        return m;
    }

    /**
     * Creates a store when none is given and writes every field that load kind 5 reads back.
     */
    public MailStore exportTo(MailStore store, String category, int folder) {
        if(store == null) store = new MailStore();
        store.setString(1007, properties.getString(50, ""));
        store.set(7000, this.kind);
        store.setString(1001, category);
        store.set(1002, folder);
        store.setString(2009, properties.getString(100, ""));
        store.set(2001, properties.getInt(400, 1));
        store.setString(1012, properties.getString(301, ""));
        store.setString(2003, properties.getString(200, ""));
        store.setString(2004, properties.getString(201, ""));
        store.setString(9001, properties.getString(202, ""));
        store.setString(1013, properties.getString(500, ""));
        store.set(7002, properties.getInt(401, 0));
        store.setString(7001, quotedOriginal);
        store.setLong(1011, System.currentTimeMillis());
        store.setLong(1010, System.currentTimeMillis());
        store.set(1006, properties.getInt(600, 0));
        store.set(5000001, properties.getInt(700, 0));
        store.set(5000000, parts.size());
        String partName = "";
        // The part name is recorded only when there is exactly one part; otherwise it is empty.
        if(parts.size() == 1) {
            Object o = parts.elementAt(0);
            if(o instanceof AttachmentInfo) {
                partName = ((AttachmentInfo)o).name;
            } else if(o instanceof FilePart) {
                partName = ((FilePart)o).fileName;
            } else if(o instanceof MailPart) {
                partName = ((MailPart)o).name;
            } else {
                partName = codec.nameOf(o);
            }
        }
        store.setString(5000002, partName);
        // Sums part sizes into 5000003: an AttachmentInfo size is shifted left by 10, so 3 becomes
        // 3072, a FilePart size is added as is, codec parts use partSize and a MailPart adds
        // nothing.
        int totalSize = 0;
        for(int i = 0; i < parts.size(); ++i) {
            Object o = parts.elementAt(i);
            if(o instanceof MailPart) {
                // Each part uses the same keys and tab-joined field order as parseParts, so its
                // fields must not contain tabs if they are to be read back correctly.
                store.set(i+6000000+100, 4);
                MailPart part = (MailPart)o;
                String value = new StringBuffer().append(part.type).append("\t").append(part.name).append("\t").append(part.extra).toString();
                store.setString(i+6000000+200, value);
            } else if(o instanceof AttachmentInfo) {
                store.set(i+6000000+100, 1);
                AttachmentInfo part = (AttachmentInfo)o;
                totalSize += part.size<<10;
                String value = new StringBuffer().append(part.name).append("\t").append(part.mimeType).append("\t").append(part.size).append("\t").append(part.index).toString();
                store.setString(i+6000000+200, value);
            } else if(o instanceof FilePart) {
                store.set(i+6000000+100, 2);
                FilePart part = (FilePart)o;
                totalSize += part.size;
                String value = new StringBuffer().append(part.fileName).append("\t").append(part.mimeType).append("\t").append(part.size).toString();
                store.setString(i+6000000+200, value);
            } else {
                store.set(i+6000000+100, 3);
                String data = codec.encodePart(o);
                totalSize += codec.partSize(o);
                store.setString(i+6000000+200, data);
            }
        }
        store.set(5000003, totalSize);
        return store;
    }

    /**
     * Copies each unescaped run with one substring call; for example, "a<b" becomes "a&lt;b".
     * Apostrophes pass through unchanged, an empty value appends nothing, and a null value throws.
     */
    public static ByteBuffer appendXmlEscaped(ByteBuffer tb, String value) {
        int prev = 0;
        int eos = value.length();
        char ch;
        for(int i = 0; i < eos; ++i) {
            switch(ch = value.charAt(i)) {
            case '&':
                tb.append(value.substring(prev, i));
                tb.append("&amp;");
                // prev moves past the escaped character, so the next copied run starts after it.
                prev = i+1;
                break;
            case '<':
                tb.append(value.substring(prev, i));
                tb.append("&lt;");
                prev = i+1;
                break;
            case '>':
                tb.append(value.substring(prev, i));
                tb.append("&gt;");
                prev = i+1;
                break;
            case '"':
                tb.append(value.substring(prev, i));
                tb.append("&quot;");
                prev = i+1;
                break;
            }
        }
        // Appends the run after the last escaped character, or the whole value when nothing was
        // escaped.
        if(prev < eos) {
            tb.append(value.substring(prev, eos));
        }
        return tb;
    }
}
