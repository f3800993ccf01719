/*
 * Builds and drives the mail list screen: a header, an info line and a scrolling message list
 * whose rows come from the DataSource given to setListener, plus an options menu that depends on
 * the folder id and on whether the list has items. Jumps to the first or last row are handled
 * here, and most other commands are passed on to the target screen. A folder load is expected to
 * call selectMenu first, which shows a busy overlay, then refreshList as items arrive and hideBusy
 * when loading ends. refreshList relies on the overlay that selectMenu created.
 */
package unnamed;

public class MailMenuScreen extends Screen
{
    private Form form;
    private ListView list;
    private InfoLabel infoLabel;
    private Overlay loadingOverlay;
    /**
     * Passed to the ListView as its second argument; selectMenu switches its busy flag on and
     * hideBusy switches it off.
     */
    private MessageListRenderer busyIndicator;
    /**
     * Options menus indexed by folder id 0 to 7, used while the list is empty; several slots point
     * at the same node.
     */
    private MenuNode[] menuItems;
    /**
     * Same folder indexing as menuItems, but chosen by updateMenu once the list reports at least
     * one item.
     */
    private MenuNode[] filteredMenuItems;

    public MailMenuScreen() {
        Header header = FormFactory.createPage(this);
        busyIndicator = new MessageListRenderer();
        // Both size arguments are two font lines plus 4 pixels, e.g. 28 for a 12-pixel font.
        list = new ListView(null, busyIndicator, (FontCache.fontHeight << 1) + 4, (FontCache.fontHeight << 1) + 4);
        list.owner = this;
        infoLabel = new InfoLabel("", 0, 0xffffff);
        infoLabel.setStyle(false, true);
        infoLabel.icon = ImageCache.loadImage("/label.png").image;
        ScrollPane listContainer = new ScrollPane(list);
        form = new Form(new FormLayout());
        form.add(header, "", 0);
        ServerEndpoint.addPlugins(form);
        form.add(infoLabel, "", 0);
        form.add(listContainer, "", 1);
        form.setFocus(listContainer);
        form.backgroundColor = 0xffffff;
        // The Open label is paired with command 1000 and Back with 1026; selectMenu and updateMenu
        // later rewrite the Open pair for each folder.
        form.commandBar = new CommandBar(1, this, 7, "", 2, "Open", 1000, "Back", 1026, null, 1);

        // This node and selectslot are shared by several menus below, so a change to either shows
        // in all of them. Each Folders entry carries the folder id that MailScreen's 2001 handler
        // loads, e.g. Outbox is 5.
        MenuNode navigateMenuNode = new MenuNode("Navigate to", new MenuNode[] {
                new MenuNode("First item", 2000, 1, 1), new MenuNode("Last item", 2000, 2, 9)
            });
        MenuNode selectslot = new MenuNode("Folders", new MenuNode[] {
                new MenuNode("Inbox", 2001, 0), new MenuNode("Draft", 2001, 3), new MenuNode("Outbox", 2001, 5), new MenuNode("Sent", 2001, 4), new MenuNode("Saved", 2001, 6), new MenuNode("Deleted", 2001, 7)
            });
        menuItems = new MenuNode[8];
        MenuNode arrNodeTmp[] = new MenuNode[4];
        arrNodeTmp[0] = new MenuNode("Compose", 1200);
        MenuNode wapMailNode = new MenuNode("WAP mail", new MenuNode[] {
                new MenuNode("Open WAP", 1001), new MenuNode("Compose", 1201)
            });
        wapMailNode.highlighted = true;
        arrNodeTmp[1] = wapMailNode;
        arrNodeTmp[2] = navigateMenuNode;
        arrNodeTmp[3] = selectslot;
        menuItems[0] = new MenuNode("Options", arrNodeTmp);

        menuItems[1] = new MenuNode("Options", 
        		new MenuNode[] { 
						    new MenuNode("Open WAP", 1001)});

        // While empty, folders 1 and 2 offer only Open WAP; folders 0 and 3 to 7 share the full
        // Options tree.
        menuItems[2] = menuItems[1];
        menuItems[3] = menuItems[0];
        menuItems[4] = menuItems[0];
        menuItems[5] = menuItems[0];
        menuItems[6] = menuItems[0];
        menuItems[7] = menuItems[0];

        MenuNode wapItems[] = new MenuNode[5];
        MenuNode openWapNode = new MenuNode("Open WAP", 1100);
        openWapNode.highlighted = true;
        wapItems[0] = openWapNode;
        wapItems[1] = new MenuNode("Compose", 1202, 0);
        wapItems[2] = new MenuNode("Reply", 1202, 1);
        wapItems[3] = new MenuNode("Reply All", 1202, 2);
        wapItems[4] = new MenuNode("Forward", 1202, 3);
        MenuNode wapNode = new MenuNode("WAP mail", wapItems);
        MenuNode markNode = new MenuNode("Mark as", new MenuNode[] {
                new MenuNode("Spam", 1203, 1, 7), new MenuNode("Saved", 1203, 2), new MenuNode("Read", 1203, 3, 4),
                new MenuNode("Unread", 1203, 4, 3)
            });
        MenuNode searchNode = new MenuNode("Search", new MenuNode[] {
                new MenuNode("By Keyword", 1204, 1, 0), new MenuNode("Email Account", 1204, 2),
                new MenuNode("Has Attachment", 1204, 3), new MenuNode("Unread Message", 1204, 4)
            });
        MenuNode editNode = new MenuNode("Edit", new MenuNode[] {
                new MenuNode("Delete", 1025, 0, 8), new MenuNode("Delete All", 1025, -1, -1)
            });
        editNode.highlighted = true;

        // Each slot here replaces the menuItems entry for the same folder once the list has items;
        // folder 5 gets only navigation, folders and search.
        filteredMenuItems = new MenuNode[8];

        filteredMenuItems[0] = new MenuNode("Options", 
        		new MenuNode[] { 
        			new MenuNode("Compose", 1200, 0, 2), 
        			new MenuNode("Reply", 1201, 1, 4), 
        			new MenuNode("Reply All", 1201, 2, 5), 
        			new MenuNode("Forward", 1201, 3, 6), 
        			wapNode, 
        			markNode, 
        			searchNode,
        			editNode,
        			navigateMenuNode,
        			selectslot
        		});

        MenuNode openWapLinkNode = new MenuNode("Open WAP", 1001);
        openWapLinkNode.highlighted = true;
        filteredMenuItems[1] = new MenuNode("Options", 
        		new MenuNode[] { 
        				openWapLinkNode,
        				editNode,
        				navigateMenuNode
				    }); 
        filteredMenuItems[2] = filteredMenuItems[1];
        filteredMenuItems[3] = new MenuNode("Options", 
        		new MenuNode[] { 
        				new MenuNode("Compose", 1200),
        				new MenuNode("WAP mail", new MenuNode[] {
        						new MenuNode("Compose", 1202, 0)
        				}),
        				editNode,
        				navigateMenuNode,
        				selectslot
				    }); 

        filteredMenuItems[4] = new MenuNode("Options",
        new MenuNode[] { 
        			new MenuNode("Compose", 1200, 0, 2), 
        			new MenuNode("Reply", 1201, 1, 4), 
        			new MenuNode("Reply All", 1201, 2, 5), 
        			new MenuNode("Forward", 1201, 3, 6), 
        			editNode,
        			navigateMenuNode,
        			selectslot,
        			searchNode
        		});

        filteredMenuItems[5] = new MenuNode("Options"
        ,new MenuNode[] { 
		navigateMenuNode,
		selectslot,
		searchNode
		});

        // Folders 6 and 7 reuse folder 0's full menu.
        filteredMenuItems[6] = filteredMenuItems[0];
        filteredMenuItems[7] = filteredMenuItems[0];
    }

    /**
     * Returns 0 when the event is handled here, otherwise whatever the target returns;
     * super.target must already be set (MailScreen does this through setTarget) before events
     * arrive.
     */
    public final int handleEvent(int type, int cmd, int arg1, int arg2, Object model, Object info, Object text) {
        switch(type) {
        case 90006:
            switch(cmd) {
            // Forwarded as the Open command 1000 only when the data source's count query
            // (90006/100) is above zero, so on an empty list the event is dropped.
            case 9102:
                if (list.model.handleEvent(90006, 100, 0, 0, null, null, null) > 0)
                    super.target.handleEvent(900000, 1000, arg1, arg2, model, info, text);
                break;
            default:
            	return super.target.handleEvent(type, cmd, arg1, arg2, model, info, text);
            }
            break;

        case 900000:
            switch(cmd) {
            case 1000:
                return super.target.handleEvent(type, cmd, arg1, arg2, model, info, text);

            case 2000:
                // arg1 1 is First item and 2 is Last item; with 10 rows Last selects index 9.
                switch(arg1) {
                case 1:
                    list.setSelectedIndex(0);
                    break;

                case 2:
                    list.setSelectedIndex(list.model.handleEvent(90006, 100, 0, 0, null, null, null) - 1);
                    break;

                default:
                    break;
                }
                break;

            // Re-sent to the target as command 120, which MailScreen uses to open the current help
            // link.
            case 999910:
                super.target.handleEvent(type, 120, arg1, arg2, model, info, text);
                break;

            default:
            	return super.target.handleEvent(type, cmd, arg1, arg2, model, info, text);
            }
            break;

        default:
            break;
        }
        return 0;
    }

    public final Form getView() {
        return form;
    }

    public final void setListener(DataSource dataSource) {
        list.setDataSource(dataSource);
        list.repaint();
    }

    /**
     * Turns on the busy state and builds a ListOverlay whose single position starts at 0, then
     * installs the folder's empty-list menu; folder must be 0 to 7. The overlay is kept in
     * loadingOverlay for refreshList and hideBusy.
     */
    public final void selectMenu(int folder) {
        busyIndicator.setBusy(true);
        ListOverlay overlay = new ListOverlay(list);
        overlay.positions = new ItemList();
        overlay.positions.addElement(new Integer(0));
        form.commandBar.menu = menuItems[folder];
        // the outbox has no "Open" action
        if (folder == 5) {
            form.commandBar.id = -1;
            form.commandBar.label = "";
        } else {
            form.commandBar.id = 1000;
            form.commandBar.label = "Open";
        }
        DialogManager.getInstance().refreshCommands();
        loadingOverlay = overlay;
        DialogManager.getInstance().addOverlay(loadingOverlay);
    }

    /**
     * Chooses the filtered menu when the count query is positive. With the MessageList as data
     * source this also happens before a folder loads, because it reports a size of 1 until then.
     */
    public final void updateMenu(int folder) {
        MenuNode node = menuItems[folder];
        if (list.model.handleEvent(90006, 100, 0, 0, null, null, null) > 0) {
            node = filteredMenuItems[folder];
        }
        form.commandBar.menu = node;
        if (folder == 5) {
            form.commandBar.id = -1;
            form.commandBar.label = "";
        } else {
            form.commandBar.id = 1000;
            form.commandBar.label = "Open";
        }
        DialogManager.getInstance().refreshCommands();
    }

    /**
     * Moves the overlay's only position to the last row, e.g. 9 for 10 rows; selectMenu must have
     * run first so that loadingOverlay holds a ListOverlay.
     */
    public final void refreshList() {
        list.repaint();
        form.repaint();
        ((ListOverlay) loadingOverlay).positions.setElementAt(new Integer(list.model.handleEvent(90006, 100, 0, 0, null, null, null) - 1), 0);
    }

    /**
     * Removes the overlay added by selectMenu and clears the busy flag.
     */
    public final void hideBusy() {
        DialogManager.getInstance().removeOverlay(loadingOverlay);
        busyIndicator.setBusy(false);
        list.repaint();
    }

    public final void setInfo(String text) {
        infoLabel.setText(text);
        infoLabel.repaint();
    }

    /**
     * This is a view position; MessageList.getItem maps it to storage order.
     */
    public final int getSelectedIndex() {
        return list.state.selectedIndex;
    }
}
