/*
 * Builds a short renewal form of reference id, renewal code and mobile ID, then sends the renewal
 * by SMS, by HTTP, or by both, as chosen by the renewal mode from build.prop key 500. Event 100
 * builds the form, or closes at once when the start data is an ActionRequest with code 1001.
 * Command 1000 runs the renewal, and network event 900001 shows the server reply. Form values
 * share one Config keyed by item index, and init must run after setItems because applyMode walks
 * the item list.
 */
package unnamed;

import java.util.TimeZone;
import java.util.Vector;

public class RenewalScreen
extends ScreenBase {
    private MainForm form;
    private AlertDialog pendingDialog;
    /**
     * Form values keyed by item index; key 10, the reference id, starts as the current time in
     * milliseconds.
     */
    private Config profile;
    /**
     * From build.prop key 505; filled with the reference id, mobile ID and renewal code.
     */
    private String smsTemplate;
    /**
     * Renewal mode char stored as an int: 77 is 'M' (SMS only), 65 'A' and 66 'B' (SMS then HTTP),
     * and any other value uses HTTP only.
     */
    private int mode;

    public RenewalScreen() {
        this.profile = new Config();
    }

    public final int handleEvent(int event, int commandId, int arg1, int arg2, Object data, Object extra1, Object extra2) {
        switch (event) {
            case 100: {
                // Key 10 matches the reference id item's index, so that field starts with this
                // timestamp, which is later sent as ref=.
                this.profile.setLong(10, System.currentTimeMillis());
                this.form = new MainForm();
                this.form.setTarget(this);
                this.form.setTitle("Register");
                this.form.setConfig(this.profile);
                Host[] items = new Host[]{FormItem.newItemWithPattern(10, "Reference Id*", 999, 0, "Enter your reference id", AbstractItemView.HINT_IF_EMPTY), FormItem.newItemWithPattern(18, "Renewal Code*", 999, 0, "Enter renewal code", AbstractItemView.HINT_IF_EMPTY), FormItem.newItemWithPattern(17, "Mobile ID*", 999, 0, "Enter mobile ID", AbstractItemView.HINT_IF_EMPTY), FormItem.newTextField("Note: Clicking on Renewal means you have Read & you Agree to the User License")};
                this.form.setItems(items);
                // Register sends 1000 and Back sends 1001.
                this.form.getView().commandBar = new CommandBar(1, this, 7, "Register", 1000, "Edit", -1, "Back", 1001, null, 1);
                this.init();
                this.form.contentForm.relayout();
                ActionRequest command = null;
                // When started with an ActionRequest coded 1001, the form is built but never
                // shown: the screen reports state 1000 and closes.
                if (data != null && data instanceof ActionRequest && (command = (ActionRequest)data).code == 1001) {
                    this.notifyState(1000);
                    AppMidlet.getInstance().closeActivity(null);
                    break;
                }
                DialogManager.getInstance().show(this.form.getView());
                break;
            }
            case 900000: {
                switch (commandId) {
                    case 1000: {
                        // Modes 'A' and 'B' skip the check. Otherwise only position 0, the
                        // reference id, is tested: position 1 is passed over, and the mobile ID at
                        // position 2 lies past the loop.
                        if (this.mode != 65 && this.mode != 66) {
                            for (int index = 0; index < 2; ++index) {
                                FormItem item = (FormItem)this.form.contentForm.items.elementAt(index);
                                if (index == 1 || !"".equals(this.profile.getString(item.itemIndex, ""))) continue;
                                AlertDialog dialog = new AlertDialog("Info");
                                dialog.setMessage("One or more required field is still empty");
                                dialog.setButtons(this, 1, "Ok", -1, "", -1, "", -1);
                                DialogManager.getInstance().showDialog(dialog);
                                return 0;
                            }
                        }
                        boolean smsMode = this.mode == 77 || this.mode == 65 || this.mode == 66;
                        if (smsMode) {
                            String reference = this.profile.getString(10, "");
                            String mobileId = this.profile.getString(17, "");
                            String code = this.profile.getString(18, "");
                            // The template gets the reference id, mobile ID and renewal code in
                            // that order, and the SMS goes to the number in build.prop key 504.
                            String smsText = Formatter.format(this.smsTemplate, new Object[]{reference, mobileId, code});
                            Config buildProps = (Config)Utils.getAttribute("build.prop");
                            try {
                                // The sender is loaded by name at run time. Any exception,
                                // including a missing class, shows Failed to send SMS and returns
                                // -1, so modes 'A' and 'B' then skip the HTTP step.
                                SmsSenderApi sender = (SmsSenderApi)Class.forName("unnamed.WmaSmsSender").newInstance();
                                sender.sendMessage(buildProps.getString(504, ""), smsText);
                                AlertDialog dialog = new AlertDialog("Info");
                                dialog.setMessage("Renewal SMS is sent. You can proceed to login now.");
                                dialog.setButtons(this, 1, "Ok", -1, "", -1, "", -1);
                                DialogManager.getInstance().showDialog(dialog);
                            }
                            catch (Exception e) {
                                AlertDialog dialog = new AlertDialog("Info");
                                dialog.setMessage("Failed to send SMS.");
                                dialog.setButtons(this, 1, "Ok", -1, "", -1, "", -1);
                                DialogManager.getInstance().showDialog(dialog);
                                return -1;
                            }
                        }
                        // modes 'A' and 'B' also register over HTTP after the SMS
                        if (smsMode && this.mode != 65 && this.mode != 66) break;
                        // Only modes other than 'M' get here: 'A' and 'B' after a sent SMS, and
                        // the rest directly.
                        Config buildProps = (Config)Utils.getAttribute("build.prop");
                        String mobileId = this.profile.getString(17, "");
                        Utils.toBytes(mobileId, "UTF-8");
                        // Unlike registration, the mobile ID is sent as plain text, not Base64,
                        // and rt= repeats the renewal mode from key 500; the query has no trailing
                        // &.
                        String query = new StringBuffer().append("ref=").append(this.profile.get(10)).append("&").append("code=").append(this.profile.getString(18, "")).append("&").append("id=").append(mobileId).append("&").append("rt=").append(buildProps.getString(500, "")).toString();
                        HttpTransport http = (HttpTransport)ServiceLocator.get("context.http");
                        String baseUrl = buildProps.getString(503, "");
                        String url = new StringBuffer().append(baseUrl).append("&b64=1&").append(query).toString();
                        // No body is sent; 2000 and 2001 come back as the reply handler's success
                        // and failure commands.
                        http.startRequest(AppMidlet.wrapListener(this), 2000, 2001, 0, 0, url, 0, null, null);
                        this.pendingDialog = new AlertDialog("Info");
                        this.pendingDialog.setMessage("Please wait while we register your information");
                        this.pendingDialog.setButtons(this, 2, "", -1, "", -1, "Back", -1);
                        DialogManager.getInstance().showDialog(this.pendingDialog);
                        break;
                    }
                    case 1001: {
                        AppMidlet.getInstance().closeActivity(null);
                        // Back calls releaseIds with 8002; command 1002 from the success dialog
                        // closes without that call.
                        AppMidlet.releaseIds(8002, -1);
                        break;
                    }
                    case 1002: {
                        AppMidlet.getInstance().closeActivity(null);
                    }
                }
                break;
            }
            case 900001: {
                switch (commandId) {
                    // The reply has the same format as registration: line two is an integer status
                    // and line three a Base64 UTF-8 message. A bad or missing third line leaves
                    // the message empty.
                    case 2000: {
                        String message = "";
                        Envelope response = (Envelope)data;
                        String text = new String(response.buffer.toByteArray());
                        Vector lines = Formatter.split(text, '\n');
                        // the first line is read but not used
                        lines.elementAt(0);
                        int status = Utils.parseInt((String)lines.elementAt(1), 0);
                        try {
                            message = Utils.decodeString(Base64Codec.decode((String)lines.elementAt(2)), "UTF-8");
                        }
                        catch (Exception e) {
                            message = "";
                        }
                        DialogManager.getInstance().closeDialog(this.pendingDialog);
                        this.pendingDialog = null;
                        // Statuses 0 to 2 count as success, and OK sends 1002 to close the screen;
                        // unlike registration, no login is saved. Other statuses keep the form
                        // open.
                        switch (status) {
                            case 0: 
                            case 1: 
                            case 2: {
                                AlertDialog dialog = new AlertDialog("Info");
                                dialog.setMessage(message);
                                dialog.setButtons(this, 1, "Ok", 1002, "", -1, "", -1);
                                DialogManager.getInstance().showDialog(dialog);
                                break;
                            }
                            default: {
                                AlertDialog dialog = new AlertDialog("Info");
                                dialog.setMessage(message);
                                dialog.setButtons(this, 1, "Ok", -1, "", -1, "", -1);
                                DialogManager.getInstance().showDialog(dialog);
                            }
                        }
                        break;
                    }
                    case 2001: {
                        AlertDialog dialog = new AlertDialog("Error");
                        dialog.setMessage("The registration cannot be made because of some connection problem to the server.");
                        dialog.setButtons(this, 1, "Ok", -1, "", -1, "", -1);
                        DialogManager.getInstance().showDialog(dialog);
                    }
                }
            }
        }
        return 0;
    }

    private void init() {
        // time zone offset as +HHMM / -HHMM
        int offsetSeconds = TimeZone.getDefault().getRawOffset() / 1000;
        // The +HHMM text is built the same way as in registration: -12600 s gives hours -3,
        // minutes -30 and the text -0330.
        int hours = offsetSeconds / 3600;
        int minutes = offsetSeconds % 3600 / 60;
        String hourText = Formatter.twoDigits(Math.abs(hours));
        String minuteText = Formatter.twoDigits(Math.abs(minutes));
        String sign = offsetSeconds < 0 ? "-" : "+";
        String zone = new StringBuffer().append(sign).append(hourText).append(minuteText).toString();
        Config buildProps = (Config)Utils.getAttribute("build.prop");
        this.profile.put(12, buildProps.getString(301, "12wap"));
        this.profile.put(14, buildProps.getString(400, ""));
        this.profile.put(13, buildProps.getString(403, "12wap"));
        this.profile.put(15, zone);
        this.profile.set(5, 0);
        this.profile.put(1, "");
        this.smsTemplate = buildProps.getString(505, "");
        String presetValue = buildProps.getString(407, "");
        if (Utils.hasText(presetValue)) {
            FormItem item = (FormItem)this.form.contentForm.items.elementAt(11);
            item.setValue(presetValue);
        }
        if (buildProps == null) {
            buildProps = new Config();
            buildProps.set(402, 72);
            buildProps.getChar(400, 'M');
            buildProps.set(401, 70);
        }
        // The renewal mode is read from key 500, with 'H' when it is absent.
        this.applyMode(buildProps.getChar(402, ' '), buildProps.getChar(400, 'N'), buildProps.getChar(500, 'H'));
    }

    private void applyMode(char modeValue, char loginValue, char renewalMode) {
        // The char is stored in the int mode field, which handleEvent compares with 65, 66 and 77.
        this.mode = renewalMode;
        int index = 0;
        while (index < this.form.contentForm.items.size()) {
            FormItem item = (FormItem)this.form.contentForm.items.elementAt(index);
            item.visible = true;
            ++index;
        }
        FormItem codeItem = (FormItem)this.form.contentForm.items.elementAt(1);
        // The renewal code shows only in mode 'P'; the loop above makes the other items visible
        // again.
        codeItem.visible = renewalMode == 'P';
    }
}
