/*
 * Builds the recent-recipients page: a header, plugins, a title label and a scrolling single-line
 * list whose model the controller fills, plus two command bars. refreshList keeps the bar in step
 * with whether the list has rows.
 */
package unnamed;

public class RecentRecipientsScreen extends Screen {

	Form screen;
	private RecentRecipientRenderer rowRenderer;
    ItemListModel recipientList;
    private ListView recipientView;
    private InfoLabel titleLabel;
    /**
     * commands[0] holds the full menu for a non-empty list, and commands[1] only Back; refreshList
     * switches between them.
     */
    CommandBar[] commands = new CommandBar[2]; 
	public RecentRecipientsScreen() {
		Header header = FormFactory.createPage(this);
		rowRenderer = new RecentRecipientRenderer();
        recipientList = new ItemListModel();
        // Rows are one font height plus 4 pixels, for example 20 pixels with a 16-pixel font,
        // which fits the one-line renderer.
        recipientView = new ListView(recipientList, rowRenderer, 1 * FontCache.fontHeight + 4, 1 * FontCache.fontHeight + 4);
        ((Host)recipientView).owner = this;
        
		titleLabel = new InfoLabel("Recent used contacts", 0, 0xffffff);
        titleLabel.setStyle(false, true);
        titleLabel.icon =  ImageCache.loadImage("/label.png").image;
        
        ScrollPane listRenderer = new ScrollPane(recipientView);
        screen = new Form(new FormLayout());
        screen.add(header, "", 0);
     	ServerEndpoint.addPlugins(screen);
        
        screen.add(titleLabel, "", 0);
        screen.add(listRenderer, "", 1);
        screen.setFocus(listRenderer);
        // The Options entries carry ids 100 to 103 and Back carries 110, the same numbers as the
        // 900000 codes the controller handles. Separators follow Add to Contact and Delete All.
        MenuNode[] options = new MenuNode[4];
        options[0] = new MenuNode("Send Email", 100);
        MenuNode addToContact = new MenuNode("Add to Contact", 101);
        addToContact.separator = true;
        options[1] = addToContact;
        options[2] = new MenuNode("Delete", 102);
        MenuNode deleteAll = new MenuNode("Delete All", 103);
        deleteAll.separator = true;
        options[3] = deleteAll;
        commands[0] = new CommandBar(1, this, 7, "", 2, "Send Email", 100, "Back", 110, new MenuNode("Options", options), 1);
        commands[1] = new CommandBar(1, this, 2,"",-1,"",-1,"Back",110,null, 1);
        // Starts with the Back-only bar because the list has no rows until the controller binds
        // data.
        screen.commandBar = commands[1];
	}

	public final Host getView() {
		return screen;
	}

	public final int getSelectedIndex() {
		// Callers treat a negative value as no selection.
		return recipientView.state.selectedIndex;
	}

	public final void refreshList() {
		if (recipientList.items.size() == 0)
        {
            screen.commandBar = commands[1];
        }
        else
        {
            screen.commandBar = commands[0];
        }
		recipientList.refresh();
	}

	
}
