/*
 * Shows the attachment list and keeps its command bar in step with the focused row, sending adds
 * and removals to its target. The model starts with just the two header rows. It is expected to be
 * replaced by the target's list before use. Presses in a markable row's right-hand strip toggle
 * its mark, and a press on the local-files header asks the target to add a file.
 */
package unnamed;

public class AttachmentListScreen extends Screen {
	
	/**
	 * Rows are header Integers (1 email, 2 local) or AttachmentItems. Many paths cast on that
	 * assumption.
	 */
	ItemListModel attachments = new ItemListModel();
	private ListView listView;

	private ItemRenderer itemRenderer = new AttachmentItemRenderer();
	
	private Form form;
		
	public AttachmentListScreen() {

		attachments.items = new ItemList();
		attachments.items.addElement(new Integer(1));
		attachments.items.addElement(new Integer(2));
		
		listView = new ListView(this.attachments, this.itemRenderer, FontCache.fontHeight + 4, FontCache.fontHeight + 4);
        listView.owner = this;		
        
        InfoLabel pageTitle = new InfoLabel("Attachments", 0, 0X00FFFFFF);
		pageTitle.setStyle (false, true);
		pageTitle.icon = ImageCache.loadImage("/label.png").image;

		ScrollPane lr = new ScrollPane(listView);
		
		form = new Form(new FormLayout());          
        form.add(FormFactory.createPage(this), "", 0);
        form.add(pageTitle, "", 0);
        form.add(lr, "", 1);
        
        form.setFocus(lr);
        
        MenuNode okNode = new MenuNode("Ok", 1001);
        okNode.highlighted = true;
        // Besides the options menu, the soft keys send Ok 1001 and Cancel 1002. The middle slot
        // starts blank with id 0 and is set per row by the update-menu event.
        form.commandBar = new CommandBar(0, this, 7, "Ok", 1001, "", 0, "Cancel", 1002, new MenuNode("Options", new MenuNode [] {
        		okNode, new MenuNode ("Add", 1003), new MenuNode ("Remove", 1004)}), 1);
        
	}
	
	
	public final Host getView() {
		return form;
	}
	
	public final int handleEvent (int type, int arg0, int arg1, int arg2, Object arg3, Object arg4, Object arg5) {
		switch (type) {
		
		case 90006: // mouse/key event
			switch (arg0) {
			
			case 9102: // ITEM_PRESSED
				Point pressed = (Point) arg3;
				Point released = (Point) arg4;
				Object o = attachments.getItem(arg1);
				
				if (o instanceof AttachmentItem) {
										
					AttachmentItem ai = (AttachmentItem)o;
				
					// Toggles only markable rows, and only when both pressed and released x are
					// inside the rightmost fontHeight + 8 pixels.
					if (ai.markable && (pressed.x > listView.viewport.width - FontCache.fontHeight - 8) && (released.x > listView.viewport.width - FontCache.fontHeight - 8)) {
						toggleMark (ai);
					}
				} else {
					int mode = ((Integer)o).intValue();
					
					// Header 1 ignores presses, while header 2 asks the target for command 1003,
					// the add-file browser.
					if (mode == 2) {
						super.target.handleEvent(900000, 1003, 0, 0, null, null, null);
					}
				}
				
				break;
				
			case 9103: { // update menu
				Object row = attachments.getItem(arg1);
				if (row instanceof AttachmentItem) {
					AttachmentItem ai = (AttachmentItem)row;
					
					if (ai.markable) {
						// The middle soft key becomes Mark or Un-Mark (1005) on markable rows, Add
						// (1003) on the local header, and is blanked with id 0 elsewhere.
						form.commandBar.id = 1005;
						form.commandBar.label = ai.marked ? "Un-Mark" : "Mark";
					} else {
						form.commandBar.label = "";
						form.commandBar.id = 0;
					}
				} else {
					Integer mode = (Integer)row;
					if (mode.intValue() == 1) {
						form.commandBar.label = "";
						form.commandBar.id = 0;
					} else {
						form.commandBar.label = "Add";
						form.commandBar.id = 1003;
					}
				}
				DialogManager.getInstance().refreshAll();
				break;
			}
			}
		break;
		
		case 900000:
			switch (arg0) {
			case 1004: { //remove attachment
				
				Object o = attachments.getItem(listView.state.selectedIndex);
				// Header rows are never sent for removal. The selected item travels as the fifth
				// argument, which the target reads as its own arg2.
				if (!(o instanceof Integer)) {
					super.target.handleEvent(type, arg0, arg1, arg2, o, null, null);
				}
				
				break;
			}			
						
			case 1005: {// toggle marking
				Object o = attachments.getItem(listView.state.selectedIndex);
				
				if (o instanceof AttachmentItem) {
					AttachmentItem ai = (AttachmentItem)o;
					if (ai.markable) {
						toggleMark (ai);
					}
				}
				break;
			}
			
			default:
				// Unhandled commands, including Ok, Cancel and Add, go to the superclass's
				// handling.
				return super.handleEvent(type, arg0, arg1, arg2, arg3, arg4, arg5);	
			}
			break;
		default:
		
			return super.handleEvent(type, arg0, arg1, arg2, arg3, arg4, arg5);	
		}
		return 0;
	}
	
	/**
	 * Flips the mark and relabels the middle key to match, so the label always shows the opposite
	 * action. It then repaints the list and refreshes the dialogs.
	 */
	private void toggleMark (AttachmentItem ai) {
		ai.marked = !ai.marked;
		form.commandBar.id = 1005;
		form.commandBar.label = ai.marked ? "Un-Mark" : "Mark";
		listView.repaint();
		DialogManager.getInstance().refreshAll();
	}

}
