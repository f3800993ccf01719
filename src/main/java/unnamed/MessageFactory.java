package unnamed;

/**
 * Builds the XML messages the session sends. The element names of the login, options and
 * heartbeat requests are the ones the server replacement (stubs/server/Server.java) answers.
 */
public final class MessageFactory {

    public static ByteBuffer createBuffer() {
        return new ByteBuffer();
    }

    /**
     * The login id (user name and domain) and password go in one login element; the two flags
     * are sent as "1" or "0".
     */
    public static ByteBuffer createLoginRequest(String username, String password, String platform,
            String countryCode, String clientVersion, boolean relogin, boolean background) {
        ByteBuffer buffer = createBuffer();
        buffer.append("<login");
        ResourceHandle.appendAttribute(buffer, "uname", username);
        ResourceHandle.appendAttribute(buffer, "pwd", password);
        ResourceHandle.appendAttribute(buffer, "plat", platform);
        ResourceHandle.appendAttribute(buffer, "cc", countryCode);
        ResourceHandle.appendAttribute(buffer, "ver", clientVersion);
        ResourceHandle.appendIntAttribute(buffer, "rl", relogin ? 1 : 0);
        ResourceHandle.appendIntAttribute(buffer, "bg", background ? 1 : 0);
        buffer.append("/>");
        return buffer;
    }

    /**
     * Push options of mail, feeds and admin alerts: each on or off, with its interval.
     */
    public static ByteBuffer createOptionsRequest(String sessionId, boolean mail, int mailInterval,
            boolean feeds, int feedsInterval, boolean admin, int adminInterval) {
        ByteBuffer buffer = createBuffer();
        buffer.append("<opt");
        ResourceHandle.appendAttribute(buffer, "sid", sessionId);
        ResourceHandle.appendIntAttribute(buffer, "em", mail ? 1 : 0);
        ResourceHandle.appendIntAttribute(buffer, "emi", mailInterval);
        ResourceHandle.appendIntAttribute(buffer, "fd", feeds ? 1 : 0);
        ResourceHandle.appendIntAttribute(buffer, "fdi", feedsInterval);
        ResourceHandle.appendIntAttribute(buffer, "ad", admin ? 1 : 0);
        ResourceHandle.appendIntAttribute(buffer, "adi", adminInterval);
        buffer.append("/>");
        return buffer;
    }

    /**
     * The heartbeat, with its timeout and interval in seconds.
     */
    public static ByteBuffer createMessage(String sessionId, int timeout, int interval) {
        ByteBuffer buffer = createBuffer();
        buffer.append("<hb");
        ResourceHandle.appendAttribute(buffer, "sid", sessionId);
        ResourceHandle.appendIntAttribute(buffer, "to", timeout);
        ResourceHandle.appendIntAttribute(buffer, "iv", interval);
        buffer.append("/>");
        return buffer;
    }
}
