package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The socket session with the server. It connects to the redirect address, else the primary, else
 * the secondary server of the server settings; agrees the key (Blinder) over one raw line each
 * way; then frames every message (DeflatingOutputStream, Base64InflatingInputStream), signs in
 * through LoginHandler and hands each later element to the CommandHandler registered for its
 * name. Its status indexes UiStrings.loginStates. The key agreement's messages are
 * <key id a b c/> and <key a b c/>, as in the server replacement (stubs/server/Server.java).
 */
public final class SessionManager implements Element {

    public Hashtable handlers = new Hashtable();
    public SessionInfo sessionInfo = new SessionInfo();
    /** True while a redirect from the server is followed. */
    public boolean pending;
    private int status;
    private boolean workOffline;
    private final ServiceHandle service;
    private final LoginHandler loginHandler;
    private final String[] hosts = new String[3];
    private final int[] ports = new int[3];
    private UploadSession current;
    private int sequence;

    public SessionManager(ServiceHandle service) {
        this.service = service;
        this.loginHandler = new LoginHandler(this);
        this.loginHandler.setServices(service);
    }

    public final int getStatus() {
        return status;
    }

    private void setStatus(int status) {
        this.status = status;
        service.handler.handleEvent(900001, 10005, 0, status, null, null, null);
    }

    /**
     * Null hosts and ports below 1 leave that pair to the server settings; the third pair is the
     * redirect, tried first.
     */
    public final synchronized void setServers(String host1, int port1, String host2, int port2,
            String host3, int port3) {
        hosts[0] = host1;
        ports[0] = port1;
        hosts[1] = host2;
        ports[1] = port2;
        hosts[2] = host3;
        ports[2] = port3;
    }

    /**
     * Sets the servers and opens a new session once the caller's UI step (which publishes the
     * credentials as "service.login") is done.
     */
    public final void connect(String host1, int port1, String host2, int port2, String host3,
            int port3) {
        setServers(host1, port1, host2, port2, host3, port3);
        AppMidlet.getInstance().postToUi(this, 900001, 1001, 0, 0, null, null, null);
    }

    public final void setWorkOffline(boolean workOffline) {
        this.workOffline = workOffline;
    }

    public final synchronized void reconnect() {
        stop();
        final UploadSession session = new UploadSession(++sequence);
        session.stats = new FifoQueue();
        current = session;
        session.worker = new Thread(new Runnable() {
            public void run() {
                runSession(session);
            }
        });
        session.worker.start();
    }

    public final synchronized void stop() {
        UploadSession session = current;
        current = null;
        sessionInfo = new SessionInfo();
        if (session != null) {
            session.state = 0;
            Utils.closeQuietly(session.in);
            Utils.closeQuietly(session.out);
            synchronized (session.stats) {
                session.stats.notify();
            }
        }
    }

    /**
     * Writes the message at once.
     */
    public final void sendMessage(ByteBuffer message) {
        UploadSession session = current;
        if (session != null) {
            try {
                write(session, message);
            } catch (IOException e) {
                Utils.closeQuietly(session.in);
            }
        }
    }

    /**
     * Hands the message to the session's writer.
     */
    public final void queueMessage(ByteBuffer message) {
        UploadSession session = current;
        if (session != null) {
            synchronized (session.stats) {
                session.stats.add(message);
                session.stats.notify();
            }
        }
    }

    private void write(UploadSession session, ByteBuffer message) throws IOException {
        synchronized (session) {
            if (session.out instanceof DeflatingOutputStream) {
                session.out.write(message.data, 0, message.count);
            }
        }
        countTraffic(session);
    }

    private void countTraffic(UploadSession session) {
        TrafficStats traffic = (TrafficStats) ServiceLocator.get("service.traffic");
        if (traffic != null) {
            synchronized (session) {
                traffic.downloaded = session.bytesRead;
                traffic.uploaded = session.bytesWritten;
            }
        }
    }

    /**
     * 1001 opens the session (posted by connect); 1002 is the accepted login (obj1 service info,
     * obj2 SessionInfo); 1003 a redirect; 1004 the terms accepted, the session is on line.
     */
    public final int handleEvent(int event, int code, int value1, int value2,
            Object obj1, Object obj2, Object obj3) {
        switch (code) {
            case 1001:
                reconnect();
                break;
            case 1002:
                Config info = (Config) obj1;
                sessionInfo = (SessionInfo) obj2;
                ServiceLocator.put("service.info", info);
                ServiceLocator.put("service.info.plugins", split(info.getString(100, ""), 7));
                ServiceLocator.put("service.info.accounts", Formatter.split(info.getString(103, ""), ','));
                for (int i = 0; i < service.listeners.size(); i++) {
                    ((ServiceListener) service.listeners.elementAt(i)).readLimits(info);
                }
                break;
            case 1003:
                pending = true;
                service.handler.handleEvent(900001, 10005, 26, status, null, null, null);
                break;
            case 1004:
                setStatus(4);
                // on line: the history handlers sync now
                service.handler.handleEvent(900001, 10006, 0, 0, null, null, null);
                break;
        }
        return 0;
    }

    /**
     * Comma-separated flags, at least count of them ("" for the missing ones).
     */
    private static String[] split(String text, int count) {
        ItemList parts = Formatter.split(text, ',');
        String[] flags = new String[Math.max(count, parts.size())];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = i < parts.size() ? ((String) parts.elementAt(i)).trim() : "";
        }
        return flags;
    }

    private StreamConnection open() {
        for (int i = 0; i < 3; i++) {
            String host;
            int port;
            synchronized (this) {
                host = hosts[(i + 2) % 3];
                port = ports[(i + 2) % 3];
            }
            if (i > 0 && (host == null || port < 1)) {
                Config settings = null;
                try {
                    settings = ConfigStorage.load(1);
                } catch (StoreException e) {
                }
                String defaultHost = i == 1 ? appProperty("Server-Host", "127.0.0.1") : "";
                int defaultPort = Utils.parseInt(appProperty("Server-Port", "8585"), 8585);
                host = settings == null ? defaultHost : settings.getString(i * 10, defaultHost);
                // a field left empty on the settings screen keeps the default
                host = host.length() == 0 ? defaultHost : host;
                port = settings == null ? defaultPort : settings.getInt(i * 10 + 1, defaultPort);
            }
            if (host != null && host.length() > 0 && port > 0) {
                try {
                    return (StreamConnection) Connector.open("socket://" + host + ":" + port);
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    private static String appProperty(String name, String defaultValue) {
        String value = AppMidlet.getInstance().getAppProperty(name);
        return value == null ? defaultValue : value;
    }

    private void runSession(final UploadSession session) {
        StreamConnection connection = null;
        try {
            setStatus(2);
            connection = open();
            if (connection == null) {
                if (session == current) {
                    setStatus(0);
                    service.handler.handleEvent(900001, 10005, 25, 0, null, null, null);
                }
                return;
            }
            pending = false;
            InputStream in = new CountingInputStream(connection.openInputStream(), session);
            OutputStream out = new CountingOutputStream(connection.openOutputStream(), session);
            session.in = in;
            session.out = out;
            if (session != current) {
                return;
            }
            // the key agreement, on the login id
            LoginConfig login = (LoginConfig) ServiceLocator.get("service.login");
            String loginId = login.username + login.domain;
            Blinder blinder = new Blinder(loginId);
            session.protocol = blinder;
            String[] blinded = blinder.generateBlindedValues();
            ByteBuffer key = new ByteBuffer();
            key.append("<key");
            ResourceHandle.appendAttribute(key, "id", loginId);
            ResourceHandle.appendAttribute(key, "a", blinded[0]);
            ResourceHandle.appendAttribute(key, "b", blinded[1]);
            ResourceHandle.appendAttribute(key, "c", blinded[2]);
            key.append("/>\n");
            out.write(key.data, 0, key.count);
            out.flush();
            ByteBuffer line = new ByteBuffer();
            int b;
            while ((b = in.read()) != '\n') {
                if (b == -1) {
                    throw new IOException("closed");
                }
                line.write(b);
            }
            XmlReader reply = new XmlReader(new ByteArrayInputStream(line.data, 0, line.count));
            reply.nextTag();
            SessionKey token = blinder.combineBlinded(reply.getAttribute("a", "0"),
                    reply.getAttribute("b", "0"), reply.getAttribute("c", "0"));
            // session.in stays the socket's stream, so closing it ends the session
            InputStream framedIn = new Base64InflatingInputStream(session, in, null, token);
            synchronized (session) {
                session.out = new DeflatingOutputStream(session, out, null, token);
            }
            setStatus(3);
            new Thread(new Runnable() {
                public void run() {
                    runWriter(session);
                }
            }).start();
            loginHandler.sendRequest(loginId, login.password);
            boolean loginReply = true;
            byte[] message;
            while ((message = readMessage(framedIn)) != null && session == current) {
                countTraffic(session);
                XmlReader reader = new XmlReader(new ByteArrayInputStream(message));
                if (loginReply) {
                    loginReply = false;
                    if (!loginHandler.handle(reader)) {
                        return;
                    }
                    continue;
                }
                reader.nextTag();
                CommandHandler handler = (CommandHandler) handlers.get(reader.getName());
                if (handler != null) {
                    handler.handle(reader);
                }
            }
        } catch (Exception e) {
            // a session stopped on purpose ends with its socket closed
            if (session == current) {
                e.printStackTrace();
            }
        } finally {
            session.state = 0;
            Utils.closeQuietly(session.in);
            Utils.closeQuietly(session.out);
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
            synchronized (this) {
                if (session == current) {
                    boolean signedIn = status == 4;
                    stop();
                    setStatus(0);
                    if (!signedIn) {
                        service.handler.handleEvent(900001, 10005, 25, 0, null, null, null);
                    }
                }
            }
        }
    }

    /**
     * Sends the queued messages; after a minute with nothing to send, a heartbeat.
     */
    private void runWriter(UploadSession session) {
        try {
            while (session == current) {
                ByteBuffer message;
                synchronized (session.stats) {
                    if (session.stats.isEmpty()) {
                        session.stats.wait(60000);
                    }
                    message = (ByteBuffer) session.stats.get();
                }
                if (message != null) {
                    write(session, message);
                } else if (session == current && status == 4) {
                    write(session, MessageFactory.createMessage(sessionInfo.sessionId, 64, 64));
                }
            }
        } catch (Exception e) {
            Utils.closeQuietly(session.in);
        }
    }

    /**
     * One message is the output of one line; the stream serves it in pieces of at most the buffer,
     * so a full buffer continues the message unless its root element is closed.
     */
    private static byte[] readMessage(InputStream in) throws IOException {
        ByteBuffer message = new ByteBuffer();
        byte[] buffer = new byte[1024];
        while (true) {
            int count = in.read(buffer, 0, buffer.length);
            if (count == -1) {
                return null;
            }
            message.write(buffer, 0, count);
            if (count < buffer.length || isComplete(message)) {
                return message.toByteArray();
            }
        }
    }

    private static boolean isComplete(ByteBuffer message) {
        String text = Utils.decodeString(message.toByteArray(), "UTF-8").trim();
        int start = text.indexOf('<') + 1;
        int end = start;
        while (end < text.length() && " />\t\r\n".indexOf(text.charAt(end)) < 0) {
            end++;
        }
        String name = text.substring(start, end);
        return text.endsWith("</" + name + ">")
                || (text.indexOf('>') == text.length() - 1 && text.endsWith("/>"));
    }
}
