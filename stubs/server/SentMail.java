package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the vendor's mail submission and attachment previews (the client is
 * unnamed.MailerService, unnamed.AttachmentUploader and unnamed.PreviewScreen):
 *  send: <snd sid id acc to cc bcc s pr ref fw up>BASE64(body, UTF-8)</snd> answered by
 *    <snd id rc="0" mid url/>; fw = indexes of attachments of the user's message ref sent on,
 *    up = the files the client uploads next, "Base64(name)|mime" joined by commas.
 *  upload: POST url, multipart form fields id = "mid/i" (file i of up), id64, type "at",
 *    a = Base64(bytes); answered "OK". Once all files of up are in, the mail is filed in the
 *    sender's Sent folder and delivered to the inbox of each recipient (To, Cc, Bcc) that is an
 *    account here. Recipients elsewhere are dropped.
 *  preview: <cmr sid id aid type="img|txt" idx res p/> answered by <cmr id rc np>BASE64</cmr>:
 *    img the attachment's bytes (rc 0); txt its text as HTML, PAGE characters a page from page p,
 *    rc 1 while more pages follow, np = p + 1; rc -1 with rm when there is no such attachment.
 */
public class SentMail {

    public static final int PAGE = 1024;

    private static class Outgoing {
        Server server;
        String user;
        Mailboxes.Mail mail;
        Set<String> recipients;
        Mailboxes.Attachment[] uploads;
        int missing;
    }

    private static final Map<String, Outgoing> waiting = new HashMap<String, Outgoing>();
    private static final Map<Server, String> uploadUrls = new HashMap<Server, String>();
    private static long nextId = System.currentTimeMillis();

    public static void register(final Server server) {
        server.handlers.put("snd", new Server.Handler() {
            public String handle(ServerSession s, Element m) {
                return s.user == null ? null : send(server, s.user, m);
            }
        });
        Server.Handler preview = new Server.Handler() {
            public String handle(ServerSession s, Element m) {
                return preview(server, s.user, m);
            }
        };
        server.handlers.put("cmr:img", preview);
        server.handlers.put("cmr:txt", preview);
    }

    /** Adds the upload address to the HTTP side of server. */
    public static void registerHttp(final Server server, HttpServer http) {
        synchronized (waiting) {
            uploadUrls.put(server, "http://127.0.0.1:" + http.getAddress().getPort() + "/upload");
        }
        http.createContext("/upload", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                Map<String, String> fields = fields(read(x.getRequestBody()));
                upload(fields.get("id"), fields.get("a"));
                byte[] ok = "OK".getBytes("UTF-8");
                x.sendResponseHeaders(200, ok.length);
                OutputStream out = x.getResponseBody();
                out.write(ok);
                out.close();
            }
        });
    }

    private static String send(Server server, String user, Element m) {
        Mailboxes.Mail mail = new Mailboxes.Mail();
        mail.fromAddress = user;
        mail.to = m.getAttribute("to");
        mail.cc = m.getAttribute("cc");
        mail.subject = m.getAttribute("s");
        mail.priority = parseInt(m.getAttribute("pr"), 1);
        mail.account = m.getAttribute("acc").length() > 0 ? m.getAttribute("acc") : user;
        mail.body = new String(Base64.getMimeDecoder().decode(m.getTextContent().trim()), java.nio.charset.StandardCharsets.UTF_8);
        Mailboxes.Mail original = server.mailboxes.find(user, m.getAttribute("ref"));
        for (String index : m.getAttribute("fw").split(",")) {
            int i = parseInt(index, -1);
            if (original != null && i >= 0 && i < original.attachments.size()) {
                mail.attachments.add(original.attachments.get(i));
            }
        }
        Outgoing out = new Outgoing();
        out.server = server;
        out.user = user;
        out.mail = mail;
        out.recipients = new LinkedHashSet<String>();
        for (String list : new String[] {mail.to, mail.cc, m.getAttribute("bcc")}) {
            for (String address : addresses(list)) {
                for (String account : server.accounts.keySet()) {
                    if (account.equalsIgnoreCase(address)) {
                        out.recipients.add(account);
                    }
                }
            }
        }
        String up = m.getAttribute("up");
        String[] files = up.length() == 0 ? new String[0] : up.split(",");
        out.uploads = new Mailboxes.Attachment[files.length];
        for (int i = 0; i < files.length; i++) {
            int bar = files[i].indexOf('|');
            out.uploads[i] = new Mailboxes.Attachment();
            out.uploads[i].name = decode(bar < 0 ? files[i] : files[i].substring(0, bar));
            out.uploads[i].mime = bar < 0 ? Mailboxes.mimeOf(out.uploads[i].name) : files[i].substring(bar + 1);
        }
        String mid;
        String url;
        synchronized (waiting) {
            mid = String.valueOf(nextId++);
            url = uploadUrls.get(server);
            out.missing = url == null ? 0 : files.length;
            if (out.missing > 0) {
                waiting.put(mid, out);
            }
        }
        if (out.missing == 0) {
            finish(out);
        }
        return "<snd id=\"" + m.getAttribute("id") + "\" rc=\"0\" mid=\"" + mid + "\" url=\""
                + Server.xml(url == null ? "" : url) + "\"/>";
    }

    private static void upload(String id, String data) {
        if (id == null || data == null || id.indexOf('/') < 0) {
            return;
        }
        Outgoing out;
        synchronized (waiting) {
            out = waiting.get(id.substring(0, id.indexOf('/')));
            int i = parseInt(id.substring(id.indexOf('/') + 1), -1);
            if (out == null || i < 0 || i >= out.uploads.length || out.uploads[i].data != null) {
                return;
            }
            out.uploads[i].data = Base64.getMimeDecoder().decode(data);
            if (--out.missing > 0) {
                return;
            }
            waiting.remove(id.substring(0, id.indexOf('/')));
        }
        finish(out);
    }

    /** Files the mail in the sender's Sent folder and delivers it to the recipients here. */
    private static void finish(Outgoing out) {
        for (Mailboxes.Attachment a : out.uploads) {
            if (a.data != null) {
                out.mail.attachments.add(a);
            }
        }
        Mailboxes boxes = out.server.mailboxes;
        Mailboxes.Mail sent = copy(out.mail);
        sent.folder = Mailboxes.SENT;
        sent.read = true;
        synchronized (boxes) {
            sent.id = "s" + nextId++;
            boxes.mailbox(out.user).add(sent);
        }
        for (String recipient : out.recipients) {
            Mailboxes.Mail mail = copy(out.mail);
            mail.account = recipient;
            boxes.deliver(recipient, mail);
        }
    }

    private static Mailboxes.Mail copy(Mailboxes.Mail mail) {
        Mailboxes.Mail c = new Mailboxes.Mail();
        c.fromName = mail.fromName;
        c.fromAddress = mail.fromAddress;
        c.to = mail.to;
        c.cc = mail.cc;
        c.subject = mail.subject;
        c.body = mail.body;
        c.time = mail.time;
        c.priority = mail.priority;
        c.account = mail.account;
        c.attachments.addAll(mail.attachments);
        return c;
    }

    private static String preview(Server server, String user, Element m) {
        String id = m.getAttribute("id");
        Mailboxes.Mail mail = user == null ? null : server.mailboxes.find(user, m.getAttribute("aid"));
        int index = parseInt(m.getAttribute("idx"), -1);
        if (mail == null || index < 0 || index >= mail.attachments.size()) {
            return "<cmr id=\"" + id + "\" rc=\"-1\" rm=\"Attachment not found\"/>";
        }
        byte[] data = mail.attachments.get(index).data;
        if ("img".equals(m.getAttribute("type"))) {
            return "<cmr id=\"" + id + "\" rc=\"0\" np=\"1\">" + Base64.getEncoder().encodeToString(data) + "</cmr>";
        }
        String text = new String(data, java.nio.charset.StandardCharsets.UTF_8);
        int page = parseInt(m.getAttribute("p"), 0);
        int start = Math.min(text.length(), page * PAGE);
        int end = Math.min(text.length(), start + PAGE);
        String html = Server.xml(text.substring(start, end)).replace("\r\n", "\n").replace("\n", "<br/>");
        return "<cmr id=\"" + id + "\" rc=\"" + (end < text.length() ? 1 : 0) + "\" np=\"" + (page + 1) + "\">"
                + Mailboxes.base64(html) + "</cmr>";
    }

    /** The addresses of a list as typed: "Name <a@b.c>, d@e.f". */
    static List<String> addresses(String list) {
        List<String> result = new ArrayList<String>();
        for (String part : list.split("[,;]")) {
            part = part.trim();
            int lt = part.lastIndexOf('<');
            if (lt >= 0 && part.endsWith(">")) {
                part = part.substring(lt + 1, part.length() - 1).trim();
            }
            if (part.length() > 0) {
                result.add(part);
            }
        }
        return result;
    }

    /** The multipart form fields of an upload or a registration, as FormPart writes them. */
    static Map<String, String> fields(String body) {
        Map<String, String> fields = new HashMap<String, String>();
        String marker = "Content-Disposition: form-data; name=\"";
        for (int at = body.indexOf(marker); at >= 0; at = body.indexOf(marker, at + 1)) {
            int nameEnd = body.indexOf('"', at + marker.length());
            int start = body.indexOf("\r\n\r\n", nameEnd);
            int end = body.indexOf("\r\n--", start + 4);
            if (nameEnd < 0 || start < 0 || end < 0) {
                break;
            }
            fields.put(body.substring(at + marker.length(), nameEnd), body.substring(start + 4, end));
        }
        return fields;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), "ISO-8859-1");
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getMimeDecoder().decode(base64), "UTF-8");
        } catch (Exception e) {
            return base64;
        }
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
