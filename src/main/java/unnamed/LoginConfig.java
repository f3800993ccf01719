package unnamed;

/**
 * The credentials LoginController publishes as "service.login" for the session to sign in with.
 */
public final class LoginConfig {

    public String username;
    public String password;
    public String domain;
}
