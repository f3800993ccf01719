/*
 * Shows a list of recipient entries, each with a check box, mixed with Integer rows that stand for
 * modes, and passes the user's picks on to the screen's target. Presses and the select command
 * toggle an entry's check or, on an Integer row, send command 2001 with that mode and groupId to
 * the target. The command bar's middle label follows the focused row's kind, and any other command
 * is passed on unchanged.
 */
package unnamed;

public class AddRecipientsScreen extends Screen {
	
	ItemListModel model = new ItemListModel();

	private Form form;
	private ListView listView;

	RecipientRowRenderer recipientRenderer = new RecipientRowRenderer(true);
	
	/**
	 * Public so the opener can set it. It is sent as the fourth argument of every command 2001
	 * this screen emits.
	 */
	public int groupId;
	
	public AddRecipientsScreen () {
		
		// Each row is fontHeight + 4 pixels high. The press test below treats the right-hand strip
		// of about fontHeight + 8 pixels as the check box area.
		listView = new ListView(this.model, recipientRenderer, FontCache.fontHeight + 4, FontCache.fontHeight + 4);
        ((Host) listView).owner = this;
        
        InfoLabel pageTitle = new InfoLabel("Add Recipients", 0, 0X00FFFFFF);
		pageTitle.setStyle (false, true);
		pageTitle.icon = ImageCache.loadImage("/label.png").image;
		
		ScrollPane lr = new ScrollPane(listView);
		
		form = new Form(new FormLayout());          
        form.add(FormFactory.createPage(this), "", 0);
        
        ServerEndpoint.addPlugins(form);
        
        form.add(pageTitle, "", 0);
        form.add(lr, "", 1);
        
        form.setFocus(lr);
        
        form.commandBar = new CommandBar(0, this, 7, "Ok", 4002, "Select", 2003, "Cancel", 4004, null, 1);
        
    }
		
	public final int handleEvent (int type, int id, int arg0, int arg1, Object arg2, Object arg3, Object arg4) {
		
		switch (type) {
		case 90006: // mouse/key event
			switch (id) {
			case 9102: // ITEM_PRESSED
				Point pe1 = (Point) arg2;
				Point pe2 = (Point) arg3;
				Object o = model.getItem(arg0);
			
				if (o instanceof ListEntry) {
										
					ListEntry ai = (ListEntry)o;
				
					// Toggles only if both the press point and the release point lie in the
					// right-hand check box strip. With a 240-pixel viewport and fontHeight 16,
					// both x values must be above 216.
					if ((pe1.x > listView.viewport.width - FontCache.fontHeight - 8) && (pe2.x > listView.viewport.width - FontCache.fontHeight - 8)) {
						ai.checked = !ai.checked;
					} 
				} else {
					// A row that is not a ListEntry is assumed to hold an Integer mode.
					int mode = ((Integer)o).intValue();
					
					super.target.handleEvent(900000, 2001, mode, groupId, null, null, null);
				}
				
				break;
				
			case 9103: { // update menu
				Object oo = model.getItem(arg0);
				if (oo instanceof ListEntry) {
			
					// The middle soft key reads "Select" on entries and "Open" on mode rows.
					// refreshAll then redraws so the new label shows.
					form.commandBar.label = "Select";
				
				} else {
					form.commandBar.label = "Open";
				}
				DialogManager.getInstance().refreshAll();
				break;
			}
			}
		break;
		
		case 900000:
			switch (id) {
			case 2003: {
				Object o = model.getItem (listView.state.selectedIndex);
				if (o instanceof ListEntry) {
					ListEntry e = (ListEntry)o;
					e.checked = !e.checked;
					
					// Only the changed row is redrawn, after the toggle, so the check box shows
					// the new state.
					listView.refreshRow(listView.state.selectedIndex);
					
				} else {
					int mode = ((Integer)o).intValue();
					super.target.handleEvent(900000, 2001, mode, groupId, null, null, null);
				}
				
				break;
			}
				
				
			default:
				// Every other command, such as Ok 4002 and Cancel 4004 from the command bar, goes
				// to the target unchanged.
				super.target.handleEvent(type, id, arg0, arg1, arg2, arg3, arg4);
				break;
			}
			break;
		
		default:
			break;
		}
		
		return 0;
		
	}	
		
	public final Host getView() {
		return form;
	}
}
