package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.TextField;

/**
 *	Form for searching contacts
 */
public class ContactSearchForm extends ScreenBase {

	private RecipientList contactGroup;
	
	private ItemList results;
	
	private boolean hasResults;
	
	private String keyword;
		
	private AlertDialog infoDialog;

	/**
	 * Dispatches on eventType, then eventId. It returns 1 only for 5000132/101 and 0 for
	 * everything else.
	 */
	public final int handleEvent( int  eventType, int eventId, int i0, int i1, 
						    Object o0, Object o1, Object o2 ) {
		switch ( eventType) {
		//------------------------------------------------------------------------------------------
		// Executed when an activity is opened.
		//------------------------------------------------------------------------------------------
		case 100:
			{
			ContactListScreen screen = (ContactListScreen)ScreenBase.getScreen(1601, true);
			// The target is set only while the screen is in state 1, so a screen that is already
			// set up keeps its current target.
			if ( screen.state == 1) {
				screen.setTarget(this);
			}	
			// set the view title: the command carries the group to show
			if ( o0 != null) {
				// The group to show comes from the first objArgs entry of the opening ActionRequest. If
				// o0 is null, keyword keeps its previous value.
				keyword = (String)((ActionRequest)o0).objArgs[0];
				screen.setTitle(keyword);
			}
			// open the data service and attach this listener
			DataService dataService = (DataService)ServiceLocator.get("service.data");
			// Data set 7 is opened before this listener is attached. The second Back closes it
			// again.
			dataService.open(7);
			dataService.addListener(7, this);
			// show the screen
			DialogManager.getInstance().show(screen.getView());
			break;
			}

		//------------------------------------------------------------------------------------------
		// Executed when an activity is closed.
		//------------------------------------------------------------------------------------------
		case 105: 			
			//--- show the contact list screen again.
			ScreenBase.showScreen(1601, true);
			break;

		//------------------------------------------------------------------------------------------
		// Posted notifications
		//------------------------------------------------------------------------------------------
		case 90005:
			switch (eventId) {
			// data changed notifications!
			case 102:
			case 103:
			// a member added, changed or removed: the group's list is built again
			case 10200:
			case 10201:
			case 10202:
				{
				// These share this update. Only 103 adds this form as a listener on the
				// group's dispatcher, and the final Back removes it.
				contactGroup = (RecipientList)o0;
				if (103 == eventId){			
					contactGroup.dispatcher.addListener(this);
				}
				// keep the contacts of the selected group
				results = new ItemList(contactGroup.count);
				for (int i=0; i<contactGroup.items.size(); ++i){
					ContactRecord contact = (ContactRecord)contactGroup.items.elementAt(i);
					if (contact.groupName.equals(keyword)){
						results.addElement(contact);
					}
				}
				// update the view
				ContactListScreen screen = (ContactListScreen)ScreenBase.getScreen(1601, true);
				screen.setResults(results);
				screen.getView().repaint();			
				break;
				}

			// search finished
			case 1002:
				// infoDialog is non-null only while a search is pending. After a cancel (10102
				// clears it), late results are dropped here.
				if (infoDialog != null) {
					DialogManager.getInstance().closeDialog(infoDialog);
					infoDialog = null;
					ItemList found = (ItemList)o0;
					hasResults = false;
					if (found.size() > 0) {
						// hasResults tells the next Back to restore the group list instead of
						// leaving.
						hasResults = true;
						ContactListScreen screen = (ContactListScreen)ScreenBase.getScreen(1601, true);
						// The search result is sorted in place before it replaces the list on the
						// screen.
						found.sort();
						screen.setTitle(Formatter.format("{0} contact{0,p,,s} matches '{1}'", String.valueOf(found.size()), o1));
						screen.setResults(found);
					} else {
						AlertDialog info = new AlertDialog("Info");
						info.setMessage(Formatter.format("No item found for '{0}'", o1));
						info.setCommand(new CommandBar(2, this, 1, "Ok", 0, "", 0, "", 0, null, 1));
						DialogManager.getInstance().showDialog(info);
					}
				}
				break;

			default:
				break;
			}
			break;
			
		//------------------------------------------------------------------------------------------			
		// Executed when a CONTACT LIST SCREEN item is clicked.
		//------------------------------------------------------------------------------------------
		case 900000:
			switch (eventId) {
			
			//// Search option ////
			case 1:
				{
				KeywordInput form = DialogFactory.createKeywordInput(this, 10101, "Enter Keyword",  
							"", TextField.ANY, 999, null, false,  
							"", 0, 0, null);					
				AppMidlet.getInstance().showScreen(form);
				break;
				}
								
			//// View option ////
			case 10:
				AppMidlet.getInstance().openActivity(1103, (Object) null);
				break;
				
			//// Edit option ////
			case 11:
				{
				//--- load the record and open the activity with it
				DataService dataService = (DataService)ServiceLocator.get("service.data");
				ListEntryRecord contactRecord = new ListEntryRecord();
				dataService.loadRecord(0, (ContactEntry)o0, contactRecord);
				AppMidlet.getInstance().openActivity(1103, new ActionRequest(0, o0, contactRecord));
				break;
				}

			//// Delete option ////
			case 12:
				{
				AlertDialog alert = new AlertDialog("Info");
				alert.setMessage("Are you sure you want to delete this item?");
				alert.userData = o0;
				// Ok fires event 14, which is the delete-confirmed branch below. Cancel fires 0.
				alert.setCommand(new CommandBar(2, this, 3, "Ok", 14, "", 0, "Cancel", 0, null, 1));
				DialogManager.getInstance().showDialog(alert);
				break;
				}
				
			//// Save option ////
			case 13:
				{
				ContactRecord contactItem = (ContactRecord)o0;
				AppMidlet.getInstance().openActivity(7, new Message(1, 0, 0, 0, null, contactItem, null));
				break;
				}

			//// Delete confirmed ////
			case 14:
				{
				DataService dataService = (DataService)ServiceLocator.get("service.data");
				dataService.deleteRecord(0, (ContactEntry)o0);
				break;
				}
				
			//// Send email ////
			case 20:
				{
				ContactRecord contact = (ContactRecord)o0;		
				EmailAddress address = new EmailAddress(contact.name, contact.email);
				AppMidlet.getInstance().openActivity(7, new Message(1, 0, 0, 0, address.toUri(), null, null));
				break;
				}

			//// Smart call, smart SMS, call, SMS ////
			case 21:
			case 22:
			case 23:
			case 24:
				{
				ContactRecord contactItem = (ContactRecord)o0;
				// 22 and 24 open the same activity. 23 dials through a tel: URI, and a failed
				// platformRequest is only printed.
				switch (eventId) {
				case 21:
					AppMidlet.getInstance().openActivity(6010, new ActionRequest(0, contactItem.phone, contactItem.name));
					break;
				case 22:
				case 24:
					AppMidlet.getInstance().openActivity(6000, new ActionRequest(0, contactItem.phone, contactItem.name));
					break;
				case 23:
					try {
						AppMidlet.getInstance().platformRequest("tel:"+ contactItem.phone);
					}
					catch(ConnectionNotFoundException ex) {
						ex.printStackTrace();
					}
					break;
				default:
					break;
				}
				break;
				}

			case 40:
				AppMidlet.getInstance().openActivity(1510, (Object) null);
				break;

			//// Search cancelled ////
			case 10102:
				infoDialog = null;
				break;
				
			//// Back ////
			case 9790002:
				// remove the search criteria and display all the items again
				if (hasResults){
					ContactListScreen screen = (ContactListScreen)ScreenBase.getScreen(1601, true);							
					screen.setResults(results);	
					screen.setTitle(keyword);
					hasResults = false;
					break;
				}
				// Teardown order: close the activity, release the ids, detach from the group, then
				// close data set 7, which was opened on entry.
				AppMidlet.getInstance().closeActivity(null);
				AppMidlet.releaseIds(1200, 1601);
				if (contactGroup != null) {
					contactGroup.dispatcher.removeListener(this);
				}
				ServiceLocator.get("locator.pim");
				{
				DataService dataService = (DataService)ServiceLocator.get("service.data");
				dataService.close(7);
				}
				break;

			default:
				break;
			}
			break;

		case 900001:
			switch (eventId) {
			case 1002:
				// The search-finished event is re-posted to the UI thread as 90005/1002, so the
				// dialog and screen updates happen there.
				AppMidlet.getInstance().postToUi(this, 90005, eventId, i0, i1, o0, o1, o2);
				break;
			default:
				break;
			}
			break;
		
		//------------------------------------------------------------------------------------------			
		// Executed when the keyword is entered
		//------------------------------------------------------------------------------------------
		case 3000000:
			switch (eventId) {
			case 10101:
				{
				ContactSearch searchSvc = (ContactSearch)ServiceLocator.get("locator.pim"); 
				// The search runs over the current group list (results). Its Cancel button fires
				// 10102, which clears infoDialog so the later result is ignored.
				searchSvc.searchContacts(this, 7, results, (String)o1);
				infoDialog = new AlertDialog("Info");	
				infoDialog.setMessage(Formatter.format("Searching for '{0}'", o1));
				infoDialog.setCommand(new CommandBar(2, this, 2, "", 0, "", 0, "Cancel", 10102, null, 1));
				DialogManager.getInstance().showDialog(infoDialog);				
				break;
				}
			default:
				break;
			}	
			break;
			
		//------------------------------------------------------------------------------------------------------------
		// Events that are posted to the UI thread.
		//------------------------------------------------------------------------------------------------------------			
		case 5000132:
			switch (eventId) {
			// 101 answers 1. Data-change and refresh events are re-posted as 90005 so they are
			// handled on the UI thread.
			case 101:
				return 1;
			case 102:
			case 103:
			case 10200:
			case 10201:
			case 10202:
				AppMidlet.getInstance().postToUi(this, 90005, eventId, i0, i1, o0, o1, o2);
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
