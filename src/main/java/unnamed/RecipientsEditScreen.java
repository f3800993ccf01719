/*
 * Lets the user review recipient entries grouped under header rows and sends their choices to the
 * target. Every row is read as a ListEntry. Header rows request command 2002 with their section,
 * and entry rows either toggle their check or are sent as command 2003. The options menu's second
 * item is switched between Add and Delete to suit the focused row.
 */
package unnamed;

public class RecipientsEditScreen extends Screen {
	
	ItemListModel model = new ItemListModel();

	private Form form;
	private ListView listView;

	private RecipientRowRenderer recipientRenderer = new RecipientRowRenderer(false);
	
	public RecipientsEditScreen () {
		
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
        
        // Options child 1 is the Delete node. It is the one rewritten to Add or Delete in the
        // update-menu handler below.
        form.commandBar = new CommandBar(0, this, 7, "Ok", 4012, "Select", 2003, "Cancel", 4014, 
        		new MenuNode("Options", new MenuNode[] { new MenuNode("Ok", 4012), new MenuNode ("Delete", 4015)}), 1);
        
    }
		
	public final int handleEvent (int type, int id, int arg0, int arg1, Object arg2, Object arg3, Object arg4) {
		
		switch (type) {
		case 90006: // mouse/key event
			switch (id) {
			case 9102: // ITEM_PRESSED
				Point pe1 = (Point) arg2;
				Point pe2 = (Point) arg3;
				// No type check here; a non-ListEntry row would fail this cast.
				ListEntry e = (ListEntry)model.getItem (arg0);
			
				
					// Header rows take priority, so a press anywhere on a header, even in the
					// check box strip, sends 2002 with that header's section.
					if (e.isHeader) {
						super.target.handleEvent(900000, 2002, e.section, 0, null, null, null);						
					} else	if ((pe1.x > listView.viewport.width - FontCache.fontHeight - 8) && (pe2.x > listView.viewport.width - FontCache.fontHeight - 8)) {
						e.checked = !e.checked;
					} else {
						super.target.handleEvent(900000, 2003, 0, 0, e, null, null);
					}
				
				break;
				
			case 9103: { // update menu
				Object oo = model.getItem(arg0);
				if (oo instanceof ListEntry) {
					ListEntry e1 = (ListEntry)oo;
					if (e1.isHeader) {
						// On a header, menu item 1 and the soft key both become Add 2003; on an
						// entry they become Delete 4015 and Select.
						form.commandBar.menu.children[1].label = "Add";
						form.commandBar.menu.children[1].id = 2003;
						form.commandBar.label = "Add";
					} else {
						form.commandBar.menu.children[1].label = "Delete";
						form.commandBar.menu.children[1].id = 4015;
						form.commandBar.label = "Select";	
					}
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
				// Same split as a press, but without the check box strip. Select on an entry
				// always sends it as command 2003 rather than toggling it.
				ListEntry e = (ListEntry)this.model.getItem (listView.state.selectedIndex);
				if (e.isHeader) {
					super.target.handleEvent(900000, 2002, e.section, 0, null, null, null);						
				} else	{
					super.target.handleEvent(900000, 2003, 0, 0, e, null, null);
				}
				break;
			}
				
			case 4015: {
				
				// Only the selected row index is sent. The target is left to delete from its own
				// data.
				super.target.handleEvent(900000, 4015, listView.state.selectedIndex, 0, null, null, null);
				break;
			}
				
			default:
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
