package unnamed;

/**
 * Contact list screen!
 */
public class ContactListScreen extends Screen {
	private MenuNode[] menuItems;
	private ContactItemRenderer itemRenderer;
	
	ItemListModel list;
	
	private ListView scroller;
	private InfoLabel titleLabel;
	private Form form;

	/**
	 * Create the screen and initialize. 
	 */
	public ContactListScreen() {		
		// Slots 1 (Search), 2 (Manage) and 4 (Action) are filled. They start hidden and are shown
		// when the context menu is built.
		menuItems = new MenuNode[5];
		Header header = FormFactory.createPage(this);
		
		// create the item renderer
		itemRenderer = new ContactItemRenderer();
		
		// create the list model
		list = new ItemListModel();		
		
		// create the view: page header, title label and the panel.
		scroller = new ListView(list, itemRenderer, FontCache.fontHeight + 4, FontCache.fontHeight*3 + 4 );
		((Host)scroller).owner = this; // set the instance screen
		titleLabel = new InfoLabel("", 0, 0xFFFFFF);
		titleLabel.setStyle(false, true);
		titleLabel.icon = ImageCache.loadImage("/label.png").image;
		ScrollPane panel = new ScrollPane(scroller);
		
		//  create a new top level form
		form = new Form(new FormLayout()); // add the page header, exactly at the top...
		// Header, plugins, title and panel are added in that order. Only the panel is added with
		// flag 1, and it takes the focus.
		form.add(header,  "", 0);
		ServerEndpoint.addPlugins(form);
		form.add(titleLabel, "", 0);
		form.add(panel, "", 1);				
		form.setFocus(panel);
		
		//--- create the menu items
		menuItems[1] = new MenuNode("Search", 1);
		menuItems[2] = new MenuNode("Manage", new MenuNode[] {
			new MenuNode("New", 10),
			new MenuNode("Edit", 11),
			new MenuNode("Delete", 12),
		});
		MenuNode sendEmail = new MenuNode("Send Email", 20);
		sendEmail.separator = true;
		MenuNode smartCall = new MenuNode("Smart Call", 21);
		MenuNode smartSms = new MenuNode("Smart SMS", 22);
		smartSms.separator = true;
		// The child order matters: the context menu sets visibility by index, 0 email, 1 smart
		// call, 2 smart SMS, 3 call, 4 SMS.
		menuItems[4] = new MenuNode("Action", new MenuNode[] {
			sendEmail,				
			smartCall,
			smartSms,
			new MenuNode("Call", 23),
			new MenuNode("SMS", 24),
		}, true);
		menuItems[4].separator = true;
		MenuNode root = new MenuNode("Options", new MenuNode[]{ 
			menuItems[1],
			menuItems[2],
			menuItems[4],
			new MenuNode("Navigate to", new MenuNode[] {
				new MenuNode("First item", 100, 1, 1),
				new MenuNode("Last item", 100, 2, 9),
				}),
		}, true);	
		// hide the items
		for (int i=0; i<menuItems.length; ++i){
			if (menuItems[i] != null){
				menuItems[i].visible = false;
			}
		}
		// create the root and the children
		root.create();
		
		// screen wide settings
		form.backgroundColor = 0xFFFFFF;
		// create the command
		form.commandBar = new CommandBar(1, this, 3, "", 
				2, "", -1, "Back", 9790002, root , 1);	
	}
		
	/**
	 * Handle the messages from everything
	 */
	public final int handleEvent(int eventType, int eventId, int p0, int p1, 
			Object o, Object s1, Object s2 ) {
		
		switch (eventType) {
		//------------------------------------------------------------------------------------------
		// List events
		//------------------------------------------------------------------------------------------
		case 90006:
			switch (eventId) {
			case 9102:
				// A list event 9102 is turned into the open command 9790001.
				notifyState(9790001);
				return 0;
			default:
				return 0;
			}
		//------------------------------------------------------------------------------------------
		// Requests
		//------------------------------------------------------------------------------------------
		case 900000:
			switch (eventId) {
			//------------------------------------------------------------------------------------------
			// Navigation commands
			//------------------------------------------------------------------------------------------
			case 100:
				if (p0 == 1) { // first item
					scroller.setSelectedIndex(0);
					return 0;
				}
				// last item
				scroller.setSelectedIndex(scroller.model.handleEvent(90006, 100, 0, 0, null, null, null) - 1 );
				return 0;
				
			//--- other commands act on the selected item
			default:
				{
				// Other commands receive the selected item as o, or null when the list is empty.
				Object item = null;
				if (list.items.size() > 0) {
					item = list.items.elementAt(scroller.state.selectedIndex);
				}
				return super.handleEvent(eventType, eventId, p0, p1, item, s1, s2);
				}
			}
		//------------------------------------------------------------------------------------------
		// Context menu is created.
		//------------------------------------------------------------------------------------------
		case 4000131:
			{
			// checking the service capabilities
			String[] services = (String[])ServiceLocator.get("service.info.plugins");
			// Entries 1 and 2 of the plugin info flag call and SMS support with "1".
			boolean supportsCall = "1".equals(services[1]);
			boolean supportsSms = "1".equals(services[2]);

			ContactRecord item = null;	
			if (list.items.size() > 0) {
				item = (ContactRecord)list.items.elementAt(scroller.state.selectedIndex);
			}		
			
			// update the action menu
			boolean phoneExists = item != null && Utils.isNotEmpty(item.phone);
			menuItems[4].children[0].visible = item != null && Utils.isNotEmpty(item.email);
			menuItems[4].children[1].visible = phoneExists && supportsCall;
			menuItems[4].children[2].visible = phoneExists && supportsSms;
			menuItems[4].children[3].visible = phoneExists;
			menuItems[4].children[4].visible = phoneExists && Platform.smsSupported;
			
			// display the action menu
			menuItems[4].visible = (item != null && (phoneExists || Utils.isNotEmpty(item.email)));
			menuItems[4].create();
			
			menuItems[1].visible = true;
			menuItems[2].visible = true;
			menuItems[2].children[1].visible = item != null;
			menuItems[2].children[2].visible = item != null;
			menuItems[2].create();
			// The menu is rebuilt after the visibility changes so that they take effect.
			if (form.commandBar.menu != null) {
				form.commandBar.menu.create();						
			}
			break;
			}
		default:
			return super.handleEvent(eventType, eventId, p0, p1, o, s1, s2);
		}
		return 0;
	}

	public final Host getView() {
		return form;
	}

	
	/**
	 * Set the title text
	 * @param text
	 */
	public final void setTitle(String text){
		titleLabel.setText(text);
	}
	
	/**
	 * Set the contacts shown in the list
	 * @param accounts
	 */
	public final void setResults(ItemList accounts){
		// The given list replaces the model's items by reference, then the model is refreshed.
		list.items = accounts;
		list.refresh();
	}
}
