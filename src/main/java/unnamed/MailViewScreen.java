/*
 * Shows one mail in a form made of a page header, plugin items and a scroll pane over a Body
 * model, with a status label that can be added or removed. Menus are built once in the
 * constructor, and updateMenu picks one for each item by its feed type. handleEvent handles three
 * message types: property taps and a pending subject removal, navigation to the top or bottom of
 * the text, and status text updates. Other 900000 commands are passed on to the target.
 */
package unnamed;

public class MailViewScreen extends Screen {

    /**
     * Owned by this screen through its owner field and drawn inside textView; handleEvent reads
     * its widgets, editing flag and displayStart.
     */
    Body mailModel;
    private Form screen;
    private InfoLabel label;
    private ScrollPane textView;
    private MenuNode[] menus;
    /**
     * Arms a one-time cleanup: on event 1002 while the model is editing, the matching subject
     * widget is removed and this flag is cleared.
     */
    boolean needsRefresh;

    public MailViewScreen() {
        Header header = FormFactory.createPage(this);
        mailModel = new Body();
        mailModel.owner = this;
        textView = new ScrollPane(mailModel);
        screen = new Form(new FormLayout());
        screen.add(header, "", 0);
        ServerEndpoint.addPlugins(screen);
        screen.add(textView, "", 1);
        // Header, plugins and text view are added in that order, and focus goes to the text view
        // rather than the header.
        screen.setFocus(textView);
        // The label is built here but only enters the form through showLabel.
        label = new InfoLabel(UiStrings.requestStatusMessages[1], 0, 0xffffff);
        label.setStyle(true, false);
        label.icon = ImageCache.loadImage("/label.png").image;
        MenuNode nav = new MenuNode("Navigate to", new MenuNode[]{new MenuNode("Top of the page", 2000, 1, 1), new MenuNode("Bottom of the page", 2000, 2, 9)});
        MenuNode open = new MenuNode("Open WAP", 1001);
        open.separator = true;
        MenuNode wap = new MenuNode("WAP mail", new MenuNode[]{open, new MenuNode("Compose", 1202, 0), new MenuNode("Reply", 1202, 1), new MenuNode("Reply All", 1202, 2), new MenuNode("Forward", 1202, 3)});
        MenuNode markAs = new MenuNode("Mark as", new MenuNode[]{new MenuNode("Spam", 1203, 1, 7), new MenuNode("Saved", 1203, 2), new MenuNode("Read", 1203, 3, 4), new MenuNode("Unread", 1203, 4, 3)});
        MenuNode searchBy = new MenuNode("Search", new MenuNode[]{new MenuNode("Sender", 1204, 5, 0), new MenuNode("Subject", 1204, 6)});
        MenuNode delete = new MenuNode("Delete", 1025, 0, 8);
        delete.separator = true;
        // One Delete node is shared by menus 0 to 4, so a change to its fields shows in each of
        // them.
        MenuNode currentItemOptions = delete;
        // Slots 2, 6 and 7 reuse earlier menus, and slot 5 is not filled here.
        menus = new MenuNode[8];
        MenuNode viewAttachments = new MenuNode("View Attachments", 1100);
        viewAttachments.separator = true;
        // View Attachments is child 0 here, the entry that updateMenu shows or hides.
        menus[0] = new MenuNode("Options", new MenuNode[]{viewAttachments, new MenuNode("Compose", 1200, 0, 2), new MenuNode("Reply", 1201, 1, 4), new MenuNode("Reply All", 1201, 2, 5), new MenuNode("Forward", 1201, 3, 6), wap, markAs, searchBy, currentItemOptions, nav}, true);
        MenuNode openOnly = new MenuNode("Open WAP", 1001);
        openOnly.separator = true;
        menus[1] = new MenuNode("Options", new MenuNode[]{openOnly, currentItemOptions, nav});
        menus[2] = menus[1];
        menus[3] = new MenuNode("Options", new MenuNode[]{new MenuNode("Compose", 1200), new MenuNode("WAP mail", new MenuNode[]{new MenuNode("Compose", 1202, 0)}), currentItemOptions, nav});
        menus[4] = new MenuNode("Options", new MenuNode[]{new MenuNode("Compose", 1200, 0, 2), new MenuNode("Reply", 1201, 1, 4), new MenuNode("Reply All", 1201, 2, 5), new MenuNode("Forward", 1201, 3, 6), currentItemOptions, nav});
        menus[6] = menus[0];
        menus[7] = menus[0];

        screen.commandBar = new CommandBar(1, this, 7, "", 2, "Open", -1, "Back", 1026, null, 1);
    }

    public final Host getView() {
        return screen;
    }

    /**
     * Returns 0 except for 900000 commands other than 2000, which return the target's own result.
     */
    public final int handleEvent(int messageType, int component, int param1, int textIndex, Object tag, Object target, Object param2) {
        switch(messageType) {
        case 90006:
            switch(component) {
            case 300:
                if(tag instanceof PropertyWidget) {
                    PropertyWidget property = (PropertyWidget)tag;
                    super.target.handleEvent(900001, 100, 0, 0, property.name, property.value, null);
                }
                break;
            case 1002:
                // Looks for the first PropertyWidget whose name and value are both subject,
                // scrolls it into view and removes it; the flag is cleared even when no such
                // widget exists.
                if(needsRefresh && mailModel.editing) {
                    for(int i = 0; i < mailModel.widgets.size(); ++i) {
                        Widget widget = (Widget)mailModel.widgets.elementAt(i);
                        if(widget instanceof PropertyWidget) {
                            PropertyWidget property = (PropertyWidget)widget;
                            if("subject".equals(property.name) && "subject".equals(property.value)) {
                                // bring the subject line into view before removing it
                                if(mailModel.container != null && mailModel.container instanceof ScrollPane) {
                                    ((ScrollPane)mailModel.container).ensureVisible(property.bounds.y);
                                } else {
                                    mailModel.scrollTo(property.bounds.y);
                                }
                                mailModel.removeItem(property);
                                break;
                            }
                        }
                    }
                    needsRefresh = false;
                }
                break;
            default:
                break;
            }
            break;
        case 900000:
            switch(component) {
            case 2000:
                // param1 comes from the Navigate to entries: 1 (Top) scrolls to offset 0, and 2
                // (Bottom) scrolls to the model's displayStart.
                switch(param1) {
                case 1:
                    textView.handleEvent(3001232, 0, 0, 0, null, null, null);
                    break;
                case 2:
                    textView.handleEvent(3001232, mailModel.displayStart, 0, 0, null, null, null);
                    break;
                default:
                    break;
                }
                break;
            default:
                return super.target.handleEvent(messageType, component, param1, textIndex, tag, target, param2);
            }
            break;
        case 900001:
            switch(component) {
            case 9000:
                // param1 indexes requestStatusMessages directly, so it must be a valid index into
                // that array.
                setLabelText(UiStrings.requestStatusMessages[param1]);
                break;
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
     * Picks the menu by the item's feed type, which must index a filled slot. For the shared first
     * menu, also used by slots 6 and 7, View Attachments is shown unless value 2008 is "0"; a
     * missing value defaults to "0" and hides it. The chosen menu is then created and installed on
     * the command bar.
     */
    public final void updateMenu(MailStore object) {
        int storeIndex = object.feedItem.type;
        MenuNode node = menus[storeIndex];
        if(node == menus[0]) {
            node.children[0].visible = !object.getString(2008, "0").equals("0");
        }
        node.create();
        screen.commandBar.menu = node;
    }

    public final void setLabelText(String text) {
        label.setText(text);
    }

    public final void showLabel() {
        // Checks membership first, so repeated calls add the label only once, at position 0.
        if(screen.items.indexOf(label) == -1) {
            screen.add(label, "", 0);
        }
    }

    public final void hideLabel() {
        screen.remove(label);
    }
}
