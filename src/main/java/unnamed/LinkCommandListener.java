package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * This class is used to listen to the item command events from the link.
 */
final class LinkCommandListener implements ItemCommandListener {
    /**
     * The screen containing the link.
     */
    private final LinkScreen owner;

    /**
     * Creates a <code>LinkCommandListener</code> instance that will observe
     * item command event from the link of the the specified screen.
     * 
     * @param dialog
     *            the screen containing the link
     */
    LinkCommandListener(LinkScreen dialog) {
        owner = dialog;
    }

    /**
     * Opens the URL of the link of the specified screen through a platform
     * request.
     */
    public final void commandAction(Command c, Item item) {
        try {
            // Any command on any item opens the owner's link. If the device cannot handle the URL,
            // the exception is swallowed and nothing happens.
            LinkScreen.getMidlet(owner).platformRequest(LinkScreen.getLinkUrl(owner));
        } catch (ConnectionNotFoundException e) {
            // No action.
        }
    }
}
