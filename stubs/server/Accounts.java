package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stands in for the vendor's account service: signs up new users (for HttpSide's registration),
 * keeps each user's mail accounts and validates the user's mobile number. Its elements, the same
 * as the client's (unnamed.RequestHandler):
 *   <acc sid id op email><f k v/>...</acc>, op 0 list, 1 add, 2 edit, 3 delete, f the account's
 *   fields by the client's keys (1 name, 2 email, 3 type, 4 port, 5 incoming server, 6 user name,
 *   7 password, 9 SMTP server, 10 SMTP authentication, 11 SMTP port, 12 SMTP user, 13 SMTP
 *   password, 14 security, 23 protocol), answered by <acc id rc msg><a><f k v/>...</a>...</acc>:
 *   the user's accounts for a list, the account changed otherwise. The server keeps each account's
 *   id under key 999 and finds the account to edit or delete by it, else by email. Passwords are
 *   not sent back; an edit with an empty password keeps the stored one.
 *   <val sid id/> sends a new code to the user's mobile number: printed on the console and
 *   appended, as "number<TAB>text", to the SMS stand-in's file (system property sms.log, default
 *   sms.log); <val sid id code/> checks it; the right code validates the number for good (the accounts
 *   file's "unvalidated" mark is dropped). Both answered by <val id rc msg/>.
 * The mail accounts are read at start from mailaccounts.txt beside the accounts file, one account a
 * line, and every change is written back to it:
 *   LOGINID name=value|name=value...
 * a name is a key or one of NAMES (name, email, type, port, server, user, password, smtp, auth,
 * smtpport, smtpuser, smtppassword, security, protocol).
 */
public class Accounts {

    public static final String[] NAMES = {"name", "1", "email", "2", "type", "3", "port", "4", "server", "5",
        "user", "6", "password", "7", "smtp", "9", "auth", "10", "smtpport", "11", "smtpuser", "12",
        "smtppassword", "13", "security", "14", "protocol", "23"};

    private final Server server;
    private final File accountsFile;
    private final File file;
    private final Map<String, List<Map<Integer, String>>> mail = new HashMap<String, List<Map<Integer, String>>>();
    /** The mobile number each user signed up with. */
    private final Map<String, String> mobiles = new HashMap<String, String>();
    /** The validation code last sent to each user. */
    private final Map<String, String> codes = new HashMap<String, String>();
    private int nextId = 1;

    public Accounts(Server server, File accountsFile) throws IOException {
        this.server = server;
        this.accountsFile = accountsFile;
        this.file = new File(accountsFile.getAbsoluteFile().getParentFile(), "mailaccounts.txt");
        if (file.exists()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    int space = line.indexOf(' ');
                    if (line.startsWith("#") || space < 0) {
                        continue;
                    }
                    Map<Integer, String> account = new LinkedHashMap<Integer, String>();
                    for (String pair : line.substring(space + 1).split("\\|")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            account.put(Integer.valueOf(lookup(pair.substring(0, eq).trim())), pair.substring(eq + 1).trim());
                        }
                    }
                    add(line.substring(0, space), account);
                }
            } finally {
                in.close();
            }
        }
    }

    /** Registers the "acc" and "val" elements with server; the accounts object is returned. */
    public static Accounts register(Server server, File accountsFile) throws IOException {
        final Accounts accounts = new Accounts(server, accountsFile);
        server.handlers.put("acc", new Server.Handler() {
            public String handle(ServerSession s, Element m) throws IOException {
                return accounts.account(s, m);
            }
        });
        server.handlers.put("val", new Server.Handler() {
            public String handle(ServerSession s, Element m) throws IOException {
                return accounts.validate(s, m);
            }
        });
        return accounts;
    }

    private static String lookup(String name) {
        for (int i = 0; i < NAMES.length; i += 2) {
            if (NAMES[i].equals(name)) {
                return NAMES[i + 1];
            }
        }
        return name;
    }

    /**
     * Signs up a user: the account can sign in at once and is appended to the accounts file.
     * Returns null, or why it was refused.
     */
    public synchronized String signUp(String login, String password, String mobile) throws IOException {
        if (login.length() == 0 || login.indexOf(' ') >= 0) {
            return "Invalid login ID";
        }
        if (server.accounts.containsKey(login)) {
            return "The login ID " + login + " is already registered";
        }
        server.accounts.put(login, password);
        server.unvalidated.add(login);
        mobiles.put(login, mobile);
        Writer out = new OutputStreamWriter(new FileOutputStream(accountsFile, true), "UTF-8");
        try {
            out.write(login + " " + password + " " + Server.UNVALIDATED + "\n");
        } finally {
            out.close();
        }
        System.out.println("registered " + login);
        return null;
    }

    /** The mail accounts of a user (created empty when missing). */
    public synchronized List<Map<Integer, String>> mailAccounts(String user) {
        List<Map<Integer, String>> list = mail.get(user);
        if (list == null) {
            mail.put(user, list = new ArrayList<Map<Integer, String>>());
        }
        return list;
    }

    /** Adds a mail account to a user's, giving it an id (key 999). */
    public synchronized Map<Integer, String> add(String user, Map<Integer, String> account) {
        account.put(999, String.valueOf(nextId++));
        mailAccounts(user).add(account);
        return account;
    }

    synchronized String account(ServerSession session, Element message) throws IOException {
        String id = Server.xml(message.getAttribute("id"));
        if (session.user == null) {
            return "<acc id=\"" + id + "\" rc=\"1\" msg=\"Not signed in\"/>";
        }
        int op = Integer.parseInt(message.getAttribute("op"));
        Map<Integer, String> fields = new LinkedHashMap<Integer, String>();
        for (Node n = message.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                fields.put(Integer.valueOf(((Element) n).getAttribute("k")), ((Element) n).getAttribute("v"));
            }
        }
        List<Map<Integer, String>> list = mailAccounts(session.user);
        Map<Integer, String> account = find(list, fields.get(999), message.getAttribute("email"));
        List<Map<Integer, String>> answer = new ArrayList<Map<Integer, String>>();
        String text;
        if (op == 0) {
            answer = list;
            text = "";
        } else if (op == 1) {
            fields.remove(999);
            answer.add(add(session.user, fields));
            text = "Account added";
        } else if (account == null) {
            return "<acc id=\"" + id + "\" rc=\"1\" msg=\"No such account\"/>";
        } else if (op == 2) {
            for (int key : new int[]{7, 13}) {
                if (!fields.containsKey(key) || fields.get(key).length() == 0) {
                    fields.put(key, account.get(key));
                }
            }
            fields.put(999, account.get(999));
            account.clear();
            account.putAll(fields);
            answer.add(account);
            text = "Account updated";
        } else {
            list.remove(account);
            text = "Account deleted";
        }
        if (op != 0) {
            save();
        }
        StringBuilder reply = new StringBuilder("<acc id=\"" + id + "\" rc=\"0\" msg=\"" + text + "\">");
        for (Map<Integer, String> a : answer) {
            reply.append("<a>");
            for (Map.Entry<Integer, String> f : a.entrySet()) {
                if (f.getKey() != 7 && f.getKey() != 13 && f.getValue() != null) {
                    reply.append("<f k=\"").append(f.getKey()).append("\" v=\"").append(Server.xml(f.getValue())).append("\"/>");
                }
            }
            reply.append("</a>");
        }
        return reply.append("</acc>").toString();
    }

    private static Map<Integer, String> find(List<Map<Integer, String>> list, String id, String email) {
        for (Map<Integer, String> a : list) {
            if (id != null ? id.equals(a.get(999)) : email.equals(a.get(2))) {
                return a;
            }
        }
        return null;
    }

    synchronized String validate(ServerSession session, Element message) throws IOException {
        String id = Server.xml(message.getAttribute("id"));
        if (session.user == null) {
            return "<val id=\"" + id + "\" rc=\"1\" msg=\"Not signed in\"/>";
        }
        if (!message.hasAttribute("code")) {
            String code = String.valueOf(100000 + server.random.nextInt(900000));
            codes.put(session.user, code);
            String to = mobiles.containsKey(session.user) ? mobiles.get(session.user) : session.user;
            String line = to + "\tYour validation code is " + code;
            System.out.println("SMS sent to " + line);
            Writer out = new OutputStreamWriter(new FileOutputStream(System.getProperty("sms.log", "sms.log"), true), "UTF-8");
            try {
                out.write(line + "\n");
            } finally {
                out.close();
            }
            return "<val id=\"" + id + "\" rc=\"0\" msg=\"The validation code is sent to " + Server.xml(to) + "\"/>";
        }
        if (message.getAttribute("code").equals(codes.get(session.user))) {
            codes.remove(session.user);
            if (server.unvalidated.remove(session.user)) {
                markValidated(session.user);
            }
            return "<val id=\"" + id + "\" rc=\"0\" msg=\"Your mobile number is validated\"/>";
        }
        return "<val id=\"" + id + "\" rc=\"1\" msg=\"Invalid validation code\"/>";
    }

    /** Drops the user's unvalidated mark in the accounts file. */
    private void markValidated(String user) throws IOException {
        List<String> lines = Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.startsWith(user + " ") && line.endsWith(" " + Server.UNVALIDATED)) {
                lines.set(i, line.substring(0, line.length() - Server.UNVALIDATED.length()).trim());
            }
        }
        Files.write(accountsFile.toPath(), lines, StandardCharsets.UTF_8);
    }

    /** Writes all mail accounts back to the file, in the form it is read. */
    private void save() throws IOException {
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            for (Map.Entry<String, List<Map<Integer, String>>> user : mail.entrySet()) {
                for (Map<Integer, String> a : user.getValue()) {
                    StringBuilder line = new StringBuilder();
                    for (Map.Entry<Integer, String> f : a.entrySet()) {
                        if (f.getKey() != 999) {
                            line.append(line.length() == 0 ? "" : "|").append(f.getKey()).append('=')
                                .append(String.valueOf(f.getValue()).replace('|', '/').replace('\n', ' '));
                        }
                    }
                    out.write(user.getKey() + " " + line + "\n");
                }
            }
        } finally {
            out.close();
        }
    }
}
