package unnamed;

/**
 * "handler.cc": the requests about the user's own settings on the server, the mail accounts and
 * the mobile number validation. The elements are the ones the server replacement answers
 * (stubs/server/Accounts.java):
 *   accounts:   <acc sid id op email><f k v/>...</acc>, op 0 list, 1 add, 2 edit, 3 delete; email
 *               names the account, f are its fields (k the key in the account's Config, v the
 *               value; keys 1000 and up stay on the phone). The server answers
 *               <acc id rc msg><a><f k v/>...</a>...</acc>, for a list the user's accounts.
 *   validation: <val sid id/> asks for a code to be sent to the user's mobile number,
 *               <val sid id code/> checks the code received; answered by <val id rc msg/>.
 * The listener gets (event, code) with rc as value1: from sendRequest the account's Config and
 * the message as obj1 and obj2, from fetchList the list of account Configs, from post and
 * postTimed the message and the caller's object.
 */
public final class RequestHandler extends SessionRequestHandler {

    public RequestHandler() {
        ServiceLocator.put("handler.cc", this);
    }

    protected final String[] getTagNames() {
        return new String[]{"acc", "val"};
    }

    public final ResourceHandle sendRequest(Element listener, int event, int code, int operation, String email, Config account) {
        Request request = newRequest(listener, event, code, operation);
        request.args = new Object[]{email};
        request.attachment = account;
        addPending(request);
        dispatch(request);
        return request.handle;
    }

    public final void fetchList(Element listener, int event, int code) {
        sendRequest(listener, event, code, 0, null, null);
    }

    /**
     * Sends the validation code received; the message comes back as obj1.
     */
    public final void post(Element listener, int event, int code, String validationCode) {
        Request request = newRequest(listener, event, code, 4);
        request.args = new Object[]{validationCode};
        addPending(request);
        dispatch(request);
    }

    /**
     * Asks for a validation code; without a reply in two minutes the listener gets rc 2.
     */
    public final void postTimed(Element listener, int event, int code, Object attachment) {
        Request request = newRequest(listener, event, code, 4);
        request.args = new Object[]{null};
        request.attachment = attachment;
        request.timeout = 120000;
        request.addListener(this);
        addPending(request);
        dispatch(request);
        request.startTimer();
    }

    /**
     * type: the accounts' op (0 to 3), or 4 for validation.
     */
    private Request newRequest(Element listener, int event, int code, int type) {
        Request request = new Request(this, type);
        request.type = type;
        request.listener = listener;
        request.event = event;
        request.intArgs = new int[]{code};
        return request;
    }

    public final void writeRequest(Request request) {
        ByteBuffer message = MessageFactory.createBuffer();
        message.append(request.type == 4 ? "<val" : "<acc");
        ResourceHandle.appendAttribute(message, "sid", this.session.sessionInfo.sessionId);
        ResourceHandle.appendAttribute(message, "id", request.requestId);
        if (request.type == 4) {
            ResourceHandle.appendAttribute(message, "code", (String) request.args[0]);
            message.append("/>");
        } else {
            ResourceHandle.appendIntAttribute(message, "op", request.type);
            ResourceHandle.appendAttribute(message, "email", (String) request.args[0]);
            message.append(">");
            if (request.attachment != null) {
                for (MapIterator it = ((Config) request.attachment).iterator(); it.hasNext();) {
                    MapEntry field = it.next();
                    if (field.key < 1000) {
                        message.append("<f");
                        ResourceHandle.appendIntAttribute(message, "k", field.key);
                        ResourceHandle.appendAttribute(message, "v", field.value.toString());
                        message.append("/>");
                    }
                }
            }
            message.append("</acc>");
        }
        this.session.queueMessage(message);
    }

    public final boolean handleElement(XmlReader parser) {
        String tag = parser.getName();
        Request request = findPending(parser.getAttribute("id", ""));
        if (request == null) {
            return true;
        }
        remove(request.requestId);
        request.handle.stop();
        int rc = parser.getIntAttribute("rc", 1);
        String text = parser.getAttribute("msg", "");
        if (request.type == 4) {
            request.listener.handleEvent(request.event, request.intArgs[0], rc, 0, text, request.attachment, null);
            return true;
        }
        ItemList accounts = new ItemList();
        Config account = null;
        while (parser.nextTag() != 1 && !tag.equals(parser.getName())) {
            if (parser.getEventType() != 2) {
                continue;
            }
            if ("a".equals(parser.getName())) {
                account = new Config();
                accounts.addElement(account);
            } else if ("f".equals(parser.getName()) && account != null) {
                account.setString(parser.getIntAttribute("k", 0), parser.getAttribute("v", ""));
            }
        }
        if (request.type != 0 && accounts.size() == 1) {
            // the account as the server keeps it, with its id (key 999)
            ((Config) accounts.elementAt(0)).copyTo((Config) request.attachment);
        }
        request.listener.handleEvent(request.event, request.intArgs[0], rc, 0,
                request.type == 0 ? (Object) accounts : request.attachment, text, null);
        return true;
    }

    /**
     * A validation request the server did not answer in time.
     */
    public final int handleEvent(int event, int code, int value1, int value2, Object obj1, Object obj2, Object obj3) {
        if (event == 900001 && code == 9000 && value1 == 2) {
            Request request = (Request) obj1;
            remove(request.requestId);
            request.listener.handleEvent(request.event, request.intArgs[0], 2, 0,
                    "Server may not responding to your request.", request.attachment, null);
        }
        return 0;
    }
}
