package unnamed;

import java.util.Timer;

/**
 * Reports the client's start to the tracker at baseUrl (build.prop 302, ending in '?' or '&'):
 * one request with the partner and client ids, ten seconds after the start, signed with the
 * SHA-256 of the URL. Without a base URL nothing is sent.
 */
public final class Tracker implements Element {
    private final String url;
    private final String partner;
    private final String client;
    private Timer timer;

    public Tracker(String baseUrl, String partnerId, String clientId) {
        this.url = baseUrl;
        this.partner = partnerId;
        this.client = clientId;
        if (Utils.hasText(baseUrl)) {
            timer = new Timer();
            timer.schedule(new TrackingTask(this), 10000);
        }
    }

    static String baseUrl(Tracker tracker) {
        return tracker.url;
    }

    static String partnerId(Tracker tracker) {
        return tracker.partner;
    }

    static String clientId(Tracker tracker) {
        return tracker.client;
    }

    static String sign(Tracker tracker, String url) {
        byte[] data = Utils.toBytes(url, "UTF-8");
        return new StringBuffer().append(url).append("&sig=").append(Sha256Hash.toHex(new Sha256Hash(data).digest())).toString();
    }

    static void send(Tracker tracker, String url) {
        tracker.timer.cancel();
        ((HttpTransport) ServiceLocator.get("context.http")).startRequest(tracker, 0, 0, 0, 0, url, 0, null, null);
    }

    /**
     * The tracker's answer is not read.
     */
    public final int handleEvent(int event, int code, int value1, int value2, Object obj1, Object obj2, Object obj3) {
        return 0;
    }
}
