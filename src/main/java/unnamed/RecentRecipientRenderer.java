/*
 * Paints one line of the recent-recipients list. An email address is shown as it is; a recent
 * contact is shown as its number alone when the name is empty, and as "number (name)" otherwise.
 * Code 9100 draws the selection first and then runs the 406 path.
 */
package unnamed;

public final class RecentRecipientRenderer extends SelectionHighlighter{
	public final int handleEvent(int id, int code, int primaryParam, int secondaryParam, Object infoObject, Object userObject,
            Object attachment) {
        
        switch (id){
        case 90006:
        	switch (code) {
			case 9100:{
				GraphicsWrapper g = (GraphicsWrapper)infoObject;
			    Bounds bounds= (Bounds)userObject;
				drawSelection(g,bounds,primaryParam,secondaryParam);
				g.setColor(0);
				handleEvent(90006,406,primaryParam,secondaryParam,infoObject,userObject,attachment);
				break;}		
			
			case 406:
			{
				GraphicsWrapper g = (GraphicsWrapper)infoObject;
			    Bounds bounds= (Bounds)userObject;			
	    		
	    		String address;
	    		
	    		if (attachment instanceof EmailAddress){
	    			EmailAddress email = (EmailAddress)attachment;
	    			address = email.getAddress();
	    		} else {
	    			// Any attachment that is not an EmailAddress is cast to RecentContact.
	    			RecentContact contact = (RecentContact)attachment;
	    			if(!Utils.isNotEmpty(contact.name)){
	    				address = contact.number;
	    			} else {
	    				address = Formatter.format("{0} ({1})", contact.number, contact.name);
	    			}
	    		}
	    		
	    		// The text starts at x 22 and is clipped to cutOff-30 pixels, the same geometry as
	    		// the picker rows.
	    		int cutOff = bounds.width - 6 - FontCache.fontHeight - 8;
	    		g.setColor(0);
	    		
	    		if (address != null) {
	    			g.drawFittedStringPlain(address, 3+ 16 +3, 2, cutOff - 16 - 14);
	    		}
	    	}	
			
				break;
			default: 
				return super.handleEvent(id, code, primaryParam, secondaryParam, infoObject,
						userObject, attachment);
        	}
        	break;
		default:
			break;
        }
		return 0;
	}
}
