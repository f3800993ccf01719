package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * One HTTP request of HttpTransport and its state. The listener gets 900001 with completeEvent
 * (value1 = HTTP status), errorEvent, cancelEvent, and progressEvent / readEvent while the body is
 * written and the response read; the request is obj1 and attachment obj2.
 */
public final class Envelope {

    public Element listener;
    public String url;
    public HttpConnection connection;
    /** The body to post, then the response. */
    public ByteBuffer buffer;
    /** 1 while the body is written, 2 once the response is read. */
    public int state;
    public InputStream in;
    public OutputStream out;
    public boolean cancelled;
    public int completeEvent;
    public int errorEvent;
    public int cancelEvent;
    public int progressEvent;
    public int readEvent;
    public int status;
    public int contentLength;
    public Object attachment;

    public Envelope(Element listener, String url, int completeEvent, int errorEvent, int cancelEvent,
            int progressEvent, Object attachment, int state, ByteBuffer body) {
        this.listener = listener;
        this.url = url;
        this.completeEvent = completeEvent;
        this.errorEvent = errorEvent;
        this.cancelEvent = cancelEvent;
        this.progressEvent = progressEvent;
        this.readEvent = progressEvent;
        this.attachment = attachment;
        this.state = state;
        this.buffer = body;
    }
}
