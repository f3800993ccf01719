/*
 * Base for reply handlers: register records the SessionManager and files this handler in its
 * handlers table under each name that keys() returns. setServices does nothing unless a subclass
 * overrides it.
 */
package unnamed;

public abstract class CommandHandler {

    public SessionManager owner;

    protected abstract String[] keys();

    protected final void register(SessionManager moderator) {
        this.owner = moderator;
        String[] keys = this.keys();
        for (int i = 0; i < keys.length; i++) {
            this.owner.handlers.put(keys[i], this);
        }
    }

    public void setServices(ServiceHandle services) {
    }

    protected abstract boolean handle(XmlReader reader);
}
