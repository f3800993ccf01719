/*
 * Drives the compose-mail screen. It owns the MessageBuilder model, fills it when the screen opens
 * for a new, reply or forward message, and reacts to menu commands, field selections and picker
 * results sent to handleEvent. Model property 2147483646 is the modified flag: edits set it and
 * starting a send clears it, and it decides whether sending asks about a missing subject or body
 * and whether leaving asks to save a draft. Confirmation dialogs send their Ok and Cancel choices
 * back as later command events, so sending and closing run as chains of events that end with event
 * 207 closing the activity.
 */
package unnamed;

public class ComposeController extends ScreenBase {
    /**
     * Built once per controller and kept across screen openings; the compose screen holds this
     * same object after bindModel.
     */
    private MessageBuilder model;
    /**
     * The message being replied to, forwarded or edited. Only the message-based open codes set it,
     * and saving or sending reads it to decide whether to reuse the existing record.
     */
    private MailStore currentMessage;

    /**
     * Armed only when a send starts with the modified flag set; events 208 and 209 clear them once
     * the user accepts an empty body or subject.
     */
    private boolean confirmSubject;
    private boolean confirmBody;

    public ComposeController() {
        Bundle info = (Config) ServiceLocator.get("service.info");
        this.model = new MessageBuilder("To-", "Cc-", "Bcc-");
        this.model.properties = new Config();
        // Property 100, the id of the compose screen's account chooser, starts from entry 101 of
        // the service info.
        this.model.properties.put(100, info.get(101));
    }

    public final int handleEvent(int eventType, int event, int arg1, int arg2, Object data, Object extra, Object callback) {
        switch (eventType) {
            case 100: {
                // Screen 7 is the compose screen that this controller binds and shows.
                ComposeScreen screen = (ComposeScreen) ScreenBase.getScreen(7, true);

                int activityType = 0;
                int mode = 1;

                // Codes 2 to 5 open from an existing message: 2 loads kind 2 with Re:, 3 loads
                // kind 4 with Fwd:, 4 loads kind 3 and 5 loads kind 5, both with Re:. Any other
                // code starts a new mail, taking address text from obj1 and an optional note from
                // obj2.
                if (data != null && data instanceof Message) {
                    Message msg = (Message) data;
                    switch (msg.code) {
                        case 2:
                            mode = 2;
                            this.currentMessage = (MailStore) msg.obj1;
                            this.model.load(this.currentMessage, 2, "Re: {0}", buildQuote(this.currentMessage));
                            break;
                        case 3:
                            mode = 3;
                            this.currentMessage = (MailStore) msg.obj1;
                            this.model.load(this.currentMessage, 4, "Fwd: {0}", buildQuote(this.currentMessage));
                            break;
                        case 4:
                            mode = 4;
                            this.currentMessage = (MailStore) msg.obj1;
                            this.model.load(this.currentMessage, 3, "Re: {0}", buildQuote(this.currentMessage));
                            break;
                        case 5:
                            mode = 5;
                            this.currentMessage = (MailStore) msg.obj1;
                            this.model.load(this.currentMessage, 5, "Re: {0}", buildQuote(this.currentMessage));
                            break;
                        default:
                            mode = 1;
                            String attachments = (String) msg.obj1;
                            if (attachments != null) {
                                // Address text passed in obj1 goes into the entry list, and
                                // rebuildHeaders then updates the header entries to match.
                                this.model.addEntries(1, attachments, "", false);
                                this.model.rebuildHeaders();
                            }
                            if (msg.obj2 != null && msg.obj2 instanceof NoteRecord) {
                                NoteRecord note = (NoteRecord) msg.obj2;
                                // A note becomes a message part built from its index, text and
                                // key.
                                this.model.parts.addElement(new MailPart(note.index, note.getText(), String.valueOf(note.key)));
                            }
                            break;
                    }
                    if (this.currentMessage != null) {
                        // A feed item of type 4 triggers the notice below that attachments were
                        // dropped.
                        if (this.currentMessage.feedItem.type == 4) {
                            activityType = 1;
                        }
                    }
                }

                // Only a screen in state 1 gets this controller and the model bound; otherwise it
                // keeps its earlier binding.
                if (screen.state == 1) {
                    screen.setTarget(this);
                    screen.bindModel(this.model);
                }
                // Modes 1 and 3 focus the To field; modes 2, 4 and 5 focus the message field.
                switch (mode) {
                    case 1: screen.editor.setFocus(screen.toField); break;
                    case 2: screen.editor.setFocus(screen.messageField); break;
                    case 3: screen.editor.setFocus(screen.toField); break;
                    case 4:
                    case 5: screen.editor.setFocus(screen.messageField); break;
                }

                // The screen is shown before the attachment notice so the dialog opens over it.
                DialogManager.getInstance().show(screen.getView());

                if (activityType != 0) {
                    AlertDialog dialog = new AlertDialog("Info");
                    dialog.setMessage("Attachments will be removed, please add manually if required");
                    dialog.setCommand(new CommandBar(2, this, 1, "Ok", 0, "", 0, "", 0, null, 1));
                    DialogManager.getInstance().showDialog(dialog);
                }
                break;
            }
            case 105: {
                ComposeScreen composeScreen = (ComposeScreen) ScreenBase.getScreen(7, true);
                // Data from the attach step replaces the whole parts list; null keeps the current
                // list and only refreshes the label.
                if (data != null) {
                    this.model.parts = (ItemList) data;
                }
                composeScreen.updateAttachLabel();
                ScreenBase.showScreen(7, true);
                break;
            }
            case 900000:
                switch (event) {
                    case 201: {
                        // Worked order: a send with the flag at 1 always arms the subject check,
                        // and arms the body check only for kind 0. The flag is then cleared, so
                        // when Ok in a confirmation sends 208 or 209 and that re-enters 201, the
                        // checks are not armed again. An unmodified form skips both checks.
                        if (this.model.properties.getInt(2147483646, 0) == 1) {
                            this.confirmSubject = true;
                            this.confirmBody = this.model.kind == 0;
                        }
                        this.model.properties.set(2147483646, 0);

                        // Three entries count as no address; the recipient loop below skips header
                        // entries, so this count includes them.
                        if (this.model.entries.size() == 3) {
                            AlertDialog dialog = new AlertDialog("Info");
                            dialog.setMessage("Need at least one address");
                            dialog.setCommand(new CommandBar(2, this, 1, "Ok", 0, "", 0, "", 0, null, 1));
                            DialogManager.getInstance().showDialog(dialog);
                        } else if (this.confirmBody && "".equals(this.model.properties.getString(500, ""))) {
                            AlertDialog dialog = new AlertDialog("Info");
                            dialog.setMessage("Send without message?");
                            dialog.setCommand(new CommandBar(2, this, 3, "Ok", 208, "", 0, "Cancel", 0, null, 1));
                            DialogManager.getInstance().showDialog(dialog);
                        } else if (this.confirmSubject && "".equals(this.model.properties.getString(301, ""))) {
                            AlertDialog dialog = new AlertDialog("Info");
                            dialog.setMessage("Send without subject?");
                            dialog.setCommand(new CommandBar(2, this, 3, "Ok", 209, "", 0, "Cancel", 0, null, 1));
                            DialogManager.getInstance().showDialog(dialog);
                        } else {
                            boolean reuse = false;
                            FeedItem record;
                            MailStore email;

                            // Status 1002 equal to 3, the same value that saving a draft passes
                            // below, marks the open message as a draft that is sent in place
                            // instead of copied.
                            if (this.currentMessage != null && this.currentMessage.getInt(1002, 0) == 3) {
                                reuse = true;
                                record = this.currentMessage.feedItem;
                                email = this.currentMessage;
                            } else {
                                record = new FeedItem();
                                email = new MailStore();
                            }

                            // Both calls take 3 when reusing a draft and 5 otherwise; 5 is also
                            // the value passed to relocateItem and pushItem.
                            record = this.model.fillMessage(record, reuse ? 3 : 5);
                            email = this.model.exportTo(email, "draft", reuse ? 3 : 5);

                            PushService push = (PushService) ServiceLocator.get("service.push");
                            if (reuse) {
                                push.discardMessage(email);
                                push.relocateItem(record, 5);
                            } else {
                                push.pushItem(5, record, email);
                            }

                            // Only non-header entries are saved to the recent-recipient store,
                            // which is closed right after.
                            ItemList recipients = new ItemList();
                            for (int i = 0; i < this.model.entries.size(); i++) {
                                ListEntry entry = (ListEntry) this.model.entries.elementAt(i);
                                if (!entry.isHeader) {
                                    recipients.addElement(entry.address);
                                }
                            }
                            PimRecentStore recentStore = (PimRecentStore) ServiceLocator.get("locator.recipient");
                            recentStore.saveRecords(recipients, 1);
                            recentStore.close(1);

                            // Parts other than file parts and attachment infos go back to the
                            // shared codec before the mailer starts.
                            for (int i = 0; i < this.model.parts.size(); i++) {
                                Object item = this.model.parts.elementAt(i);
                                if (!(item instanceof FilePart) && !(item instanceof AttachmentInfo)) {
                                    MessageBuilder.codec.release(item);
                                }
                            }

                            MailerService mailer = (MailerService) ServiceLocator.get("service.mailer");
                            mailer.start();
                            // Event 207 closes the compose activity, ending the send chain.
                            notifyState(207);
                        }
                        break;
                    }
                    case 203: {
                        // arg1 is the priority value, 2, 1 or 0, from the screen's priority menu
                        // entries.
                        this.model.properties.set(400, arg1);
                        this.model.properties.set(2147483646, 1);
                        ComposeScreen composeScreen = (ComposeScreen) ScreenBase.getScreen(7, true);
                        composeScreen.refreshEditor();
                        break;
                    }
                    case 205:
                        // only ask when the form was modified
                        if (this.model.properties.getInt(2147483646, 0) == 1) {
                            // With no address and an empty body, Ok only closes. Otherwise Ok
                            // saves through 206, and Cancel closes through 207 without saving.
                            if (this.model.entries.size() == 3 && "".equals(this.model.properties.getString(500, ""))) {
                                AlertDialog dialog = new AlertDialog("Info");
                                dialog.setMessage("No recipient and empty message, draft will be discarded");
                                dialog.setCommand(new CommandBar(2, this, 1, "Ok", 207, "", 0, "", 0, null, 1));
                                DialogManager.getInstance().showDialog(dialog);
                            } else {
                                AlertDialog dialog = new AlertDialog("Info");
                                dialog.setMessage("Save draft message?");
                                dialog.setCommand(new CommandBar(2, this, 3, "Ok", 206, "", 0, "Cancel", 207, null, 1));
                                DialogManager.getInstance().showDialog(dialog);
                            }
                        } else {
                            notifyState(207);
                        }
                        break;
                    case 206: {
                        boolean useExisting = false;
                        FeedItem record;
                        MailStore email;

                        // Same draft test as in sending: an existing draft is handed to removeItem
                        // and discardMessage, and a new one is pushed under 3.
                        if (this.currentMessage != null && this.currentMessage.getInt(1002, 0) == 3) {
                            useExisting = true;
                            record = this.currentMessage.feedItem;
                            email = this.currentMessage;
                        } else {
                            record = new FeedItem();
                            email = new MailStore();
                        }

                        record = this.model.fillMessage(record, 3);
                        email = this.model.exportTo(email, "draft", 3);

                        PushService push = (PushService) ServiceLocator.get("service.push");
                        if (useExisting) {
                            push.removeItem(record);
                            push.discardMessage(email);
                        } else {
                            push.pushItem(3, record, email);
                        }

                        notifyState(207);
                        break;
                    }
                    case 207:
                        AppMidlet.getInstance().closeActivity(null);
                        AppMidlet.releaseIds(7, 7);
                        break;
                    case 208:
                        // Ok on the empty-body question drops the body check and retries the send,
                        // which may still ask about the subject.
                        this.confirmBody = false;
                        notifyState(201);
                        break;
                    case 209:
                        this.confirmSubject = false;
                        notifyState(201);
                        break;
                }
                break;
            case 900001:
                switch (event) {
                    case 4001:
                        switch (arg1) {
                            case 200:
                                // arg1 is the id of the chosen recipient field: 200, 201 or 202
                                // for To, Cc and Bcc on the compose screen, mapped to codes 1, 2
                                // and 3. Activity 10 receives the entry list and this controller.
                                AppMidlet.getInstance().openActivity(10, new Message(0, 1, 0, 0, this.model.entries, this, null));
                                break;
                            case 201:
                                AppMidlet.getInstance().openActivity(10, new Message(0, 2, 0, 0, this.model.entries, this, null));
                                break;
                            case 202:
                                AppMidlet.getInstance().openActivity(10, new Message(0, 3, 0, 0, this.model.entries, this, null));
                                break;
                        }
                        break;
                }
                break;
            case 4000132:
                switch (event) {
                    case 10: {
                        ComposeScreen composeScreen = (ComposeScreen) ScreenBase.showScreen(7, true);
                        ItemList selection = (ItemList) data;
                        if (selection != null) {
                            // arg1 of 1 appends: only entries not already in the list are added,
                            // and each addition sets the modified flag.
                            if (arg1 == 1) {
                                for (int i = 0; i < selection.size(); i++) {
                                    ListEntry entry = (ListEntry) selection.elementAt(i);
                                    if (this.model.entries.indexOf(entry) == -1) {
                                        this.model.entries.addElement(entry);
                                        this.model.properties.set(2147483646, 1);
                                    }
                                }
                            } else {
                                // Otherwise the selection replaces the list. Worked case: a
                                // current list of A, B, C and a selection of A, B, D have equal
                                // sizes, but D is missing from the list, so the flag is set. A, B,
                                // C in another order leaves the flag unchanged, and a flag already
                                // at 1 skips the scan.
                                if (selection.size() != this.model.entries.size()) {
                                    this.model.properties.set(2147483646, 1);
                                } else if (this.model.properties.getInt(2147483646, 0) != 1) {
                                    for (int i = 0; i < selection.size(); i++) {
                                        ListEntry entry = (ListEntry) selection.elementAt(i);
                                        if (this.model.entries.indexOf(entry) == -1) {
                                            this.model.properties.set(2147483646, 1);
                                            break;
                                        }
                                    }
                                }
                                this.model.entries = selection;
                            }
                            this.model.rebuildHeaders();
                            // Bits 1 and 2 of the builder flags show the Cc and Bcc rows.
                            if ((this.model.flags & 1) == 1) {
                                composeScreen.showCcField(true);
                            }
                            if ((this.model.flags & 2) == 2) {
                                composeScreen.showBccField(true);
                            }
                            composeScreen.refreshEditor();
                        }
                        break;
                    }
                }
                break;
        }
        // Every branch returns 0.
        return 0;
    }

    /**
     * Builds the quoted original: a marker line, then From, Date, optional To and Cc, Subject and
     * the original body. Example: with empty Cc text the Cc line is left out, so the block runs
     * From, Date, To, Subject, body.
     */
    private static String buildQuote(MailStore mail) {
        StringBuffer buffer = new StringBuffer();
        buffer.setLength(0);
        buffer.append("-*-*- Original Message -*-*-").append("\n\n");
        // The sender line joins keys 1009 and 1008, and the date comes from key 1010 in format 2.
        String sender = DeliveryReport.formatAddress(mail.getString(1009, ""), mail.getString(1008, ""));
        buffer.append("From: ").append(sender).append("\n");
        buffer.append("Date: ").append(DateUtil.format(2, mail.getLong(1010, 0L))).append("\n");
        String to = mail.getString(2003, "");
        if (Utils.hasText(to)) {
            buffer.append("To: ").append(to).append("\n");
        }
        String cc = mail.getString(2004, "");
        if (Utils.hasText(cc)) {
            buffer.append("Cc: ").append(cc).append("\n");
        }
        buffer.append("Subject: ").append(mail.getString(1012, "")).append("\n\n");
        buffer.append(mail.getString(1013, ""));
        return buffer.toString();
    }
}
