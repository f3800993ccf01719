package unnamed;

/**
 * The session's handler ("service.dispatcher", ServiceHandle.handler): what the session reports
 * as 900001 reaches the subscribers of bus as 900002 on the UI thread. 1004 (the terms accepted)
 * puts the session on line.
 */
public final class ServiceDispatcher implements Element {

    public final Dispatcher bus = new Dispatcher();
    public SessionManager session;

    public ServiceDispatcher() {
        ServiceLocator.put("service.dispatcher", this);
    }

    public final int handleEvent(int event, int code, int value1, int value2,
            Object obj1, Object obj2, Object obj3) {
        switch (event) {
            case 900001:
                AppMidlet.getInstance().postToUi(this, 900002, code, value1, value2, obj1, obj2, obj3);
                break;
            case 900002:
                return bus.dispatch(event, code, value1, value2, obj1, obj2, obj3);
            case 1004:
                session.handleEvent(900001, 1004, 0, 0, null, null, null);
                break;
        }
        return 0;
    }
}
