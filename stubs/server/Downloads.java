package server;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the vendor's attachment download (not to be had), on the HTTP side (HttpSide).
 * The login reply names the address as <cd dyn="0">http://127.0.0.1:PORT/attachment?v=1</cd>
 * (service.info 1120); the client's Download (unnamed.DownloadDialog) adds
 * "&id=<message id>&idx=<attachment index>&asid=<session id>" and GETs it. The answer is the
 * attachment's bytes, sent in pieces of 8 KB 50 ms apart, so a download can be cancelled; 404 when
 * the session or the attachment is unknown.
 */
public class Downloads {

    private static final Map<Server, String> urls = new HashMap<Server, String>();

    public static void registerHttp(final Server server, HttpServer http) {
        synchronized (urls) {
            urls.put(server, "http://127.0.0.1:" + http.getAddress().getPort() + "/attachment?v=1");
        }
        http.createContext("/attachment", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                Map<String, String> q = new HashMap<String, String>();
                String raw = x.getRequestURI().getRawQuery();
                for (String pair : (raw == null ? "" : raw).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        q.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
                Mailboxes.Attachment a = find(server, q.get("asid"), q.get("id"), q.get("idx"));
                if (a == null) {
                    x.sendResponseHeaders(404, -1);
                    x.close();
                    return;
                }
                x.getResponseHeaders().set("Content-Type", a.mime);
                x.sendResponseHeaders(200, a.data.length);
                OutputStream out = x.getResponseBody();
                try {
                    for (int i = 0; i < a.data.length; i += 8192) {
                        out.write(a.data, i, Math.min(8192, a.data.length - i));
                        out.flush();
                        Thread.sleep(50);
                    }
                } catch (InterruptedException e) {
                    // stopped
                } catch (IOException e) {
                    // the client went away (cancelled)
                }
                x.close();
            }
        });
    }

    /** The login reply's child naming the download address, "" without an HTTP side. */
    public static String element(Server server) {
        String url;
        synchronized (urls) {
            url = urls.get(server);
        }
        return url == null ? "" : "<cd dyn=\"0\">" + Server.xml(url) + "</cd>";
    }

    private static Mailboxes.Attachment find(Server server, String sid, String id, String idx) {
        String user = sid == null ? null : server.mailboxes.userOf(sid);
        Mailboxes.Mail mail = user == null || id == null ? null : server.mailboxes.find(user, id);
        try {
            return mail == null ? null : mail.attachments.get(Integer.parseInt(idx));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
