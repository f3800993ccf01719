package unnamed;

import java.util.Calendar;

/**
 * The server service ("app.serv"): builds the session and its handlers, and keeps the service
 * config (1700/1701: the redirect address of the last login) in ConfigStore record 3.
 */
public final class ServiceHandle {

    /**
     * The request handlers put on the session, by class name, as the record stores are named.
     */
    private static final String[] handlerClasses = {"unnamed.ServiceCommandHandler", "unnamed.PushManager", "unnamed.RequestHandler"};

    public Config config;
    /** Gets the session's reports (the ServiceDispatcher). */
    public Element handler;
    /** The session, for its status. */
    public SessionManager route;
    /** The session, to connect it. */
    public SessionManager connection;
    ItemList listeners = new ItemList();

    public ServiceHandle() {
        ServiceLocator.put("app.serv", this);
        if (ServiceLocator.get("handler.calendar") == null) {
            ServiceLocator.put("handler.calendar", Calendar.getInstance());
        }
        ServiceLocator.put("service.traffic", new TrafficStats());
        this.config = ConfigStore.load(3);
        ServiceDispatcher dispatcher = new ServiceDispatcher();
        this.handler = dispatcher;
        SessionManager session = new SessionManager(this);
        dispatcher.session = session;
        this.route = session;
        this.connection = session;
        for (int i = 0; i < handlerClasses.length; i++) {
            try {
                ((SessionRequestHandler) Utils.createInstance(handlerClasses[i])).attach(session);
            } catch (ReflectionException e) {
                // not in this build
            }
        }
        new SyncHandler().attach(session);
        new PushService();
        new MailerService().attach(session);
        new DataService();
        setListener(new ContactSearch());
        new SyncManager();
        CallSyncHandler calls = new CallSyncHandler();
        calls.attach(session);
        calls.attachTo(this);
    }

    public final void save() {
        ConfigStore.save(3, this.config);
    }

    /**
     * Ends the session.
     */
    public final void reset() {
        this.connection.stop();
    }

    /**
     * A text the login reply gave under this code (1010 mail page, 1030 admin page, 1070 compose
     * page, 1090 sent page, ...), "" when it gave none.
     */
    public final String textFor(int code) {
        Config info = (Config) ServiceLocator.get("service.info");
        return info == null ? "" : info.getString(code, "");
    }

    /**
     * The web address with this session's id added, so the page opens signed in.
     */
    public final String buildUrl(String url) {
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "asid=" + connection.sessionInfo.sessionId;
    }

    /**
     * The listener hears the session's reports (900002 on the UI thread).
     */
    public final void bind(Element listener) {
        ((ServiceDispatcher) this.handler).bus.addListener(listener);
    }

    public final void setListener(ServiceListener listener) {
        this.listeners.addElement(listener);
        listener.onRegistered(this);
    }
}
