package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Stands in for the vendor's IM gateway: each account's IM service registrations and the presence
 * status of each, changed by the client's IM services screen (unnamed.ImServiceManager through
 * unnamed.ServiceCommandHandler). A service is one of nine, by index 0-8 (unnamed.UiStrings
 * imServiceNames); a status is 0-5 (UiStrings presenceNames: 0 Offline, 1 Available, ...).
 *
 * The wire, cmr types (Mailboxes hands "cmr:" + type here):
 *   <cmr sid id type="imlist"/>                    the account's registrations;
 *   <cmr sid id type="imstatus" idx="I" p="S"/>    sign in to service I (S = 1) or set its status;
 *   <cmr sid id type="imsignout" idx="I"/>         sign off: every service of the account goes to 0;
 *   <cmr sid id type="imremove" idx="I"/>          drop the registration of service I.
 * Each is answered by <cmr id rc="0">BASE64(rows)</cmr>, the registrations after the change, the
 * rows joined by tabs, each "INDEX,STATUS,LOGIN" (no text when there are none).
 *
 * Registrations are read at start from ims.txt beside the accounts file, one a line:
 *   LOGINID SERVICE IMLOGIN     e.g. "alice 3 alice@example.com"; each starts at status 0.
 */
public class ImServices implements Server.Handler {

    /** By account: the nine registrations, null where none; [0] status, [1] login. */
    private final Map<String, String[][]> accounts = new HashMap<String, String[][]>();

    /** Registers the IM cmr types with server, the registrations read from ims.txt beside accounts. */
    public static ImServices register(Server server, File accountsFile) throws IOException {
        ImServices ims = new ImServices();
        File file = new File(accountsFile.getAbsoluteFile().getParentFile(), "ims.txt");
        if (file.exists()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] f = line.trim().split("\\s+", 3);
                    if (!line.trim().startsWith("#") && f.length == 3) {
                        ims.add(f[0], Integer.parseInt(f[1]), f[2]);
                    }
                }
            } finally {
                in.close();
            }
        }
        server.handlers.put("cmr:imlist", ims);
        server.handlers.put("cmr:imstatus", ims);
        server.handlers.put("cmr:imsignout", ims);
        server.handlers.put("cmr:imremove", ims);
        return ims;
    }

    /** Registers service (0-8) for user under the IM login, at status 0. */
    public synchronized void add(String user, int service, String login) {
        slots(user)[service] = new String[]{"0", login};
    }

    /** The status of user's service, -1 when it is not registered. */
    public synchronized int status(String user, int service) {
        String[] slot = slots(user)[service];
        return slot == null ? -1 : Integer.parseInt(slot[0]);
    }

    private String[][] slots(String user) {
        String[][] slots = accounts.get(user);
        if (slots == null) {
            slots = new String[9][];
            accounts.put(user, slots);
        }
        return slots;
    }

    public synchronized String handle(ServerSession s, Element m) {
        if (s.user == null) {
            return null;
        }
        String[][] slots = slots(s.user);
        String type = m.getAttribute("type");
        int index = m.getAttribute("idx").length() == 0 ? -1 : Integer.parseInt(m.getAttribute("idx"));
        if (index >= 0 && index < 9 && slots[index] != null) {
            if ("imstatus".equals(type)) {
                slots[index][0] = m.getAttribute("p");
            } else if ("imsignout".equals(type)) {
                for (int i = 0; i < 9; i++) {
                    if (slots[i] != null) {
                        slots[i][0] = "0";
                    }
                }
            } else if ("imremove".equals(type)) {
                slots[index] = null;
            }
        }
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            if (slots[i] != null) {
                rows.append(rows.length() == 0 ? "" : "\t").append(i).append(',').append(slots[i][0])
                        .append(',').append(slots[i][1]);
            }
        }
        String text = rows.length() == 0 ? "" : Base64.getEncoder().encodeToString(rows.toString().getBytes(StandardCharsets.UTF_8));
        return "<cmr id=\"" + Server.xml(m.getAttribute("id")) + "\" rc=\"0\">" + text + "</cmr>";
    }
}
