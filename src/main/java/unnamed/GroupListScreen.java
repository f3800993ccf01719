package unnamed;

/**
 * Group list screen!
 */
public class GroupListScreen extends Screen {
	private MenuNode[] menuItems;
	private GroupItemRenderer itemRenderer;
	
	ItemListModel list;
	
	private ListView scroller;
	private InfoLabel titleLabel;
	private Form form;

	/**
	 * Create the screen and initialize. 
	 */
	public GroupListScreen() {		
		// Only slots 1 (Search) and 4 (Action) are filled. Both start hidden.
		menuItems = new MenuNode[5];
		Header header = FormFactory.createPage(this);
		
		// create the item renderer
		itemRenderer = new GroupItemRenderer();
		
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
		MenuNode sendSmartSms = new MenuNode("Send Smart SMS", 22);
		sendSmartSms.separator = true;
		MenuNode sendEmail = new MenuNode("Send Email", 20);
		sendEmail.separator = true;
		menuItems[4] = new MenuNode("Action", new MenuNode[] {
			sendEmail,				
			new MenuNode("Smart Call", 21),				
			new MenuNode("Smart SMS", 22),
		}, true);
		menuItems[4].separator = true;
		MenuNode root = new MenuNode("Options", new MenuNode[]{ 
			menuItems[1],
			sendSmartSms,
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
		form.commandBar = new CommandBar(1, this, 7, "", 
				2, "Open", 9790001, "Back", 9790002, root , 1);	
	}
		
	/**
	 * Handle the messages from everything
	 */
	public final int handleEvent(int eventType, int eventId, int p0, int p1, 
			Object o, Object s1, Object s2 ) {
		
		// item is shared by the branches below and stays null when the list is empty.
		Object item = null;
		switch (eventType) {
		//------------------------------------------------------------------------------------------
		// List events
		//------------------------------------------------------------------------------------------
		case 90006:
			switch (eventId) {
			case 9102:
				// A list event 9102 is turned into the open command.
				notifyState(9790001);
				break;
			default:
				break;
			}
			break;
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
					break;
				}
				// last item
				scroller.setSelectedIndex(scroller.model.handleEvent(90006, 100, 0, 0, null, null, null) - 1 );
				break;
			//------------------------------------------------------------------------------------------
			// Open the selected item
			//------------------------------------------------------------------------------------------
			case 9790001:
				// call the base to open the activity
				if (scroller.model.handleEvent(90006, 100, 0, 0, null, null, null) > 0 && scroller.state.selectedIndex != -1) {
					return super.handleEvent(eventType, eventId, p0, p1, list.items.elementAt(scroller.state.selectedIndex), s1 , s2);						
				}
				break;
				
			default:
				if (list.items.size() > 0) {
					item = list.getItem(scroller.state.selectedIndex);
				}
				return super.handleEvent(eventType, eventId, p0, p1, item, s1, s2);
			}
			break;
			
		//------------------------------------------------------------------------------------------
		// Context menu is created.
		//------------------------------------------------------------------------------------------
		case 4000131:
			{
			// checking the service capabilities
			String[] services = (String[])ServiceLocator.get("service.info.plugins");
			boolean supportsCall = "1".equals(services[1]);
			boolean supportsSms = "1".equals(services[2]);

			if (list.items.size() > 0) {
				item = list.getItem(scroller.state.selectedIndex);
			}		
			
			// The Action menu needs a group; its call and SMS entries follow the service flags.
			menuItems[4].children[1].visible = supportsCall;
			menuItems[4].children[2].visible = supportsSms;
			menuItems[4].visible = item != null;
			menuItems[4].create();
			
			// Search becomes visible once the context menu is built. The menu is then rebuilt so
			// the change takes effect.
			menuItems[1].visible = true;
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
	 * Set the groups shown in the list
	 * @param groups
	 */
	public final void setGroups(ItemList groups){
		// The given list replaces the model's items by reference, then the model is refreshed.
		list.items = groups;
		list.refresh();
	}
}
