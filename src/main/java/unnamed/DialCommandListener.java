/*
 * Dials the number held by a DialScreen. On any item command it asks the owning MIDlet to open a
 * "tel:" URL built from that number.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

final class DialCommandListener implements ItemCommandListener
{
    private final DialScreen owner;

    DialCommandListener(DialScreen owner)
    {
        this.owner = owner;
    }

    public final void commandAction(Command c, Item item)
    {
        try
        {
            // If the platform cannot handle the tel: URL, the exception is swallowed and nothing
            // happens.
            DialScreen.getMidlet(owner).platformRequest("tel:" + DialScreen.getPhoneNumber(owner));
        }
        catch (ConnectionNotFoundException e)
        {
        }
    }
}
