package unnamed;

import java.util.Hashtable;

/**
 * Base of the request handlers on the session (ServiceCommandHandler): answers the element names
 * of getTagNames(), keeps the requests waiting for a reply by their id, and sends a request once
 * it is dispatched.
 */
public abstract class SessionRequestHandler extends CommandHandler implements Element {

    /** Waiting requests of all handlers, by request id (the ids are unique). */
    private static final Hashtable pending = new Hashtable();
    public SessionManager session;

    protected abstract String[] getTagNames();

    public abstract boolean handleElement(XmlReader parser);

    /**
     * Writes the request's message to the session.
     */
    public abstract void writeRequest(Request request);

    /**
     * Registers the handler's element names with the session.
     */
    public final void attach(SessionManager session) {
        this.session = session;
        register(session);
    }

    protected final String[] keys() {
        return getTagNames();
    }

    protected final boolean handle(XmlReader reader) {
        return handleElement(reader);
    }

    public final void addPending(Request request) {
        pending.put(request.requestId, request);
    }

    public final Request findPending(String requestId) {
        return (Request) pending.get(requestId);
    }

    public static void remove(String requestId) {
        pending.remove(requestId);
    }

    /**
     * Gives the request its handle and sends it.
     */
    public final void dispatch(Request request) {
        request.createHandle();
        writeRequest(request);
        request.start();
    }

    public int handleEvent(int event, int code, int value1, int value2,
            Object obj1, Object obj2, Object obj3) {
        return 0;
    }
}
