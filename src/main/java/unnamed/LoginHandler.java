/*
 * Sends the login request and interprets the server's reply. sendRequest gathers the platform,
 * country code and client version and sends them through the owning SessionManager. handle reads
 * the reply and takes one of four paths: rejection, code 4, a redirect to another server, or
 * success. On success it copies the reply's attributes and child elements into a Config for the
 * owner, then queues an options request. Because keys() is empty, register would file this handler
 * under no name, so the constructor sets the owner directly.
 */
package unnamed;

public final class LoginHandler extends CommandHandler {

    private ServiceHandle services;
    /**
     * Child element names and config keys share positions; for example, "write" is index 6 and
     * maps to 1070. Each match stores the element text at the code and its dyn value at the code
     * plus one, and the steps of ten keep those keys apart.
     */
    private static final String[] commandNames =
            new String[]{"murl", "curl", "surl", "help", "tone",
                "setup", "write", "sent", "call", "cd", "econn", "null"
            ,
                "fu"};
    private static final int[] commandCodes = new int[]{1010, //
        1020, 1030, 1040, 1050, 1060, 1070, 1090, 1110,
        1120,
        1130, 1140, 1150};

    public LoginHandler(SessionManager session) {
        this.owner = session;
    }

    public final void sendRequest(String username, String //
            clientContext) {
        String platform = ServiceLocator.getProperty("microedition.platform");
        String countryCode = ServiceLocator.get("phone_ccode", "");
        String clientVersion = ServiceLocator //
                .getProperty("pushclient.version");
        this.owner.sendMessage(MessageFactory.createLoginRequest(username,
                clientContext, //
                platform, countryCode, clientVersion,
                false, //
                false));
    }

    public final void setServices(ServiceHandle services) {
        this.services = services;
    }

    protected final String[] keys() {
        return new String[]{};
    }

    /**
     * Returns false only on a redirect; every other path returns true.
     */
    public final boolean handle(XmlReader reader) {
        reader.nextTag();
        SessionInfo info = new SessionInfo();
        info.sessionId = reader.getAttribute("sid", "0");
        String msg = reader.attribute("msg");
        int code = reader.getIntAttribute("code", -1);
        // A session id of "0", which is also the value when sid is missing, means rejection: the
        // session stops and the app service gets 10002 with the reply's code and text.
        if ("0".equals(info.sessionId)) {
            this.owner.stop();

            ServiceHandle service = (ServiceHandle) //
                    ServiceLocator.get("app.serv");
            service.handler.handleEvent(900001, //
                    10002, //
                    code, 0, msg, null, null);
        } else if (code == 4) {
            // Code 4 stops the session and reports 10001 with no further details.
            this.owner.stop();

            ServiceHandle service = (ServiceHandle) //
                    ServiceLocator.get("app.serv");
            service.handler.handleEvent(900001, //
                    10001, //
                    0, 0, null, null, null);
            return true;
        } else {
            // the server redirects the client to another address
            int redirectPort = reader.getIntAttribute("rport", 0);
            if (redirectPort != 0) {
                String proxyAddress = reader.getAttribute("rip", "");
                // The new host and port are passed as the last pair of arguments and saved under
                // keys 1700 and 1701. The owner then gets 1003 and reconnects.
                this.owner.setServers(null, -1, null, -1, //
                        proxyAddress, redirectPort);
                Config config = this.services.config;
                config.setString(1700, proxyAddress);
                config.set(1701, redirectPort);
                this.services.save();
                this.owner.handleEvent(900001, 1003, //
                        0, 0, null, null, null);
                this.owner.reconnect();
                return false;
            }
            new LoginContext();
            String name = reader.attribute("b64");
            info.username = name;
            // When b64 is absent, name stays null, so both checks run and the second one
            // overwrites the first. The username ends up as the uname attribute, or "" if that is
            // missing too.
            if (name == null) {
                info.username = reader.attribute("uname");
            }
            if (name == null) {
                info.username = reader.getAttribute("uname", "");
            }
            Config config = new Config();
            config.setString(104, info.username);
            config.setString(1200, reader.getAttribute("clu", ""));
            config.setString(1201, reader.getAttribute("llu", ""));
            config.setString(1203, reader.getAttribute("nlu", ""));
            config.setString(1204, reader.getAttribute("tlu", ""));
            config.set(1205, Integer.MAX_VALUE);
            config.setString(1403, reader.getAttribute("iv", ""));
            config.setString(100, reader.getAttribute("ip", ""));
            config.setString(101, reader.getAttribute("acc", ""));
            config.set(102, reader.getIntAttribute("eqty", 0));
            config.setString(103, reader.getAttribute("accs", ""));
            config.setString(200, reader.attribute("esv"));
            String agreement = reader.attribute("agm");
            config.setString(400, reader.getAttribute("ilu", ""));
            config.setString(401, reader.getAttribute("im", ""));
            config.set(500, reader.getIntAttribute("mea", 5));
            config.set(501, reader.getIntAttribute("mua", 5));
            config.set(502, reader.getIntAttribute("maa", 5));
            config.setString(1300, reader.getAttribute("pc", ""));
            config.setString(1302, reader.getAttribute("plu", ""));
            config.setString(1400, reader.getAttribute("pa", ""));
            config.setString(1401, reader.getAttribute("da", ""));
            config.setString(1402, reader.getAttribute("ca", ""));
            config.setString(1500, reader.getAttribute("tz", ""));
            reader.nextTag();
            // Child elements are read in turn, and the loop stops at the first event that is not
            // type 2.
            while (reader.getEventType() == 2) {
                String elementName = reader.getName();
                if ("fu".equals(elementName)) {
                    // the size limit is given in kilobytes
                    int sizeLimit = reader.getIntAttribute("sl", 2048) << 10;
                    config.set( //
                            600, //
                    sizeLimit);
                }
                int dyn = reader.getIntAttribute("dyn", 0);
                // nextText consumes the element's text even when its name matches nothing, so
                // unknown elements are skipped over.
                String text = reader.nextText();
                for (int i = 0; i < LoginHandler.commandNames.length; i++) {
                    if (LoginHandler.commandNames[i].equals(elementName)) {
                        config.setString(LoginHandler.commandCodes[i], text);
                        config.setString( //
                                LoginHandler.commandCodes[i] + 1, //
                                String.valueOf(dyn));
                        break;
                    }
                }
                reader.nextTag();
            }
            // The settings and info are delivered before the options request is queued and
            // before 10003 is sent.
            this.owner.handleEvent(900001, //
                    1002, 0, 0, config, info, //
                    null);

            ServiceHandle service = (ServiceHandle) //
                    ServiceLocator.get("app.serv");

            // The options come from config store 2; each flag defaults to false and each number to
            // 10.
            Config settings = ConfigStore.load(2);

            this.owner.queueMessage(MessageFactory.createOptionsRequest(this.owner.sessionInfo.sessionId,
                    settings.getBoolean(1000, false), //
                    settings.getInt(1001, 10), //
                    settings.getBoolean(2000, false), //
                    settings.getInt(2001, 10), //
                    settings.getBoolean(3000, false), //
                    settings.getInt(3001, 10)));

            // 10003 carries the reply's msg as data and its agm attribute as extra.
            service.handler.handleEvent(900001, //
                    10003, //
                    0, 0, msg, agreement, null);
        }
        return true;
    }
}
