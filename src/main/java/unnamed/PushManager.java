package unnamed;

/**
 * Registered as "handler.pm". The mail side of the session: takes the new mail the server pushes
 * (<ml> with one <m> a message) into PushService, and sends the change records (ItemRecord) that
 * PushService hands it, telling the sender once the server has taken one. The wire is written out
 * in stubs/server/Mailboxes.java.
 */
public final class PushManager extends SessionRequestHandler {

    public PushManager() {
        super();
        ServiceLocator.put("handler.pm", this);
    }

    protected final String[] getTagNames() {
        return new String[]{"ml", "upd"};
    }

    /**
     * Sends a change record; the listener gets (event, code, rc, 0, null, record, null) on the
     * queue when the server answered.
     */
    public final void send(Element listener, int event, int code, ItemRecord record) {
        Request request = new Request(this, 71);
        request.type = 72;
        request.requestCode = 71;
        request.listener = listener;
        request.event = event;
        request.intArgs = new int[]{code};
        request.attachment = record;
        addPending(request);
        dispatch(request);
    }

    public final void writeRequest(Request request) {
        ItemRecord record = (ItemRecord) request.attachment;
        ByteBuffer buffer = MessageFactory.createBuffer();
        buffer.append("<upd");
        ResourceHandle.appendAttribute(buffer, "sid", this.session.sessionInfo.sessionId);
        ResourceHandle.appendAttribute(buffer, "id", request.requestId);
        ResourceHandle.appendIntAttribute(buffer, "t", record.type);
        ResourceHandle.appendIntAttribute(buffer, "c", record.code);
        ResourceHandle.appendAttribute(buffer, "k", record.text);
        buffer.append("/>");
        this.session.queueMessage(buffer);
    }

    public final boolean handleElement(XmlReader parser) {
        MessageQueue queue = (MessageQueue) ServiceLocator.get("service.queue");
        if ("upd".equals(parser.getName())) {
            String requestId = parser.getAttribute("id", "");
            Request request = findPending(requestId);
            if (request != null) {
                remove(requestId);
                request.close();
                queue.postMessage(request.listener, request.event, request.intArgs[0],
                        parser.getIntAttribute("rc", -1), 0, null, request.attachment, null);
            }
            return true;
        }
        // new mail: each <m> becomes a MailStore
        ItemList mails = new ItemList();
        int folder = 0;
        while (parser.nextTag() == 2 && "m".equals(parser.getName())) {
            MailStore mail = new MailStore();
            folder = parser.getIntAttribute("f", 0);
            long time = Utils.parseLongOr(parser.getAttribute("t", ""), System.currentTimeMillis());
            mail.setString(1001, "mail");
            mail.set(1002, folder);
            mail.setString(1007, parser.getAttribute("id", ""));
            mail.setString(1008, parser.getAttribute("fn", ""));
            mail.setString(1009, parser.getAttribute("fa", ""));
            mail.setString(1012, parser.getAttribute("s", ""));
            mail.setLong(1010, time);
            mail.setLong(1011, time);
            mail.setString(2003, parser.getAttribute("to", ""));
            mail.setString(2004, parser.getAttribute("cc", ""));
            mail.set(2001, parser.getIntAttribute("pr", 1));
            mail.setString(2009, parser.getAttribute("acc", ""));
            mail.setString(2008, parser.getAttribute("at", ""));
            mail.set(1006, parser.getIntAttribute("more", 0));
            mail.set(1015, 1);
            mail.setString(1013, Utils.decodeString(Base64Codec.decode(parser.getText()), "UTF-8"));
            mails.addElement(mail);
        }
        PushService push = (PushService) ServiceLocator.get("service.push");
        if (mails.size() == 1) {
            push.pushMessage(folder, (MailStore) mails.elementAt(0));
        } else if (mails.size() > 1) {
            push.pushItems(folder, mails);
        }
        return true;
    }
}
