package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Stands in for the vendor's mail store behind the push server: each account's mailbox with its
 * folders, new mail pushed to a signed-in client, message bodies served in chunks, and the
 * client's change records applied.
 *
 * Putting mail into an inbox: drop a text file into maildrop/LOGINID/ (maildrop lies beside the
 * accounts file). It is read within a second and then deleted. Header lines, a blank line, the body:
 *   From: Alice Example <alice@example.com>
 *   To: Bob <bob@example.com>          (optional; Cc: too)
 *   Subject: Hello
 *   Priority: high | normal | low      (optional)
 *   Attach: picture.png                (optional, repeatable; a file beside the mail file)
 *
 * The wire (the client is unnamed.PushManager and unnamed.ServiceCommandHandler):
 *  new mail, server to client: <ml><m id f fn fa s t to cc pr acc at more>BASE64(first body chunk)</m>...</ml>
 *    id = message id (MailStore key 1007), f = folder (1002, 0 Inbox), fn/fa = sender name and
 *    address (1008/1009), s = subject (1012), t = time in ms (1010/1011), to/cc (2003/2004),
 *    pr = priority 0-2 (2001), acc = account (2009), at = attachments (2008: tab-separated
 *    "Base64(name)|mime|sizeKB|modified|flags", "0" for none), more = 1 when the body has further
 *    chunks (1006).
 *  body: <cmr sid id aid type="body" idx="0" p="N"/> answered by <cmr id rc np="N+1">BASE64(chunk N)</cmr>,
 *    rc 1 while more chunks follow, 0 for the last, -1 with rm when the message is unknown.
 *    Other cmr types go to the handler named "cmr:" + type.
 *  change record, client to server: <upd sid id t="folder" c="code" k=",id1,id2"/> answered by
 *    <upd id rc="0"/>; codes 1 read, 2 unread, 3 delete (from folder t), 4 spam, 5 saved,
 *    6 to Deleted.
 * Mail is pushed after the client's options request (or heartbeat) and when it arrives.
 */
public class Mailboxes {

    public static final int INBOX = 0, SENT = 4, SAVED = 6, DELETED = 7, SPAM = 8;
    /** Characters of body per chunk. */
    public static final int CHUNK = 512;

    public static class Attachment {
        public String name;
        public String mime;
        public byte[] data;
    }

    public static class Mail {
        public String id;
        public String fromName = "";
        public String fromAddress = "";
        public String to = "";
        public String cc = "";
        public String subject = "";
        public String body = "";
        public long time = System.currentTimeMillis();
        public int priority = 1;
        public String account = "";
        public final List<Attachment> attachments = new ArrayList<Attachment>();
        public int folder = INBOX;
        public boolean read;
        boolean pushed;
    }

    private final Server server;
    private final File dropDir;
    private final Map<String, List<Mail>> boxes = new HashMap<String, List<Mail>>();
    private final List<ServerSession> online = new ArrayList<ServerSession>();
    private long nextId = System.currentTimeMillis();
    /** The files named in Attach: of dropped mail; they are attachments, never mail. */
    private final Set<File> attached = new HashSet<File>();

    public Mailboxes(final Server server, File dropDir) {
        this.server = server;
        this.dropDir = dropDir;
        final Server.Handler options = server.handlers.get("opt");
        final Server.Handler heartbeat = server.handlers.get("hb");
        server.handlers.put("opt", new Server.Handler() {
            public String handle(ServerSession s, Element m) throws IOException {
                return signedIn(s, options.handle(s, m));
            }
        });
        server.handlers.put("hb", new Server.Handler() {
            public String handle(ServerSession s, Element m) throws IOException {
                return signedIn(s, heartbeat.handle(s, m));
            }
        });
        server.handlers.put("cmr", new Server.Handler() {
            public String handle(ServerSession s, Element m) throws IOException {
                Server.Handler h = server.handlers.get("cmr:" + m.getAttribute("type"));
                return h == null ? "<cmr id=\"" + m.getAttribute("id") + "\" rc=\"-1\" rm=\"Not supported\"/>" : h.handle(s, m);
            }
        });
        server.handlers.put("cmr:body", new Server.Handler() {
            public String handle(ServerSession s, Element m) {
                return body(s.user, m.getAttribute("id"), m.getAttribute("aid"), parseInt(m.getAttribute("p")));
            }
        });
        server.handlers.put("upd", new Server.Handler() {
            public String handle(ServerSession s, Element m) {
                apply(s.user, parseInt(m.getAttribute("t")), parseInt(m.getAttribute("c")), m.getAttribute("k"));
                return "<upd id=\"" + m.getAttribute("id") + "\" rc=\"0\"/>";
            }
        });
        Thread poll = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(500);
                        pollDrop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "maildrop");
        poll.setDaemon(true);
        poll.start();
    }

    /** The account's mail in all folders, oldest first; made on first use. */
    public synchronized List<Mail> mailbox(String user) {
        List<Mail> box = boxes.get(user);
        if (box == null) {
            box = new ArrayList<Mail>();
            boxes.put(user, box);
        }
        return box;
    }

    /** The account's mail in one folder. */
    public synchronized List<Mail> folder(String user, int folder) {
        List<Mail> list = new ArrayList<Mail>();
        for (Mail mail : mailbox(user)) {
            if (mail.folder == folder) {
                list.add(mail);
            }
        }
        return list;
    }

    public synchronized Mail find(String user, String id) {
        for (Mail mail : mailbox(user)) {
            if (mail.id.equals(id)) {
                return mail;
            }
        }
        return null;
    }

    /** The account signed in with session id sid (after its options request), null if none. */
    public synchronized String userOf(String sid) {
        for (ServerSession s : online) {
            if (s.sid != null && s.sid.equals(sid)) {
                return s.user;
            }
        }
        return null;
    }

    /** Files a message in the account's inbox and pushes it to the account's signed-in clients. */
    public void deliver(String user, Mail mail) {
        synchronized (this) {
            mail.id = String.valueOf(nextId++);
            mail.folder = INBOX;
            if (mail.account.length() == 0) {
                mail.account = user;
            }
            mailbox(user).add(mail);
        }
        push(user);
    }

    private String signedIn(ServerSession s, String reply) throws IOException {
        if (s.user == null) {
            return reply;
        }
        synchronized (this) {
            if (!online.contains(s)) {
                online.add(s);
            }
        }
        if (reply != null) {
            s.send(reply);
        }
        push(s.user);
        return null;
    }

    /** Sends the inbox mail the account's clients have not had yet. */
    private void push(String user) {
        List<Mail> fresh = new ArrayList<Mail>();
        List<ServerSession> sessions = new ArrayList<ServerSession>();
        synchronized (this) {
            for (ServerSession s : online) {
                if (user.equals(s.user)) {
                    sessions.add(s);
                }
            }
            if (sessions.isEmpty()) {
                return;
            }
            for (Mail mail : mailbox(user)) {
                if (mail.folder == INBOX && !mail.pushed) {
                    mail.pushed = true;
                    fresh.add(mail);
                }
            }
        }
        if (fresh.isEmpty()) {
            return;
        }
        StringBuilder xml = new StringBuilder("<ml>");
        for (Mail mail : fresh) {
            String first = chunk(mail.body, 0);
            xml.append("<m id=\"").append(mail.id).append("\" f=\"").append(mail.folder)
                .append("\" fn=\"").append(Server.xml(mail.fromName))
                .append("\" fa=\"").append(Server.xml(mail.fromAddress))
                .append("\" s=\"").append(Server.xml(mail.subject))
                .append("\" t=\"").append(mail.time)
                .append("\" to=\"").append(Server.xml(mail.to))
                .append("\" cc=\"").append(Server.xml(mail.cc))
                .append("\" pr=\"").append(mail.priority)
                .append("\" acc=\"").append(Server.xml(mail.account))
                .append("\" at=\"").append(Server.xml(attachmentList(mail)))
                .append("\" more=\"").append(mail.body.length() > CHUNK ? 1 : 0)
                .append("\">").append(base64(first)).append("</m>");
        }
        xml.append("</ml>");
        boolean sent = false;
        for (ServerSession s : sessions) {
            try {
                s.send(xml.toString());
                sent = true;
            } catch (IOException e) {
                synchronized (this) {
                    online.remove(s);
                }
            }
        }
        if (!sent) {
            // no client took it: it goes out at the next sign-in
            synchronized (this) {
                for (Mail mail : fresh) {
                    mail.pushed = false;
                }
            }
        }
    }

    private String body(String user, String requestId, String id, int page) {
        Mail mail = user == null ? null : find(user, id);
        if (mail == null) {
            return "<cmr id=\"" + requestId + "\" rc=\"-1\" rm=\"Message not found\"/>";
        }
        int rc = (page + 1) * CHUNK < mail.body.length() ? 1 : 0;
        return "<cmr id=\"" + requestId + "\" rc=\"" + rc + "\" np=\"" + (page + 1) + "\">"
                + base64(chunk(mail.body, page)) + "</cmr>";
    }

    /**
     * Applies one change record to the listed messages; a delete only removes them from the
     * record's folder (so a message reported as spam stays in Spam).
     */
    synchronized void apply(String user, int folder, int code, String keys) {
        if (user == null || keys == null) {
            return;
        }
        for (String key : keys.split(",")) {
            Mail mail = find(user, key);
            if (mail == null) {
                continue;
            }
            switch (code) {
                case 1: mail.read = true; break;
                case 2: mail.read = false; break;
                case 3:
                    if (mail.folder == folder) {
                        mailbox(user).remove(mail);
                    }
                    break;
                case 4: mail.folder = SPAM; break;
                case 5: mail.folder = SAVED; break;
                case 6: mail.folder = DELETED; break;
            }
        }
    }

    private void pollDrop() throws IOException {
        File[] users = dropDir.listFiles();
        if (users == null) {
            return;
        }
        for (File dir : users) {
            File[] files = dir.isDirectory() ? dir.listFiles() : null;
            if (files == null) {
                continue;
            }
            Map<File, Mail> mails = new LinkedHashMap<File, Mail>();
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".txt") && !attached.contains(file)) {
                    mails.put(file, parse(file, attached));
                }
            }
            for (Map.Entry<File, Mail> mail : mails.entrySet()) {
                if (!attached.contains(mail.getKey()) && mail.getKey().delete()) {
                    deliver(dir.getName(), mail.getValue());
                }
            }
        }
    }

    /** Reads a dropped mail file: headers, a blank line, the body; adds its Attach: files to attached. */
    static Mail parse(File file, Set<File> attached) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8").replace("\r\n", "\n");
        int split = text.indexOf("\n\n");
        String head = split < 0 ? text : text.substring(0, split);
        Mail mail = new Mail();
        mail.body = split < 0 ? "" : text.substring(split + 2);
        for (String line : head.split("\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toLowerCase();
            String value = line.substring(colon + 1).trim();
            if (name.equals("from")) {
                int lt = value.indexOf('<');
                if (lt >= 0 && value.endsWith(">")) {
                    mail.fromName = value.substring(0, lt).trim();
                    mail.fromAddress = value.substring(lt + 1, value.length() - 1).trim();
                } else {
                    mail.fromAddress = value;
                }
            } else if (name.equals("to")) {
                mail.to = value;
            } else if (name.equals("cc")) {
                mail.cc = value;
            } else if (name.equals("subject")) {
                mail.subject = value;
            } else if (name.equals("priority")) {
                mail.priority = value.equalsIgnoreCase("high") ? 2 : value.equalsIgnoreCase("low") ? 0 : 1;
            } else if (name.equals("attach")) {
                File part = new File(file.getParentFile(), value);
                attached.add(part);
                Attachment a = new Attachment();
                a.name = part.getName();
                a.data = Files.readAllBytes(part.toPath());
                a.mime = mimeOf(a.name);
                mail.attachments.add(a);
            }
        }
        return mail;
    }

    public static String mimeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".txt")) return "text/plain";
        if (n.endsWith(".htm") || n.endsWith(".html")) return "text/html";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    /** MailStore key 2008: "Base64(name)|mime|sizeKB|modified|flags" joined by tabs, "0" for none. */
    public static String attachmentList(Mail mail) {
        StringBuilder sb = new StringBuilder();
        String modified = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(mail.time));
        for (Attachment a : mail.attachments) {
            if (sb.length() > 0) {
                sb.append('\t');
            }
            sb.append(base64(a.name)).append('|').append(a.mime).append('|')
                .append((a.data.length + 1023) / 1024).append('|').append(modified).append("|0");
        }
        return sb.length() == 0 ? "0" : sb.toString();
    }

    static String chunk(String body, int page) {
        int start = Math.min(body.length(), page * CHUNK);
        return body.substring(start, Math.min(body.length(), start + CHUNK));
    }

    static String base64(String text) {
        try {
            return Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
