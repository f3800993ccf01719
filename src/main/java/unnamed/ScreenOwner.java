/*
 * Both helpers ignore the owner argument: the display is AppMidlet's, and the current screen is
 * whatever DialogManager.getInstance returns.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Приложение, показывающее свой экран (DialogManager).
 */
public final class ScreenOwner {

    public static Display getDisplay(ScreenOwner owner) {
        return Display.getDisplay(AppMidlet.getInstance());
    }

    public static Displayable getCurrentScreen(ScreenOwner owner) {
        return DialogManager.getInstance();
    }
}
