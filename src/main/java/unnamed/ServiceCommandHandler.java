/*
 * Sends "cmr" requests over the session and routes the matching "cmr" replies back to listeners.
 * Each request method fills a Request with a type, listener event, intArgs and args, adds it to
 * the pending set and dispatches it, and writeRequest turns it into a cmr element according to its
 * type. When a reply arrives, handleElement finds the pending request by id, removes and closes
 * it, and processCmrResponse decodes the Base64 text and calls the listener in the way that type
 * requires. Mail body replies take an extra hop through "service.queue" so handleEvent can append
 * each chunk to the MailStore.
 */
package unnamed;

public final class ServiceCommandHandler extends SessionRequestHandler {

    @Override
    protected final String[] getTagNames() {
        // Only elements named "cmr" are handed to handleElement.
        return new String[]{"cmr"};
    }

    public ServiceCommandHandler() {
        super();
        // "handler.ch" is the key ImServiceManager uses to reach requestImService.
        ServiceLocator.put("handler.ch", this);
    }

    /**
     * Every request gets a 120000 ms timeout and a fixed listener event, whatever the event
     * and code arguments are.
     */
    public final ResourceHandle requestClientId(Element listener, int event,
            int code, Object args) {
        Request request = new Request(this, 61);
        // The type is the request code plus one. writeRequest and processCmrResponse both
        // switch on it, so a new request kind needs a case in each.
        request.type = 62;
        request.requestCode = 61;
        request.timeout = 120000;
        request.startTimer();
        request.listener = listener;
        request.event = 900001;
        // intArgs[0] is passed back to the listener as the code argument when the reply arrives.
        request.intArgs = new int[]{123124};
        request.args = new Object[]{"cid", null};
        addPending(request);
        dispatch(request);
        return request.handle;
    }

    public final ResourceHandle requestSessionId(Element listener, int event,
            int code, Object args) {
        Request request = new Request(this, 61);
        request.type = 62;
        request.requestCode = 61;
        request.timeout = 120000;
        request.startTimer();
        request.listener = listener;
        request.event = 900001;
        // Here the caller's code becomes intArgs[0], so the listener gets it back as the reply
        // code.
        request.intArgs = new int[]{code};
        request.args = new Object[]{"sid", null};
        addPending(request);
        dispatch(request);
        return request.handle;
    }

    public final ResourceHandle requestPhoto(Element listener, int event,
            int code, String objectType, Object args) {
        // Type 42 shares writeRequest's case with 62: objectType goes out as the type attribute
        // with p="2" and no idx. Its reply passes args[1] back as obj3.
        Request request = new Request(this, 41);
        request.type = 42;
        request.requestCode = 41;
        request.timeout = 120000;
        request.startTimer();
        request.listener = listener;
        request.event = 900001;
        request.intArgs = new int[]{20020};
        request.args = new Object[]{objectType, args};
        addPending(request);
        dispatch(request);
        return request.handle;
    }

    public final ResourceHandle requestBody(Element listener, int event,
            int code, MailStore mail) {
        Request request = new Request(this, 11);
        request.type = 12;
        request.requestCode = 11;
        request.timeout = 120000;
        request.startTimer();
        request.listener = listener;
        // Unlike most requests here, this one reports on event 900002.
        request.event = 900002;
        request.intArgs = new int[]{1002};
        // writeRequest reads keys 1007 and 1015 from this mail store, and handleEvent appends
        // the body chunks to it.
        request.attachment = mail;
        addPending(request);
        dispatch(request);
        return request.handle;
    }

    public final ResourceHandle requestPhotoRef(Element listener, int event,
            int code, String objectType, String photoRef) {
        // Type 22 sends objectType, kept in attachment, as aid, with type "photo", idx 0 and
        // photoRef as res, and no page.
        Request request = new Request(this, 21);
        request.type = 22;
        request.requestCode = 21;
        request.timeout = 120000;
        request.startTimer();
        request.listener = listener;
        request.event = 900001;
        request.intArgs = new int[]{900020};
        request.args = new Object[]{photoRef};
        request.attachment = objectType;
        addPending(request);
        dispatch(request);
        return request.handle;
    }

    public final ResourceHandle requestSlide(Element listener, int event,
            int code, AttachmentInfo attachment, int contentType, String fileName, int flags) {
        Request request = new Request(this, 31);
        request.type = 32;
        request.requestCode = 31;
        request.timeout = 120000;
        request.startTimer();
        request.listener = listener;
        request.event = 90005;
        // intArgs holds [0] the listener code, [1] the content type sent as "p", and [2] a flag
        // where 1 sends type "slide". The flag is 0 here.
        request.intArgs = new int[]{91001, contentType, 0};
        request.args = new Object[]{fileName};
        request.attachment = attachment;
        addPending(request);
        dispatch(request);
        return request.handle;
    }

    public final ResourceHandle requestAlbumList(Element listener, int event,
            int code) {
        // Type 52 builds its element directly in writeRequest, so idx is the string "2" from args
        // and there are no aid, res or p attributes.
        Request request = new Request(this, 51);
        request.type = 52;
        request.requestCode = 51;
        request.timeout = 120000;
        request.startTimer();
        request.listener = listener;
        request.event = 900001;
        request.intArgs = new int[]{102};
        request.args = new Object[]{"alist", "2"};
        addPending(request);
        dispatch(request);
        return request.handle;
    }

    /**
     * An IM services request: type "imlist", "imstatus", "imsignout" or "imremove", index the
     * service ("idx"), status the presence status ("p"); -1 leaves either out. The reply, the
     * account's registrations as tab-separated "index,status,login" rows, reaches the listener as
     * 900002/8000000 with rc and the rows.
     */
    public final ResourceHandle requestImService(Element listener, String type, int index, int status) {
        Request request = new Request(this, 71);
        request.type = 72;
        request.requestCode = 71;
        request.timeout = 120000;
        request.startTimer();
        request.listener = listener;
        request.event = 900002;
        // index and status become idx and p in writeRequest, and buildCmrElement leaves either out
        // when it is -1.
        request.intArgs = new int[]{8000000, index, status};
        request.args = new Object[]{type};
        addPending(request);
        dispatch(request);
        return request.handle;
    }

    public final void writeRequest(Request request) {
        switch (request.type) {
            case 42:
            case 62:
                // args[0] ("cid", "sid" or the photo object type) becomes the type attribute. idx
                // is left out and p is fixed at 2.
                this.session.queueMessage(buildCmrElement(this.session.sessionInfo.sessionId, request.requestId,
                        null, (String) request.args[0], -1, null, 2));
                break;
            case 22:
                this.session.queueMessage(buildCmrElement(this.session.sessionInfo.sessionId, request.requestId,
                        (String) request.attachment, "photo", 0, (String) request.args[0], -1));
                break;
            case 52:
                String sessionId = this.session.sessionInfo.sessionId;
                String requestId = request.requestId;
                String listType = (String) request.args[0];
                String listIndex = (String) request.args[1];
                ByteBuffer buffer = MessageFactory.createBuffer();
                buffer.append("<cmr");
                ResourceHandle.appendAttribute(buffer, "sid", sessionId);
                ResourceHandle.appendAttribute(buffer, "id", requestId);
                ResourceHandle.appendAttribute(buffer, "type", listType);
                ResourceHandle.appendAttribute(buffer, "idx", listIndex);
                buffer.append("/>");
                this.session.queueMessage(buffer);
                break;
            case 72:
                this.session.queueMessage(buildCmrElement(this.session.sessionInfo.sessionId, request.requestId,
                        null, (String) request.args[0], request.intArgs[1], null, request.intArgs[2]));
                break;
            case 12:
                // Key 1007 supplies the aid, and key 1015 supplies the page. 1015 counts the
                // chunks handleEvent has already appended, so after two chunks it is 2 and the
                // request asks for p="2".
                Config mail = (MailStore) request.attachment;
                this.session.queueMessage(buildCmrElement(this.session.sessionInfo.sessionId, request.requestId,
                        mail.getString(1007, ""), "body", 0, null, mail.getInt(1015, 0)));
                break;
            case 32:
                AttachmentInfo attachment = (AttachmentInfo) request.attachment;
                // Example: a mimeType of "image/png" gives "img", and any other mimeType gives
                // "txt". Flag 1 overrides either with "slide"; idx is the attachment's index and p
                // its content type.
                String type = attachment.mimeType.startsWith("image") ? "img" : "txt";
                if (request.intArgs[2] == 1) {
                    type = "slide";
                }
                this.session.queueMessage(buildCmrElement(this.session.sessionInfo.sessionId, request.requestId,
                        attachment.store.getString(1007, ""), type, attachment.index, (String) request.args[0], request.intArgs[1]));
                break;
        }
    }

    public final boolean handleElement(XmlReader parser) {
        if ("cmr".equals(parser.getName())) {
            // Replies are matched only by id, so a reply whose id has no pending request is
            // ignored.
            String requestId = parser.getAttribute("id", "");
            Request request = findPending(requestId);
            if (request != null) {
                // Removal comes before delivery, so a second reply with the same id finds nothing
                // and is dropped.
                remove(requestId);
                request.close();
                processCmrResponse(request, parser);
            }
        }
        // Returns true for every element, whether or not it matched a request.
        return true;
    }

    private static void decodeAndDeliver(Request request, int rc, byte[] content) {
        ItemList items = null;
        try {
            // When the reply text was empty, content is null and content.length throws. That
            // exception, like any decoding failure, still produces a callback, with an empty
            // ItemList.
            String decoded = new String(content, 0, content.length);
            items = Formatter.split(decoded, '\t');
        } catch (Exception e) {
            items = new ItemList();
        }
        // The listener gets intArgs[0] as code, rc as value1 and the tab-separated rows as obj1;
        // for IM requests this is 900002/8000000.
        request.listener.handleEvent(request.event, request.intArgs[0], rc, 0, items, null, null);
    }

    public final int handleEvent(int event, int code, int value1, int value2,
            Object obj1, Object obj2, Object obj3) {
        switch (event) {
            case 90005:
                switch (code) {
                    case 11:
                        Request request = (Request) obj1;
                        MailStore mail = (MailStore) request.attachment;
                        byte[] content = (byte[]) obj2;
                        // value1 is the reply's np and value2 its rc, as posted by
                        // processCmrResponse. offset is the number of chunks appended so far.
                        int offset = mail.getInt(1015, 0);
                        if (mail.getInt(1006, 0) != 0) {
                            // A chunk is accepted only when np is the next page or 0. With 1015 at
                            // 2, np 3 appends and sets 1015 to 3, while np 5 is skipped.
                            boolean isNextChunk = offset + 1 == value1 || value1 == 0;
                            if (isNextChunk) {
                                String currentData = mail.getString(1013, "");
                                String newData = Utils.decodeString(content, "UTF-8");
                                mail.setString(1013, new StringBuffer().append(currentData).append(newData).toString());
                                mail.set(1015, offset + 1);
                                // 1006 is rewritten from rc, "1" for rc 1 and "0" otherwise, and
                                // appends happen only while 1006 reads as nonzero.
                                mail.setString(1006, value2 == 1 ? "1" : "0");
                                PushService pushService = (PushService) ServiceLocator.get("service.push");
                                pushService.discardMessage(mail);
                            }
                        }
                        // The listener is notified for every chunk reply, appended or not, with
                        // the mail's feedItem as obj2.
                        request.listener.handleEvent(request.event, request.intArgs[0], 0, 0, null, mail.feedItem, null);
                        return 0;
                }
                break;
            default:
                // Events other than 90005 go to the superclass; 90005 with a code other than 11
                // just returns 0.
                return super.handleEvent(event, code, value1, value2, obj1, obj2, obj3);
        }
        return 0;
    }

    public final void sendHeartbeat(int timeout, int interval) {
        // Sends the same message whatever timeout and interval are.
        this.session.queueMessage(MessageFactory.createMessage(this.session.sessionInfo.sessionId, 64, 64));
    }

    private void processCmrResponse(Request request, XmlReader parser) {
        // rc is -1 and np is 0 when the reply lacks them.
        int rc = parser.getIntAttribute("rc", -1);
        String errDesc = parser.getAttributeValue("rm");
        parser.getAttribute("hid", "");
        int offset = parser.getIntAttribute("np", 0);
        parser.getIntAttribute("lp", 0);
        String content = parser.getText();
        byte[] data = null;
        // Base64 is decoded only when text is present; otherwise data stays null.
        if (content.length() != 0) {
            data = Base64Codec.decode(content);
        }
        switch (request.type) {
            case 22:
                // Types 22 and 52 stop the timer and hand over the decoded bytes with rc.
                request.stop();
                request.listener.handleEvent(request.event, request.intArgs[0],
                        rc, 0, data, null, null);
                break;
            case 52:
                request.stop();
                request.listener.handleEvent(request.event, request.intArgs[0],
                        rc, 0, data, null, null);
                break;
            case 72:
            case 62:
                decodeAndDeliver(request, rc, data);
                break;
            case 42:
                // Type 42 also passes the "rm" description as obj2 and args[1], if present, as
                // obj3.
                request.listener.handleEvent(request.event, request.intArgs[0],
                        rc, 0, data, errDesc, request.args.length > 1 ? request.args[1] : null);
                break;
            case 12:
                // Only rc 0 and 1 are forwarded, as 90005/11 with np as value1 and rc as value2,
                // so handleEvent performs the append. Other rc values send nothing.
                switch (rc) {
                    case 0:
                    case 1:
                        MessageQueue queue = (MessageQueue) ServiceLocator.get("service.queue");
                        queue.sendMessage(this, 90005, 11, offset, rc, request, data, null);
                        if (request != null) {
                            request.stop();
                        }
                        break;
                }
                break;
            case 32:
                AttachmentInfo attachment = (AttachmentInfo) request.attachment;
                switch (rc) {
                    case 0:
                        attachment.state = 1;
                        request.stop();
                        request.listener.handleEvent(request.event, request.intArgs[0],
                                rc, offset, data, errDesc, request.attachment);
                        break;
                    case 1:
                        // rc 1 stores np plus 100, so np 3 gives state 103; rc 0 stores 1.
                        attachment.state = offset + 100;
                        request.stop();
                        request.listener.handleEvent(request.event, request.intArgs[0],
                                rc, offset, data, errDesc, request.attachment);
                        break;
                    case -1:
                        request.stop();
                        // rc -1 delivers null data. Any other rc value gets no callback.
                        request.listener.handleEvent(request.event, request.intArgs[0],
                                rc, offset, null, errDesc, request.attachment);
                        break;
                }
                break;
        }
    }

    /**
     * An index or page of -1 leaves that attribute out, and so does a null resource.
     */
    private static ByteBuffer buildCmrElement(String sessionId, String requestId, String reference, String type, int index, String resource, int page) {
        ByteBuffer buffer = MessageFactory.createBuffer();
        buffer.append("<cmr");
        ResourceHandle.appendAttribute(buffer, "sid", sessionId);
        ResourceHandle.appendAttribute(buffer, "id", requestId);
        // Attributes are always written in the order sid, id, aid, type, idx, res, p.
        ResourceHandle.appendAttribute(buffer, "aid", reference);
        ResourceHandle.appendAttribute(buffer, "type", type);
        if (index != -1) {
            ResourceHandle.appendIntAttribute(buffer, "idx", index);
        }
        ResourceHandle.appendAttribute(buffer, "res", resource);
        if (page != -1) {
            ResourceHandle.appendIntAttribute(buffer, "p", page);
        }
        buffer.append("/>");
        return buffer;
    }
}
