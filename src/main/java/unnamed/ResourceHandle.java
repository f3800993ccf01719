package unnamed;

/**
 * The caller's handle on one request to the server. The request's listeners get 900001/9000 with the
 * request's status (UiStrings.requestStatusMessages): 1 sent, 2 no answer in time, 3 answered,
 * 4 cancelled. Also writes the attributes of outgoing XML messages.
 */
public final class ResourceHandle {

    public Request request;
    /** True from the start until the request is answered, cancelled or timed out. */
    public boolean active;
    /** Set once the reply has arrived, so the timeout no longer reports. */
    private boolean answered;

    public ResourceHandle(Request request) {
        this.request = request;
        this.active = true;
    }

    private void notifyStatus(int status) {
        Request r = this.request;
        if (r == null) {
            return;
        }
        for (int i = 0; i < r.listeners.size(); i++) {
            ((Element) r.listeners.elementAt(i)).handleEvent(900001, 9000, status, 0, r, null, null);
        }
    }

    public final void start() {
        notifyStatus(1);
    }

    public final void stop() {
        active = false;
        notifyStatus(3);
    }

    /**
     * Called as the reply arrives, before it is handled; the handler then reports 3 through
     * Request.stop, which needs the handle still active.
     */
    public final void close() {
        answered = true;
    }

    /**
     * Called when no reply came within the request's timeout.
     */
    public final void expire() {
        if (active && !answered) {
            notifyStatus(2);
        }
    }

    public final void cancel() {
        active = false;
        Request r = this.request;
        if (r != null) {
            r.cancelled = true;
            SessionRequestHandler.remove(r.requestId);
        }
        notifyStatus(4);
    }

    /**
     * Appends name="value", escaped; a null value appends nothing.
     */
    public static void appendAttribute(ByteBuffer buffer, String name, String value) {
        if (value == null) {
            return;
        }
        buffer.append(" ").append(name).append("=\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '<':
                    buffer.append("&lt;");
                    break;
                case '>':
                    buffer.append("&gt;");
                    break;
                case '&':
                    buffer.append("&amp;");
                    break;
                case '"':
                    buffer.append("&quot;");
                    break;
                default:
                    buffer.append(String.valueOf(c));
            }
        }
        buffer.append("\"");
    }

    public static void appendIntAttribute(ByteBuffer buffer, String name, int value) {
        buffer.append(" ").append(name).append("=\"").append(String.valueOf(value)).append("\"");
    }
}
