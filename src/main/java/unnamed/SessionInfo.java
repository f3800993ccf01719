package unnamed;

/**
 * What the login reply names: the session id sent with every later request and the user name.
 */
public final class SessionInfo {

    public String sessionId = "0";
    public String username;
}
