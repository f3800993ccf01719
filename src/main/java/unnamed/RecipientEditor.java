/*
 * Runs a recipient-list editing flow as a message handler: an init message (event 100) decides
 * between building a new list on screen 8 and editing a copy of an existing list on screen 9.
 * Later messages add recipients from a typed address, from checked rows of screen 8, or from
 * entries returned by activity 1500, and they edit or remove entries. The fields recipients, mode,
 * folderId and sink are shared across the handlers and are set up by event 100, so later events
 * rely on it having run. finish hands the list to the sink, then closes the activity and releases
 * both screens.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public class RecipientEditor extends ScreenBase {
    /**
     * Receives the finished list as obj0 of event 4000132 in finish; it is taken from obj2 of the
     * init Message.
     */
    private Element sink;
    /**
     * Working list handed to the sink; in edit mode event 100 also assigns it as the item list of
     * screen 9's model, so removals made through that model change it.
     */
    private ItemList recipients;
    /**
     * Source of recent addresses; showRecipients asks it to reply to this editor with event
     * 900002, code 1001, which the 900002 branch reposts as 900001 so the handler that fills
     * screen 8 receives it.
     */
    private PimRecentStore recentStore;
    /**
     * Section number from arg1 of the init Message; it picks which entries count as an existing
     * list and is the group id given to screen 8. It stays 0 when event 100 arrives without a
     * Message.
     */
    private int folderId;
    private int mode; // 2 while a new list is built, 1 while an existing list is edited

    public RecipientEditor() {
        this.recentStore = (PimRecentStore)ServiceLocator.get("locator.recipient");
    }

    /**
     * Every branch returns 0. event picks the message source and code picks the event within
     * it.
     */
    public int handleEvent(int event, int code, int arg1, int arg2, Object obj0, Object obj1, Object obj2) {
        switch (event) {
            case 100: {
                boolean newList = true;
                if (obj0 != null && obj0 instanceof Message) {
                    Message initData = (Message)obj0;
                    sink = (Element)initData.obj2;
                    ItemList list = (ItemList)initData.obj1;
                    folderId = initData.arg1;
                    // The list counts as existing only if some non-header entry belongs to section
                    // arg1. For example, rows [header, entry in section 3] with arg1 3 give edit
                    // mode, while arg1 4 gives a new list. On a match the whole list is copied,
                    // headers and other sections included.
                    for (int i = 0; i < list.size(); ++i) {
                        ListEntry recipient = (ListEntry)list.elementAt(i);
                        if (recipient.isHeader == false && recipient.section == initData.arg1) {
                            recipients = new ItemList();
                            recipients.addAll(list);
                            newList = false;
                            break;
                        }
                    }
                }

                mode = newList ? 2 : 1;
                if (newList) {
                    recipients = new ItemList();
                    showRecipients(folderId);
                } else {
                    // Sorted before screen 9's model takes this same list object, so the screen
                    // shows it in order and later changes through the model act on recipients.
                    recipients.sort();
                    RecipientsEditScreen editScreen = (RecipientsEditScreen)ScreenBase.showScreen(9, true);
                    editScreen.model.items = recipients;
                    editScreen.model.refresh();
                    editScreen.setTarget(this);
                }
                break;
            }

            case 105:
                // Entries returned by activity 1500:
                linkRecipients:
                switch (code) {
                    // Each FormPart returned becomes an entry of screen 8's current group, built
                    // from its name and label, and the list then goes to the sink at once,
                    // whatever the mode. A null result reopens screen 8; an empty list does
                    // nothing.
                    case 1500: {
                        AddRecipientsScreen recipScreen = (AddRecipientsScreen)ScreenBase.getScreen(8, true);
                        if (obj0 != null) {
                            ItemList list = (ItemList)obj0;
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); ++i) {
                                    FormPart addr = (FormPart)list.elementAt(i);
                                    ListEntry entry = new ListEntry(new EmailAddress(addr.name, addr.label), recipScreen.groupId);
                                    recipients.addElement(entry);
                                }
                                finish();
                            }
                        } else {
                            showRecipients(folderId);
                        }
                        break;
                    }

                    default:
                        // A labelled break that leaves only the inner switch, the same as a plain
                        // break.
                        break linkRecipients;
                }
                break;

            case 900000:
                switch (code) {
                    case 2001: // User chose a way to add a recipient:
                        // arg1 0 asks for a typed address, answered under 3000000/6001; arg1 1
                        // opens activity 1500, whose entries come back under event 105.
                        switch (arg1) {
                            case 0: {
                                // arg2 travels with the dialog as its tag and comes back as obj0
                                // under 3000000/6001.
                                KeywordInput recipInput = DialogFactory.createKeywordInput(this, 6001, UiStrings.emailPrompts[0], "", TextField.EMAILADDR, 999, null, false, "", 0, 0, new Integer(arg2));
                                AppMidlet.getInstance().showScreen(recipInput);
                                break;
                            }
                            case 1:
                                AppMidlet.getInstance().openActivity(1500, new ActionRequest(0, 1, null));
                                break;
                        }
                        break;

                    case 2002:
                        // Reopens screen 8 for group arg1; folderId is left as it was.
                        showRecipients(arg1);
                        break;

                    case 2003: {
                        // The dialog is prefilled with the address text if set, else with its
                        // name. The entry itself is the dialog tag and comes back as obj0 under
                        // 3000000/6002.
                        String currentValue = "";
                        ListEntry currentEntry = (ListEntry)obj0;
                        if (currentEntry.address.text != null) {
                            currentValue = currentEntry.address.text;
                        } else {
                            currentValue = currentEntry.address.name;
                        }

                        KeywordInput recipInput = DialogFactory.createKeywordInput(this, 6002, UiStrings.emailPrompts[0], currentValue, TextField.EMAILADDR, 999, null, false, "", 0, 0, currentEntry);
                        AppMidlet.getInstance().showScreen(recipInput);
                        break;
                    }

                    case 4002: {
                        // Copies only ListEntry rows that are checked; the Integer rows added by
                        // showRecipients fail the instanceof test. Each copy shares the row's
                        // address object and takes screen 8's current groupId.
                        AddRecipientsScreen addrScreen = (AddRecipientsScreen)ScreenBase.getScreen(8, true);
                        for (int i = 0; i < addrScreen.model.items.size(); ++i) {
                            Object item = addrScreen.model.items.elementAt(i);
                            if (item instanceof ListEntry) {
                                ListEntry entry = (ListEntry)item;
                                if (!entry.checked) {
                                    continue;
                                }
                                recipients.addElement(new ListEntry(entry.address, addrScreen.groupId));
                            }
                        }

                        if (mode == 2) {
                            // A new list is being built: return
                            // created list of recipients to sender:
                            finish();
                        } else {
                            showComposeStep();
                        }
                        break;
                    }

                    // Same exit as 4002, but nothing is added.
                    case 4004:
                        if (mode == 2) {
                            finish();
                        } else {
                            showComposeStep();
                        }
                        break;

                    case 4012:
                        finish();
                        break;

                    case 4014:
                        // Clearing the list first makes finish hand the sink null instead of a
                        // list.
                        recipients = null;
                        finish();
                        break;

                    case 4015: { // Remove a non-header entry from the edit list
                        RecipientsEditScreen sendToScreen = (RecipientsEditScreen)ScreenBase.getScreen(9, true);
                        // Index arg1 is checked in recipients and then removed from screen 9's
                        // model list, which event 100 set to recipients.
                        ListEntry entry = (ListEntry)recipients.elementAt(arg1);
                        if (!entry.isHeader) {
                            sendToScreen.model.items.removeElementAt(arg1);
                            sendToScreen.model.refresh();
                        }
                        break;
                    }
                }
                break;

            case 900001:
                switch (code) {
                    case 1001: {
                        // A null result leaves screen 8 as it is.
                        if (obj0 == null) {
                            break;
                        }

                        AddRecipientsScreen addRecScreen = (AddRecipientsScreen)ScreenBase.getScreen(8, true);
                        ItemList list = (ItemList)obj0;
                        for (int i = 0; i < list.size(); ++i) {
                            EmailAddress addr = (EmailAddress)list.elementAt(i);
                            // Recent addresses are appended after the two Integer rows left by
                            // showRecipients, each with group 0.
                            addRecScreen.model.items.addElement(new ListEntry(addr, 0));
                        }
                        addRecScreen.model.refresh();
                        break;
                    }
                }
                break;

            case 900002:
                // Reposts the message unchanged as event 900001 through postToUi, so the
                // recent-store reply is handled by the 900001 branch.
                AppMidlet.getInstance().postToUi(this, 900001, code, arg1, arg2, obj0, obj1, obj2);
                break;

            case 3000000:
                switch (code) {
                    case 6001: {
                        // obj0 is the Integer tag given when the dialog opened (arg2 of 2001).
                        Integer groupId = (Integer)obj0;
                        // A null text ends here without any change. An invalid address shows an
                        // alert and adds nothing, leaving mode and the screens as they are.
                        String recip = (String)obj1;

                        // Validate:
                        if (obj1 == null) {
                            break;
                        }
                        if (!EmailAddress.isValid(recip, true)) {
                            AlertDialog dialog = new AlertDialog("Error");
                            dialog.setMessage("Please enter a valid email address");
                            dialog.setCommand(new CommandBar(2, this, 1, "Ok", 0, "", 0, "", 0, null, 1));
                            DialogManager.getInstance().showDialog(dialog);
                            break;
                        }
                        recipients.addElement(new ListEntry(new EmailAddress(recip), groupId.intValue()));

                        if (mode == 2) {
                            // A new list is being built: return
                            // created list of recipients to sender:
                            finish();
                        } else {
                            showComposeStep();
                        }

                        break;
                    }

                    case 6002: {
                        // Validation matches 6001. On success the tagged entry gets a new address
                        // object in place, and the compose step re-sorts and shows the list
                        // whatever the mode.
                        ListEntry entry = (ListEntry)obj0;
                        String recip = (String)obj1;

                        // Validate:
                        if (obj1 == null) {
                            break;
                        }
                        if (!EmailAddress.isValid(recip, true)) {
                            AlertDialog dialog = new AlertDialog("Error");
                            dialog.setMessage("Please enter a valid email address");
                            dialog.setCommand(new CommandBar(2, this, 1, "Ok", 0, "", 0, "", 0, null, 1));
                            DialogManager.getInstance().showDialog(dialog);
                            break;
                        }
                        entry.address = new EmailAddress(recip);
                        showComposeStep();
                        break;
                    }
                }
                break;
        }

        return 0;
    }

    private void showRecipients(int groupId) {
        // Rebuilds screen 8 from scratch: it sets the group, sets flag 1600 on the info Config,
        // leaves only the Integer rows 0 and 1 with focus on the first, then starts the
        // recent-address load. The rows are cleared before loading, so the loaded addresses land
        // after the two Integer rows.
        AddRecipientsScreen addrScreen = (AddRecipientsScreen)ScreenBase.getScreen(8, true);
        addrScreen.groupId = groupId;

        Config info = (Config)ServiceLocator.get("service.info");
        info.setBoolean(1600, true);

        addrScreen.model.items.removeAllElements();

        addrScreen.model.items.addElement(new Integer(0));
        addrScreen.model.items.addElement(new Integer(1));
        addrScreen.recipientRenderer.focusIndex = 0;
        addrScreen.model.refresh();

        this.recentStore.loadRecords(this, 900002, 1001, 1);

        addrScreen.setTarget(this);
        DialogManager.getInstance().show(addrScreen.getView());
    }

    private void showComposeStep() {
        // Sorting here keeps screen 9 ordered after each addition or address change. The screen is
        // only refreshed, not given a new list, so it relies on holding recipients from event 100.
        recipients.sort();

        RecipientsEditScreen sendToScreen = (RecipientsEditScreen)ScreenBase.getScreen(9, true);
        sendToScreen.model.refresh();
        DialogManager.getInstance().show(sendToScreen.getView());
    }

    private void finish() {
        // arg1 tells the sink how the list was made: 1 for a new list (mode 2), 2 for an edited
        // one. The sink runs before the activity closes and screens 8 and 9 are released.
        this.sink.handleEvent(4000132, 0x0a, mode == 2 ? 1 : 2, 0, recipients, null, null);
        AppMidlet.getInstance().closeActivity(null);
        ScreenManager screens = (ScreenManager)Utils.getAttribute("context.ui");
        screens.releaseScreen(8);
        screens.releaseScreen(9);
        ((ActivityManager)Utils.getAttribute("context.act")).removeActivity(10);
    }
}
