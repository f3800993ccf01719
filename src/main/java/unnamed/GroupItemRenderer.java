/*
 * Draws one group row like the contact renderer: the selection, the group name and a group icon at
 * the right edge, taken from the same icon image that release() frees after the base class.
 */
package unnamed;

/**
 *	Group item renderer
 */
public final class GroupItemRenderer extends SelectionHighlighter {
	/** icons */
	private CachedImage icons;
	
	/**
	 * Constructor
	 */
	public GroupItemRenderer () { 
		super();
		icons = ImageCache.loadImage("/pimc.png");
	}
	
	/**
	 * Handle model events
	 */
	public final int handleEvent(int eventType, int eventId, int p0, int p1, 
									Object g, Object r, Object o ) {
		switch ( eventType) {
		case 90006:
			switch (eventId) {
				//--- draw an item
				case 9100:
					GraphicsWrapper graphics = (GraphicsWrapper)g;
					Bounds bounds = (Bounds)r;
					
					// draw the selection
					drawSelection(graphics,  bounds, p0, p1);							
					
					// set the text color
					graphics.setColor(0);
					String title = ((GroupEntry)o).name;
					graphics.drawFittedStringPlain(title, 24, 2, bounds.width-70);	
											
					// draw the button
					if (p0 == p1) {
							// For the row where p0 equals p1, this region goes 44 pixels in from
							// the right edge, which is 20 pixels left of the icon drawn next at
							// width-24.
							graphics.drawRegionAt(icons.image, 32, 16, 16, 16, bounds.width - 24 -20, 3+ (FontCache.defaultFont.getBaselinePosition() -15) );
					}
					graphics.drawRegionAt(icons.image, 32, 0, 16, 16, bounds.width - 24, 3+ (FontCache.defaultFont.getBaselinePosition() -15) );
					return 0;
				default:
					
					return super.handleEvent(eventType, eventId, p0, p1, g, r, o);				
			}
		default:
			break;
		}
		return 0;
	}

	/**
	 * release the resource
	 */
	public final void release() {
		super.release();
		if (icons != null) {
			icons.release();
		}
	}
}
