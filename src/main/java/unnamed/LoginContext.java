package unnamed;

/**
 * Made by LoginHandler for each accepted login; it carries nothing the client reads.
 */
public final class LoginContext {
}
