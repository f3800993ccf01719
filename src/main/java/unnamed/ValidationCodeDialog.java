/*
 * Runs the screen for entering an SMS validation code. Event 100 builds a form whose code field is
 * stored under key 10014 of params. Send (40400) shows a waiting dialog and posts that code
 * through handler.cc, and the reply arrives as event 900001 with sub-type 9000. On success, the Ok
 * button sends 40401, which closes the activity, releases 6020 and reopens activity 6000 with the
 * message saved from event 100. Back (40402) only closes and releases.
 */
package unnamed;

public class ValidationCodeDialog extends ScreenBase {

    private MainForm form;
    /**
     * Backs the form fields; key 10014 holds the typed code, read when Send is pressed.
     */
    private Config params = new Config();
    /**
     * Set when the user leaves, so a late success reply shows no dialog.
     */
    private boolean dismissed;
    private Object pendingMessage;
    private AlertDialog infoDialog;

    public final int handleEvent(int code, int subCode, int p3, int p4, Object data1, Object data2, Object data3) {
        switch (code) {
            case 100: {
                pendingMessage = data1;
                form = new MainForm();
                form.setTarget(this);
                form.setTitle("Validation Code");
                form.setConfig(params);
                form.setItems(new Host[]{FormItem.newItemWithPattern(10014, "Please enter received code", 999, 0, "Verification Code", AbstractItemView.HINT_IF_EMPTY), FormItem.newTextField("You will receive the Validation code via SMS shortly")});
                form.appendItems(new FormItem[]{FormItem.newCommandItem(40400, "Send")});
                // The right-hand command sends 40402 (Back) to this screen.
                form.getView().commandBar = new CommandBar(1, this, 6, "", -1, "Edit", -1, "Back", 40402, (MenuNode) null, 1);
                DialogManager.getInstance().show(form.getView());
            }
            break;
            case 900000:
                switch (subCode) {
                    case 40400: {
                        infoDialog = new AlertDialog("Info");
                        infoDialog.setMessage("Sending validation code");
                        infoDialog.setCommand(new CommandBar(2, this, 1, "Ok", 0, "", 0, "", 0, (MenuNode) null, 1));
                        DialogManager.getInstance().showDialog(infoDialog);
                        RequestHandler cc = (RequestHandler) ServiceLocator.get("handler.cc");
                        // Wrapping this screen as the listener routes the reply back to this
                        // handleEvent as 900001 / 9000.
                        Element ref = AppMidlet.wrapListener(this);
                        cc.post(ref, 900001, 9000, params.getString(10014, ""));
                    }
                    break;
                    case 40401:
                        dismissed = true;
                        AppMidlet.getInstance().closeActivity(null);
                        AppMidlet.releaseIds(6020, -1);
                        AppMidlet.getInstance().openActivity(6000, pendingMessage);
                        break;
                    case 40402:
                        dismissed = true;
                        AppMidlet.getInstance().closeActivity(null);
                        AppMidlet.releaseIds(6020, -1);
                        break;
                }
                break;
            case 900001:
                switch (subCode) {
                    case 9000: {
                        // The waiting dialog is closed whatever the result, and cleared so it is
                        // not closed twice.
                        if (infoDialog != null) {
                            DialogManager.getInstance().closeDialog(infoDialog);
                            infoDialog = null;
                        }
                        if (p3 == 0) {
                            if (dismissed) {
                                // Leaving early also skips setting key 1403 to "1".
                                break;
                            }

                            // On success the Ok button sends 40401, and key 1403 is set to "1",
                            // the value ValidationPrompt checks before asking again.
                            AlertDialog resultDialog = new AlertDialog("Info");
                            AlertDialog shown = resultDialog;
                            resultDialog.setMessage((String) data1);
                            shown.setCommand(new CommandBar(2, this, 1, "Ok", 40401, "", 0, "", 0, (MenuNode) null, 1));
                            DialogManager.getInstance().showDialog(shown);
                            ((Config) ServiceLocator.get("service.info")).put(1403, "1");
                        } else {
                            // On failure the Ok button sends code 0, so the form is not closed.
                            AlertDialog resultDialog = new AlertDialog("Info");
                            AlertDialog shown = resultDialog;
                            resultDialog.setMessage((String) data1);
                            shown.setCommand(new CommandBar(2, this, 1, "Ok", 0, "", 0, "", 0, (MenuNode) null, 1));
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
