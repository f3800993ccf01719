/*
 * Sends call requests as cpr messages and history queries as cpq messages over the session, then
 * turns the replies into records in the data service. Each outgoing Request is registered with
 * addPending before dispatch, and writeRequest serializes it by its type (1000 for cpr, 10 for
 * cpq). handleElement later finds the request again through the reply's id, then removes and
 * closes it. A cpr reply also stores the call's display name in syncIds, which a later spu message
 * reads to post a delivery notification before a sync task is queued. Config slot 10 keeps the
 * last sync id per data store, and slot 11 keeps the two credential strings.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

public final class CallSyncHandler extends SessionRequestHandler {

    // Data store ids, indexed by record type.
    private static int[] dataTypes = {0, 0, 5, 6};
    /**
     * Keyed by the hash code of an interned call id string and holding the name or number shown
     * for that call; filled by cpr replies and read by spu messages.
     */
    private Bundle syncIds = new Bundle();

    protected final String[] getTagNames() {
        return new String[]{"cpr", "spu", "cpq"};
    }

    /**
     * Types 2 and 3 index dataTypes to stores 5 and 6, the two stores given this shared DataFormat
     * here; the instance is then published as handler.callsms.
     */
    public CallSyncHandler() {
        DataFormat fm = new DataFormat();
        DataService ds = (DataService) ServiceLocator.get("service.data");
        ds.registerFormat(5, fm);
        ds.registerFormat(6, fm);
        ServiceLocator.put("handler.callsms", this);
    }

    /**
     * Overwrites slot 11, where keys 100 and 101 are kept, with an empty Config.
     */
    public static void clear() {
        ConfigStore.save(11, new Config());
    }

    /**
     * Returns {key 100, key 101} from slot 11, each defaulting to an empty string.
     */
    public static String[] loadCredentials() {
        Config cfg = new Config();
        ConfigStore.load(11, cfg);
        return new String[]{cfg.getString(100, ""), cfg.getString(101, "")};
    }

    public static void saveCredentials(String name, int plan) {
        Config config = new Config();
        config.put(100, name);
        config.set(101, plan);
        ConfigStore.save(11, config);
    }

    public final void attachTo(ServiceHandle ref) {
        ref.bind((Element) this);
    }

    /**
     * All four send methods use event 900001 and code 100. Calls with text use type 3 and the
     * others type 2. The flag is 1 for the text and retry variants, which adds rm="C" to the cpr
     * message.
     */
    public final ResourceHandle sendCallWithData(Element client, int event, int code, Recipient source, Recipient destination, String text, Object attachment) {
        // The attachment rides on the Request only; the cpr written by writeRequest carries the
        // text but not the attachment.
        return dispatchCallRequest(client, 900001, 100, 3, source, destination, text, 0, attachment);
    }

    public final ResourceHandle sendCallWithText(Element client, int event, int code, Recipient source, Recipient destination, String text) {
        return dispatchCallRequest(client, 900001, 100, 3, source, destination, text, 1, (Object) null);
    }

    public final ResourceHandle sendCall(Element client, int event, int code, Recipient source, Recipient destination) {
        return dispatchCallRequest(client, 900001, 100, 2, source, destination, "", 0, (Object) null);
    }

    public final ResourceHandle sendCallRetry(Element client, int event, int code, Recipient source, Recipient destination) {
        return dispatchCallRequest(client, 900001, 100, 2, source, destination, "", 1, (Object) null);
    }

    /**
     * intArgs holds {callType, code, flag} and args holds {id, source, destination, text}.
     * writeRequest and the cpr branch of handleElement read these exact positions. callType is
     * later used as an index into dataTypes, so it must be 0 to 3.
     */
    private ResourceHandle dispatchCallRequest(Element client, int event, int code, int callType, Recipient source, Recipient destination, String text, int flag, Object attachment) {
        // The generated key becomes the aid attribute and, on reply, both the record id
        // (990099002) and the syncIds key.
        String uniqueKey = IdGenerator.generate().toString();
        Identifier id = new Identifier(uniqueKey);
        Request req = new Request(this, 1001);
        // Type 1000 selects the cpr branch of writeRequest.
        req.type = 1000;
        req.flags = 1002;
        req.retryCount = 120000;
        req.attachment = attachment;
        // Creates req.handle, which is the value returned to the caller.
        req.createHandle();
        // The caller's element, not this handler, receives the reply event from handleElement.
        req.listener = client;
        req.event = event;
        req.intArgs = new int[]{callType, code, flag};
        req.args = new Object[]{id, source, destination, text};
        // Registered before dispatch so that the reply lookup in handleElement can find it.
        addPending(req);
        dispatch(req);
        return req.handle;
    }

    public final void sendSyncRequest(SyncTask task) {
        Config config = new Config();
        ConfigStore.load(10, config);
        // Reads the sync id saved by the last cpq reply for this store, or an empty string if none
        // is saved; for example, dataType 3 reads key dataTypes[3] = 6.
        String syncId = config.getString(dataTypes[task.dataType], "");
        Request req = new Request(this, 10);
        req.type = 10;
        req.flags = 10;
        req.retryCount = 120000;
        // The listener is this handler itself, and the task is attached so the cpq reply can call
        // finish on it.
        req.listener = this;
        req.event = 90005;
        req.args = new Object[]{syncId};
        req.attachment = task;
        addPending(req);
        dispatch(req);
    }

    /**
     * Builds one XML element per request; a request whose type is neither 10 nor 1000 queues
     * nothing.
     */
    public final void writeRequest(Request req) {
        if (req.type == 10) {
            SyncTask task = (SyncTask) req.attachment;
            String sessionId = session.sessionInfo.sessionId;
            String reqId = req.requestId;
            int dataType = task.dataType;
            String syncId = (String) req.args[0];
            ByteBuffer msg = MessageFactory.createBuffer();
            msg.append("<cpq");
            ResourceHandle.appendAttribute(msg, "sid", sessionId);
            ResourceHandle.appendAttribute(msg, "id", reqId);
            ResourceHandle.appendAttribute(msg, "syncid", syncId);
            // The raw record type (0 to 3) is sent, not the store id from dataTypes.
            ResourceHandle.appendIntAttribute(msg, "type", dataType);
            msg.append("/>");
            session.queueMessage(msg);
        } else if (req.type == 1000) {
            Config info = (Config) ServiceLocator.get("service.info");
            // The pa attribute comes from key 1400 of service.info and is empty if absent.
            String carrierId = info.getString(1400, "");
            Recipient src = (Recipient) req.args[1];
            Recipient dst = (Recipient) req.args[2];
            String sessionId = session.sessionInfo.sessionId;
            String reqId = req.requestId;
            String callReqId = req.args[0].toString();
            int callType = req.intArgs[0];
            String srcNum = src.number;
            String srcName = src.name;
            String dstNum = dst.number;
            String dstName = dst.name;
            String extra = (String) req.args[3];
            // rm="C" is written only when the flag in intArgs is 1. A null remark fails hasText and is
            // skipped.
            String remark = req.intArgs[2] == 1 ? "C" : null;
            // The c attribute is always sent empty for outgoing calls.
            String amount = "";
            ByteBuffer msg = MessageFactory.createBuffer();
            msg.append("<cpr");
            ResourceHandle.appendAttribute(msg, "sid", sessionId);
            ResourceHandle.appendAttribute(msg, "id", reqId);
            ResourceHandle.appendAttribute(msg, "aid", callReqId);
            ResourceHandle.appendAttribute(msg, "pa", carrierId);
            ResourceHandle.appendIntAttribute(msg, "type", callType);
            ResourceHandle.appendAttribute(msg, "a", srcNum);
            ResourceHandle.appendAttribute(msg, "an", srcName);
            ResourceHandle.appendAttribute(msg, "b", dstNum);
            ResourceHandle.appendAttribute(msg, "bn", dstName);
            ResourceHandle.appendAttribute(msg, "c", amount);
            ResourceHandle.appendAttribute(msg, "msg", extra);
            if (Utils.hasText(remark)) {
                ResourceHandle.appendAttribute(msg, "rm", remark);
            }
            msg.append("/>");
            session.queueMessage(msg);
        }
    }

    public final boolean handleElement(XmlReader parser) {
        // Unknown tags, and replies whose id matches no pending request, are consumed by returning
        // true with no other effect.
        String tag = parser.getName();
        if ("cpr".equals(tag)) {
            String reqId = parser.getString("id", "");
            Request req = findPending(reqId);
            if (req == null) {
                return true;
            }
            // Because the request is removed and closed before processing, a second reply with the
            // same id finds nothing and is ignored.
            SessionRequestHandler.remove(reqId);
            req.close();
            int resultCode = parser.getInt("rc", 0);
            String userMessage = parser.getOptional("rm");
            ListEntryRecord record = new ListEntryRecord();
            Recipient src = (Recipient) req.args[1];
            Recipient dst = (Recipient) req.args[2];
            record.put(990099002, req.args[0]);
            // Marker 1 tags records created from this handler's own calls; records from a cpq sync
            // get 2.
            record.set(990099001, 1);
            record.set(102, resultCode);
            record.set(206, req.intArgs[0]);
            // Both timestamps are the time the reply is handled, since only rc and rm are read
            // from the reply.
            record.setLong(100, System.currentTimeMillis());
            record.setLong(202, System.currentTimeMillis());
            record.put(105, src.number);
            record.put(106, dst.number);
            record.put(107, dst.name);
            record.put(103, userMessage);
            // Result code 20 is not stored, but the listener below is still told about it.
            if (resultCode != 20) {
                DataService ds = (DataService) ServiceLocator.get("service.data");
                ds.insertRecord(dataTypes[req.intArgs[0]], record);
            }
            // The listener gets 900001 as the event type, code 100 as the sub-type and
            // the result code as p3.
            req.listener.handleEvent(req.event, req.intArgs[1], resultCode, 0, req, userMessage, src.number);
            AccountPoints points;
            // Only result codes 0 and 1 refresh account points, and only when
            // handler.account_point is registered.
            if ((resultCode == 0 || resultCode == 1) && (points = (AccountPoints) ServiceLocator.get("handler.account_point")) != null) {
                points.update(null, 0, 0);
            }
            String dstKey = req.args[0].toString();
            // An empty name falls back to the number, so a later spu for this call can still name
            // it.
            String display = "".equals(dst.name) ? dst.number : dst.name;
            syncIds.put(dstKey.intern().hashCode(), display);
            return true;
        }
        if ("cpq".equals(tag)) {
            String reqId = parser.getString("id", "");
            Request req = findPending(reqId);
            if (req == null) {
                return true;
            }
            SessionRequestHandler.remove(reqId);
            req.close();
            Calendar cal = (Calendar) ServiceLocator.get("handler.calendar");
            TimeZone tz = TimeZone.getDefault();
            int type = parser.getInt("type", 0);
            String syncId = parser.getString("syncid", "");
            // Moves past the opening cpq element; the loop then reads one child element per call
            // until it meets cpq again or a null name.
            parser.next();
            ItemList records = new ItemList();
            boolean more = true;
            while (more) {
                if (null != parser.getName()) {
                    if ("cpq".equals(parser.getName())) {
                        more = false;
                    } else {
                        String callId = parser.getString("aid", "");
                        Identifier idObj = new Identifier(callId);
                        ListEntryRecord r = new ListEntryRecord();
                        r.put(990099002, idObj);
                        r.set(990099001, 2);
                        r.set(206, type);
                        r.put(201, parser.getString("pa", ""));
                        r.put(105, normalizePhone(parser.getString("a", "")));
                        r.put(109, parser.getString("ac", ""));
                        r.put(108, parser.getOptional("an"));
                        r.put(106, normalizePhone(parser.getString("b", "")));
                        r.put(110, parser.getString("bc", ""));
                        r.put(107, parser.getOptional("bn"));
                        r.put(111, parser.getString("c", ""));
                        // Malformed or missing timestamps become the current time through
                        // parseTimestamp.
                        r.setLong(100, parseTimestamp(parser.getString("it", ""), cal, tz));
                        r.setLong(202, parseTimestamp(parser.getString("sdt", ""), cal, tz));
                        r.put(203, parser.getString("dur", ""));
                        r.put(204, parser.getString("tc", ""));
                        r.put(205, parser.getString("rt", ""));
                        r.put(102, parser.getString("stat", ""));
                        r.put(207, parser.getString("p", ""));
                        r.put(103, parser.getOptional("rm"));
                        r.put(208, parser.getOptional("msg"));
                        r.put(209, parser.getString("g", "0"));
                        parser.skipTag();
                        parser.skipTag();
                        records.addElement(r);
                    }
                } else {
                    more = false;
                }
            }
            DataService service = (DataService) ServiceLocator.get("service.data");
            // The store's records are replaced with this batch, and the reply's syncid is saved
            // under the same store key so the next sendSyncRequest sends it back. The reply type
            // must be 0 to 3 to index dataTypes.
            service.replaceRecords(dataTypes[type], records);
            Config config = new Config();
            ConfigStore.load(10, config);
            config.put(dataTypes[type], syncId);
            ConfigStore.save(10, config);
            SyncTask task = (SyncTask) req.attachment;
            // Tells the sync task attached by sendSyncRequest that its query is done.
            task.finish();
            return true;
        }
        if ("spu".equals(tag)) {
            String dstKey = parser.getString("id", "");
            // Null when no cpr reply has recorded this id; then no notification is posted, but a
            // sync is still queued.
            String display = (String) syncIds.get(dstKey.intern().hashCode());
            int resultCode = parser.getInt("stat", 0);
            int type = parser.getInt("type", 0);
            if (type == 2 && resultCode == 0) {
                syncIds.put(dstKey.intern().hashCode(), display);
            }
            if (display != null) {
                NotificationService notifier = (NotificationService) ServiceLocator.get("service.notification");
                DeliveryReport event = new DeliveryReport(type, resultCode, display);
                MessageQueue mq = (MessageQueue) ServiceLocator.get("service.queue");
                mq.postMessage(notifier, 90005, 81004, 1, 0, event, null, null);
            }
            SyncManager manager = (SyncManager) ServiceLocator.get("sync.manager.high");
            SyncTask task = new SyncTask(this);
            task.batchSize = 1;
            // Type 3 syncs with request code 200 and any other type with 201, the same pairing
            // used for the startup sync in handleEvent.
            task.requestCode = type == 3 ? 200 : 201;
            task.dataType = type;
            task.enabled = 1;
            manager.enqueue(task);
            manager.flush();
            return true;
        }
        return true;
    }

    /**
     * Event 900001 is absorbed here by returning 0; events other than 900001 and 900002 go to the
     * superclass.
     */
    public final int handleEvent(int eventType, int subType, int p3, int p4, Object source, Object p6, Object p7) {
        switch (eventType) {
            case 900001:
                return 0;
            case 900002:
                switch (subType) {
                    case 10006:
                        // Unless phone_ccode is "wl", sub-type 10006 queues a sync of type 3 and
                        // then type 2, and flushes the manager once both are queued.
                        if (!"wl".equals(ServiceLocator.get("phone_ccode", ""))) {
                            SyncManager manager = (SyncManager) ServiceLocator.get("sync.manager.high");
                            SyncTask task = new SyncTask(this);
                            task.batchSize = 1;
                            task.requestCode = 200;
                            task.dataType = 3;
                            task.enabled = 1;
                            manager.enqueue(task);
                            task = new SyncTask(this);
                            task.batchSize = 1;
                            task.requestCode = 201;
                            task.dataType = 2;
                            task.enabled = 1;
                            manager.enqueue(task);
                            manager.flush();
                        }
                        return 0;
                }
                return 0;
        }
        return super.handleEvent(eventType, subType, p3, p4, source, p6, p7);
    }

    // Prefixes numeric values with '+'; other values are returned unchanged.
    private static String normalizePhone(String raw) {
        // Non-numeric input parses to the sentinel -1 and is returned as is, and so is the string
        // "-1" itself. For example, "12345" becomes "+12345".
        long parsed = Utils.parseLongOr(raw, -1);
        if (parsed == -1) {
            return raw;
        }
        if (!raw.startsWith("+")) {
            raw = "+" + raw;
        }
        return raw;
    }

    // Parses "yyyy-MM-dd HH:mm:ss" as local time; falls back to the current time.
    private static long parseTimestamp(String raw, Calendar cal, TimeZone tz) {
        try {
            cal.set(Calendar.YEAR, Integer.parseInt(raw.substring(0, 4)));
            cal.set(Calendar.MONTH, Integer.parseInt(raw.substring(5, 7)) - 1);
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(raw.substring(8, 10)));
            // Year, month and day are set on the shared calendar. The modulo with the raw zone
            // offset then snaps the time back to local midnight, whatever the calendar's current
            // hour.
            long time = cal.getTime().getTime();
            time -= (time + (long) tz.getRawOffset()) % 86400000;
            // Each time part is added in milliseconds: "13:05:09" adds 46800000 + 300000 + 9000 =
            // 47109000.
            time += Integer.parseInt(raw.substring(11, 13)) * 3600 * 1000;
            time += Integer.parseInt(raw.substring(14, 16)) * 60 * 1000;
            time += Integer.parseInt(raw.substring(17, 19)) * 1000;
            return time;
        } catch (Exception ex) {
            ex.printStackTrace();
            return System.currentTimeMillis();
        }
    }
}
