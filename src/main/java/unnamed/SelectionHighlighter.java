/*
 * Draws list rows for a renderer. Code 1000 prepares a highlight strip and the font, 9100 draws
 * one row and its text, and 9105 draws a centered placeholder when the list is empty. The strip is
 * /select.png scaled by ImageCache with sizes 20 and y, and it is reused until y changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SelectionHighlighter implements ItemRenderer {
	public int handleEvent(int evt, int code, int x, int y, Object graphics, Object bounds, Object item) {
		switch (evt) {
			case 90006:
				switch (code) {
					case 1000:
						// A different y drops the strip and releases the cached copy for the old y
						// before loading one for the new y; the same y reuses the strip as it is.
						if (lastSelected != -1) {
							if (y != lastSelected) {
								highlightImage = null;
							}
						}
						if (highlightImage == null) {
							if (lastSelected != -1 && y != lastSelected) {
								CachedImage old = ImageCache.loadScaledImage("/select.png", 20, lastSelected);
								if (old != null)
									old.release();
							}
							lastSelected = y;
							highlightImage = ImageCache.loadScaledImage("/select.png", 20, y).image;
						}
						GraphicsWrapper gw = (GraphicsWrapper)graphics;
						gw.setFont(FontCache.defaultFont);
						break;
					case 9100:
						GraphicsWrapper gw0 = (GraphicsWrapper)graphics;
						Bounds b = (Bounds)bounds;
						drawSelection(gw0, b, x, y);
						gw0.setColor(0x000000);
						gw0.drawFittedStringPlain(String.valueOf(item), 24, 2, b.width - 30);
						break;
					case 9105:
						GraphicsWrapper gw1 = (GraphicsWrapper)graphics;
						Bounds b0 = (Bounds)bounds;
						gw1.setColor(0x000000);
						gw1.drawString("No Item", b0.x + b0.width / 2, b0.y + (b0.height - FontCache.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP);
						break;
				}
				return 0;
			default:
				return 0;
		}
	}

	public final void drawSelection(GraphicsWrapper gw, Bounds b, int x, int y) {
		// The strip and the rounded frame are drawn only when x equals y, and width/20 + 1 tiles
		// cover the row: a width of 100 gives 6 tiles spanning 120 pixels. Every row gets the
		// light separator along its bottom edge.
		if (x == y) {
			int tiles = b.width / 20 + 1;
			for (int i = 0; i < tiles; i++) {
				gw.drawImageAt(highlightImage, b.x + i * 20, 0);
			}
			gw.setColor(0x84acdd);
			gw.drawRoundRect(0, 0, b.width - 5, b.height - 1, 4, 4);
		}
		gw.setColor(0xe0e0e0);
		gw.drawLine(0, b.height, b.width, b.height);
	}

	/**
	 * Releases the cached strip for the y that was loaded last.
	 */
	public void release() {
		CachedImage old = ImageCache.loadScaledImage("/select.png", 20, lastSelected);
		if (old != null)
			old.release();
	}

	private Image highlightImage;
	private int lastSelected = -1;
}
