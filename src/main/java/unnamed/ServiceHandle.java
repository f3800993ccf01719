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
    private static final String[] handlerClasses = {"unnamed.ServiceCommandHandler", "unnamed.PushManager"};

    public Config config;
    /** Gets the session's reports (the ServiceDispatcher). */
    public Element handler;
    /** The session, for its status. */
    public SessionManager route;
    /** The session, to connect it. */
    public SessionManager connection;
    ServiceListener listener;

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
                ((Presence) Utils.createInstance(handlerClasses[i])).attach(session);
            } catch (ReflectionException e) {
                // not in this build
            }
        }
        new SyncHandler().attach(session);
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

    public final void setListener(ServiceListener listener) {
        this.listener = listener;
        listener.onRegistered(this);
    }
}
