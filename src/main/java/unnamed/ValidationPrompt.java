/*
 * Places mobile number validation in front of a service. handle returns true when it showed a
 * dialog and false when the caller may go ahead. A number not yet validated (key 1403 absent or
 * "0") brings a validation prompt, and a validated one with no callback number (key 1401) brings a
 * reminder; only a validated number with a callback number passes. Choosing Ok sends 1000, which
 * requests verification through handler.cc. The 2000 reply closes the waiting dialog and then
 * opens activity 6020 on success, or shows the error text.
 */
package unnamed;

public final class ValidationPrompt implements Element, Handler {
    public final boolean handle(Object context) {
        Config info = (Config) ServiceLocator.get("service.info");
        if (info.getString(1403, "0").equals("0")) {
            AlertDialog dialog = new AlertDialog("Info");
            ((Dialog) dialog).userData = context;
            dialog.setMessage("This service require mobile number validation. Proceed to send validation code to your registered mobile number?");
            CommandBar cmd = new CommandBar(2, this, 3, "Ok", 1000, "", 0, "Cancel", 0, (MenuNode) null, 1);
            dialog.setCommand(cmd);
            DialogManager.getInstance().showDialog(dialog);
            return true;
        } else {
            String callback = info.getString(1401, "");
            if (callback.equals("")) {
                AlertDialog dialog = new AlertDialog("Info");
                AlertDialog shown = dialog;
                dialog.setMessage("Please go to Sampletel website and set your callback number in preference");
                // This reminder targets Element.DEFAULT, so its buttons are not sent to this
                // class's handleEvent.
                CommandBar cmd = new CommandBar(2, Element.DEFAULT, 1, "Ok", 0, "", 0, "Cancel", 0, (MenuNode) null, 1);
                shown.setCommand(cmd);
                DialogManager.getInstance().showDialog(shown);
                return true;
            } else {
                return false;
            }
        }
    }

    public final int handleEvent(int eventType, int subType, int p3, int p4, Object source, Object data1, Object data2) {
        switch (eventType) {
            case 900000:
                switch (subType) {
                    case 1000: {
                        AlertDialog dialog = new AlertDialog("Info");
                        AlertDialog shown = dialog;
                        dialog.setMessage("Requesting verification.");
                        CommandBar cmd = new CommandBar(2, this, 3, "Ok", 0, "", 0, "Cancel", 0, (MenuNode) null, 1);
                        shown.setCommand(cmd);
                        DialogManager.getInstance().showDialog(shown);
                        RequestHandler cc = (RequestHandler) ServiceLocator.get("handler.cc");
                        Element ref = AppMidlet.wrapListener(this);
                        // The waiting dialog and the Ok event's source travel with the request, so
                        // the reply can close the dialog and pass the source on.
                        cc.postTimed(ref, 900001, 2000, new Object[]{shown, source});
                    }
                    break;
                }
                break;
            case 900001:
                switch (subType) {
                    case 2000: {
                        Object[] pending = (Object[]) data1;
                        AlertDialog waitDialog = (AlertDialog) pending[0];
                        DialogManager.getInstance().closeDialog(waitDialog);
                        if (p3 == 0) {
                            // pending[1] is the source of the original Ok event, handed to
                            // activity 6020.
                            AppMidlet.getInstance().openActivity(6020, pending[1]);
                        } else {
                            AlertDialog errorDialog = new AlertDialog("Error");
                            AlertDialog shown = errorDialog;
                            // On failure the error text arrives in the source parameter, not in
                            // data1.
                            errorDialog.setMessage((String) source);
                            shown.setCommand(new CommandBar(2, this, 3, "Ok", 0, "", 0, "Cancel", 0, (MenuNode) null, 1));
                            DialogManager.getInstance().showDialog(shown);
                        }
                    }
                    break;
                }
                break;
        }

        return 0;
    }
}
