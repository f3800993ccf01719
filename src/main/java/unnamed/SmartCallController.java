/*
 * Handles three kinds of event in one switch: 100 opens the screen and asks for confirmation,
 * 900000 carries the dialog's commands, and 900001 brings back the server's answer. The recipient
 * built on open is kept in a field for the later call step. Every message goes through showAlert,
 * which replaces the current dialog.
 */
package unnamed;

/**
 * Activity 6010, Smart Call: opened with ActionRequest(0, number, name), it asks before calling the
 * number through the server (CallSyncHandler.sendCall, a cpr of type 2), then shows the server's
 * answer. The call is kept in the call history, data set 5.
 */
public class SmartCallController extends ScreenBase {

    /**
     * Set on event 100 and read by command 1, so command 1 needs event 100 first.
     */
    private Recipient to;
    /**
     * The dialog now on screen; showAlert replaces it and command 2 closes it.
     */
    private AlertDialog alert;

    public final int handleEvent(int eventType, int eventCode, int intParam, int intParam2, Object param1, Object param2, Object param3) {
        switch (eventType) {
            case 100:
            {
                ActionRequest c = (ActionRequest) param1;
                Config config = (Config) ServiceLocator.get("service.info");
                // The second comma-separated part of setting 1401 is the country code for local
                // numbers; parseInt falls back to 65. With 65, a typed "8123 4567" becomes
                // "+6581234567" in parseRecipient.
                String[] plugins = Formatter.split(config.getString(1401, ""), ',', 2);
                to = SmsHelper.parseRecipient((String) c.objArgs[0], Utils.parseInt(plugins[1], 65));
                // The display name is optional; without it the prompt shows the number alone.
                to.name = c.objArgs.length > 1 ? (String) c.objArgs[1] : null;
                String who = Utils.isNotEmpty(to.name) ? Formatter.format("{0} ({1})", to.name, to.number) : to.number;

                showAlert("Smart Call", Formatter.format("Call {0}?", who), new CommandBar(2, this,
                        3, "Call", 1,
                        "", 0,
                        "Cancel", 2,
                        null, 1));
                break;
            }

            case 900000:
                switch (eventCode) {
                    case 1:
                    {
                        Config config = (Config) ServiceLocator.get("service.info");
                        String[] plugins = Formatter.split(config.getString(1401, ""), ',', 2);
                        Recipient from = new Recipient();
                        // The first part of setting 1401 is the caller's own number.
                        from.number = plugins[0];

                        CallSyncHandler handler = (CallSyncHandler) ServiceLocator.get("handler.callsms");
                        // The server's result comes back to this controller as event 900001 with
                        // code 100, handled below.
                        handler.sendCall(AppMidlet.wrapListener(this), 900001, 100, from, to);

                        showAlert("Info", "Initiating call, please wait", new CommandBar(2, this,
                                2, "", 0,
                                "", 0,
                                "Cancel", 2,
                                null, 1));
                        break;
                    }

                    case 2:
                        // Cancel closes the dialog, then the activity, then frees the ids held
                        // under activity 6010.
                        DialogManager.getInstance().closeDialog(alert);
                        AppMidlet.getInstance().closeActivity(null);
                        AppMidlet.releaseIds(6010, -1);
                        break;

                    default:
                        break;
                }
                break;

            case 900001:
                if (eventCode == 100) {
                    // Calls look their result up in the secondary table; unknown codes show the
                    // server's text.
                    String message = (String) param2;
                    int index = CodeMapper.indexOfSecondary(intParam);
                    if (index != -1) {
                        message = UiStrings.smsResultMessages[index];
                    }
                    showAlert("Info", message, new CommandBar(2, this,
                            1, "Ok", 2,
                            "", 0,
                            "", 0,
                            null, 1));
                }
                break;

            default:
                break;
        }
        return 0;
    }

    private void showAlert(String title, String message, CommandBar command) {
        // Closing the old alert first keeps only one dialog on screen.
        if (alert != null) {
            DialogManager.getInstance().closeDialog(alert);
        }
        alert = new AlertDialog(title);
        alert.setMessage(message);
        alert.setCommand(command);
        DialogManager.getInstance().showDialog(alert);
    }
}
