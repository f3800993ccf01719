/*
 * Draws one contact row of a list: the selection backdrop, the name, and, for the row where p0
 * equals p1, its email and phone lines plus the matching icons. One icon image is loaded in the
 * constructor, reused for every row and freed in release(). Other list events go to
 * SelectionHighlighter.
 */
package unnamed;

/**
 *	Contact item renderer
 */
public final class ContactItemRenderer extends SelectionHighlighter {
	/** icons */
	private CachedImage icons;
	
	/**
	 * Constructor
	 */
	public ContactItemRenderer () { 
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
					String title = ((ContactRecord)o).name;
					// The name gets bounds.width-70 pixels, which leaves room for the icons at the
					// right edge; on a 240-pixel row that is 170.
					graphics.drawFittedStringPlain(title, 24, 2, bounds.width-70);	
					
					// Draw the details for the selected item
					if ( p0 == p1){
						// Detail lines start one font height below the title. With fontHeight 14
						// the email line sits at y 16 and the phone line at 30, or at 16 when
						// there is no email.
						int yPos = 2 + FontCache.fontHeight;					
						String details = null;
						if (Utils.isNotEmpty(((ContactRecord)o).email)){
							details = Formatter.format("Email: {0}", ((ContactRecord)o).email);
							graphics.drawFittedStringPlain(details, 24, yPos, bounds.width-30);
							yPos += FontCache.fontHeight;
						}
						if ( Utils.isNotEmpty(((ContactRecord)o).phone)) {
							details = Formatter.format(UiStrings.contactLabelFormats[0], ((ContactRecord)o).phone);
							graphics.drawFittedStringPlain(details, 24, yPos, bounds.width-30);
						}
					}
					// draw the button
					if ( Utils.isNotEmpty(((ContactRecord)o).email)) {
						if ( p0 == p1) {
							// The email icon sits 24 pixels in from the right edge (x 216 on a
							// 240-pixel row). For the row where p0 equals p1 an extra region is
							// drawn first, then the base region at the same spot. Its y is 3 +
							// baseline - 15, so a baseline of 13 gives y 1.
							graphics.drawRegionAt(icons.image, 0, 16, 16, 16, bounds.width - 24, 3+ (FontCache.defaultFont.getBaselinePosition() -15) );
						}
						graphics.drawRegionAt(icons.image, 0, 0, 16, 16, bounds.width - 24, 3+ (FontCache.defaultFont.getBaselinePosition() -15) );
					}
					if ( Utils.isNotEmpty(((ContactRecord)o).phone)) {
						if ( p0 == p1) {
							// The phone icon goes 20 pixels left of the email slot (x 196 on a
							// 240-pixel row), even when no email icon is drawn.
							graphics.drawRegionAt(icons.image, 16, 16, 16, 16, bounds.width - 24 -20, 3+ (FontCache.defaultFont.getBaselinePosition() -15) );
						}
						graphics.drawRegionAt(icons.image, 16, 0, 16, 16, bounds.width - 24 -20, 3+ (FontCache.defaultFont.getBaselinePosition() -15) );
					}
					return 0;
				default:
					
					return super.handleEvent(eventType, eventId, p0, p1, g, r, o);				
			}
		// Event types other than 90006 skip the base class and return 0.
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
		// The base release runs first, and icons is checked for null before it is released.
		if (icons != null) {
			icons.release();
		}
	}
}
