/*
 * Timer task that builds a tracking query from the owner's base URL, partner id and client id,
 * adding the fixed values v=2 and mads=1, then signs it through Tracker and sends it. Any
 * exception ends the run silently.
 */
package unnamed;

import java.util.TimerTask;

final class TrackingTask extends TimerTask {
    private final Tracker owner;

    private TrackingTask(Tracker owner, byte param) {
        this.owner = owner;
    }

    public final void run() {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(Tracker.baseUrl(owner));
            sb.append("partnerid=");
            sb.append(Tracker.partnerId(owner));
            sb.append("&clientid=");
            sb.append(Tracker.clientId(owner));
            sb.append("&v=");
            sb.append("2");
            sb.append("&mads=1");
            String url = sb.toString();
            String signed = Tracker.sign(this.owner, url);
            Tracker.send(this.owner, signed);
        } catch (Exception e) {
            return;
        }

    }

    TrackingTask(Tracker owner) {
        this(owner, (byte) 0);
    }
}
