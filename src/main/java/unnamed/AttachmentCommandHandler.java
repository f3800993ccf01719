/*
 * Drives the attachment picking screen and returns the chosen attachment sources when the activity
 * closes. Event type 100 builds one shared list from a MessageBuilder's parts and hands it to
 * screen 10. Later events add items to that same list, remove them from it, or read it on Ok. The
 * list holds header Integer 1, then the existing attachments pre-marked, then header Integer 2,
 * then the other parts.
 */
package unnamed;

public class AttachmentCommandHandler extends ScreenBase {

	private ItemList items = new ItemList();
	
	public final int handleEvent(int type,  int command, int arg0, int arg1, Object arg2, Object arg3, Object arg4) {
		
		switch (type) {
		case 100:
			AttachmentListScreen view = (AttachmentListScreen) showScreen(10, true);
			
			// The list is filled, and this handler becomes the view's target, only while the view
			// reports state 1.
			if (view.state == 1) {
				view.setTarget(this);
								
				ActionRequest c = (ActionRequest) arg2;
				MessageBuilder mb = (MessageBuilder)c.objArgs[0];
				items.addElement(new Integer(1));
				
				for (int i = 0; i < mb.parts.size();i++) {
					Object part = mb.parts.elementAt(i);
					if (part instanceof AttachmentInfo) {
						AttachmentItem ai = new AttachmentItem(part);
						ai.marked = true;
						items.addElement(ai);
					}
				}				
				
				items.addElement(new Integer(2));
				
				for (int i = 0; i < mb.parts.size();i++) {
					Object part = mb.parts.elementAt(i);
					if (!(part instanceof AttachmentInfo)) {
						items.addElement(new AttachmentItem(part));
					}
				}
				
				view.attachments.items = items;
				view.attachments.refresh();
			}
			
			break;
		case 90006:
			// An object given in arg2 is wrapped and added unmarked to the list the view shows.
			if (arg2 != null) {
				view = (AttachmentListScreen) getScreen(10, false);
				AttachmentItem ai = new AttachmentItem (arg2);
				view.attachments.items.addElement(ai);
				view.attachments.refresh();
			}
			break;
		case 900000:
			switch (command) {
			
			case 1001: {
				AttachmentItem ai;
				ItemList selected = new ItemList();
				for (int i = 0; i < items.size();i++) {
					Object o = items.elementAt(i);
					if (o instanceof AttachmentItem) {
						ai = (AttachmentItem)o;
						// Returns every non-markable item, plus markable ones only while marked.
						// So an existing attachment the user un-marked is dropped, and locally
						// added files are always kept.
						if (ai.markable && ai.marked) {
							selected.addElement(ai.source);
						} else if (!ai.markable){
							selected.addElement(ai.source);
						}
					}	
				}
				
				AppMidlet.getInstance().closeActivity(selected);
				// Ok, Cancel (1002) and 1006 all close the activity and then release ids 11 and
				// 10. Only Ok passes a result; the others pass null.
				AppMidlet.releaseIds(11, 10);
				break;
			}
				
			case 1002:
				AppMidlet.getInstance().closeActivity (null);
				AppMidlet.releaseIds(11, 10);
				break;
			
			case 1003: {
				Dialog dlg = new FileBrowserForm("Select Attachment");
				
				dlg.owner = this;
				// The dialog carries the event's arg2 as userData and reports back to this handler
				// as its owner.
				dlg.userData = arg2;
				
				DialogManager.getInstance().showDialog(dlg);

				break;
			} 
			
			case 1004: {  // handle remove attachment
				AlertDialog dlg = new AlertDialog("Info");
				dlg.userData = arg2;
				dlg.setMessage("Remove selected file from attachment?");
			
				// Choosing "Yes" issues command 1007 to this handler, which removes the item.
				dlg.setCommand(new CommandBar(2, this, 3, "Yes", 1007, "", 0, "No", 0,null, 1));
				
				DialogManager.getInstance().showDialog(dlg);
				break;
				
			}	
				
		
			case 1006:
				AppMidlet.getInstance().closeActivity (null);
				AppMidlet.releaseIds(11, 10);
				break;
				
			case 1007: {
				// Removes by identity from the shared list and then refreshes the view, so the row
				// disappears at once.
				items.removeElement(arg2);
				view = (AttachmentListScreen) getScreen(10, false);
				view.attachments.refresh();
				break;
			}
			
			}
			break;
			
			default:
			break;		
		}
		
		
		return 0;
	}
}
