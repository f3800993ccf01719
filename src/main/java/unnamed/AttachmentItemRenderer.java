/*
 * Paints each row of the attachment list. The paint event draws the selection background first,
 * then one of two things. An Integer row is drawn as a section heading, 1 for email attachments
 * and 2 for local ones. An AttachmentItem row is drawn as its name, a type icon and, if markable,
 * a check box. An empty list shows "(Empty)" centred, and other view events go to the superclass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class AttachmentItemRenderer extends SelectionHighlighter {

	public final int	handleEvent (int type, int id, int arg0, int arg1, Object arg2, Object arg3, Object arg4) {
		switch (type) {
			case 90006: {// view input 	
				switch (id) {        			
					case 9100: { // 	VIEW_PAINT
						GraphicsWrapper gc  = (GraphicsWrapper) arg2;
            			Bounds dim = (Bounds)arg3;
            			
            			this.drawSelection(gc, dim, arg0, arg1);
            			
            			// Heading rows draw only their text and leave through the break below, so
            			// no icon or check box follows.
            			if (arg4 instanceof Integer) {
            				
            				gc.setColor (0);
            				
            				int y = 0;
            				
            				switch  (((Integer)arg4).intValue()) {
            				case 1:
            					gc.drawFittedStringPlain("Email Attachments-", 20, y + 2, (dim.width - 30));
            					break;
            				case 2:
            					gc.drawFittedStringPlain("Local Attachments-", 20, y + 2, (dim.width - 30));
            					break;
            					
            				}
            				
            				break;
            			}
            			
            			// Any non-Integer row is assumed to be an AttachmentItem.
            			AttachmentItem item = (AttachmentItem)arg4;
            			
            			int y = 0;
            			
            			gc.setColor (0);
            			gc.setColor(0);
            			// The name is fitted to the row width less the left indent, right padding
            			// and check box width. It starts at x 20 so the 16-pixel icon at x 2 fits
            			// before it.
            			gc.drawFittedStringPlain(item.name, 20, y + 2, (dim.width - 30  - FontCache.fontHeight));
            			ImageBank bank = ImageBank.getBank("user");
            			
            			// Moves the icon's bottom edge 2 pixels lower than the text start.
            			y += 2;
            			int iconType = item.type;
            			
            			// icons are 16 pixels wide strips, one column per attachment type
            			gc.drawRegion(bank.getFrame(406), iconType << 4, 0, 16, 16, Sprite.TRANS_NONE, 2, y + Math.max (16, FontCache.defaultFont.getBaselinePosition()), Graphics.BOTTOM | Graphics.LEFT);
            			
            			if (item.markable) {
            				IconRenderer iconRenderer;
            				// A renderer stored under "awt.res" is used if present; otherwise the
            				// factory default draws the box.
            				if ((iconRenderer = (IconRenderer)Utils.getAttribute("awt.res")) == null){
            					iconRenderer = RenderFactory.getInstance();
            				}
            				// The box sits fontHeight + 6 pixels from the right edge. This falls
            				// inside the strip that AttachmentListScreen treats as a check box
            				// press.
            				iconRenderer.drawCheckBox(gc, (dim.width - 6 - FontCache.fontHeight), 1, FontCache.fontHeight , FontCache.fontHeight + 1, item.marked);
            				
            				// The box border is drawn in blue when arg1 is non-zero and equal to
            				// arg0, and in grey otherwise.
            				if (arg1 != 0 && arg0 == arg1) {
            					gc.setColor(0X4167B1);
            					gc.drawRect((dim.width - 6 - FontCache.fontHeight), 1, FontCache.fontHeight , FontCache.fontHeight + 1);
            				} else {
            					
            					gc.setColor(0X666666);
            					gc.drawRect((dim.width - 6 - FontCache.fontHeight), 1, FontCache.fontHeight , FontCache.fontHeight + 1);
            				}
            			}
            			
            			break;
					}
					
					case 9105: { //	VIEW_PAINT_EMPTY
						GraphicsWrapper g = (GraphicsWrapper)arg2;
						Bounds r = (Bounds)arg3;

						g.setColor(0);
						g.setFont(FontCache.defaultFont);
						g.drawString("(Empty)", r.width / 2, FontCache.fontHeight, Graphics.TOP | Graphics.HCENTER);
					}
					break;
					
					default:
						return super.handleEvent(type, id, arg0, arg1, arg2, arg3, arg4);
				}
				break;
			}
			default:
				
			return 0;
			
		}
	
		return 0;
	}
}
