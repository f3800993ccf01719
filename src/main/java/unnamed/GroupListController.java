/*
 * Drives the group list screen. It opens data set 8 and shows the groups it receives, runs keyword
 * searches, and turns menu commands into activities. Data and search events arrive on another path
 * (5000132 or 900001) and are reposted to the UI thread as 90005 before they touch the screen. The
 * contactGroup, groups, hasResults and alert fields carry state between these events. The final
 * Back undoes what opening set up.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

/**
 *	GroupList controller
 */
public class GroupListController extends ScreenBase {

	/**
	 * Set by the first 102 or 103 notification. It stays null until one arrives, so Back checks it
	 * before detaching.
	 */
	private RecipientList contactGroup;
	
	/**
	 * This is the same list object as contactGroup.items, not a copy. It is also the source that
	 * searches run over.
	 */
	private ItemList groups;
	
	/**
	 * True while search results replace the groups. The next Back then restores the groups instead
	 * of leaving.
	 */
	private boolean hasResults;
	
	private String title = "Groups";
	
	/**
	 * The open search dialog. Being non-null marks a search in progress.
	 */
	private AlertDialog alert;

	/**
	 * Handle event
	 */
	public final int handleEvent(int eventType, int eventId, int p0, int p1, 
			Object o0, Object o1, Object o2 ) {
		switch ( eventType) {
		//------------------------------------------------------------------------------------------
		// Executed when an activity is opened.
		//------------------------------------------------------------------------------------------
		case 100:
			{
			// The screen targets this controller only while its state is 1, so reopening does not
			// retarget it.
			GroupListScreen screen = (GroupListScreen)ScreenBase.getScreen(1602, true);
			if ( screen.state == 1) {
				screen.setTarget(this);
			}			
			// set the view title
			screen.setTitle(title);
			// open the data service and attach this listener
			DataService dataService = (DataService)ServiceLocator.get("service.data");
			// Opening data set 8 and listening on it is undone by dataService.close(8) on the
			// final Back.
			dataService.open(8);
			dataService.addListener(8, this); 
			// show the screen
			DialogManager.getInstance().show(screen.getView());			
			break;
			}

		//------------------------------------------------------------------------------------------
		// Executed when an activity is closed.
		//------------------------------------------------------------------------------------------
		case 105: 			
			//--- show the group list screen again.
			ScreenBase.showScreen(1602, true);
			break;

		//------------------------------------------------------------------------------------------
		// Posted notifications
		//------------------------------------------------------------------------------------------
		case 90005:
			switch (eventId) {
			// data changed notifications!
			case 102:
			case 103:
				{
				// 102 and 103 both refresh the list. Only 103 subscribes to the group's
				// dispatcher, which is how 10200–10202 later reach this controller.
				contactGroup = (RecipientList)o0;
				if (103 == eventId){				
					contactGroup.dispatcher.addListener(this);
				}		
				groups = contactGroup.items;
				// update the view
				GroupListScreen gscreen = (GroupListScreen)ScreenBase.getScreen(1602, true);
				gscreen.setGroups(groups);
				gscreen.getView().repaint();			
				break;
				}

			// search finished
			case 1002:
				// A cancelled search (10102) clears alert, so a result that arrives later is
				// dropped here.
				if (alert != null) {
					DialogManager.getInstance().closeDialog(alert);
					alert = null;
					ItemList found = (ItemList)o0;
					hasResults = false;
					// With 3 matches for "x", the title shows the count 3 and "x", and the sorted
					// matches replace the groups. An empty result shows an info dialog and keeps
					// the list.
					if (found.size() > 0) {
						hasResults = true;
						GroupListScreen screen = (GroupListScreen)ScreenBase.getScreen(1602, true);
						found.sort();
						screen.setTitle(Formatter.format("{0} contact{0,p,,s} matches '{1}'", String.valueOf(found.size()), o1));
						screen.setGroups(found);
					} else {
						AlertDialog info = new AlertDialog("Info");
						info.setMessage(Formatter.format("No item found for '{0}'", o1));
						info.setCommand(new CommandBar(2, this, 1, "Ok", 0, "", 0, "", 0, null, 1));
						DialogManager.getInstance().showDialog(info);
					}
				}
				break;

			// refresh the list
			case 10200:
			case 10201:
			case 10202:
				{
				GroupListScreen gscreen = (GroupListScreen)ScreenBase.getScreen(1602, true);
				// Member changes only refresh the model, because groups is already the group's
				// live list.
				gscreen.list.refresh();
				break;
				}

			default:
				break;
			}
			break;
			
		//------------------------------------------------------------------------------------------			
		// Executed when a GROUP LIST SCREEN item is clicked.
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
				// This local alert hides the field, so a delete confirmation does not touch the
				// search dialog. The Ok command sends 14 with the item as userData.
				AlertDialog alert = new AlertDialog("Info");
				alert.setMessage("Are you sure you want to delete this item?");
				alert.userData = o0;
				alert.setCommand(new CommandBar(2, this, 3, "Ok", 14, "", 0, "Cancel", 0, null, 1));
				DialogManager.getInstance().showDialog(alert);
				break;
				}
				
			//// Save option ////
			case 13:
				{
				GroupEntry groupItem = (GroupEntry)o0;
				AppMidlet.getInstance().openActivity(7, new Message(1, 0, 0, 0, null, groupItem, null));				
				break;
				}

			//// Delete confirmed ////
			case 14:
				{
				DataService dataService = (DataService)ServiceLocator.get("service.data");
				dataService.deleteRecord(0, (ContactEntry)o0);
				break;
				}
				
			//// Smart call and smart SMS ////
			case 21:
			case 22:
			case 23:
			case 24:
				{
				GroupEntry groupItem = (GroupEntry)o0;
				switch (eventId) {
				case 21:
					AppMidlet.getInstance().openActivity(6010, new ActionRequest(0, groupItem.name, groupItem.name));				
					break;
				case 22:
					{
					// Smart SMS for a group sends a Recipient built from the group name with
					// request code 101. Codes 23 and 24 do nothing here.
					Recipient recipient = new Recipient(groupItem.name, "", true);
					AppMidlet.getInstance().openActivity(6000, new ActionRequest(101, recipient, null));				
					break;
					}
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
				alert = null;
				break;
			
			//// Open an item ////
			case 9790001:
				{
				GroupEntry groupItem = (GroupEntry)o0;
				// Opens the group's contacts by passing its name, which ContactSearchForm reads as
				// its keyword.
				AppMidlet.getInstance().openActivity(1200, new ActionRequest(0, groupItem.name));
				break;
				}

			//// Back ////
			case 9790002:
				// remove the search criteria and display all the items again
				if (hasResults){
					GroupListScreen screen1 = (GroupListScreen)ScreenBase.getScreen(1602, true);							
					screen1.setGroups(groups);	
					screen1.setTitle(title);
					hasResults = false;
					break;
				}
				// Teardown order: go home, release the ids, detach from the group,
				// then close data set 8.
				AppMidlet.getInstance().runCommand(1, null);
				AppMidlet.releaseIds(1201, 1602);
				if (contactGroup != null) {
					contactGroup.dispatcher.removeListener(this);
				}
				ServiceLocator.get("locator.pim");
				{
				DataService dataService = (DataService)ServiceLocator.get("service.data");
				dataService.close(8);
				}
				break;
				
			default:
				break;
			}
			break;

		case 900001:
			switch (eventId) {
			case 1002:
				// A search result on the other path is reposted to the UI thread and handled under
				// 90005/1002.
				AppMidlet.getInstance().postToUi(this, 90005, eventId, p0, p1, o0, o1, o2);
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
				// Searches run over the current groups with code 7. The result comes back as
				// 900001/1002.
				searchSvc.searchContacts(this, 7, groups, (String)o1);
				alert = new AlertDialog("Info");	
				alert.setMessage(Formatter.format("Searching for '{0}'", o1));
				alert.setCommand(new CommandBar(2, this, 2, "", 0, "", 0, "Cancel", 10102, null, 1));
				DialogManager.getInstance().showDialog(alert);				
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
			case 101:
				// For 101 the method returns 1 and does not repost.
				return 1;
			case 102:
			case 103:
			case 10200:
			case 10201:
			case 10202:
				AppMidlet.getInstance().postToUi(this, 90005, eventId, p0, p1, o0, o1, o2);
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
