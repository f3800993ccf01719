package unnamed;

/**
 * Controller class that controls the behavior of the LogScreen.
 */
public class LogController extends ScreenBase {
    
    /**
     * Instance of the LogScreen associated with this controller.
     */
    private LogScreen logScreen;

    /**
     * {@inheritDoc}
     */
    public final int handleEvent(int category, int messageType, int marker, int sequence, 
            Object tag, Object message, Object timestamp) {
        switch (category) {
        case 100:
            // The screen is created on the first open and reused afterwards. Message 101 relies on
            // this, because it uses logScreen without a null check.
            if (logScreen == null) {
                logScreen = new LogScreen();
                logScreen.setTarget(this);
            }
            LogBufferListener bufferlistener = (LogBufferListener) ServiceLocator.get("log.context");
            logScreen.showLog(bufferlistener.logBuffer);
            DialogManager.getInstance().show(logScreen.getView());
            break;
        case 900000:
            switch (messageType) {
            case 101:
                bufferlistener = (LogBufferListener) ServiceLocator.get("log.context");
                // showLog replaces the text with the current buffer.
                logScreen.showLog(bufferlistener.logBuffer);
                break;
            case 102:
                // The activity is closed before the ids are released.
                AppMidlet.getInstance().closeActivity(null);
                AppMidlet.releaseIds(0xFFFF, -1);
            }
            break;
        }
        return 0;
    }
}
