/*
 * Paints one row of the recipient picker from a FormPart. When not compact, it draws the contact
 * name beside a 16-pixel group tag cut from a shared tag strip image. Below that it draws a
 * formatted label line chosen by the part's position, and, if showCheckbox is set, a check box at
 * the right edge. Code 9100 paints the selection background and then reuses the 406 path, so both
 * codes draw the same content.
 */
package unnamed;

public final class PickerRowRenderer extends SelectionHighlighter {
	/**
	 * Set by RecipientController when the picker opens; it is false when the type mask has bit 8,
	 * and then no check box is drawn.
	 */
	boolean showCheckbox;
	private boolean compact;
	private CachedImage[] icons;
	
	public PickerRowRenderer(boolean compact) {
        // Chains to the no-argument constructor first, so the tag image is loaded whichever
        // constructor is used.
        this();
        this.compact = compact;
	}
	
	public PickerRowRenderer() {
        this.icons = new CachedImage[1];
        icons[0] = ImageCache.loadImage("/pim.tag.png");
    }
	
	public final void release() {
        super.release();
        if (icons != null) {
	        for (int i = 0; i < icons.length; i++) {
	            icons[i].release();
	        }
        }
    }
	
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
				return 0;}
			case 406:
			{
				GraphicsWrapper g = (GraphicsWrapper)infoObject;
			    Bounds bounds= (Bounds)userObject;			
	    		FormPart form = (FormPart)attachment;
	    		
	    		int iconIndex = -1;
	    		
	    		// The index selects an entry of UiStrings.contactLabelFormats. Position -1, used
	    		// for rows with no field, suppresses the label line, and an unlisted position such
	    		// as 10005 falls back to entry 0.
	    		switch (form.position) {
	    			case -1:
	    				iconIndex = -1;
	    				break;
			    	case 10003:
			            iconIndex = 4;
			            break;
			    	case 10006:
			            iconIndex = 1;
			            break;
			    	case 10007:
					case 10008:
						iconIndex = 2;
						break;
			    	case 10009:
			            iconIndex = 3;
			            break;
		            default:
		                iconIndex = 0;
		                break;
				}
	    		// left edge of the check box column
				int cutOff = bounds.width - 6 - FontCache.fontHeight - 8;
	
	    		g.setColor(0);
	    		int topOffset = 0;
	    		
	    		if (!compact) {
	    			g.drawFittedStringPlain(form.name, 3+ 16 +3, 2, bounds.width-70);
	    			// The tag is the 16x16 cell at x = (groupId-1)*16 in the strip, so group 3
	    			// reads from x 32.
	    			g.drawRegionAt(icons[0].image,((form.groupId)-1)*16, 0, 16, 16, 3, 3+FontCache.defaultFont.getBaselinePosition()-15);
	    			topOffset = FontCache.fontHeight; 
	    		} 
	
	    		if (iconIndex >= 0) {
	    			g.drawFittedStringPlain(Formatter.format(UiStrings.contactLabelFormats[iconIndex], form.label), 3+ 16 +3, 2+topOffset, cutOff - 16 - 14);
	            }
	    		if (showCheckbox) {
	    			IconRenderer factory = (IconRenderer) Utils.getAttribute("awt.res");
			        if (factory == null)
			            factory = RenderFactory.getInstance();
			        
	    			factory.drawCheckBox(g, cutOff, 2+FontCache.fontHeight/2, FontCache.fontHeight, FontCache.fontHeight,form.selected);
	    			// highlight the check box of the focused row
	    			if (secondaryParam != -1 && primaryParam == secondaryParam) {
			    		// The focused row gets two offset blue rectangles that thicken the
			    		// outline. When secondaryParam is -1, no row passes the test and every box
			    		// is grey.
			    		g.setColor(0x4167B1);
			    		g.drawRect(cutOff-1, FontCache.fontHeight/2+2,FontCache.fontHeight+2,FontCache.fontHeight);
			    		g.drawRect(cutOff, FontCache.fontHeight/2+1,FontCache.fontHeight,FontCache.fontHeight+2);
		    		} else {
		    			g.setColor(0x666666);
		    			g.drawRect(cutOff,2+FontCache.fontHeight/2,FontCache.fontHeight,FontCache.fontHeight);
		    		}
	    		}
	    		return 0;}
			default:
				return super.handleEvent(id, code, primaryParam, secondaryParam, infoObject,
	                       userObject, attachment);
        	}
		// Events other than 90006 are not passed to the superclass and return 0.
		default:
			break;
        }
		return 0;
	}
	
}
