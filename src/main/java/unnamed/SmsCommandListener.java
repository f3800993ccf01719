/*
 * Opens the platform's SMS sender through platformRequest with an sms: URI built from the owner's
 * phone and body; a ConnectionNotFoundException is caught and ignored.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

final class SmsCommandListener implements ItemCommandListener {
    private final Messenger owner;
    SmsCommandListener(Messenger owner) {
        this.owner = owner;
    }
    public final void commandAction(Command command, Item item) {
        try {
            Messenger.getApplication(owner).platformRequest(new StringBuffer().append("sms:").append(Messenger.getPhone(owner)).append("?body=").append(Messenger.getBody(owner)).toString());
        } catch(ConnectionNotFoundException e) {
            return;
        }
    }
}
