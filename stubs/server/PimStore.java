package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stands in for the vendor's PIM store: each account's data sets (0 contacts, 8 contact groups,
 * 2 tasks, 3 notes), each a list of items with a server id and fields by field id, and the "pim"
 * element that syncs one set with the client (unnamed.SyncHandler):
 *   client: <pim sid id type><i sid lid><f k v/>...</i>...<d sid/>...</pim>
 *           i with sid 0 is new, i with a sid replaces that item's fields, d deletes an item;
 *   server: <pim id type rc="0"><i sid><f k v/>...</i>...</pim>, the whole set after the changes.
 * The items are read at start from the file pim.txt beside the accounts file, one item a line:
 *   LOGINID SET name=value|name=value...
 * SET is contact, group, task, note or a set number; a name is a field id or one of the names in
 * NAMES (first, last, email, mobile, home, office, office2, fax, street, city, state, zip,
 * country, web, group; for tasks subject, priority (H, N or L), start, completed (0 or 1), percent,
 * completiondate, notes; the two dates in milliseconds or as yyyy-MM-dd). When the file exists,
 * every change from a client is written back to it.
 */
public class PimStore implements Server.Handler {

    public static final String[] SETS = {"contact", "0", "group", "8", "task", "2", "note", "3"};
    public static final String[] NAMES = {"first", "10001", "last", "10002", "email", "10003",
        "mobile", "10005", "home", "10006", "office", "10007", "office2", "10008", "fax", "10009",
        "street", "10010", "city", "10011", "state", "10012", "country", "10013", "zip", "10014",
        "web", "10015", "group", "10016", "subject", "30000", "start", "30001", "completiondate", "30002",
        "priority", "30003", "completed", "30004", "percent", "30005", "notes", "30006"};

    /** Task dates written as yyyy-MM-dd: midnight, local time. */
    private static final java.text.SimpleDateFormat DATE = new java.text.SimpleDateFormat("yyyy-MM-dd");

    /** One item: its server id and its fields by field id. */
    public static class Item {
        public long sid;
        public final Map<Integer, String> fields = new LinkedHashMap<Integer, String>();
    }

    private final Map<String, Map<Integer, List<Item>>> accounts = new HashMap<String, Map<Integer, List<Item>>>();
    private final File file;
    private long nextSid = 1;

    public PimStore(File file) throws IOException {
        this.file = file;
        if (file.exists()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    String[] head = line.split(" ", 3);
                    if (line.startsWith("#") || head.length < 3) {
                        continue;
                    }
                    Item item = new Item();
                    for (String pair : head[2].split("\\|")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            String key = lookup(NAMES, pair.substring(0, eq).trim());
                            String value = pair.substring(eq + 1).trim();
                            if ((key.equals("30001") || key.equals("30002")) && value.matches("\\d{4}-\\d{2}-\\d{2}")) {
                                value = String.valueOf(DATE.parse(value, new java.text.ParsePosition(0)).getTime());
                            }
                            item.fields.put(Integer.valueOf(key), value);
                        }
                    }
                    add(head[0], Integer.parseInt(lookup(SETS, head[1])), item);
                }
            } finally {
                in.close();
            }
        }
    }

    /** Registers the "pim" element with server, its items read from pim.txt beside accounts. */
    public static void register(Server server, File accounts) throws IOException {
        server.handlers.put("pim", new PimStore(new File(accounts.getAbsoluteFile().getParentFile(), "pim.txt")));
    }

    private static String lookup(String[] names, String name) {
        for (int i = 0; i < names.length; i += 2) {
            if (names[i].equals(name)) {
                return names[i + 1];
            }
        }
        return name;
    }

    /** The items of one account's set (created empty when missing). */
    public synchronized List<Item> items(String account, int set) {
        Map<Integer, List<Item>> sets = accounts.get(account);
        if (sets == null) {
            accounts.put(account, sets = new HashMap<Integer, List<Item>>());
        }
        List<Item> items = sets.get(set);
        if (items == null) {
            sets.put(set, items = new ArrayList<Item>());
        }
        return items;
    }

    /** Adds item to an account's set, giving it a server id. */
    public synchronized Item add(String account, int set, Item item) {
        item.sid = nextSid++;
        items(account, set).add(item);
        return item;
    }

    public synchronized String handle(ServerSession session, Element message) throws IOException {
        String id = Server.xml(message.getAttribute("id"));
        int set = Integer.parseInt(message.getAttribute("type"));
        if (session.user == null) {
            return "<pim id=\"" + id + "\" type=\"" + set + "\" rc=\"1\"/>";
        }
        List<Item> items = items(session.user, set);
        for (Node n = message.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element change = (Element) n;
            Item item = find(items, Long.parseLong(change.getAttribute("sid")));
            if ("d".equals(change.getTagName())) {
                items.remove(item);
            } else if ("i".equals(change.getTagName())) {
                if (item == null) {
                    item = add(session.user, set, new Item());
                }
                item.fields.clear();
                for (Node f = change.getFirstChild(); f != null; f = f.getNextSibling()) {
                    if (f instanceof Element) {
                        item.fields.put(Integer.valueOf(((Element) f).getAttribute("k")), ((Element) f).getAttribute("v"));
                    }
                }
            }
        }
        if (message.getFirstChild() != null && file.exists()) {
            save();
        }
        StringBuilder reply = new StringBuilder("<pim id=\"" + id + "\" type=\"" + set + "\" rc=\"0\">");
        for (Item item : items) {
            reply.append("<i sid=\"").append(item.sid).append("\">");
            for (Map.Entry<Integer, String> f : item.fields.entrySet()) {
                reply.append("<f k=\"").append(f.getKey()).append("\" v=\"").append(Server.xml(f.getValue())).append("\"/>");
            }
            reply.append("</i>");
        }
        return reply.append("</pim>").toString();
    }

    private static Item find(List<Item> items, long sid) {
        for (Item item : items) {
            if (item.sid == sid) {
                return item;
            }
        }
        return null;
    }

    /** Writes all items back to the file, in the form it is read. */
    private void save() throws IOException {
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            for (Map.Entry<String, Map<Integer, List<Item>>> account : accounts.entrySet()) {
                for (Map.Entry<Integer, List<Item>> set : account.getValue().entrySet()) {
                    for (Item item : set.getValue()) {
                        out.write(account.getKey() + " " + set.getKey() + " ");
                        for (Iterator<Map.Entry<Integer, String>> i = item.fields.entrySet().iterator(); i.hasNext();) {
                            Map.Entry<Integer, String> f = i.next();
                            out.write(f.getKey() + "=" + f.getValue().replace('|', '/').replace('\n', ' ') + (i.hasNext() ? "|" : ""));
                        }
                        out.write("\n");
                    }
                }
            }
        } finally {
            out.close();
        }
    }
}
