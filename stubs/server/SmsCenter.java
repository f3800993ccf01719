package server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Element;

/**
 * Stands in for the vendor's Smart SMS and Smart Call gateway: sends nothing anywhere, but answers
 * as the gateway does and keeps each account's history of SMS and calls in memory (lost when the
 * server stops). Its elements, the same as the client's (unnamed.CallSyncHandler,
 * unnamed.ServiceCommandHandler):
 *   sender ids: <cmr sid id type="sid"/> answered by <cmr id rc="0">BASE64(ids, tab-separated)</cmr>;
 *     the ids are the account's login id and its number (SENDER).
 *   send: <cpr sid id aid pa type a an b bn c msg/>, type 3 an SMS to the numbers in b (comma-
 *     separated; one that does not start with "+" is the name of a group), type 2 a call to b,
 *     answered by <cpr id rc rm/>: rc 1 (SMS sent, call initiated), 3 when a number is not "+" and
 *     digits, 5 when an SMS has no text. A second later the SMS is
 *     delivered (a call answered) and <spu id="aid" stat="0" type/> is pushed; for a call also
 *     <spu id="" stat="0" type="3"/>, as the SMS history holds the calls too.
 *   rate check: the same with rm="C", answered by rc 20 and the rate in rm; nothing is kept.
 *   history: <cpq sid id syncid type/> answered by <cpq id type syncid><r aid pa a an b bn c it
 *     sdt dur stat rm msg g/>...</cpq>, every row of that type (for type 3, the SMS history, the
 *     calls too), one a number an SMS went to.
 * The account's number (the client's sender number) goes to the client in the login reply's
 * "da" attribute, with the country code 65 for numbers given without "+".
 */
public class SmsCenter {

    /** The number every account sends from. */
    public static final String SENDER = "+6590000000";
    public static final String RATE_SMS = "0.05", RATE_CALL = "0.10";

    /** One row of the history, as cpq sends it. */
    static class Row {
        final Map<String, String> fields = new HashMap<String, String>();
    }

    private final Map<String, List<Row>> history = new HashMap<String, List<Row>>();
    private final Timer timer = new Timer("sms center", true);

    public static void register(Server server) {
        final SmsCenter center = new SmsCenter();
        server.handlers.put("cmr:sid", new Server.Handler() {
            public String handle(ServerSession s, Element m) throws IOException {
                if (s.user == null) {
                    return null;
                }
                String ids = s.user + "\t" + SENDER;
                return "<cmr id=\"" + Server.xml(m.getAttribute("id")) + "\" rc=\"0\">"
                        + Base64.getEncoder().encodeToString(ids.getBytes("UTF-8")) + "</cmr>";
            }
        });
        server.handlers.put("cpr", new Server.Handler() {
            public String handle(ServerSession s, Element m) {
                return s.user == null ? null : center.send(s, m);
            }
        });
        server.handlers.put("cpq", new Server.Handler() {
            public String handle(ServerSession s, Element m) {
                return s.user == null ? null : center.query(s.user, m);
            }
        });
    }

    /** The login reply's attributes for this service: pa (the plan) and da (number, country code). */
    public static String loginAttributes() {
        return " pa=\"SMART\" da=\"" + SENDER + ",65\"";
    }

    String send(final ServerSession s, Element m) {
        String id = Server.xml(m.getAttribute("id"));
        final String aid = m.getAttribute("aid");
        final String type = m.getAttribute("type");
        String[] numbers = m.getAttribute("b").split(",");
        boolean sms = "3".equals(type);
        boolean rateCheck = "C".equals(m.getAttribute("rm"));
        int rc = 1;
        for (String number : numbers) {
            if (number.length() == 0 || (number.startsWith("+") && !number.matches("\\+[0-9]{4,15}"))) {
                rc = 3;
            }
        }
        if (sms && m.getAttribute("msg").length() == 0 && !rateCheck) {
            rc = 5;
        }
        if (rc != 1 && rateCheck) {
            return "<cpr id=\"" + id + "\" rc=\"" + rc + "\" rm=\"\"/>";
        }
        if (rateCheck) {
            String rate = sms ? RATE_SMS : RATE_CALL;
            String total = String.format("%.2f", Double.parseDouble(rate) * numbers.length);
            String text = sms ? "Rate: " + rate + " per SMS, " + numbers.length + " recipient(s), total " + total
                    : "Rate: " + rate + " per minute";
            return "<cpr id=\"" + id + "\" rc=\"20\" rm=\"" + Server.xml(text) + "\"/>";
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        final List<Row> rows = new ArrayList<Row>();
        for (int i = 0; i < numbers.length; i++) {
            Row row = new Row();
            row.fields.put("aid", i == 0 ? aid : aid + "." + i);
            row.fields.put("type", type);
            row.fields.put("pa", m.getAttribute("pa"));
            row.fields.put("a", m.getAttribute("a"));
            row.fields.put("an", m.getAttribute("an"));
            row.fields.put("b", numbers[i]);
            row.fields.put("bn", numbers.length == 1 ? m.getAttribute("bn") : "");
            row.fields.put("c", m.getAttribute("c"));
            row.fields.put("it", now);
            row.fields.put("sdt", now);
            row.fields.put("dur", sms ? "" : "0");
            row.fields.put("stat", String.valueOf(rc));
            row.fields.put("rm", rc == 1 ? "" : "Not sent");
            row.fields.put("msg", m.getAttribute("msg"));
            row.fields.put("g", numbers[i].startsWith("+") ? "0" : "1");
            rows.add(row);
        }
        synchronized (this) {
            List<Row> all = history.get(s.user);
            if (all == null) {
                history.put(s.user, all = new ArrayList<Row>());
            }
            all.addAll(rows);
        }
        System.out.println((sms ? "SMS from " : "call from ") + s.user + " to " + m.getAttribute("b") + ": rc " + rc);
        if (rc == 1) {
            timer.schedule(new TimerTask() {
                public void run() {
                    synchronized (SmsCenter.this) {
                        for (Row row : rows) {
                            row.fields.put("stat", "0");
                            row.fields.put("rm", "Delivered to the network");
                        }
                    }
                    try {
                        s.send("<spu id=\"" + Server.xml(aid) + "\" stat=\"0\" type=\"" + Server.xml(type) + "\"/>");
                        if (!sms) {
                            s.send("<spu id=\"\" stat=\"0\" type=\"3\"/>");
                        }
                    } catch (IOException e) {
                        // the client has gone; the history keeps the row
                    }
                }
            }, 1000);
        }
        return "<cpr id=\"" + id + "\" rc=\"" + rc + "\" rm=\"" + (rc == 1 ? "" : "Not sent") + "\"/>";
    }

    synchronized String query(String user, Element m) {
        String type = m.getAttribute("type");
        StringBuilder sb = new StringBuilder();
        int count = 0;
        List<Row> all = history.get(user);
        for (int i = 0; all != null && i < all.size(); i++) {
            Row row = all.get(i);
            if (!type.equals(row.fields.get("type")) && !"3".equals(type)) {
                continue;
            }
            count++;
            sb.append("<r");
            for (Map.Entry<String, String> f : row.fields.entrySet()) {
                if (!"type".equals(f.getKey())) {
                    sb.append(' ').append(f.getKey()).append("=\"").append(Server.xml(f.getValue())).append('"');
                }
            }
            sb.append("/>");
        }
        return "<cpq id=\"" + Server.xml(m.getAttribute("id")) + "\" type=\"" + Server.xml(type) + "\" syncid=\"" + count
                + "\">" + sb + "</cpq>";
    }
}
