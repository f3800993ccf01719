package unnamed;

import java.util.Vector;

/**
 * "service.mailer": sends the mail waiting in the Outbox (folder 5), one message at a time, and
 * moves each sent one to Sent (folder 4). The wire (the server replacement is server.SentMail):
 *  <snd sid id acc to cc bcc s pr ref fw up>BASE64(body, UTF-8)</snd>
 *    acc, to, cc, bcc, s, pr = MailStore keys 2009, 2003, 2004, 9001, 1012, 2001; the body is key
 *    1013 followed by the quoted original (7001) when it is included (7002); ref = the original's
 *    id (1007) and fw = the indexes of its attachments sent on; up = the local files to upload,
 *    "Base64(name)|mime" joined by commas.
 *  answered by <snd id rc="0" mid url/> (rc -1 with rm when refused). Each local file i is then
 *  posted to url by AttachmentUploader with the id mid/i; the server sends the mail once all are in.
 * Mail composed here has no server id (FeedItem.key ""), which is how the Outbox's items are found.
 */
public final class MailerService extends SessionRequestHandler {
    /** The Outbox item being sent, null while idle. */
    private FeedItem current;
    private int uploads;

    public MailerService() {
        ServiceLocator.put("service.mailer", this);
    }

    protected final String[] getTagNames() {
        return new String[] {"snd"};
    }

    /**
     * Sends what the Outbox holds, on the service queue.
     */
    public final void start() {
        MessageQueue queue = (MessageQueue) ServiceLocator.get("service.queue");
        queue.postMessage(this, 900001, 1, 0, 0, null, null, null);
    }

    public final int handleEvent(int event, int code, int value1, int value2, Object obj1, Object obj2, Object obj3) {
        switch (event) {
            case 900001:
                switch (code) {
                    case 1:
                        sendNext();
                        break;
                    case 2: {
                        // accepted: upload the local files, then the mail is sent
                        Request request = (Request) obj1;
                        Vector files = (Vector) request.args[1];
                        String[] reply = (String[]) obj2;
                        // without an upload address the server sends the mail as it is
                        uploads = reply[1].length() == 0 ? 0 : files.size();
                        AttachmentHandler uploader = (AttachmentHandler) ServiceLocator.get("ext.handler.attachmentupload");
                        for (int i = 0; i < uploads; i++) {
                            FileEntry file = (FileEntry) files.elementAt(i);
                            AttachmentUpload item = new AttachmentUpload();
                            item.url = reply[1];
                            item.fileId = reply[0] + "/" + i;
                            item.type = 1;
                            item.source = file;
                            item.data = file.read();
                            uploader.sendAttachment(this, 0, 0, item);
                        }
                        if (uploads == 0) {
                            sent();
                        }
                        break;
                    }
                    case 3:
                        // refused: the mail stays in the Outbox
                        current = null;
                        break;
                    case 9000:
                        // the request's status; 2: no answer in time, the mail stays in the Outbox
                        if (value1 == 2) {
                            current = null;
                        }
                        break;
                    case 302002:
                        if (--uploads == 0) {
                            sent();
                        }
                        break;
                }
                break;
        }
        return 0;
    }

    private void sendNext() {
        if (current != null || session == null || "0".equals(session.sessionInfo.sessionId)) {
            return;
        }
        PushService push = (PushService) ServiceLocator.get("service.push");
        current = push.findItem(5, "");
        if (current == null) {
            return;
        }
        MailStore mail = new MailStore();
        push.storeItem(current, mail);
        Vector files = new Vector();
        StringBuffer forwarded = new StringBuffer();
        StringBuffer upload = new StringBuffer();
        ItemList parts = MessageBuilder.parseParts(mail);
        for (int i = 0; i < parts.size(); i++) {
            Object part = parts.elementAt(i);
            if (part instanceof AttachmentInfo) {
                forwarded.append(forwarded.length() == 0 ? "" : ",").append(((AttachmentInfo) part).index);
            } else if (part instanceof FileEntry) {
                FileEntry file = (FileEntry) part;
                byte[] name = Utils.toBytes(file.getFile(), "UTF-8");
                upload.append(upload.length() == 0 ? "" : ",").append(Base64Codec.encode(name, 0, name.length))
                        .append('|').append(mimeOf(file.getFile()));
                files.addElement(file);
            }
        }
        Request request = new Request(this, 0);
        request.timeout = 120000;
        request.listener = this;
        request.addListener(this);
        request.args = new Object[] {mail, files, forwarded.toString(), upload.toString()};
        addPending(request);
        dispatch(request);
        request.startTimer();
    }

    public final void writeRequest(Request request) {
        MailStore mail = (MailStore) request.args[0];
        String body = mail.getString(1013, "");
        if (mail.getInt(7002, 0) == 1 && !"".equals(mail.getString(7001, ""))) {
            body = body + "\n\n" + mail.getString(7001, "");
        }
        byte[] text = Utils.toBytes(body, "UTF-8");
        ByteBuffer message = MessageFactory.createBuffer();
        message.append("<snd");
        ResourceHandle.appendAttribute(message, "sid", this.session.sessionInfo.sessionId);
        ResourceHandle.appendAttribute(message, "id", request.requestId);
        ResourceHandle.appendAttribute(message, "acc", mail.getString(2009, ""));
        ResourceHandle.appendAttribute(message, "to", mail.getString(2003, ""));
        ResourceHandle.appendAttribute(message, "cc", mail.getString(2004, ""));
        ResourceHandle.appendAttribute(message, "bcc", mail.getString(9001, ""));
        ResourceHandle.appendAttribute(message, "s", mail.getString(1012, ""));
        ResourceHandle.appendIntAttribute(message, "pr", mail.getInt(2001, 1));
        ResourceHandle.appendAttribute(message, "ref", mail.getString(1007, ""));
        ResourceHandle.appendAttribute(message, "fw", (String) request.args[2]);
        ResourceHandle.appendAttribute(message, "up", (String) request.args[3]);
        message.append(">").append(Base64Codec.encode(text, 0, text.length)).append("</snd>");
        this.session.queueMessage(message);
    }

    public final boolean handleElement(XmlReader parser) {
        Request request = findPending(parser.getAttribute("id", ""));
        if (request == null) {
            return true;
        }
        remove(request.requestId);
        request.handle.stop();
        MessageQueue queue = (MessageQueue) ServiceLocator.get("service.queue");
        if (parser.getIntAttribute("rc", -1) == 0) {
            queue.postMessage(this, 900001, 2, 0, 0, request, new String[] {parser.getAttribute("mid", ""), parser.getAttribute("url", "")}, null);
        } else {
            queue.postMessage(this, 900001, 3, 0, 0, request, null, null);
        }
        return true;
    }

    /**
     * The mail is out: it moves to Sent and the next one goes.
     */
    private void sent() {
        ((PushService) ServiceLocator.get("service.push")).relocateItem(current, 4);
        current = null;
        sendNext();
    }

    private static String mimeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".txt")) {
            return "text/plain";
        }
        if (n.endsWith(".htm") || n.endsWith(".html")) {
            return "text/html";
        }
        return "application/octet-stream";
    }
}
