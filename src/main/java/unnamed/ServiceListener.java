package unnamed;

/**
 * A service the session handle ("app.serv") tells about itself and the signed-in service info.
 */
public interface ServiceListener {

    /**
     * Called when the listener is set on the handle.
     */
    public void onRegistered(ServiceHandle handle);

    /**
     * Called with the service info of each accepted login.
     */
    public void readLimits(Config config);
}
