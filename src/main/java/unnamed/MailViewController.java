package unnamed;

/**
 * Activity 3: shows one mail on screen 4 (MailViewScreen). Opened with Message(0, 10, 0, 0, MailStore)
 * from the mail list or a notification. It marks the mail read, fetches the rest of the body
 * chunk by chunk (ServiceCommandHandler.requestBody) while key 1006 says more is on the server,
 * and carries out the viewer's menu with the list's command codes.
 */
public class MailViewController extends ScreenBase {

    private MailStore mail;
    private AttachmentInfo[] attachments;
    /** The list to go back to: the mail's folder (none is loaded yet when its alert opened it). */
    private Message folder;

    public final int handleEvent(int type, int cmd, int arg1, int arg2, Object obj1, Object obj2, Object obj3) {
        MailViewScreen view = (MailViewScreen) getScreen(4, true);
        PushService push = (PushService) ServiceLocator.get("service.push");
        switch (type) {
            // back from the file viewer, the preview or compose: the mail is shown again
            case 105:
            case 100:
                if (view.state == 1) {
                    view.setTarget(this);
                }
                if (obj1 != null) {
                    mail = (MailStore) ((Message) obj1).obj1;
                    FeedItem item = mail.feedItem;
                    folder = new Message(0, 1, item.type, 0, null, null, null);
                    if (item.state == 0) {
                        push.setItemType(item, 1);
                    }
                    view.updateMenu(mail);
                    show(view);
                    fetchBody(view);
                }
                DialogManager.getInstance().show(view.getView());
                break;

            // body chunks arrive on the worker
            case 900002:
                AppMidlet.getInstance().postToUi(this, 90005, cmd, arg1, arg2, obj1, obj2, obj3);
                break;

            case 90005:
                if (cmd == 1002 && obj2 == mail.feedItem) {
                    show(view);
                    fetchBody(view);
                }
                break;

            case 900001:
                // a link in the text: name and value
                if (cmd == 100 && obj2 != null) {
                    AppMidlet.getInstance().runCommand(-255, obj2);
                }
                break;

            case 900000:
                FeedItem item = mail.feedItem;
                switch (cmd) {
                    case 1026:
                        AppMidlet.getInstance().runCommand(2, folder);
                        break;

                    case 1200:
                        AppMidlet.getInstance().openActivity(7, new Message(0, 0, 0, 0, null, null, null));
                        break;

                    case 1201:
                        // 1 Reply, 2 Reply All, 3 Forward: compose codes 2, 4 and 3
                        AppMidlet.getInstance().openActivity(7, new Message(arg1 == 1 ? 2 : (arg1 == 2 ? 4 : 3), 0, 0, 0, mail, null, null));
                        break;

                    case 1001: {
                        ServiceHandle service = (ServiceHandle) ServiceLocator.get("app.serv");
                        AppMidlet.getInstance().runCommand(-255, service.textFor(item.type == 2 ? 1030 : (item.type == 4 ? 1090 : 1010)));
                        break;
                    }

                    case 1202: {
                        ServiceHandle service = (ServiceHandle) ServiceLocator.get("app.serv");
                        if (arg1 == 0) {
                            AppMidlet.getInstance().runCommand(-255, service.textFor(1070));
                            break;
                        }
                        String func = arg1 == 1 ? "reply" : (arg1 == 2 ? "reply_all" : "forward");
                        AppMidlet.getInstance().runCommand(-255, service.buildUrl(mail.getString(2005, "") + "&func=" + func + "&id=" + mail.getString(1007, "")));
                        break;
                    }

                    case 1203:
                        // the list's codes: 1 Spam, 2 Saved, 3 Read, 4 Unread
                        switch (arg1) {
                            case 1:
                                push.updateItemState(item, 4);
                                push.removeFromSlot(item);
                                AppMidlet.getInstance().runCommand(2, folder);
                                break;
                            case 2:
                                push.updateItemState(item, 5);
                                push.relocateItem(item, 6);
                                AppMidlet.getInstance().runCommand(2, folder);
                                break;
                            case 3:
                                push.setItemType(item, 1);
                                break;
                            case 4:
                                push.setItemType(item, 0);
                                break;
                        }
                        break;

                    case 1204:
                        // 5 Sender, 6 Subject: the list filters by it
                        AppMidlet.getInstance().runCommand(2, new Message(0, arg1, 0, 0, null, arg1 == 5 ? item.sender : item.subject, null));
                        break;

                    case 1025: {
                        AlertDialog dialog = new AlertDialog("Delete");
                        dialog.setMessage("Are you sure you want to delete this item?");
                        dialog.setCommand(new CommandBar(2, this, 3, "Ok", 2002, "", 0, "Cancel", 0, null, 1));
                        DialogManager.getInstance().showDialog(dialog);
                        break;
                    }

                    case 2002:
                        // as in the list: Inbox and Saved move to Deleted, the rest is removed
                        if (item.type == 0 || item.type == 6) {
                            push.relocateItem(item, 7);
                        } else {
                            push.removeFromSlot(item);
                        }
                        AppMidlet.getInstance().runCommand(2, folder);
                        break;

                    case 1100: {
                        attachments = AttachmentInfo.parseList(mail);
                        ItemListModel model = new ItemListModel();
                        model.items = new ItemList();
                        for (int i = 0; i < attachments.length; i++) {
                            model.items.addElement(attachments[i]);
                        }
                        ActionMenuScreen dialog = new ActionMenuScreen("Attachments", model);
                        dialog.listener = this;
                        DialogManager.getInstance().showDialog(dialog);
                        break;
                    }

                    case 1101:
                        // the chosen attachment opens in the preview
                        if (arg1 >= 0 && arg1 < attachments.length) {
                            AppMidlet.getInstance().openActivity(20, new ActionRequest(100, attachments[arg1]));
                        }
                        break;

                    case 2051: {
                        // the attachments dialog: 0 Download, else Preview (a press on the row); a
                        // downloaded copy opens in the file viewer
                        AttachmentInfo info = (AttachmentInfo) obj1;
                        FileItem saved = new FileItem(info.name);
                        if (arg1 == 0) {
                            ServiceHandle service = (ServiceHandle) ServiceLocator.get("app.serv");
                            info.url = service.textFor(1120) + "&id=" + mail.getString(1007, "") + "&idx=" + info.index;
                            DownloadDialog download = new DownloadDialog();
                            download.startDownload(new FormFactory(info, saved));
                            DialogManager.getInstance().showDialog(download);
                        } else if (((FileStoreSession) ServiceLocator.get("fs.download")).getStore().readFile(saved) != null) {
                            AppMidlet.getInstance().openActivity(201, new ActionRequest(0, saved));
                        } else {
                            AppMidlet.getInstance().openActivity(20, new ActionRequest(100, info));
                        }
                        break;
                    }
                }
                break;
        }
        return 0;
    }

    // sender (a mail sent from here has only its account, 2009), recipients, date, subject and the
    // body as far as it has arrived
    private void show(MailViewScreen view) {
        StringBuffer text = new StringBuffer();
        String name = mail.getString(1008, "");
        String address = mail.getString(1009, mail.getString(2009, ""));
        text.append("From: ").append("".equals(name) ? address : name + " <" + address + ">").append('\n');
        text.append("To: ").append(mail.getString(2003, "")).append('\n');
        if (!"".equals(mail.getString(2004, ""))) {
            text.append("Cc: ").append(mail.getString(2004, "")).append('\n');
        }
        text.append("Date: ").append(DateUtil.format(0, mail.getLong(1011, 0L))).append('\n');
        text.append("Subject: ").append(mail.getString(1012, "")).append("\n\n");
        text.append(mail.getString(1013, ""));
        view.mailModel.load(new BodyContent(text.toString()));
    }

    // asks for the next chunk while the server has more; the label shows meanwhile
    private void fetchBody(MailViewScreen view) {
        if (mail.getInt(1006, 0) != 0) {
            view.showLabel();
            view.setLabelText(UiStrings.requestStatusMessages[1]);
            ServiceCommandHandler handler = (ServiceCommandHandler) ServiceLocator.get("handler.ch");
            handler.requestBody(this, 0, 0, mail);
        } else {
            view.hideLabel();
        }
    }
}
