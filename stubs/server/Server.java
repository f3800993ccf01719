package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Stands in for the vendor's push server, which is not to be had: a small replacement that runs on
 * this machine (127.0.0.1) and that the client's session (unnamed.SessionManager) signs in to.
 * Start: java -cp target/classes server.Server [port, default 8585] [accounts file, default accounts.txt]
 * The accounts file is read at start, one account a line: "loginid password" (# starts a comment),
 * or "loginid password unvalidated" for one whose mobile number is not validated yet.
 *
 * The wire. The framing is the client's (DeflatingOutputStream, Base64InflatingInputStream) and the
 * key agreement is Blinder's; what the client code left open is chosen here, the same on both sides:
 *  1. The client connects and sends one raw line  <key id="LOGINID" a="A" b="B" c="C"/>\n
 *     k = SHA-256(LOGINID, UTF-8) read as a hex number, mod 197; A, B, C = k^a, k^b, k^c mod 197.
 *  2. The server answers one raw line  <key a="ALPHA" b="BETA" c="GAMMA"/>\n  (k^x, k^y, k^z mod 197).
 *     Both sides take (A^x mod 197)(B^y mod 197)(C^z mod 197) in decimal, SHA-256 of its UTF-8:
 *     bytes 0-15 are the AES key, bytes 16-31 the CBC IV (PKCS7 padding).
 *  3. Then one message a line. Client to server: "<x>" + Base64(AES(zlib(xml))) + "</x> \n";
 *     server to client: Base64(AES(zlib(xml))) + "\n". Every line is encrypted from the IV again.
 *  4. Messages (XML, one element each; a handler per element name in handlers):
 *     login: <login uname pwd plat cc ver rl bg/> answered by <login sid="..." uname agm iv ...>
 *            children...</login>, or sid="0" with code and msg when refused;
 *     opt (options): <opt sid em emi fd fdi ad adi/> answered by <opt sid rc="0"/>;
 *     hb (heartbeat): <hb sid to iv/> answered by <hb sid rc="0"/>. Only login is answered before
 *     a login succeeded.
 */
public class Server implements Runnable {

    /** A handler answers one element name; it returns the reply's XML, or null for none. */
    public interface Handler {
        String handle(ServerSession session, Element message) throws IOException;
    }

    /** Marks an account in the accounts file whose mobile number is not validated yet. */
    public static final String UNVALIDATED = "unvalidated";

    public static final String TERMS = "By using this service you agree to the terms of use of the"
            + " service provider. Messages and data sent through the service may be stored on the server.";

    public final Map<String, Handler> handlers = new HashMap<String, Handler>();
    public final Map<String, String> accounts = new HashMap<String, String>();
    /** The accounts whose mobile number is not validated yet: their login answers iv="0". */
    public final Set<String> unvalidated = new HashSet<String>();
    public final Mailboxes mailboxes;
    /** Turns the ad banners on (the login reply's plugin flags 5 and 6): -Dserver.ads=true. */
    public boolean ads = Boolean.getBoolean("server.ads");
    final SecureRandom random = new SecureRandom();
    private final ServerSocket socket;

    public Server(int port, File accountsFile) throws IOException {
        if (accountsFile.exists()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(accountsFile), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    int space = line.indexOf(' ');
                    if (line.startsWith("#") || space < 0) {
                        continue;
                    }
                    String password = line.substring(space + 1).trim();
                    if (password.endsWith(" " + UNVALIDATED)) {
                        unvalidated.add(line.substring(0, space));
                        password = password.substring(0, password.length() - UNVALIDATED.length()).trim();
                    }
                    accounts.put(line.substring(0, space), password);
                }
            } finally {
                in.close();
            }
        }
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));

        handlers.put("login", new Handler() {
            public String handle(ServerSession s, Element m) {
                String user = m.getAttribute("uname");
                String password = accounts.get(user);
                if (password == null || !password.equals(m.getAttribute("pwd"))) {
                    return "<login sid=\"0\" code=\"1\" msg=\"Invalid login ID or password\"/>";
                }
                s.user = user;
                s.sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                return "<login sid=\"" + s.sid + "\" uname=\"" + xml(user) + "\" agm=\"" + xml(TERMS)
                        + "\" acc=\"" + xml(user) + "\" accs=\"" + xml(user) + "\" iv=\"" + (unvalidated.contains(user) ? 0 : 1) + "\" ip=\"" + (ads ? "0,1,1,0,0,1,1" : "0,1,1,0,0,0,0") + "\" eqty=\"0\" mea=\"5\" mua=\"5\" maa=\"5\" tz=\"+0000\"" + SmsCenter.loginAttributes() + ">"
                        + "<help dyn=\"0\">http://127.0.0.1/help</help><fu sl=\"2048\"/>" + Downloads.element(Server.this) + "</login>";
            }
        });
        handlers.put("opt", new Handler() {
            public String handle(ServerSession s, Element m) {
                return s.user == null ? null : "<opt sid=\"" + s.sid + "\" rc=\"0\"/>";
            }
        });
        PimStore.register(this, accountsFile);
        SmsCenter.register(this);
        ImServices.register(this, accountsFile);
        HttpSide.start(this, Accounts.register(this, accountsFile));
        handlers.put("hb", new Handler() {
            public String handle(ServerSession s, Element m) {
                return s.user == null ? null : "<hb sid=\"" + s.sid + "\" rc=\"0\"/>";
            }
        });
        mailboxes = new Mailboxes(this, new File(accountsFile.getAbsoluteFile().getParentFile(), "maildrop"));
        SentMail.register(this);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Accepts connections until close(), each served on its own thread. */
    public void run() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(new ServerSession(this, client), "session " + client.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void close() throws IOException {
        socket.close();
        HttpSide.stop(this);
    }

    public static String xml(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8585;
        File accounts = new File(args.length > 1 ? args[1] : "accounts.txt");
        Server server = new Server(port, accounts);
        System.out.println("Listening on 127.0.0.1:" + server.getPort() + ", " + server.accounts.size()
                + " account(s) from " + accounts);
        server.run();
    }
}
