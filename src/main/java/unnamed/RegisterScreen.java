/*
 * Builds a registration form, checks it, asks the user to confirm the login ID, then registers
 * either by sending an SMS (mode 'M') or by an HTTP request whose query carries most fields and
 * whose POST body carries the password. Event 100 builds the form, command events 900000 drive
 * Register, Back and Confirm, and network events 900001 deliver the server reply. Every form value
 * and the extra values init adds share one Config, keyed by each item's index, which both the
 * checks and the request read. init must run after setItems, because applyMode walks the item list
 * and sets visibility, focus and the first position to check.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class RegisterScreen
extends ScreenBase {
    private MainForm form;
    /**
     * Wait dialog shown while the HTTP request runs; the reply handler closes it and clears this
     * field.
     */
    private AlertDialog pendingDialog;
    /**
     * Holds each form value under its item index, plus keys 10, 12 to 15, 5 and 1 written by the
     * screen itself; validation and sendRegistration both read from it.
     */
    private Config profile;
    /**
     * Country table that feeds the country chooser; event 101 drops it.
     */
    private CountryList lookup;
    /**
     * Item references are kept so applyMode can hide or show single items and move focus.
     */
    private FormItem referenceIdField;
    private FormItem registrationCodeField;
    private FormItem emailField;
    private FormItem addEmailField;
    private FormItem countryField;
    private FormItem mobileField;
    private FormItem nameField;
    private FormItem lastNameField;
    private FormItem genderField;
    private FormItem birthdayField;
    private FormItem cityField;
    private FormItem newsletterField;
    /**
     * Registration mode from build.prop key 402: 'M' registers by SMS and hides most fields, while
     * 'H', 'S' and any other value go through HTTP.
     */
    private char mode;
    /**
     * From build.prop key 400: 'E' uses the email as login ID and 'M' uses the country code joined
     * to the mobile number; any other value gives no login ID.
     */
    private char loginType;
    /**
     * Text of the registration SMS, from build.prop key 406, filled with the password and then the
     * email.
     */
    private String smsTemplate;
    /**
     * First form position the required-field check starts at, set by applyMode so that hidden
     * leading items are not demanded.
     */
    private int stage;

    public RegisterScreen() {
        this.lookup = new CountryList();
        this.profile = new Config();
    }

    public final int handleEvent(int event, int commandId, int arg1, int arg2, Object data, Object extra1, Object extra2) {
        switch (event) {
            case 100: {
                // Each country entry becomes a code and a label of the form name (code), stored at
                // the same index in the two arrays.
                String[] codes = new String[this.lookup.entries.size()];
                String[] labels = new String[codes.length];
                int count = 0;
                MapIterator iterator = this.lookup.entries.iterator();
                while (iterator.hasNext()) {
                    MapEntry entry = iterator.next();
                    codes[count] = String.valueOf(entry.key);
                    labels[count] = new StringBuffer().append(this.lookup.nameOf(entry.key)).append(" (").append(codes[count]).append(")").toString();
                    ++count;
                }
                // sort the country labels, keeping the codes in the same order
                for (int first = 0; first < labels.length; ++first) {
                    for (int second = first + 1; second < labels.length; ++second) {
                        // String.compareTo orders by character code, so capitals sort before small
                        // letters, and equal labels are not swapped. Example: with Brazil (55)
                        // before Austria (43), the pair swaps and the codes become 43, 55.
                        if (labels[first].compareTo(labels[second]) <= 0) continue;
                        String label = labels[first];
                        labels[first] = labels[second];
                        labels[second] = label;
                        String code = codes[first];
                        codes[first] = codes[second];
                        codes[second] = code;
                    }
                }
                // Key 10 is also the reference id item's index, so that field starts out holding
                // the current time in milliseconds, and this is what later goes out as ref=.
                this.profile.setLong(10, System.currentTimeMillis());
                this.form = new MainForm();
                this.form.setTarget(this);
                this.form.setTitle("Register");
                this.form.setConfig(this.profile);
                // Item order matters: the required-field loop checks positions 0 to 7 (reference
                // id, code, email, add-email toggle, country, mobile, password, confirm), and init
                // writes a preset into position 11, the birthday item.
                Host[] items = new Host[]{this.referenceIdField = FormItem.newItemWithPattern(10, "Reference Id*", 999, 0, "Enter your reference id", AbstractItemView.HINT_IF_EMPTY), this.registrationCodeField = FormItem.newItemWithPattern(1, "Registration Code*", 999, 0, "Enter registration code", AbstractItemView.HINT_IF_EMPTY), this.emailField = FormItem.newItemWithPattern(4, "Email Address (Mobile ID)*", 999, 0, "Enter email/mobile id", AbstractItemView.HINT_IF_EMPTY), this.addEmailField = FormItem.newToggleItem(5, "Add as Email Account"), this.countryField = FormItem.newChoiceItem(11, "Mobile Number*", SelectModel.createWithSelectionMode("Select Countries", labels, codes, 0)), this.mobileField = FormItem.newItemWithPattern(3, null, 999, 0, "Enter mobile number", AbstractItemView.HINT_IF_EMPTY), FormItem.newFlaggedItem(6, "Password (6-20 chars)*", "Enter password", AbstractItemView.HINT_IF_EMPTY), FormItem.newFlaggedItem(7, "Confirm Password*", "Re-enter password", AbstractItemView.HINT_IF_EMPTY), this.nameField = FormItem.newItemWithText(2, "Name*", 999, 0), this.lastNameField = FormItem.newItemWithText(19, "Last Name", 999, 0), this.genderField = FormItem.newChoiceItem(20, "Gender", SelectModel.createWithSelection("Choose gender", new String[]{"Male", "Female"}, new String[]{"M", "F"})), this.birthdayField = FormItem.newSelectItem(21, "Birthday"), this.cityField = FormItem.newItemWithText(22, "City", 999, 0), this.newsletterField = FormItem.newToggleItem(9, "Receive Newsletter"), FormItem.newStaticText("* Compulsory Field"), FormItem.newTextField("Note: Clicking on Register means you have Read & you Agree to the User License")};
                this.form.setItems(items);
                // Register sends command 1000 and Back sends 1001 back through handleEvent; Edit
                // carries -1.
                this.form.getView().commandBar = new CommandBar(1, this, 7, "Register", 1000, "Edit", -1, "Back", 1001, null, 1);
                this.init();
                this.form.contentForm.relayout();
                DialogManager.getInstance().show(this.form.getView());
                break;
            }
            case 101: {
                // Only event 100 uses the country table, so it is released here.
                this.lookup = null;
                break;
            }
            case 900000: {
                switch (commandId) {
                    case 1000: {
                        // Starting at stage skips hidden leading items: in modes 'H' and 'S' the
                        // reference id (and the code when it is hidden), and in mode 'M'
                        // everything before the mobile position. The loop stops at the first empty
                        // value.
                        for (int index = this.stage; index < 8; ++index) {
                            FormItem item = (FormItem)this.form.contentForm.items.elementAt(index);
                            // In mode 'M' the mobile item is hidden, so its empty value is
                            // allowed.
                            if (item.itemIndex == 3 && this.mode == 'M') continue;
                            switch (item.itemIndex) {
                                case 19: 
                                case 20: 
                                case 21: 
                                case 22: {
                                    break;
                                }
                                default: {
                                    // Position 3 is the add-email toggle and is never required;
                                    // any other item fails when its profile value is empty.
                                    if (index == 3 || !"".equals(this.profile.getString(item.itemIndex, ""))) break;
                                    AlertDialog dialog = new AlertDialog("Info");
                                    dialog.setMessage("One or more required field is still empty");
                                    dialog.setButtons(this, 1, "Ok", -1, "", -1, "", -1);
                                    DialogManager.getInstance().showDialog(dialog);
                                    return 0;
                                }
                            }
                        }
                        int valid = 1;
                        String message = "";
                        // Checks run in order and the first failure sets the message; mode 'M'
                        // skips both mobile checks. Example: a mobile 12345 that reads as non-zero
                        // still fails, since its trimmed length 5 is under 6.
                        if (this.profile.getLong(3, 0L) == 0L && this.mode != 'M') {
                            valid = 0;
                            message = "Invalid mobile number";
                        } else if (this.mode != 'M' && this.profile.getString(3, "").trim().length() < 6) {
                            valid = 0;
                            message = "Invalid mobile number";
                        } else if (!EmailAddress.isValid(this.profile.getString(4, ""), true)) {
                            valid = 0;
                            message = "Invalid email address";
                        } else if (this.profile.getString(6, "").length() < 6) {
                            valid = 0;
                            message = "Password to short";
                        } else if (!this.profile.get(6).equals(this.profile.get(7))) {
                            valid = 0;
                            message = "Password not match";
                        }
                        if (valid != 0) {
                            // For loginType 'E' the prompt shows the email; otherwise the country
                            // code and mobile number are trimmed and joined, so 60 and 123456789
                            // give 60123456789.
                            message = this.loginType == 'E' ? Formatter.format("{0} will be used as your Mobile Login ID, is it entered correctly?", this.profile.get(4)) : Formatter.format("{0} number will be used as your Mobile Login ID, is it entered correctly?", new StringBuffer().append(this.profile.getString(11, "").trim()).append(this.profile.getString(3, "").trim()).toString());
                            AlertDialog dialog = new AlertDialog("Info");
                            dialog.setMessage(message);
                            // Confirm sends command 1003, which calls sendRegistration; Cancel's 0
                            // matches no case here, so the form stays as it is.
                            dialog.setButtons(this, 3, "Confirm", 1003, "", -1, "Cancel", 0);
                            DialogManager.getInstance().showDialog(dialog);
                            break;
                        }
                        AlertDialog dialog = new AlertDialog("Error");
                        dialog.setMessage(message);
                        dialog.setButtons(this, 1, "Ok", -1, "", -1, "", -1);
                        DialogManager.getInstance().showDialog(dialog);
                        break;
                    }
                    case 1001: {
                        // Back closes the screen and calls releaseIds with 8001; command 1002
                        // below does the same and comes from the success dialog's OK.
                        AppMidlet.getInstance().closeActivity(null);
                        AppMidlet.releaseIds(8001, -1);
                        break;
                    }
                    case 1002: {
                        AppMidlet.getInstance().closeActivity(null);
                        AppMidlet.releaseIds(8001, -1);
                        break;
                    }
                    case 1003: {
                        this.sendRegistration();
                    }
                }
                break;
            }
            // Replies to the request started in sendRegistration, which passes 2000 for success
            // and 2001 for failure.
            case 900001: {
                switch (commandId) {
                    case 2000: {
                        String message = "";
                        Envelope response = (Envelope)data;
                        // The reply is split on newlines: line two holds an integer status and
                        // line three a Base64 message in UTF-8. The bytes become text using the
                        // platform default charset.
                        String text = new String(response.buffer.toByteArray());
                        Vector lines = Formatter.split(text, '\n');
                        // the first line is read but not used
                        lines.elementAt(0);
                        int status = Utils.parseInt((String)lines.elementAt(1), 0);
                        try {
                            // A missing third line or bad Base64 ends here and leaves the message
                            // empty.
                            message = Utils.decodeString(Base64Codec.decode((String)lines.elementAt(2)), "UTF-8");
                        }
                        catch (Exception e) {
                            message = "";
                        }
                        // The wait dialog is closed whatever the status turns out to be.
                        DialogManager.getInstance().closeDialog(this.pendingDialog);
                        this.pendingDialog = null;
                        // Statuses 0, 1 and 2 count as success; any other status only shows the
                        // server message and leaves the form open.
                        switch (status) {
                            case 0: 
                            case 1: 
                            case 2: {
                                // For 'E' and 'M' the saved login is the same text the confirm
                                // prompt showed; any other loginType saves an empty login.
                                String login = this.loginType == 'E' ? this.profile.getString(4, "") : (this.loginType == 'M' ? new StringBuffer().append(this.profile.getString(11, "").trim()).append(this.profile.getString(3, "").trim()).toString() : "");
                                Config credentials = new Config();
                                credentials.put(LoginController.LOGIN_KEY, login);
                                credentials.put(LoginController.PASSWORD_KEY, this.profile.getString(6, ""));
                                // Login and password go to store slot 1 under the LoginController
                                // keys; OK then sends 1002, which closes the screen.
                                ConfigStore.save(1, credentials);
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
                    // A connection failure only adds an error dialog, and the form stays open.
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

    /**
     * Registers by one of two routes chosen by mode: 'M' sends an SMS and publishes the login at
     * once, and any other mode starts an HTTP request whose reply arrives later as event 900001.
     */
    private void sendRegistration() {
        if (this.mode == 'M') {
            Config buildProps = (Config)Utils.getAttribute("build.prop");
            String password = this.profile.getString(6, "");
            String email = this.profile.getString(4, "");
            // The template gets the password and the email as arguments, in that order.
            String smsText = Formatter.format(this.smsTemplate, password, email);
            try {
                // The sender class is loaded by name at run time; a missing class, a failed cast
                // or a failed send all land in the catch and show Failed to send SMS. The SMS goes
                // to build.prop key 405.
                SmsSenderApi sender = (SmsSenderApi)Class.forName("unnamed.WmaSmsSender").newInstance();
                sender.sendMessage(buildProps.getString(405, ""), smsText);
                Config login = new Config();
                if (this.loginType == 'E') {
                    login.put(LoginController.LOGIN_KEY, this.profile.get(4));
                } else if (this.loginType == 'M') {
                    String mobileNumber = new StringBuffer().append(this.profile.getString(11, "").trim()).append(this.profile.getString(3, "").trim()).toString();
                    login.put(LoginController.LOGIN_KEY, mobileNumber);
                }
                login.put(LoginController.PASSWORD_KEY, this.profile.get(6));
                // Unlike the HTTP route, nothing is written to ConfigStore; the login is only put
                // in ServiceLocator under this key.
                ServiceLocator.put("datamap.ui.login", login);
                AlertDialog dialog = new AlertDialog("Info");
                dialog.setMessage("Registration SMS is sent, you should receive SMS confirmation shortly. You can proceed to login now");
                // OK sends 1001, the same command as Back, so the screen closes.
                dialog.setButtons(this, 1, "Ok", 1001, "", -1, "", -1);
                DialogManager.getInstance().showDialog(dialog);
            }
            catch (Exception e) {
                AlertDialog dialog = new AlertDialog("Info");
                dialog.setMessage("Failed to send SMS.");
                dialog.setButtons(this, 1, "Ok", -1, "", -1, "", -1);
                DialogManager.getInstance().showDialog(dialog);
            }
            return;
        }
        String email = this.profile.getString(4, "");
        byte[] emailBytes = Utils.toBytes(email, "UTF-8");
        // Text fields are sent as Base64 of their UTF-8 bytes, while ref and code go in as stored.
        String query = new StringBuffer().append("ref=").append(this.profile.getString(10, "")).append("&").append("code=").append(this.profile.getString(1, "")).append("&").append("ea=").append(Base64Codec.encode(emailBytes, 0, emailBytes.length)).append("&").toString();
        // Joined without trimming, unlike the confirm prompt and the saved login.
        String mobileNumber = new StringBuffer().append(this.profile.getString(11, "")).append(this.profile.getString(3, "")).toString();
        byte[] mobileBytes = Utils.toBytes(mobileNumber, "UTF-8");
        // add= carries key 5, which init sets to 0 and the add-email toggle changes; cc= is the
        // raw country code.
        query = new StringBuffer().append(query).append("add=").append(this.profile.getString(5, "")).append("&").append("cc=").append(this.profile.getString(11, "")).append("&").append("no=").append(Base64Codec.encode(mobileBytes, 0, mobileBytes.length)).append("&").toString();
        String password = this.profile.getString(6, "");
        byte[] passwordBytes = Utils.toBytes(password, "UTF-8");
        // the password goes in the POST body, not in the URL
        ByteBuffer body = new ByteBuffer();
        // The body is multipart form data with one field, pwd, framed by a fixed boundary string:
        // an opening --boundary line and a closing --boundary-- line.
        body.append("--").append("----------V2ymHFg03ehbqgZCaKO6jy").append("\r\n");
        FormPart.writeFormField(body, "pwd", Base64Codec.encode(passwordBytes, 0, passwordBytes.length));
        body.append("\r\n--").append("----------V2ymHFg03ehbqgZCaKO6jy").append("--\r\n");
        String name = this.profile.getString(2, "");
        byte[] nameBytes = Utils.toBytes(name, "UTF-8");
        query = new StringBuffer().append(query).append("nm=").append(Base64Codec.encode(nameBytes, 0, nameBytes.length)).append("&").toString();
        String lastName = this.profile.getString(19, "");
        byte[] lastNameBytes = Utils.toBytes(lastName, "UTF-8");
        query = new StringBuffer().append(query).append("lnm=").append(Base64Codec.encode(lastNameBytes, 0, lastNameBytes.length)).append("&").toString();
        query = new StringBuffer().append(query).append("gd=").append(this.profile.getString(20, "")).append("&").toString();
        // Key 21 holds the birthday as milliseconds; when it is unset, the default 0 gives the
        // epoch date in the device's time zone.
        long birthday = this.profile.getLong(21, 0L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(birthday));
        // Calendar fields 5, 2 and 1 are day of month, zero-based month and year, so the text is
        // day, month+1 and then year, each passed through twoDigits; day 7 of the third month
        // gives 0703 before the year.
        query = new StringBuffer().append(query).append("bod=").append(Formatter.twoDigits(calendar.get(5))).append(Formatter.twoDigits(calendar.get(2) + 1)).append(Formatter.twoDigits(calendar.get(1))).append("&").toString();
        String city = this.profile.getString(22, "");
        byte[] cityBytes = Utils.toBytes(city, "UTF-8");
        query = new StringBuffer().append(query).append("city=").append(Base64Codec.encode(cityBytes, 0, cityBytes.length)).append("&").toString();
        // Keys 12, 13, 14 and 15 come from init (build.prop values and the +HHMM zone); key 9 is
        // the newsletter toggle.
        query = new StringBuffer().append(query).append("rn=").append(this.profile.getString(9, "")).append("&").append("pid=").append(this.profile.getString(12, "")).append("&").append("sp=").append(this.profile.getString(13, "")).append("&").append("z=").append(this.profile.getString(15, "")).append("&").append("idtype=").append(this.profile.getString(14, "")).append("&").append("").toString();
        HttpTransport http = (HttpTransport)ServiceLocator.get("context.http");
        Config buildProps = (Config)Utils.getAttribute("build.prop");
        String baseUrl = buildProps.getString(404, "");
        // The base URL comes from build.prop key 404, and the field query follows b64=1.
        String url = new StringBuffer().append(baseUrl).append("&b64=1&").append(query).toString();
        // 2000 and 2001 are the command ids the reply handler receives for success and failure;
        // the multipart body with the password is sent as the request body.
        http.startRequest(AppMidlet.wrapListener(this), 2000, 2001, 0, 0, url, 0, null, body);
        // Kept in pendingDialog so the reply handler can close it; its Back button sends -1.
        this.pendingDialog = new AlertDialog("Info");
        this.pendingDialog.setMessage("Please wait while we register your information");
        this.pendingDialog.setButtons(this, 2, "", -1, "", -1, "Back", -1);
        DialogManager.getInstance().showDialog(this.pendingDialog);
    }

    private void init() {
        // time zone offset as +HHMM / -HHMM
        int offsetSeconds = TimeZone.getDefault().getRawOffset() / 1000;
        // Division truncates toward zero, so a negative offset gives negative hours and minutes.
        // Taking the absolute values plus a separate sign turns -12600 s into -0330 and 20700 s
        // into +0545. getRawOffset leaves out daylight saving.
        int hours = offsetSeconds / 3600;
        int minutes = offsetSeconds % 3600 / 60;
        String hourText = Formatter.twoDigits(Math.abs(hours));
        String minuteText = Formatter.twoDigits(Math.abs(minutes));
        String sign = offsetSeconds < 0 ? "-" : "+";
        String zone = new StringBuffer().append(sign).append(hourText).append(minuteText).toString();
        Config buildProps = (Config)Utils.getAttribute("build.prop");
        // These keys are not form items; sendRegistration sends them as pid, idtype, sp and z. Key
        // 14 repeats build.prop key 400, the same value read as loginType.
        this.profile.put(12, buildProps.getString(301, "12wap"));
        this.profile.put(14, buildProps.getString(400, ""));
        this.profile.put(13, buildProps.getString(403, "12wap"));
        this.profile.put(15, zone);
        // Key 5 starts at 0 (add-email off), and key 1, the registration code, starts empty.
        this.profile.set(5, 0);
        this.profile.put(1, "");
        this.smsTemplate = buildProps.getString(406, "");
        String presetValue = buildProps.getString(407, "");
        if (Utils.hasText(presetValue)) {
            // Position 11 is the birthday item.
            FormItem item = (FormItem)this.form.contentForm.items.elementAt(11);
            item.setValue(presetValue);
        }
        if (buildProps == null) {
            buildProps = new Config();
            buildProps.set(402, 72);
            buildProps.getChar(400, 'M');
            buildProps.set(401, 70);
        }
        // Mode defaults to ' ', login type to 'N' and code option to ' ' when build.prop lacks
        // keys 402, 400 and 401.
        this.applyMode(buildProps.getChar(402, ' '), buildProps.getChar(400, 'N'), buildProps.getChar(401, ' '));
    }

    /**
     * Every call first makes each item visible, so the hiding below depends only on the arguments
     * and not on an earlier call.
     */
    private void applyMode(char newMode, char newLoginType, char codeOption) {
        this.mode = newMode;
        this.loginType = newLoginType;
        int index = 0;
        while (index < this.form.contentForm.items.size()) {
            FormItem item = (FormItem)this.form.contentForm.items.elementAt(index);
            item.visible = true;
            ++index;
        }
        // The reference id is always hidden; it already holds the timestamp set on event 100.
        this.referenceIdField.visible = false;
        // The mobile item has no label of its own; the country chooser above it carries the Mobile
        // Number* label.
        this.mobileField.setLabel(null);
        switch (newMode) {
            case 'H': {
                // The registration code shows only for code option 'P'; stage 1 then makes it
                // required, otherwise stage 2 starts the check at the email.
                this.registrationCodeField.visible = codeOption == 'P';
                this.stage = codeOption == 'P' ? 1 : 2;
                this.form.contentForm.setFocus(codeOption == 'P' ? (Host)this.registrationCodeField : (Host)this.emailField);
                break;
            }
            case 'M': {
                // Stage 5 starts the check at the mobile position, which mode 'M' skips, so that
                // loop requires only password and confirm; the email is checked for format
                // afterwards.
                this.stage = 5;
                this.registrationCodeField.visible = false;
                this.addEmailField.visible = false;
                this.form.contentForm.setFocus(this.emailField);
                this.countryField.visible = false;
                this.mobileField.visible = false;
                this.nameField.visible = false;
                this.lastNameField.visible = false;
                this.genderField.visible = false;
                this.birthdayField.visible = false;
                this.cityField.visible = false;
                this.newsletterField.visible = false;
                break;
            }
            // 'S' is handled like 'H'. Any other mode keeps every item but the reference id
            // visible and leaves stage at its old value, 0 on a fresh screen, so the check starts
            // at the reference id, which is never empty after event 100.
            case 'S': {
                this.registrationCodeField.visible = codeOption == 'P';
                this.stage = codeOption == 'P' ? 1 : 2;
                this.form.contentForm.setFocus(codeOption == 'P' ? (Host)this.registrationCodeField : (Host)this.emailField);
            }
        }
    }
}
