/*
 * Opens screen 8000 on message 100 and closes the current activity when a command with id 1000
 * comes back.
 */
package unnamed;

public class StartupHandler extends ScreenBase {

    public final int handleEvent(int msg, int lo, int hi, int aux1,
            Object data, Object extra, Object q) {
        switch (msg) {
            // Shows screen 8000 and makes this handler its target, so its commands come back
            // here.
            case 100:
                Screen startupScreen = ScreenBase.showScreen(8000, true);
                startupScreen.setTarget(this);
                break;
            case 900000:
                switch (lo) {
                    case 1000:
                        // Command 1000 closes the current activity and releases the id range from
                        // 8000 to 8000, the id used to show the screen.
                        AppMidlet.getInstance()
                                .closeActivity(null);
                        AppMidlet.releaseIds(8000, 8000);
                        break;
                }
                break;
            default:
        }
        return 0;
    }
}
