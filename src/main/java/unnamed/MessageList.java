/*
 * Serves the mail list's rows from one of two sources: the current folder's items, read newest
 * first under the folder's lock, or the filter results once a filter has answered. startFilter
 * shows a Filtering dialog and queues a request. The reply comes back as 90005 command 5 or 6,
 * switches the list to the results and sets the info line, and reset returns it to the folder. The
 * ListView must be handed over with 90006 command 102 before refresh, reset or a filter reply,
 * since all of them use listView.
 */
package unnamed;

final class MessageList implements DataSource {

    protected ListView listView;
    private LayoutDialog dialog;
    protected MailFolder currentFolder;
    /**
     * Filter results, read in their own order with no reversal.
     */
    protected ItemList selection;
    protected boolean selectionMode;
    /**
     * Set by startFilter and cleared by init and reset; a filter reply that arrives while it is
     * false is ignored.
     */
    private boolean filtering;
    private final MailScreen owner;

    MessageList(MailScreen screen) {
        owner = screen;
    }

    public final void init() {
        currentFolder = null;
        selection = null;
        selectionMode = false;
        filtering = false;
        if (listView != null)
            listView.repaint();
    }

    /**
     * In folder mode pos 0 is the last stored item: with 5 items, pos 4 maps to index 0, and pos 5
     * maps to -1, which returns null.
     */
    public final Object getItem(int pos) {
        if (selectionMode)
            return selection.elementAt(pos);
        if (currentFolder != null && currentFolder.items.size() > 0)
            synchronized (currentFolder.lock) {
                int i = currentFolder.items.size() - 1 - pos;
                if (i < 0)
                    return null;
                else
                    return currentFolder.items.elementAt(i);
            }
        else
            return null;
    }

    public final int handleEvent(int type, int cmd, int arg1, int arg2, Object model, Object info, Object text) {
        switch(type) {
        case 90005:
            switch(cmd) {
            case 5:
            case 6:
                if (filtering) {
                    selection = (ItemList)model;
                    selectionMode = true;
                    if (selection.size() > 0)
                        listView.setSelectedIndex(0);
                    listView.repaint();
                    MailMenuScreen menu = (MailMenuScreen)MailScreen.fetchScreen(owner, 2, true);
                    // Closes the Filtering dialog; command 5 then moves the overlay to the last
                    // row, and command 6 removes it.
                    DialogManager.getInstance().closeDialog(dialog);
                    if (cmd == 5)
                        menu.refreshList();
                    else
                        menu.hideBusy();
                    String msg = "";
                    // arg1 is the filter kind; {0} is the search text and {1} the match
                    // count. An unknown kind blanks the info line.
                    switch(arg1) {
                    case 1:
                        msg = Formatter.format("({1}) matches '{0}'", (String) info, String.valueOf(selection.size()));
                        break;

                    case 2:
                        msg = Formatter.format("{0} ({1})", (String) info, String.valueOf(selection.size()));
                        break;

                    case 3:
                        msg = Formatter.format("Emails with attachment ({1})", (String) info, String.valueOf(selection.size()));
                        break;

                    case 4:
                        msg = Formatter.format("Unread emails ({1})", (String) info, String.valueOf(selection.size()));
                        break;

                    case 5:
                        msg = Formatter.format("({1}) emails from '{0}'", (String) info, String.valueOf(selection.size()));
                        break;

                    case 6:
                        msg = Formatter.format("({1}) matches '{0}'", (String) info, String.valueOf(selection.size()));
                        break;

                    default:
                        break;
                    }
                    menu.setInfo(msg);
                }
                return 0;

            default:
                return 0;
            }

        case 90006:
            switch(cmd) {
            case 100:
                return size();

            case 101:
                if (selectionMode)
                    return selection.indexOf(model);
                if (currentFolder != null && currentFolder.items.size() > 0)
                    synchronized (currentFolder.lock) {
                        // Inverse of getItem: with 5 items, a model at index 1 is at view position
                        // 3. Returns -1 if the model is absent.
                        int i = currentFolder.items.indexOf(model);
                        if (i == -1)
                            return -1;
                        else
                            return currentFolder.items.size() - 1 - currentFolder.items.indexOf(model);
                    }
                else
                    return -1;

            case 102:
                // Stores the view this list feeds; refresh, reset and filter replies all use it.
                listView = (ListView)model;
                return 0;

            default:
                return 0;
            }

        case 900002:
            // Reposted as type 90005 so that the case above handles it.
            AppMidlet.getInstance().postToUi(this, 90005, cmd, arg1, arg2, model, info, text);
            break;

        default:
            break;
        }
        return 0;
    }

    /**
     * In selection mode this counts matches, so the count query and Last item follow the filter.
     */
    int size() {
        if (selectionMode)
            return selection.size();
        if (currentFolder != null)
            synchronized (currentFolder.lock) {
                return currentFolder.items.size();
            }
        else
            return 1;
    }

    public final void refresh() {
        listView.handleEvent(90006, 1, 0, 0, null, null, null);
    }

    public final void reset() {
        selection = null;
        filtering = false;
        selectionMode = false;
        listView.setSelectedIndex(0);
        listView.repaint();
        MailMenuScreen menu = (MailMenuScreen)MailScreen.peekScreen(owner, 2, true);
        // Rebuilds the folder's info line, so currentFolder must be set and owner.folderId must
        // index the format table.
        menu.setInfo(Formatter.format(UiStrings.folderTitleFormats[owner.folderId], String.valueOf(currentFolder.unreadCount), String.valueOf(currentFolder.totalCount)));
    }

    /**
     * Takes currentFolder at the moment of the call. The queued message carries that folder, the
     * filter kind as cmd, this list and the text; the reply's arg1 then selects the info format.
     */
    public final void startFilter(int cmd, String text) {
        dialog = new LayoutDialog(new AlertLayout(0));
        dialog.addCommand(new CommandBar(2, this, 2, "", 1, "", 0, "Cancel", 2010, null, 1));
        InfoLabel hdr = new InfoLabel("Info", 0, 0x404040, 0, 0, 1, 0);
        hdr.setStyle(true, true);
        hdr.icon = ImageCache.loadImage("/label.png").image;
        dialog.add(hdr, "", 1);
        TextBlock body = new TextBlock();
        body.text = "Filtering your emails";
        dialog.add(body, "", 0);
        DialogManager.getInstance().showDialog(dialog);
        // Set only after the dialog is shown; from here on a matching reply replaces the folder
        // view.
        filtering = true;
        MailFolder folder = currentFolder;
        MessageQueue queue = (MessageQueue)ServiceLocator.get("service.queue");
        queue.enqueue(new Message(folder, 90005, cmd, 0, 0, this, text, null));
    }
}
