/*
 * Controls the mail folders: it owns the MessageList model and drives the MailMenuScreen, fetched
 * as screen 2, that shows it. Event 100 with a folder request resets the list, asks the push
 * service to load that slot and starts the busy overlay. Push callbacks arrive as 900002, are
 * reposted to the UI thread as 90005, and update the info line, menu and list only for the current
 * folderId. Menu commands arrive as 900000. folderId is shared state that MessageList also reads
 * when it rebuilds the info line.
 */
package unnamed;

import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class MailScreen extends ScreenBase {

    private MessageList list;
    /**
     * Stays -1 until a folder is chosen; every 90005 callback compares its arg1 against this
     * value.
     */
    protected int folderId = -1;
    /**
     * Source of the URL opened by command 120.
     */
    private AdRotator helpLinks = new AdRotator();

    public MailScreen() {
        PushService push = (PushService)ServiceLocator.get("service.push");
        push.addListener(this);
        folderId = -1;
        list = new MessageList(this);
    }

    public final int handleEvent(int type, int cmd, int arg1, int arg2, Object model, Object info, Object text) {
        switch(type) {
        case 100: {
            // When the menu screen's state is 1, it is wired to this screen as target and to the
            // list as data source before being shown.
            MailMenuScreen menu = (MailMenuScreen)getScreen(2, true);
            if (menu.state == 1) {
                menu.setTarget(this);
                menu.setListener(list);
            }
            if (model != null) {
                Message message = (Message)model;
                // Only message kind 1 with a different folder id reloads: the list is cleared, the
                // slot requested, both counts in the info line shown as 0, and selectMenu starts
                // the busy overlay. Reopening the current folder keeps what is already loaded.
                if (message.arg1 == 1 && folderId != message.arg2) {
                    folderId = message.arg2;
                    list.init();
                    PushService push = (PushService)ServiceLocator.get("service.push");
                    push.loadSlot(folderId);
                    menu.setInfo(Formatter.format(UiStrings.folderTitleFormats[folderId], String.valueOf(0), String.valueOf(0)));
                    menu.selectMenu(folderId);
                }
                // When obj2 is present it is the filter text, and arg1 is the filter kind.
                if (message.obj2 != null)
                    list.startFilter(message.arg1, (String)message.obj2);
            }
            DialogManager.getInstance().show(menu.getView());
            break;
        }

        // Shows screen 2 without the folder setup done by event 100.
        case 105:
            showScreen(2, true);
            break;

        // Push callbacks re-posted from 900002. arg1 carries the folder id, and events for
        // any other folder are ignored.
        case 90005: {
            MailMenuScreen menu = (MailMenuScreen)getScreen(2, true);
            switch(cmd) {
            // Command 2 refreshes the counts, the menu and the overlay position; command 3 does
            // the same but removes the busy overlay instead.
            case 2:
                if (arg1 == folderId) {
                    list.currentFolder = (MailFolder)model;
                    menu.setInfo(Formatter.format(UiStrings.folderTitleFormats[folderId], String.valueOf(list.currentFolder.unreadCount), String.valueOf(list.currentFolder.totalCount)));
                    menu.updateMenu(folderId);
                    menu.refreshList();
                }
                break;

            case 3:
                if (arg1 == folderId) {
                    list.currentFolder = (MailFolder)model;
                    menu.setInfo(Formatter.format(UiStrings.folderTitleFormats[folderId], String.valueOf(list.currentFolder.unreadCount), String.valueOf(list.currentFolder.totalCount)));
                    menu.updateMenu(folderId);
                    menu.hideBusy();
                }
                break;

            // Command 4 drops the item from the filter results when filtering, then redraws with
            // the folder's current counts.
            case 4:
                if (arg1 == folderId) {
                    if (list.selectionMode) {
                        FeedItem item = (FeedItem)model;
                        list.selection.removeElement(item);
                    }
                    list.refresh();
                    list.listView.repaint();
                    menu.setInfo(Formatter.format(UiStrings.folderTitleFormats[folderId], String.valueOf(list.currentFolder.unreadCount), String.valueOf(list.currentFolder.totalCount)));
                    menu.updateMenu(folderId);
                }
                break;

            case 7:
                if (arg1 == folderId) {
                    list.refresh();
                    menu.updateMenu(folderId);
                }
                break;

            case 8:
                if (arg1 == folderId) {
                    menu.setInfo(Formatter.format(UiStrings.folderTitleFormats[folderId], String.valueOf(list.currentFolder.unreadCount), String.valueOf(list.currentFolder.totalCount)));
                    // Items are shown newest first, so raw index arg2 maps to view position
                    // size-1-arg2. With 10 items, arg2 0 scrolls to position 9.
                    list.listView.setSelectedIndex(list.handleEvent(90006, 100, 0, 0, null, null, null) - 1 - arg2);
                    list.listView.repaint();
                    menu.updateMenu(folderId);
                }
                break;

            case 9:
                if (arg1 == folderId) {
                    // mail can arrive before the folder's load callback: model is the folder
                    list.currentFolder = (MailFolder)model;
                    menu.setInfo(Formatter.format(UiStrings.folderTitleFormats[folderId], String.valueOf(list.currentFolder.unreadCount), String.valueOf(list.currentFolder.totalCount)));
                    list.refresh();
                    list.listView.repaint();
                }
                break;

            default:
                break;
            }
            break;
        }

        case 900000:
            switch(cmd) {
            // Opens the help link through the platform; any failure is only printed.
            case 120:
                try {
                    MIDlet midlet = AppMidlet.getInstance();
                    midlet.platformRequest(helpLinks.getCurrentUrl());
                }
                catch (Exception e) { e.printStackTrace(); }
                break;

            case 1000: {
                MailStore store;
                // Opening needs a selected message. Folder 3 (Draft in the Folders menu) reopens
                // it in the composer with kind 5, folder 5 (Outbox) does nothing, and the other
                // folders pass it to command 3.
                if ((store = getSelectedMessage()) == null) {
                    return 0;
                }
                if (folderId == 3) {
                    AppMidlet.getInstance().openActivity(7, new Message(5, 0, 0, 0, store, null, null));
                    break;
                }
                if (folderId != 5) {
                    AppMidlet.getInstance().runCommand(3, new Message(0, 10, 0, 0, store, null, null));
                }
                break;
            }

            case 1001: {
                ServiceLocator.get("service.info");
                int id;
                // Folders 2 and 4 use their own text ids and every other folder uses 1010; the
                // resolved text is launched through command -255, as the WAP links below are.
                switch(folderId) {
                case 2:
                    id = 1030;
                    break;

                case 4:
                    id = 1090;
                    break;

                default:
                    id = 1010;
                    break;
                }
                ServiceHandle service = (ServiceHandle)ServiceLocator.get("app.serv");
                String appUrl = service.textFor(id);
                AppMidlet.getInstance().runCommand(-255, appUrl);
                break;
            }

            case 1025: {
                AlertDialog dialog = new AlertDialog(arg1 != -1 ? "Delete" : "Delete All");
                // The count comes from the list's size query, so in selection mode it is the
                // number of filter matches; with 3 matches, Delete All asks about these 3 items,
                // and a count of 1 or less uses the singular text.
                int count = list.handleEvent(90006, 100, 0, 0, null, null, null);
                String msgText;
                // arg1 -1 comes from "Delete All" and 0 from "Delete".
                if (arg1 != -1)
                    msgText = "Are you sure you want to delete this item?";
                else
                if (count > 1)
                    msgText = Formatter.format("Are you sure you want to delete these {0} items?", String.valueOf(count));
                else
                    msgText = "Are you sure you want to delete this item?";
                dialog.setMessage(msgText);
                // Ok posts 2002 for a single item and 2003 for Delete All.
                dialog.setCommand(new CommandBar(2, this, 3, "Ok", arg1 != -1 ? 2002 : 2003, "", 0, "Cancel", 0, null, 1));
                DialogManager.getInstance().showDialog(dialog);
                break;
            }

            case 1026:
                // Back first leaves the filter results; only a second Back leaves the folder view,
                // releasing ids 3 and 4 and passing folderId to command 1.
                if (list.selectionMode) {
                    list.reset();
                    break;
                }
                AppMidlet.releaseIds(3, 4);
                AppMidlet.getInstance().runCommand(1, new Message(0, 11, folderId, 0, null, null, null));
                break;

            case 1100: {
                Config message;
                if ((message = getSelectedMessage()) == null) {
                    return 0;
                }
                // The value stored under key 1014 goes through buildUrl and is launched; a missing
                // key gives the empty string.
                String url = message.getString(1014, "");
                ServiceHandle app = (ServiceHandle)ServiceLocator.get("app.serv");
                url = app.buildUrl(url);
                AppMidlet.getInstance().runCommand(-255, url);
                break;
            }

            case 1200:
                AppMidlet.getInstance().openActivity(7, new Message(0, 0, 0, 0, null, null, null));
                break;

            case 1201: {
                MailStore store;
                // Compose (arg1 0) works without a selection, and the other actions return when
                // nothing is selected. Reply All uses message kind 4 and Forward uses kind 3, so
                // the kinds do not follow the order of arg1.
                if ((store = getSelectedMessage()) == null && arg1 != 0)
                    return 0;
                // arg1 follows the menu entries: 0 Compose, 1 Reply, 2 Reply All, 3 Forward.
                switch(arg1) {
                case 0:
                    AppMidlet.getInstance().openActivity(7, new Message(1, 0, 0, 0, null, null, null));
                    break;

                case 1:
                    AppMidlet.getInstance().openActivity(7, new Message(2, 0, 0, 0, store, null, null));
                    break;

                case 2:
                    AppMidlet.getInstance().openActivity(7, new Message(4, 0, 0, 0, store, null, null));
                    break;

                case 3:
                    AppMidlet.getInstance().openActivity(7, new Message(3, 0, 0, 0, store, null, null));
                    break;

                default:
                    break;
                }
                break;
            }

            case 1202: {
                Config message;
                // Same rule as 1201: only arg1 0 may run with no selection, and it returns early
                // with the fixed text 1070, so message is non-null past that case.
                if ((message = getSelectedMessage()) == null && arg1 != 0) {
                    return 0;
                }
                String url = arg1 == 0 ? "" : message.getString(2005, "");
                // Builds "<base>&func=<action>&id=<id>", e.g. "...&func=reply_all&id=42". An
                // unknown arg1 leaves func empty.
                url += "&func=";
                switch (arg1)
                {
                    case 0:
                    {
                        ServiceHandle app = (ServiceHandle)ServiceLocator.get("app.serv");
                        String appUrl = app.textFor(1070);
                        AppMidlet.getInstance().runCommand(-255, appUrl);
                        return 0;
                    }
                    case 1:
                    {
                        url = url + "reply";
                        break;
                    }
                    case 2:
                    {
                        url = url + "reply_all";
                        break;
                    }
                    case 3:
                    {
                        url = url + "forward";
                        break;
                    }
                    default:
                        break;
                }
                url = url + "&id=" + message.getString(1007, "");
                ServiceHandle app = (ServiceHandle)ServiceLocator.get("app.serv");
                url = app.buildUrl(url);
                AppMidlet.getInstance().runCommand(-255, url);
                break;
            }

            case 1203: {
                MailMenuScreen menu = (MailMenuScreen)getScreen(2, true);
                // Acts on the item under the cursor, in view order mapped through getItem.
                FeedItem item = (FeedItem)list.getItem(menu.getSelectedIndex());
                PushService push = (PushService)ServiceLocator.get("service.push");
                switch (arg1)
                {
                    // Spam (change code 4) is removed from the slot, and Saved (code 5) moves the
                    // item to folder 6. Read and Unread only change the type flag.
                    case 1:
                    {
                        push.updateItemState(item, 4);
                        push.removeFromSlot(item);
                        break;
                    }
                    case 2:
                    {
                        push.updateItemState(item, 5);
                        push.relocateItem(item, 6);
                        break;
                    }
                    case 3:
                    {
                        push.setItemType(item, 1);
                        break;
                    }
                    case 4:
                    {
                        push.setItemType(item, 0);
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                break;
            }

            case 1204:
                switch (arg1)
                {
                    case 1:
                    {
                        // The entered keyword comes back as type 3000000, command 100, which
                        // starts filter kind 1.
                        KeywordInput input = DialogFactory.createKeywordInput(this, 100, "Enter Keyword", "", TextField.ANY, 999, null, false, "", 0, 0, null);
                        AppMidlet.getInstance().showScreen(input);
                        break;
                    }
                    case 2:
                    {
                        ItemListModel accountListModel = new ItemListModel();
                        // The account list registered under this name feeds the dialog; its result
                        // arrives as 2008 or 2009 and starts filter kind 2 when the model is
                        // non-null.
                        accountListModel.items = (ItemList)ServiceLocator.get("service.info.accounts");
                        ModalDialog modalDialog = new ModalDialog("Select Account", accountListModel, 2008, 2009);
                        modalDialog.listener = this;
                        DialogManager.getInstance().showDialog(modalDialog);
                        break;
                    }
                    case 3:
                    {
                        list.startFilter(3, "");
                        break;
                    }
                    case 4:
                    {
                        list.startFilter(4, "");
                        break;
                    }
                    default:
                        break;
                }
                break;

            case 2001: {
                // Records the folder, clears the previous folder's items and filter, and requests
                // its slot. The 90005 callbacks then refresh the list and menu for this id.
                folderId = arg1;
                list.init();
                PushService push = (PushService)ServiceLocator.get("service.push");
                push.loadSlot(folderId);
                break;
            }

            // Deletes the item under the cursor. In folders 0 (Inbox) and 6 (Saved) it is moved to
            // folder 7, listed as Deleted; in the other folders it is removed from the slot.
            case 2002: {
                MailMenuScreen menu = (MailMenuScreen)getScreen(2, true);
                FeedItem item = (FeedItem)list.getItem(menu.getSelectedIndex());
                PushService push = (PushService)ServiceLocator.get("service.push");
                if (folderId != 0 && folderId != 6) {
                    push.removeFromSlot(item);
                    break;
                }
                push.relocateItem(item, 7);
                break;
            }

            // In selection mode Delete All acts only on the filter matches and then leaves
            // filtering; otherwise it applies the same move-or-remove rule as 2002 to the whole
            // folder.
            case 2003: {
                PushService push = (PushService)ServiceLocator.get("service.push");
                if (list.selectionMode) {
                    if (folderId != 0 && folderId != 6)
                        push.deleteItems(folderId, list.selection);
                    else
                        push.moveItems(list.currentFolder.id, list.selection, 7);
                    list.reset();
                    break;
                }
                if (folderId != 0 && folderId != 6) {
                    push.delete(folderId);
                    break;
                }
                push.move(list.currentFolder.id, 7);
                break;
            }

            case 2008:
            case 2009:
                if (model != null)
                    list.startFilter(2, (String)model);
                break;

            case 2010:
                // Leaves the filter results; because filtering is now false, a filter reply that
                // arrives later is ignored.
                list.reset();
                break;

            default:
                break;
            }
            break;

        case 900002:
            switch(cmd) {
            // Returns 1 only when the given folder is the current one, and 0 otherwise.
            case 1: {
                MailFolder folder = (MailFolder)model;
                if (folder.id == folderId)
                    return 1;
                return 0;
            }

            default:
                // All other callbacks are reposted to the UI thread as type 90005 with the same
                // arguments.
                AppMidlet.getInstance().postToUi(this, 90005, cmd, arg1, arg2, model, info, text);
                break;
            }
            break;

        case 3000000:
            switch(cmd) {
            case 100: {
                // info carries the typed keyword.
                String searchText = (String)info;
                list.startFilter(1, searchText);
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
     * Copies the item under the cursor into a new MailStore, or returns null when there is none.
     * Before a folder loads, size() reports 1, so it is the getItem check that returns null.
     */
    private MailStore getSelectedMessage() {
        if (list.size() == 0)
            return null;
        MailMenuScreen menu = (MailMenuScreen)getScreen(2, true);
        FeedItem item;
        if ((item = (FeedItem)list.getItem(menu.getSelectedIndex())) == null)
            return null;
        PushService push = (PushService)ServiceLocator.get("service.push");
        MailStore store = new MailStore();
        push.storeItem(item, store);
        return store;
    }

    /**
     * Both methods ignore their arguments and return screen 2, the MailMenuScreen; MessageList
     * reaches the menu through them.
     */
    static Screen fetchScreen(MailScreen mailScreen, int n, boolean flag) {
        return getScreen(2, true);
    }

    static Screen peekScreen(MailScreen mailScreen, int n, boolean flag) {
        return getScreen(2, true);
    }

}
