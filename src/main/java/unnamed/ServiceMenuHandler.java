/*
 * Drives the IM services screen. Event 100 asks the server for the registrations and shows screen
 * 10000. Event 900000 carries menu commands that act on the slot at the list's selected index, and
 * sign-off and removal are first confirmed in an alert dialog. Replies arrive as 900002 and are
 * re-posted to the UI as 900001, where a successful reply refills the registry and the dialogs are
 * redrawn.
 */
package unnamed;

public class ServiceMenuHandler extends ScreenBase {

    public ServiceMenuHandler() {
        super();
        // Creating ImServiceManager registers both ImServiceManager and ImServiceRegistry, so later lookups by name find them.
        new ImServiceManager();
    }

    public final int handleEvent(int event, int code, int value1, int value2, Object obj1, Object obj2, Object obj3) {
        switch (event) {
            case 100:
                ((ImServiceManager) ServiceLocator.get(ImServiceManager.moduleName)).load(this);
                // The list request is sent before the screen is shown, and the screen is given
                // this handler as its target.
                ScreenBase.showScreen(10000, true).setTarget(this);
                break;
            case 105:
                ScreenBase.showScreen(10000, true);
                break;
            case 101:
                ServiceLocator.get(ImServiceManager.moduleName);
                break;
            case 900000:
                ImServicesScreen screen = (ImServicesScreen) ScreenBase.getScreen(10000, false);
                ImServiceRegistry registry = (ImServiceRegistry) ServiceLocator.get(ImServiceRegistry.registryName);
                // The selected row is used directly as a slot index from 0 to 8. An unregistered
                // slot gives a null service, and then sign-off and remove show no dialog.
                int selectedIndex = screen.serviceList.state.selectedIndex;
                ServiceSlot service = registry.slots[selectedIndex];
                switch (code) {
                    case 8000001:
                        ((ImServiceManager) ServiceLocator.get(ImServiceManager.moduleName)).setStatus(this, selectedIndex, value1);
                        break;
                    // Sign off
                    case 8000002:
                        if (service != null) {
                            AlertDialog dialog = new AlertDialog("Info");
                            dialog.userData = service;
                            dialog.setMessage("Signing off this service will automatically sign you off from all other services, Proceed?");
                            dialog.setCommand(new CommandBar(2, this, 3, "Ok",
                                    8000003, "", 0, "Cancel", 0, null, 1));
                            DialogManager.getInstance().showDialog(dialog);
                        }
                        break;
                    // Ok selected from sign off dialog
                    case 8000003:
                        ((ImServiceManager) ServiceLocator.get(ImServiceManager.moduleName)).signOut(this, selectedIndex);
                        break;
                    case 8000004:
                        // Both branches open activity 10002 with the slot index, so empty and
                        // registered slots reach the same activity.
                        if (service != null) {
                            AppMidlet midlet = AppMidlet.getInstance();
                            midlet.openActivity(10002, new ActionRequest(0, new int[]{selectedIndex}, null));
                        } else {
                            AppMidlet midlet = AppMidlet.getInstance();
                            midlet.openActivity(10002, new ActionRequest(0, new int[]{selectedIndex}, null));
                        }
                        break;
                    // Remove service
                    case 8000005:
                        if (service != null) {
                            AlertDialog dialog = new AlertDialog("Info");
                            dialog.userData = service;
                            dialog.setMessage("Remove this service?");
                            dialog.setCommand(new CommandBar(2, this, 3, "Ok",
                                    8000006, "", 0, "Cancel", 0, null, 1));
                            DialogManager.getInstance().showDialog(dialog);
                        }
                        break;
                    // Ok selected from remove dialog
                    case 8000006:
                        ((ImServiceManager) ServiceLocator.get(ImServiceManager.moduleName)).remove(this, selectedIndex);
                        break;
                    case 8000010:
                        AppMidlet.getInstance().runCommand(1, null);
                        AppMidlet.releaseIds(10000, 10000);
                        break;
                }
                break;
            // The registrations after a request, on the UI thread.
            case 900001:
                // value1 is the rc, and the registry is refilled only on rc 0. The dialog manager
                // is invalidated on every reply, including failures.
                if (value1 == 0) {
                    ((ImServiceManager) ServiceLocator.get(ImServiceManager.moduleName)).update((ItemList) obj1);
                }
                DialogManager.getInstance().invalidate();
                break;
            case 900002:
                // Example: decodeAndDeliver calls handleEvent(900002, 8000000, rc, 0, rows, ...),
                // and this posts it to the UI as 900001 with the same code, rc and rows.
                AppMidlet.getInstance().postToUi(this, 900001, code, value1, value2, obj1, obj2, obj3);
                break;
        }
        return 0;
    }
}
