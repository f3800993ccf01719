/*
 * Runs the recipient picker. Event 100 configures screen 1500 from a type bit mask and opens the
 * data service; its callbacks are reposted to the UI and turn the loaded contact records into
 * FormPart rows. The picker then returns either the marked rows or the focused row through
 * closeActivity, depending on bit 8. A keyword search builds a filtered list from the same
 * FormPart objects and shows it while the searching flag is set; Back then restores the full list.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public class RecipientController extends ScreenBase {
	private RecipientList source;
	private ItemList recipients;
	private ItemList matches;
	private boolean searching;
	/**
	 * Bit mask: 8 selects single-pick mode, 4 adds rows for records with a non-zero kind, 2 adds
	 * phone rows and 1 adds email rows, with phone taking precedence over email. Defaults to 2.
	 */
	private int type;
	private AlertDialog searchInfo;
	/**
	 * Entry 0 is a placeholder so that entries line up with the split phone fields; fields 1 to 5
	 * map to positions 10005 to 10009.
	 */
	private static int[] fieldIds = new int[] { 0, 10005, 10006, 10007, 10008, 10009 };

	public RecipientController() {
		type = 2;
		recipients = new ItemList();
	}
	
	public final int handleEvent(int id, int code, int primaryParam, int secondaryParam, Object infoObject, Object userObject, Object attachment) {
		switch (id)
        {
        case 100:
            RecipientPickerScreen view = (RecipientPickerScreen)getScreen(1500,true);
            if (view.state == 1) view.setTarget(this);
            if (infoObject != null) {
            	// Only the first int argument of the request is read; with no request, the
            	// previous type is kept.
            	type = ((ActionRequest)infoObject).intArgs[0];
            } 
            {
        		PickerRowRenderer rowRenderer = view.rowRenderer;
        		boolean showCheckbox = ((type & 8) != 8);
        		rowRenderer.showCheckbox = showCheckbox;
    	
    		 	view.type = type;
    	
    			// In single-pick mode the main command becomes Add with id 201, which returns at
    			// once. Otherwise it becomes Mark with id 901, which toggles the focused row.
    			if ((type & 8) == 8)
    				{
    					view.screen.commandBar.label = "Add";
    					view.screen.commandBar.id = 201;
    				}	
    				else
    				{
    					view.screen.commandBar.label = "Mark";
    					view.screen.commandBar.id = 901;	
    				}
    		}
    		view.setTitle(Formatter.format("Contacts ({0})", "0"));
			DataService dataManager = (DataService)ServiceLocator.get("service.data");
			// Records arrive later: callback 5000132 is reposted as event 90005, and code 103
			// builds the rows.
			dataManager.open(0);
			dataManager.addListener(0, this);
            DialogManager.getInstance().show(view.getView());
            break;	
        	
		case 101:
			DataService dataManager2 = (DataService)ServiceLocator.get("service.data");
			dataManager2.close(0);
			AppMidlet.releaseIds(1500, 1500);
        	break;
        	
        case 90005:
        	switch (code){
        	case 103:
        		source = (RecipientList)infoObject;
        		if (103 == code)
        		{
        			source.dispatcher.addListener(this);
        		}
				ItemList lazyList = new ItemList();
 			    for (int r = 0; r < source.items.size (); r++)
			    {
			    	ContactRecord recipient = (ContactRecord)source.items.elementAt(r);
		    		
		    		// A record with a non-zero kind gets one row with position -1 and an empty
		    		// label, so the renderer shows only the name and tag.
		    		if ((type & 4) == 4)
		    		{
		    			if (recipient.kind != 0)
		    			{
				    		lazyList.addElement(new FormPart(recipient.groupId, recipient.name, -1, "", recipient.kind));
		    			}
		    		}
		    		if ((type & 2) == 2)
		    		{
		    			if (Utils.isNotEmpty(recipient.phones))
		    			{
		    				// Field 0 of the split is never shown. For example, with type 2 a
		    				// record whose fields 1 and 3 are non-empty yields two rows, at
		    				// positions 10005 and 10007.
		    				String[] pinfields = Formatter.split(recipient.phones, ',', fieldIds.length);
                		
		    				for (int pinfield = 1; pinfield < fieldIds.length; pinfield++)
		    				{
		    					if (!"".equals(pinfields[pinfield]))
		    					{
		    						lazyList.addElement(new FormPart(	recipient.groupId,
		    															recipient.name,
		    															fieldIds[pinfield],
		    															pinfields[pinfield]));
		                    	
		    					}
                            }
                    	
		    			}
		    		}
		    		else if ((type & 1) == 1)
		    		{
		    			// Reached only when bit 2 is clear, so type 3 lists phones and no email.
		    			if (Utils.isNotEmpty(recipient.email))
                    	{ 
		    				lazyList.addElement(new FormPart(	recipient.groupId, 
		    													recipient.name, 
		    													10003, 
		    													recipient.email));
                        }	
		    		}
		    	}
        		// Replaces the previous rows with new FormPart objects, so marks set before a
        		// reload are not carried over.
        		recipients = lazyList;
		    	
		    	RecipientPickerScreen screen = (RecipientPickerScreen)getScreen(1500,true);
		    	screen.setTitle(Formatter.format("Add Recipients ({0})", String.valueOf(recipients.size())));
		    	screen.setRecipients(recipients);
		    	screen.getView().repaint();
		    	break;
        	default:
        		break;
        	}
        	break;	
        	
		case 900000:
        	switch (code)
        	{
        	case 201:
    	    	if ((type & 8) != 8){
	        		ItemList result = new ItemList();
	    			// Walks the full list, not the search matches. Marks set while a search is
	    			// shown are still included, because the matches hold the same objects.
	    			for (int i = 0; i < recipients.size(); i++) {
	        			FormPart item = (FormPart)recipients.elementAt(i);
	                   	if (item.selected) {
		                   	result.addElement(item);
		                }
	                } 
                	AppMidlet.getInstance().closeActivity(result);
    	    	}
    	    	else
    	    	{
    	    		RecipientPickerScreen screen = ((RecipientPickerScreen)getScreen(1500,true));
                	// Reads the focused row from the picker, which may be showing search matches.
                	FormPart recipientResult = (FormPart)screen.recipientList.getItem(screen.recipientView.state.selectedIndex);
                	ItemList result = new ItemList(1);
                	result.addElement(recipientResult);
                	AppMidlet.getInstance().closeActivity(result);
    	    	}
    	    	break;
    	    	
        	case 202:
        		// leaving the search result returns to the full list
        		if (searching) {
        			searchInfo = null;
        			searching = false;
        			RecipientPickerScreen screen = (RecipientPickerScreen)getScreen(1500,true);
        	    	screen.setTitle(Formatter.format("Contacts ({0})", String.valueOf(recipients.size())));
        	    	screen.setRecipients(recipients);
        	    	screen.showSendButton(false);
        	    	screen.getView().repaint();
        	    } else {
        	    	AppMidlet.getInstance().closeActivity(null);
        	    }
        	    break;
                
        	case 203:
        		KeywordInput keyword = DialogFactory.createKeywordInput(this, 1001, "Enter Keyword", "", TextField.ANY, 999, null, false, "", 0, 0, null);
        		AppMidlet.getInstance().showScreen(keyword);
        		break;
    		case 204:
    		{
				// Clearing the flag makes the 1002 handler drop a search result that arrives
				// afterwards.
				searching = false;
	        	RecipientPickerScreen screen = (RecipientPickerScreen)getScreen(1500,true);
	        	screen.showSendButton(false);
    		}
    			break;
            default:
                break;
        	}
        	break;
        	
		case 900001:
			switch (code)
			{
    		case 1002:
    			// Results are applied only while still searching, so a search cancelled with code
    			// 204 leaves the shown list as it was.
    			if (searching) {
    				DialogManager.getInstance().closeDialog(searchInfo);
    				searchInfo = null;
    				matches = (ItemList)infoObject;
    	        	RecipientPickerScreen screen = (RecipientPickerScreen)getScreen(1500,true);
    	        	screen.setTitle(Formatter.format("{0} contact{0,p,,s} matches '{1}'", String.valueOf(matches.size()), userObject));
    	        	screen.setRecipients(matches);
    	        	screen.getView().repaint();
    	        }
    			break;
            default:
                break;
			}
			break;
	        	
        case 3000000:
        	switch (code)
        	{
        	case 1001:
        		searching = true;
	        	RecipientPickerScreen screen = (RecipientPickerScreen)getScreen(1500,true);
	        	screen.showSendButton(false);
        		searchInfo = new AlertDialog("Info");
        		searchInfo.setMessage(Formatter.format("Searching for '{0}'", userObject));
        		searchInfo.setCommand(new CommandBar(2, this, 2, "", 0, "", 0, "Cancel", 204, null, 1));
        		DialogManager.getInstance().showDialog(searchInfo);
        		
        		// The keyword is handed to a thread with id 991. The matching in case 1000000
        		// posts its result back through postToUi as 900001 code 1002, with the keyword as
        		// userObject.
        		Utils.startThread("", this, 991, userObject);
        		break;
        	default:
        		break;
        	}
        	break;
        	
        case 1000000:
        	// matches the keyword against name and label of every recipient
        	String target = (((String)infoObject)).toLowerCase();
        	ItemList res = new ItemList();
        	
        	for ( int i = 0; i < recipients.size(); i++) {
        		FormPart item = (FormPart)recipients.elementAt(i);
        		// Case-insensitive substring match: "ann" matches "Joanna", and an empty keyword
        		// matches every row.
        		if (item.name.toLowerCase().indexOf(target) != -1
        			|| item.label.toLowerCase().indexOf(target) != -1) {
        			res.addElement(item);
        		}
        	}
        	AppMidlet.getInstance().postToUi(this, 900001, 1002, 0, 0,
                            res, infoObject, null);
        	break;	
	        	
        case 5000132:
        	// data service callbacks are passed on as event 90005
        	switch (code)
        	{
        	case 101:
        		// Code 101 from the data service is ignored.
        		return 0;
        	case 102:
        	case 103:
        	case 10200:
        	case 10201:
        	case 10202:
        		AppMidlet.getInstance().postToUi(this, 90005, code, primaryParam, secondaryParam,
        				infoObject, userObject, attachment);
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
