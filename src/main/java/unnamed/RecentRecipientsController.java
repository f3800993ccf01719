/*
 * Drives the recent-recipients screen. Event 100 shows screen 1501 bound to one combined list and
 * asks the recipient store for two record sets. Each set's callback (900001 code 10000) drops
 * hidden contacts, merges into the combined list and keeps the set as a source list. Menu commands
 * arrive as 900000 codes that send mail, add a contact, delete one or all entries, or close.
 * Deletions change both the source list of the item's kind and the combined list, so the two stay
 * in step.
 */
package unnamed;

public class RecentRecipientsController extends ScreenBase {
	/**
	 * Combined, sorted list shown on screen. The screen's model holds this same object, so a row
	 * index is also an index here.
	 */
	private ItemList selectedItems = new ItemList();
	/**
	 * Source lists stored by the primaryParam of each load callback. Deletes treat slot 1 as
	 * holding email addresses and slot 2 the other records.
	 */
	private ItemList[] itemLists = new ItemList[3];
	
	public final int handleEvent(int id, int code, int primaryParam, int secondaryParam, Object infoObject, Object userObject, Object attachment) {
		switch (id) {
		
		case 100:
			RecentRecipientsScreen view = (RecentRecipientsScreen)showScreen(1501,true);
	        view.setTarget(this);
			//Reuse the selectedItems for binding list.
	        view.recipientList.items = selectedItems;
			{
	        	// An empty list keeps the Back-only bar until a load callback refreshes the
	        	// screen.
	        	if (view.recipientList.items.size() == 0)
	            {
	                view.screen.commandBar = view.commands[1];
	            }
	            else
	            {
	                view.screen.commandBar = view.commands[0];
	            }
				view.recipientList.refresh();
				PimRecentStore loader = (PimRecentStore)ServiceLocator.get("locator.recipient");
				loader.loadRecords(AppMidlet.wrapListener(this), 
						900001, 
						0x2710, 
						1);
				loader.loadRecords(AppMidlet.wrapListener(this), 
						900001, 
						0x2710, 
						2);
			}
			break;
			
		case 105:
		{
			RecentRecipientsScreen screen = (RecentRecipientsScreen)showScreen(1501,true);
			screen.refreshList();
		}
			break;
		
		case 900000:
			switch (code) {
			
			
			case 100:
			{
				RecentRecipientsScreen screen = (RecentRecipientsScreen)getScreen(1501,false);
	            if (screen.getSelectedIndex() < 0 && selectedItems.size() == 0) return 0;
				Object item = selectedItems.elementAt(screen.getSelectedIndex());
				// SMS rows (RecentContact) have no email address to send to.
				if (!(item instanceof EmailAddress)) return 0;
				Message msg = new Message(1, 0,0,0,
						((EmailAddress)item).getAddress(), null,null);
				AppMidlet.getInstance().openActivity (7,msg);
			}	break;
			
			
			case 101:
			{
				RecentRecipientsScreen screen = (RecentRecipientsScreen)getScreen(1501,false);
	            if (screen.getSelectedIndex() < 0 && selectedItems.size() == 0) return 0;
				Object item = selectedItems.elementAt(screen.getSelectedIndex());
				// An SMS row makes a new contact from its number and name.
				ActionRequest command = item instanceof RecentContact
						? new ActionRequest(1000, ((RecentContact)item).number, ((RecentContact)item).name)
						: new ActionRequest(0,((EmailAddress)item).getAddress());
				// Recent contacts are sent as request 1000 with number and name, and email rows as
				// request 0 with the address; both open activity 1103.
				AppMidlet.getInstance().openActivity(1103, command);
			}	break;
			
			case 102:
			{
				RecentRecipientsScreen screen = (RecentRecipientsScreen)getScreen(1501,false);
	            int index=screen.getSelectedIndex();
	            
	            if (index < 0 && selectedItems.size() == 0) return 0;
	            Object deleted =selectedItems.elementAt(index);
				//Update the source list, then the shown list.
	             
	             if (deleted instanceof EmailAddress){
	            	 if (itemLists[1] != null) itemLists[1].removeElement(deleted);
                 } else {
                	 if (itemLists[2] != null) itemLists[2].removeElement(deleted);
                 }
	             // The combined list is changed after the lookup above, so index still points at
	             // the deleted item there. refreshList then falls back to the Back-only bar if no
	             // rows remain.
	             selectedItems.removeElementAt(index);
				screen.refreshList();
			}	break;
			
			case 103:
			{
				RecentRecipientsScreen screen = (RecentRecipientsScreen)getScreen(1501,false);
	            if (screen.getSelectedIndex() < 0 && selectedItems.size() == 0) return 0;
				//Update the source lists, then the shown list.
	             if (itemLists[1] != null) itemLists[1].removeAllElements();
	             if (itemLists[2] != null) itemLists[2].removeAllElements();
	             selectedItems.removeAllElements();
				screen.refreshList();
			}	break;
			default:
				break;
			
			// Although it comes after default, this case still matches code 110.
			case 110:
			{
				PimRecentStore loader = (PimRecentStore)ServiceLocator.get("locator.recipient");
				MessageQueue queue = (MessageQueue)ServiceLocator.get("service.queue");
	            // Posts code 102 to the store through the queue before closing it, then leaves the
	            // activity and frees screen id 1501.
	            queue.postMessage(loader, 900001, 102, 0, 0, null, new Integer(0x0001), null);
	            loader.close(1);
	            AppMidlet.getInstance().closeActivity(null);
	            AppMidlet.releaseIds(1501, 1501);
			}	
			break;
			}
			break;
		case 900001:
			switch (code){
			case 10000:
				ItemList contacts = (ItemList)infoObject;
				if (contacts == null)
				{
					return 0;
				}
				ItemIterator it = contacts.iterate();
				while (it.hasNext())
				{
					Object next = it.next();
					if (next instanceof RecentContact)
					{
						RecentContact contact = (RecentContact)next;
						// Hidden recent contacts are removed from the loaded list itself, so
						// neither the source list nor the screen holds them.
						if (contact.hidden == true)
						{
							it.removeCurrent();
						}
					}
				}
				
				selectedItems.addAll(contacts);
				selectedItems.sort();
				itemLists[primaryParam] = contacts;
				RecentRecipientsScreen screen = (RecentRecipientsScreen)getScreen(1501,true);
				screen.refreshList();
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

}
