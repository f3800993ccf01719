/*
 * Shows the recipient picker: a two-line list whose rows the controller supplies through
 * setRecipients and whose renderer the controller configures. Choosing a row or the main command
 * either toggles the row's mark and flips the command label between Mark and Un-Mark, or, when
 * type has bit 8, forwards code 201 to the target. The controller then returns the focused row.
 */
package unnamed;

public class RecipientPickerScreen extends Screen {

	Form screen;
    PickerRowRenderer rowRenderer;
    ItemListModel recipientList;
    ListView recipientView;
    private InfoLabel titleLabel;
    /**
     * Copy of the controller's type mask; only bit 8 is tested here.
     */
    int type;
    
	public RecipientPickerScreen(){
		Header header = FormFactory.createPage(this);
		rowRenderer = new PickerRowRenderer();
		recipientList = new ItemListModel();
        
        // Rows are two font heights plus 4 pixels, for example 36 with a 16-pixel font, which
        // leaves room for the name line and the label line.
        recipientView = new ListView(recipientList, rowRenderer, 2 * FontCache.fontHeight + 4, 2 * FontCache.fontHeight + 4);
        ((Host)recipientView).owner = this;
        
		titleLabel = new InfoLabel("Add Recipients ({0})", 0, 0xffffff);
        titleLabel.setStyle(false, true);
        titleLabel.icon =  ImageCache.loadImage("/label.png").image;
        
        ScrollPane listRenderer = new ScrollPane(recipientView);
        screen = new Form(new FormLayout());
        screen.add(header, "", 0);
     	ServerEndpoint.addPlugins(screen);
        
        screen.add(titleLabel, "", 0);
        screen.add(listRenderer, "", 1);
        screen.setFocus(listRenderer);
        // The controller rewrites the main command to Add/201 or Mark/901 when the picker opens.
        // Back sends 202, and the Options entries send 201 and 203.
        screen.commandBar = new CommandBar(1, this, 6, "", -1, "Add", 901, "Back", 202, new MenuNode("Options", new MenuNode[] {
        		new MenuNode("Add Recipients", 201),
                new MenuNode("Search", 203)
        	}, true), 1);
	}

	public final Host getView() {
		return screen;
	}
	
	public final int handleEvent(int id, int code, int primaryParam, int secondaryParam, Object infoObject, Object userObject,
            Object attachment) {
		
		switch (id)
        {
		case 90006:
			switch (code) {
	            case 9102:
	        		{
		        		FormPart form = (FormPart)recipientList.getItem(recipientView.state.selectedIndex);
		                if ((type & 8) == 8)
		        		{
		                	super.target.handleEvent(900000,201,primaryParam,secondaryParam,form,null,null);
		                	
		        		}
		        		else //toggles the check mark
	                    {
		                    // The mark is stored on the FormPart itself, so it is kept when the
		                    // list is swapped between search matches and all rows.
		                    form.selected = !form.selected;
		                    if (form.selected)
		                    	{screen.commandBar.label = "Un-Mark";}
		                    else
		                    	{screen.commandBar.label = "Mark";}
		                    recipientView.repaint();
		                    DialogManager.getInstance().refreshCommands();
	                    }
		        		
	        		break;
	        		}
	            // Other 90006 codes are neither handled here nor passed to the superclass.
	            default:
	            	break;
            }
			break;
			
		case 900000:
			
			switch (code) {
			
				case 901: 
				{
	        		FormPart form = (FormPart)recipientList.getItem(recipientView.state.selectedIndex);
	                if ((type & 8) == 8)
	        		{
	                	super.target.handleEvent(900000,201,primaryParam,secondaryParam,form,null,null);
	                	
	        		}
	        		else //toggles the check mark
	                {
	                    form.selected = !form.selected;
	                    if (form.selected)
	                    	{screen.commandBar.label = "Un-Mark";}
	                    else
	                    	{screen.commandBar.label = "Mark";}
	                 }
	        		recipientView.repaint();
	        		DialogManager.getInstance().refreshCommands();
	        		return 0;
	        	}
						
			default:
				return super.handleEvent(id, code, primaryParam, secondaryParam, infoObject, userObject, attachment);
			}
		default:
			return super.handleEvent(id, code, primaryParam, secondaryParam, infoObject, userObject, attachment);
		}
		return 0;
		}
	
	public final void setRecipients(ItemList recipients) {
		// The model takes the given list object itself, so the controller and the screen work on
		// the same rows.
		recipientList.items = recipients;
		recipientList.refresh();
		
	}

	public final void setTitle(String label) {
		titleLabel.setText(label);
	}

	public final void showSendButton(boolean b) {
		// Makes the second Options entry (Search, in constructor order) visible and rebuilds the
		// menu.
		screen.commandBar.menu.children[1].visible = true;
		screen.commandBar.menu.create();
	}

}
