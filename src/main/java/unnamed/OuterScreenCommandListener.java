/*
 * On any command, puts the owner's current screen back on its display, whichever command fired.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class OuterScreenCommandListener implements CommandListener {

	private final ScreenOwner screen;

	OuterScreenCommandListener(ScreenOwner screen) {
		this.screen = screen;
	}
	
	public final void commandAction (Command arg0, Displayable arg1) {
		ScreenOwner.getDisplay(this.screen).setCurrent(ScreenOwner.getCurrentScreen(this.screen));
	}
}
