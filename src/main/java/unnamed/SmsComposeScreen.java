/*
 * Composes and sends an SMS from a form bound to the store Config through setConfig, whose item
 * ids are the keys read back: 1000 holds the comma-joined destinations, 1001 a lone recipient's
 * name, 2000 the sender ID and 5001 the message. Event 100 builds the form and gathers the first
 * recipient. Later recipients from the organizer, history and contact parts go into the recipients
 * list, and refreshRecipients turns that list back into store values and the To field. Smart SMS
 * and rate check go to the service handler and return as event 900001/100, while phone SMS goes
 * straight through WmaSmsSender. The constructor opens an SmsHelper session that event 101 closes.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public class SmsComposeScreen extends ScreenBase {

    /**
     * RecipientItem entries of the draft; refreshRecipients mirrors them into store key 1000 and
     * the To field, so any change to this list must be followed by that call.
     */
    private ItemList recipients = new ItemList();
    private MainForm form;
    private FormItem senderField;
    private FormItem toField;
    private FormItem messageField;
    private Config store;
    /**
     * Non-null only while the sender-ID wait dialog from event 100 is up; 900001/102 closes it and
     * sets it back to null.
     */
    private AlertDialog waitAlert;
    /**
     * Progress dialog of the last Smart SMS or rate check, closed when 900001/100 arrives and then
     * reused for the result popup.
     */
    private AlertDialog infoAlert;
    private int countryCode;

    public SmsComposeScreen() {
        // The first comma field of service info is the sender's own number (see the 202 and 203
        // commands). The second is the country code for every SmsHelper.parseRecipient call, with
        // 65 as the fallback given to Utils.parseInt.
        Config config = (Config)ServiceLocator.get("service.info");
        String serviceInfo = config.getString(1401, "");
        String[] fields = Formatter.split(serviceInfo, ',', 2);
        countryCode = Utils.parseInt(fields[1], 65);

        store = new Config();

        // Paired with closeSession in event 101.
        SmsHelper.openSession();
    }

    public final int handleEvent(int eventType, int eventCode, int intParam, int intParam2, Object param1, Object param2, Object param3) {
        switch (eventType) {
            case 100:
            {
                // A "1" at index 2 of the plugin flags turns on the service-only menu entries; the
                // same test in 900000/101 picks Smart SMS over phone SMS.
                boolean portal = "1".equals(((String[])ServiceLocator.get("service.info.plugins"))[2]);
                form = new MainForm();
                form.setTarget(this);
                form.setTitle("Send Message");
                form.setConfig(store);

                // Item ids double as store keys: 2000 sender ID, 1000 destination, 5001 message;
                // the last entry is only a hint text.
                Host[] items = {
                    senderField = FormItem.newChoiceItem(2000, "Sender ID", 
                        SelectModel.createByValues("Sender ID", new String[0])),
                    toField = FormItem.newItemWithPattern(1000, Formatter.format("Send To", ""), 50, TextField.PHONENUMBER, 
                        "Enter destination number", AbstractItemView.SEND_TO_HINT),
                    messageField = FormItem.newWidgetItem(5001, "Message", 
                        999, -3, 0, "Enter Message here\n\n", AbstractItemView.HINT_IF_EMPTY),
                    FormItem.newTextField("Use '+' for non Singapore number"),
                };

                form.setItems(items);
                // The sender choice stays hidden until more than one sender ID is known, either
                // from the cache below or from event 900001/102.
                senderField.visible = false;
                // The To field is disabled, so its text comes from refreshRecipients or the
                // 90006/301 path.
                toField.disabled = true;
                form.contentForm.setFocus(toField);

                // Show send button.
                form.appendItems(new Host[]{FormItem.newCommandItem(101, "Send")});

                // Create menu.
                MenuNode menu = new MenuNode("Options",
                        new MenuNode[]{
                            new MenuNode("Smart SMS", 203),
                            new MenuNode("Phone SMS", 204).separated(),
                            new MenuNode("Add from Organizer", 200),
                            new MenuNode("SMS History", 201),
                            new MenuNode("Check Rate", 202),
                        }, true);
                // Indexes follow the children order above: 0 Smart SMS, 1 Phone SMS, 3 SMS
                // History, 4 Check Rate; Add from Organizer at index 2 keeps its default.
                menu.children[0].visible = portal;
                menu.children[1].visible = Platform.smsSupported;
                menu.children[3].visible = portal;
                menu.children[4].visible = portal;
                menu.create();
               
                // Back fires command 100, which goes through the discard check in 900000/100
                // before closing.
                form.getView().commandBar = new CommandBar(
                    1, this, 6,
                    "", -1,
                    "Edit", -1,
                    "Back", 100,
                    menu, 1);

                // An opening request carries either a ready Recipient (code 101) or a number in
                // objArgs[0] with an optional name in objArgs[1]; in the second case focus jumps
                // to the message because the destination is already set.
                if (param1 != null) {
                    ActionRequest c = (ActionRequest)param1;
                    if (c.code == 101) {
                        Recipient recipient = (Recipient)c.objArgs[0];
                        RecipientItem item = new RecipientItem(recipient);
                        recipients.addElement(item);
                        refreshRecipients();
                    } else {
                        addRecipientNumber(c.objArgs.length > 1 ? (String)c.objArgs[1] : null, (String)c.objArgs[0]);
                        form.contentForm.setFocus(messageField);
                    }
                }
                // Sender IDs cached from an earlier session; with exactly one ID the choice stays
                // hidden and store key 2000 stays unset.
                ItemList senderIds = (ItemList)ServiceLocator.get("sender.id");
                if (senderIds != null && senderIds.size() > 1) {
                     String[] senders = new String[senderIds.size()];
                     senderIds.copyInto(senders);
                     // Preselect the first ID so store key 2000 matches what the choice shows.
                     store.put(2000, senders[0]);

                     senderField.choices.items = senders;
                     senderField.choices.boundValues = senders;
                     senderField.visible = true;
                }

                DialogManager.getInstance().show(form.getView());
                ServiceCommandHandler sch = (ServiceCommandHandler)ServiceLocator.get("handler.ch");
                // Asks for a session, with the reply routed back here as event 900001, code 102,
                // where the fresh sender-ID list is handled.
                sch.requestSessionId(AppMidlet.wrapListener(this), 900001, 102, null);

                // Wait while the sender IDs are retrieved.
                if (senderIds == null) {
                    // Shown only when no cached list exists; its Cancel fires 103, which closes
                    // the screen.
                    waitAlert = new AlertDialog("Info");
                    waitAlert.setMessage("Please wait while your information is being retrieved");
                    waitAlert.setCommand(new CommandBar(2, this,
                            2, "", 0,
                            "", 0,
                            "Cancel", 103,
                            null, 1));
                    DialogManager.getInstance().showDialog(waitAlert);
                }

                break;
            }

            case 101:
                // Ends the session opened in the constructor.
                SmsHelper.closeSession();
                break;

            case 105:
                // 1500 brings a list of contact parts. 6001 is the result of the history activity,
                // which returns an ActionRequest or nothing.
                DialogManager.getInstance().show(form.getView());
                // Other result codes matter only with a param1; 6001 is let through with a null
                // param1 so that backing out of history can still prompt about the draft.
                if (param1 != null || eventCode == 6001) {
                    switch (eventCode) {
                        case 1500:
                        {
                            ItemList list = (ItemList)param1;
                            if (list != null) {
                                for (int i=0; i<list.size(); ++i) {
                                    FormPart part = (FormPart)list.elementAt(i);
                                    Recipient recipient = SmsHelper.parseRecipient(part.label, countryCode);
                                    recipient.name = part.name;
                                    RecipientItem item = new RecipientItem(recipient);
                                    // Parts whose item indexOf already finds in the list are not
                                    // added twice.
                                    if (recipients.indexOf(item) == -1) {
                                        recipients.addElement(item);
                                    }
                                }
                                refreshRecipients();
                            }
                            break;
                        }

                        case 6001:
                            if (param1 != null) {
                                ActionRequest c = (ActionRequest)param1;
                                switch(c.code) {
                                    case 1000:
                                    {
                                        // Code 1000 passes the chosen history entry to activity
                                        // 6010 as code 0 with address and display name, the same
                                        // argument shape that event 100 reads.
                                        Entry entry = (Entry)c.objArgs[0];
                                        AppMidlet.getInstance().openActivity(6010, new ActionRequest(0, entry.address, entry.displayName));
                                        return 0;
                                    }

                                    case 1001:
                                        // When the flag under key 2147483646 is 1 the user
                                        // confirms first; on Yes, command 102 comes back through
                                        // 900000/102 to do the replacement.
                                        if (store.getInt(2147483646, 0) == 1) {
                                            confirmDiscard(c.objArgs[0], 102);
                                        } else {
                                            addRecipientFromRecord(c.objArgs[0]);
                                            form.contentForm.setFocus(messageField);
                                        }
                                        break;

                                    default:
                                        break;
                                }
                            } else {
                                // Leaving history without a choice only prompts when that flag is
                                // set; Yes then closes the screen through command 103.
                                if (store.getInt(2147483646, 0) == 1) {
                                    confirmDiscard(null, 103);
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }
                break;

            case 90006:
                switch (eventCode) {
                    case 300:
                        // Same organizer call as commands 200 and 1000.
                        AppMidlet.getInstance().openActivity(7000,
                            new Message(0, 0, 0, 0, recipients, this, null));
                        break;

                    case 301:
                        switch (intParam) {
                            case 1000:
                            {
                                // The number replaces the destination in the store: name key 1001
                                // is dropped and key 1000 holds the parsed number alone, while the
                                // recipients list itself is left unchanged.
                                Recipient recipient = SmsHelper.parseRecipient((String)param2, countryCode);
                                store.remove(1001);
                                store.put(1000, recipient.number);
                                toField.setText(recipient.number);

                                // The label shows the alternate number when the parser found one.
                                toField.setLabel((recipient.altNumber == null ? "Send To" : 
                                    Formatter.format("Send To ({0})", recipient.altNumber)));

                                form.contentForm.setFocus(toField);
                                break;
                            }

                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 900000:
            {
                switch (eventCode) {
                    case 100:
                        // Back with a flagged draft asks first; otherwise the screen closes at
                        // once by running the 103 branch directly.
                        if (store.getInt(2147483646, 0) == 1) {
                            confirmDiscard(null, 103);
                            break;
                        }
                        handleEvent(900000, 103, 0, 0, null, null, null);
                        break;

                    case 101:
                        // Send becomes Smart SMS (203) when the portal plugin flag is "1", else
                        // phone SMS (204), through notifyState.
                        if ("1".equals(((String[])ServiceLocator.get("service.info.plugins"))[2])) {
                            notifyState(203);
                            break;
                        }
                        notifyState(204);
                        break;

                    case 102:
                        // Reached from the discard prompt's Yes (see the 1001 path in event 105),
                        // with the history entry in param1.
                        addRecipientFromRecord(param1);
                        break;

                    case 103:
                        AppMidlet.releaseIds(6000, -1);
                        AppMidlet.getInstance().closeActivity(null);
                        break;

                    case 200:
                        AppMidlet.getInstance().openActivity(7000,
                            new Message(0, 0, 0, 0, recipients, this, null));
                        break;

                    case 201:
                        AppMidlet.getInstance().openActivity(6001, null);
                        break;

                    case 202:
                    {
                        // Rate check needs only a destination, not a message: it sends an empty
                        // text to key 1000's value from the number in the first service info
                        // field.
                        String destination = store.getString(1000, "");
                        if (Utils.hasText(destination)) {
                            Config config = (Config)ServiceLocator.get("service.info");
                            String serviceInfo = config.getString(1401, "");
                            String[] fields = Formatter.split(serviceInfo, ',', 2);

                            Recipient from = new Recipient();
                            from.number = String.valueOf(fields[0]);
                            Recipient to = new Recipient();
                            to.name = store.getString(1001, "");
                            to.number = destination;

                            CallSyncHandler handler = (CallSyncHandler)ServiceLocator.get("handler.callsms");
                            // The result returns as 900001/100, which closes infoAlert and shows
                            // the outcome.
                            handler.sendCallWithText(AppMidlet.wrapListener(this),
                                900001, 100, from, to, "");

                            // Dialog to tell users to wait.
                            infoAlert = new AlertDialog("Info");
                            infoAlert.setMessage("Initiating rate check");
                            // Cancel fires command 0, unlike the 103 of the sender-ID wait dialog.
                            infoAlert.setCommand(new CommandBar(2, this,
                                    2, "", 0,
                                    "", 0,
                                    "Cancel", 0,
                                    null, 1));
                            DialogManager.getInstance().showDialog(infoAlert);
                            return 0;

                        } else {
                            AlertDialog alert = new AlertDialog("Error");
                            alert.setMessage("Destination is empty");
                            alert.setCommand(new CommandBar(2, this,
                                    1, "Ok", 0,
                                    "", 0,
                                    "", 0,
                                    null, 1));
                            DialogManager.getInstance().showDialog(alert);
                        }
                        break;
                    }

                    case 203:
                    {
                        // validateFields shows its own error, so a false result needs nothing more
                        // here.
                        if (validateFields()) {
                            String destination = store.getString(1000, "");
                            String message = store.getString(5001, "");

                            Config config = (Config)ServiceLocator.get("service.info");
                            String serviceInfo = config.getString(1401, "");
                            String[] fields = Formatter.split(serviceInfo, ',', 2);

                            Recipient from = new Recipient();
                            from.number = String.valueOf(fields[0]);

                            // A chosen sender ID goes out as the From name; with none, From
                            // carries only the number.
                            String senderName = store.getString(2000, "");
                            if (Utils.isNotEmpty(senderName)) {
                                from.name = senderName;
                            }

                            Recipient to = new Recipient();
                            to.name = store.getString(1001, "");
                            to.number = destination;

                            CallSyncHandler handler = (CallSyncHandler)ServiceLocator.get("handler.callsms");
                            // The recipients list is passed along; 900001/100 reads
                            // request.attachment as a RecipientItem list to save recent contacts.
                            handler.sendCallWithData(AppMidlet.wrapListener(this),
                                900001, 100, from, to, message, recipients);

                            // Dialog to tell users to wait.
                            infoAlert = new AlertDialog("Info");
                            infoAlert.setMessage(Formatter.format("Sending Smart SMS, please wait", param2));
                            infoAlert.setCommand(new CommandBar(2, this,
                                    2, "", 0,
                                    "", 0,
                                    "Cancel", 0,
                                    null, 1));
                            DialogManager.getInstance().showDialog(infoAlert);
                        }
                        break;
                    }

                    case 204:
                        // Phone SMS sends to a single destination, so more than one recipient is
                        // refused before validation.
                        if (recipients.size() > 1) {
                            AlertDialog alert = new AlertDialog("Error");
                            alert.setMessage("Cannot send multiple SMS using phone SMS");
                            alert.setCommand(new CommandBar(2, this,
                                    1, "Ok", 0,
                                    "", 0,
                                    "", 0,
                                    null, 1));
                            DialogManager.getInstance().showDialog(alert);
                        } else {
                            if (validateFields()) {
                                String destination = store.getString(1000, "");
                                String message = store.getString(5001, "");

                                // Send via phone; the sender class is loaded by name.
                                try {
                                    // Loading the sender by name keeps the messaging API classes
                                    // out of this class's references, so they are resolved only
                                    // when phone SMS is used.
                                    SmsSenderApi smsSender = (SmsSenderApi)Class.forName("unnamed.WmaSmsSender").newInstance();
                                    smsSender.sendMessage(destination, message);

                                    // The screen closes only after sendMessage returns without
                                    // throwing.
                                    AppMidlet.releaseIds(6000, -1);
                                    AppMidlet.getInstance().closeActivity(null);
                                } catch (SecurityException ex) {
                                    AlertDialog alert = new AlertDialog("Error");
                                    alert.setMessage("Security permission is not granted");
                                    alert.setCommand(new CommandBar(2, this,
                                            1, "Ok", 0,
                                            "", 0,
                                            "", 0,
                                            null, 1));
                                    DialogManager.getInstance().showDialog(alert);
                                } catch (Exception ex) {
                                    AlertDialog alert = new AlertDialog("Error");
                                    alert.setMessage(Formatter.format("Error while sending message.\n{0}", ex.getMessage()));
                                    alert.setCommand(new CommandBar(2, this,
                                            1, "Ok", 0,
                                            "", 0,
                                            "", 0,
                                            null, 1));
                                    DialogManager.getInstance().showDialog(alert);
                                }
                            }
                        }
                        break;

                    case 1000:
                        AppMidlet.getInstance().openActivity(7000,
                            new Message(0, 0, 0, 0, recipients, this, null));
                        break;

                    default:
                        break;
                }
                break;
            }

            case 900001:
                switch (eventCode) {
                    case 100:
                    {
                        // Ends the progress dialog of 202 or 203 before infoAlert is reused for
                        // the result.
                        DialogManager.getInstance().closeDialog(infoAlert);

                        String message = (String)param2;
                        // A result code known to CodeMapper swaps the server text in param2 for
                        // the matching entry of UiStrings.smsResultMessages.
                        int index = CodeMapper.indexOfPrimary(intParam);
                        if (index != -1) {
                            message = UiStrings.smsResultMessages[index];
                        }

                        // Show popup to inform users.
                        infoAlert = new AlertDialog("Info");
                        infoAlert.setMessage(message);
                        // Ok closes the screen (command 103) for every result code except 20,
                        // which keeps the draft open.
                        infoAlert.setCommand(new CommandBar(2, this,
                                1, "Ok", (intParam == 20 ? 0 : 103),
                                "", 0,
                                "", 0,
                                null, 1));
                        DialogManager.getInstance().showDialog(infoAlert);

                        // Only result codes 0 and 1 store the recipients as recent contacts, each
                        // RecentContact keeping name, number and group flag.
                        if (intParam == 0 || intParam == 1) {
                            // Save contacts.
                            Request request = (Request)param1;
                            ItemList newRecipients = (ItemList)request.attachment;
                            ItemList copiedRecipients = new ItemList();
                            for (int i=0; i<newRecipients.size(); ++i) {
                                RecipientItem recipientItem = (RecipientItem)newRecipients.elementAt(i);
                                RecentContact rec = new RecentContact(recipientItem.recipient.name, recipientItem.recipient.number);
                                rec.group = recipientItem.recipient.group;
                                copiedRecipients.addElement(rec);
                            }
                            PimRecentStore recentStore = (PimRecentStore)ServiceLocator.get("locator.recipient");
                            // Records go to recent store 2, which is closed right after.
                            recentStore.saveRecords(copiedRecipients, 2);
                            recentStore.close(2);
                        }
                        break;
                    }

                    case 102:
                    {
                        // The wait dialog exists only when event 100 found no cached IDs.
                        if (waitAlert != null) {
                            DialogManager.getInstance().closeDialog(waitAlert);
                            waitAlert = null;
                        }

                        ItemList senders = (ItemList)param1;
                        // With two or more IDs the previous choice is kept if still offered, else
                        // the first: list [A, B] with stored B keeps B, with stored C picks A.
                        if (senders.size() > 1) {
                            String[] tempSenders = new String[senders.size()];
                            senders.copyInto(tempSenders);
                            String storedName = store.getString(2000, "");
                            String selectedName = tempSenders[0];
                            for (int i=0; i<tempSenders.length; ++i) {
                                if (storedName.equals(tempSenders[i])) {
                                    selectedName = storedName;
                                    break;
                                }
                            }
                            store.put(2000, selectedName);

                            senderField.choices.items = tempSenders;
                            senderField.choices.boundValues = tempSenders;
                            senderField.visible = true;
                            senderField.requestRefresh();
                            form.relayout();
                            form.getView().repaint();
                        }
                        // Every reply, even with one or no IDs, is saved to config store 4 as a
                        // count under key -1 and one ID per key 0 to n-1: [A, B] gives -1=2, 0=A,
                        // 1=B.
                        Config params = new Config();
                        params.set(-1, senders.size());
                        for (int i=0; i<senders.size(); ++i) {
                            params.put(i, senders.elementAt(i));
                        }
                        ConfigStore.save(4, params);
                        break;
                    }

                    default:
                        break;
                }
                break;

            case 4000132:
                switch (eventCode) {
                    case 7000:
                    {
                        // Organizer selection: intParam 2000 adds to the current recipients, any
                        // other value replaces them, and a null or empty selection changes
                        // nothing; items indexOf already finds are skipped.
                        ItemList selected = (ItemList)param1;
                        if (selected != null && selected.size() > 0) {
                            if (intParam == 2000) {
                                for (int i=0; i<selected.size(); ++i) {
                                    RecipientItem item = (RecipientItem)selected.elementAt(i);
                                    if (recipients.indexOf(item) == -1) {
                                        recipients.addElement(item);
                                    }
                                }
                            } else {
                                recipients.removeAllElements();
                                for (int i=0; i<selected.size(); ++i) {
                                    RecipientItem item = (RecipientItem)selected.elementAt(i);
                                    if (recipients.indexOf(item) == -1) {
                                        recipients.addElement(item);
                                    }
                                }
                            }
                            refreshRecipients();
                        }
                        break;
                    }

                    default:
                        break;
                }
                break;

            default:
                break;
        }
        return 0;
    }

    /**
     * Rebuilds store key 1000 and the To field from recipients: numbers joined with "," (a group
     * gives its name), display text joined with ", " using the name when there is one. Ann/9123
     * plus unnamed 9456 give key 1000 "9123,9456" and text "Ann, 9456". A lone non-group recipient
     * shows "Ann (9123)" and sets key 1001 to its name; otherwise key 1001 is emptied. An empty
     * list leaves key 1000 "" and empty text.
     */
    private void refreshRecipients() {
        StringBuffer sb = new StringBuffer();
        StringBuffer phoneNumbers = new StringBuffer();
        for (int i=0; i<recipients.size(); ++i) {
            RecipientItem tempItem = (RecipientItem) recipients.elementAt(i);
            sb.append(", ").append((Utils.isNotEmpty(tempItem.recipient.name) ? tempItem.recipient.name : tempItem.recipient.number));
            Recipient rec = tempItem.recipient;
            phoneNumbers.append(",").append((rec.group ? rec.name : rec.number));
        }
        if (sb.length() > 0) {
            // Drops the ", " placed before the first entry.
            sb.delete(0, 2);
        }
        if (phoneNumbers.length() > 0) {
            // Drops the leading comma the same way.
            phoneNumbers.deleteCharAt(0);
        }
        store.put(1000, phoneNumbers.toString());

        if (recipients.size() == 1 && !((RecipientItem)recipients.elementAt(0)).recipient.group) {
            // Displays name and number.
            RecipientItem tempItem = (RecipientItem) recipients.elementAt(0);
            Recipient rec = tempItem.recipient;
            String toDisplay = (Utils.isNotEmpty(rec.name) ? Formatter.format("{0} ({1})", rec.name, rec.number) : rec.number);
            store.put(1001, rec.name);
            toField.setText(toDisplay);

            toField.setLabel(rec.altNumber == null ? Formatter.format("Send To ({0})", "Group") : 
                Formatter.format("Send To ({0})", rec.altNumber));
        } else {
            store.put(1001, "");
            toField.setLabel(Formatter.format("Send To ({0})", "Group"));
            toField.setText(sb.toString());

        }
        form.contentForm.setFocus(toField);
    }

    /**
     * Asks whether to throw away the draft: Yes fires the given command with data kept as the
     * alert's userData, No fires 0. Callers pass 102 with a history entry or 103 with null.
     */
    private void confirmDiscard(Object data, int command) {
        AlertDialog alert = new AlertDialog("Info");
        alert.setMessage("You are currently composing an SMS message, do you want to discard the message?");
        alert.setCommand(new CommandBar(2, this,
                3, "Yes", command,
                "", 0,
                "No", 0,
                null, 1));
        alert.userData = data;
        DialogManager.getInstance().showDialog(alert);
    }
    
    /**
     * Starts a fresh draft from one history entry: every store value but the sender ID is cleared,
     * message and the 2147483646 flag included, and the recipients list is emptied. Type 1 entries
     * become a group recipient built from the address; others are parsed as a number with the
     * display name.
     */
    private void addRecipientFromRecord(Object obj) {
        // Obtain already set sender ID.
        Object senderId = store.get(2000);

        // clear would also drop the sender ID, so it is read first and put back.
        store.clear();
        store.put(2000, senderId);
        // The entry replaces the draft's recipients.
        recipients.removeAllElements();
        form.contentForm.refresh();

        Entry record = (Entry)obj;
        if (record.type == 1) {
            Recipient recipient = new Recipient(record.address, null, true);
            RecipientItem item = new RecipientItem(recipient);
            recipients.addElement(item);
            refreshRecipients();
        } else {
            addRecipientNumber(record.displayName, record.address);
        }
    }

    /**
     * Appends without a duplicate check, unlike the 1500 and 7000 paths.
     */
    private void addRecipientNumber(String name, String number) {
        Recipient recipient = SmsHelper.parseRecipient(number, countryCode);
        recipient.name = name;
        RecipientItem item = new RecipientItem(recipient);
        recipients.addElement(item);
        refreshRecipients();
    }

    /**
     * Destination (key 1000) and message (key 5001) must both have text; otherwise an error dialog
     * is shown and false returned, so callers stop.
     */
    private boolean validateFields() {
        // Check if fields are all present.
        String destination = store.getString(1000, "");
        String message = store.getString(5001, "");
        if (Utils.hasText(destination) && Utils.hasText(message)) {
            return true;
        }
        AlertDialog alert = new AlertDialog("Error");
        alert.setMessage("Destination or message is empty");
        alert.setCommand(new CommandBar(2, this,
                1, "Ok", 0,
                "", 0,
                "", 0,
                null, 1));
        DialogManager.getInstance().showDialog(alert);
        return false;
    }
}
