package unnamed;

/**
 * The account's points (its balance), published as "handler.account_point" by a build that shows
 * them; update asks for them again after a call or SMS was charged.
 */
public interface AccountPoints {
    public void update(Element listener, int code, int arg);
}
