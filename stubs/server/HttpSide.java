package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the vendor's web side, which the client reaches by HTTP (unnamed.HttpTransport):
 * registration, renewal (a purchase, which this stand-in never accepts) and the tracker. It listens
 * on 127.0.0.1 at the port of the registration address in the client's build.prop (key 404, read
 * from the class path); without one there is no HTTP side.
 *   /register?...&b64=1&ref&code&ea&add&cc&no&nm&lnm&gd&bod&city&rn&pid&sp&z&idtype, POSTed with
 *       the form field pwd (ea, no, pwd, nm, lnm, city in base64), signs up the login id, the mobile
 *       number (no) when idtype is M, else the email address (ea), with the password pwd.
 *   /renew?...&b64=1&ref&code&id&rt  is refused.
 *   /track?partnerid&clientid&v&mads&sig  is printed and answered "OK".
 *   /attachment?v=1&id&idx&asid  serves a mail attachment's bytes (server.Downloads).
 * Registration and renewal answer in three lines: a name, the status (0, 1 and 2 mean success) and
 * the message in base64 (UTF-8).
 */
public class HttpSide {

    private static final Map<Server, HttpServer> running = new HashMap<Server, HttpServer>();

    /** Starts the HTTP side of server, its accounts signed up through accounts. */
    public static void start(Server server, final Accounts accounts) throws IOException {
        Properties build = new Properties();
        InputStream in = HttpSide.class.getResourceAsStream("/build.prop");
        if (in == null) {
            return;
        }
        try {
            build.load(in);
        } finally {
            in.close();
        }
        String address = build.getProperty("404", "");
        if (address.length() == 0) {
            return;
        }
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(address).getPort()), 50);
        } catch (IOException e) {
            System.out.println("no HTTP side: " + e);
            return;
        }
        http.createContext("/register", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                Map<String, String> q = query(x);
                String login = "M".equals(q.get("idtype")) ? text(q.get("no")) : text(q.get("ea"));
                String password = text(SentMail.fields(SentMail.read(x.getRequestBody())).get("pwd"));
                String refused = accounts.signUp(login, password, text(q.get("no")));
                answer(x, "register", refused == null ? 0 : 3, refused == null
                        ? "Registration successful. Login ID: " + login : refused);
            }
        });
        http.createContext("/renew", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                System.out.println("renewal refused: " + x.getRequestURI().getRawQuery());
                answer(x, "renew", 3, "Your renewal was not accepted. Please contact customer service to renew your subscription.");
            }
        });
        http.createContext("/track", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                System.out.println("tracking: " + x.getRequestURI().getRawQuery());
                reply(x, "OK");
            }
        });
        SentMail.registerHttp(server, http);
        Downloads.registerHttp(server, http);
        http.start();
        synchronized (running) {
            running.put(server, http);
        }
    }

    public static void stop(Server server) {
        HttpServer http;
        synchronized (running) {
            http = running.remove(server);
        }
        if (http != null) {
            http.stop(0);
        }
    }

    /** The query's parameters as sent: the client does not URL-encode, and base64 keeps its '+'. */
    private static Map<String, String> query(HttpExchange x) {
        Map<String, String> q = new HashMap<String, String>();
        String raw = x.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return q;
    }

    private static String text(String base64) {
        try {
            return base64 == null ? "" : new String(Base64.getDecoder().decode(base64), "UTF-8").trim();
        } catch (Exception e) {
            return "";
        }
    }

    private static void answer(HttpExchange x, String name, int status, String message) throws IOException {
        reply(x, name + "\n" + status + "\n" + Base64.getEncoder().encodeToString(message.getBytes("UTF-8")) + "\n");
    }

    private static void reply(HttpExchange x, String body) throws IOException {
        byte[] data = body.getBytes("UTF-8");
        x.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        x.sendResponseHeaders(200, data.length);
        OutputStream out = x.getResponseBody();
        out.write(data);
        out.close();
    }
}
