/*
 * Carries one request's settings and state, gives it an id built from the clock and a shared
 * sequence, and runs its timeout on one Timer shared by every Request. start, stop and close go to
 * a ResourceHandle, which exists only after createHandle; start and stop also need that handle to
 * be active. startTimer reads the timeout field at the moment it is called.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.Vector;

public final class Request {
    public ResourceHandle handle;
    public int type;
    public int[] intArgs;
    public Object[] args;
    public int flags;
    public int event;
    public Element listener;
    public Object attachment;
    public int retryCount;
    public long timestamp;
    public boolean cancelled;
    public SessionRequestHandler handler;
    public int status;
    public String requestId;
    public int requestCode;
    public int timeout;
    Vector listeners = new Vector();
    private static java.util.Timer timer;
    private static int sequence;
    private static long lastDayStamp;

    public Request(SessionRequestHandler handler, int value) {
        this.requestId = Request.buildRequestId();
        this.handler = handler;
    }

    // current time in milliseconds followed by a sequence number padded to four digits
    private static synchronized String buildRequestId() {
        // The class lock keeps two threads from taking the same sequence number. Padding only adds
        // zeros: 7 becomes 0007, while 12345 stays five digits.
        String sequenceText = String.valueOf(sequence++);
        while (sequenceText.length() < 4) {
            sequenceText = new StringBuffer().append("0").append(sequenceText).toString();
        }
        long now = System.currentTimeMillis();
        // Local midnight in UTC milliseconds: with an offset of 3600000 and now at 82800000,
        // (now+offset) mod 86400000 is 0, so dayStart equals now.
        long dayStart = now - (now + (long)TimeZone.getDefault().getRawOffset()) % 86400000L;
        if (dayStart != lastDayStamp) {
            lastDayStamp = dayStart;
            // the date text is built but not used
            StringBuffer stringBuffer = new StringBuffer();
            Calendar calendar = (Calendar)ServiceLocator.get("handler.calendar");
            synchronized (calendar) {
                stringBuffer.append(calendar.get(Calendar.YEAR));
                stringBuffer.append(calendar.get(Calendar.MONTH) + 1);
                stringBuffer.append(calendar.get(Calendar.DAY_OF_MONTH));
            }
            stringBuffer.toString();
        }
        // The clock is read again here, so time 123456 with sequence 42 gives the id 1234560042.
        return String.valueOf(new StringBuffer().append(System.currentTimeMillis()).append(sequenceText).toString());
    }

    /**
     * Listeners of the request's status (900001/9000, see ResourceHandle).
     */
    public final void addListener(Element listener) {
        this.listeners.addElement(listener);
    }

    /**
     * Starts the timeout: if no reply has come timeout ms from now, the status listeners hear 2.
     */
    public final void startTimer() {
        this.timestamp = System.currentTimeMillis();
        // Created once under the class lock, so every Request shares this Timer thread.
        synchronized (Request.class) {
            if (timer == null) {
                timer = new java.util.Timer();
            }
        }
        // handle is read when the task fires, so a handle created after scheduling still expires;
        // a timeout of 0 fires at once, and a negative one makes schedule throw.
        timer.schedule(new TimerTask() {
            public void run() {
                if (handle != null) {
                    handle.expire();
                }
            }
        }, this.timeout);
    }

    public final void createHandle() {
        this.handle = new ResourceHandle(this);
    }

    public final boolean isActive() {
        if (this.handle != null && this.handle.active) {
            return true;
        }
        return false;
    }

    public final void start() {
        if (this.isActive()) {
            this.handle.start();
        }
    }

    public final void stop() {
        if (this.isActive()) {
            this.handle.stop();
        }
    }

    public final void close() {
        if (this.handle != null) {
            this.handle.close();
        }
    }

    public final String toString() {
        return new StringBuffer().append("Request{, request_id='").append(this.requestId).append('\'').append('}').toString();
    }
}
