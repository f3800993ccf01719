package unnamed;

/**
 * This class is used to open the services list screen.
 */
public class ImServicesLauncher extends ScreenBase {

    public final int handleEvent(int category, int messageType, int index, int itemCount,
            Object param1, Object param2, Object param3) {
        switch (category) {
        // Back (8000010) returns to the services list, which the list's activity shows on 105.
        case 900000:
            AppMidlet.getInstance().closeActivity(null);
            AppMidlet.releaseIds(10002, 10001);
            break;
        // The title is set from the name of the service opened (its index in obj1) before the
        // view is shown. There is no break, but the default case below is empty.
        case 100:
            ImServicesList screen = (ImServicesList) ScreenBase.getScreen(10001, true);
            screen.setTarget(this);
            screen.titleLabel.setText(UiStrings.imServiceNames[((ActionRequest) param1).intArgs[0]]);
            DialogManager.getInstance().show(screen.getView());
        default:
        }
        return 0;
    }

}
