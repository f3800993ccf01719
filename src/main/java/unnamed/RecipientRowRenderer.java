/*
 * Paints recipient rows on request through event 90006: code 1000 sets up the font and a highlight
 * image, and code 9100 paints one row into a canvas given with its bounds. A row object is either
 * a ListEntry, drawn as header text or as an address with an optional checkbox, or an Integer that
 * picks a prompt line or a loading animation. A focused 9100 row draws the highlight image that
 * 1000 created.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RecipientRowRenderer implements ItemRenderer {
    private Image highlight;
    /**
     * Package-visible row index; prompt rows whose arg1 equals it get an extra underline.
     */
    int focusIndex;
    /**
     * When set, address rows get a checkbox drawn near their right edge.
     */
    private boolean showCheckmarks;
    /**
     * Created on the first loading row from a strip of square frames whose side is the image
     * height.
     */
    private Sprite loadingSprite;

    public RecipientRowRenderer(boolean showCheckmarks) {
        this.showCheckmarks = showCheckmarks;
        // preload the row icons
        ImageCache.loadImage("/pim.tag.png");
        ImageCache.loadImage("/check.png");
        ImageCache.loadImage("/label.png");
    }    

    public int handleEvent(int event, int code, int arg1, int arg2, Object obj0, Object obj1, Object obj2) {
        switch (event) {
            case 90006:
                // Row painting requests:
                switch (code) {
                    case 1000: {
                        // Scaled once, 20 pixels wide and arg2 + 1 high, from the first 1000
                        // message. Later height changes do not rescale it.
                        if (highlight == null) {
                            highlight = ImageCache.loadScaledImage("/select.png", 20, arg2 + 1).image;
                        }
                        GraphicsWrapper canvas = (GraphicsWrapper)obj0;
                        // Rows painted later by 9100 measure and place text with FontCache
                        // metrics, so the canvas uses the same default font.
                        canvas.setFont(FontCache.defaultFont);                
                        break;
                    }

                    case 9100: {
                        GraphicsWrapper canvas = (GraphicsWrapper)obj0;
                        Bounds bounds = (Bounds)obj1;
                        // The highlight is drawn only when arg1 equals arg2.
                        if (arg1 == arg2) {
                            // Draw tiled highlight background
                            int tiles = (bounds.width / 20) + 1;
                            for (int i = 0; i < tiles; ++i) {
                                canvas.drawImageAt(highlight, bounds.x + i * 20, 0);
                            }
                            // Draw border within the canvas:
                            canvas.setColor(0x84acdd);
                            // The frame is inset 5 pixels from the right and 1 pixel from the
                            // bottom, with 4-pixel rounded corners.
                            canvas.drawRoundRect(0, 0, bounds.width - 5, bounds.height - 1, 4, 4 );
                        }
                        canvas.setColor(0xe0e0e0);
                        // Every row gets a light separator along its bottom edge, from bounds.x to
                        // bounds.width.
                        canvas.drawLine(bounds.x, bounds.y + bounds.height, bounds.width, bounds.y + bounds.height);

                        canvas.setColor(0x000000);
                        if (obj2 instanceof ListEntry) {
                            ListEntry recipient = (ListEntry)obj2;
                            if (recipient.isHeader) {
                                canvas.setColor(0x000000);
                                // Text starts at x 22, and its width leaves room for the checkbox
                                // column: a width of 200 with fontHeight 16 allows 200 - 22 - 16 -
                                // 8 - 1 = 153 pixels. Header rows keep the same margin.
                                canvas.drawFittedStringPlain(recipient.headerText, 22, 2, bounds.width - 22 - FontCache.fontHeight - 8 - 1);
                            } else {
                                canvas.drawFittedStringPlain(recipient.address.getDisplayText(), 22, 2, bounds.width - 22 - FontCache.fontHeight - 8 - 1);
                                if (showCheckmarks) {
                                    // Draw checkbox at right:
                                    IconRenderer renderer = (IconRenderer)Utils.getAttribute("awt.res");
                                    // The renderer stored under the "awt.res" attribute is
                                    // preferred, with RenderFactory's instance as the fallback.
                                    if (renderer == null) {
                                        renderer = RenderFactory.getInstance();
                                    }
                                    // The box is a square of side fontHeight. A width of 200 with
                                    // fontHeight 16 gives x = 200 - 6 - 16 - 8 = 170, so the box
                                    // spans 170 to 186.
                                    int x = bounds.width - 6 - FontCache.fontHeight - 8;
                                    renderer.drawCheckBox(canvas, x, 2, FontCache.fontHeight, FontCache.fontHeight, recipient.checked);
                                    // The blue frame needs arg2 to be non-zero and arg1 to equal
                                    // code, which is 9100 in this branch; otherwise the box gets a
                                    // grey frame.
                                    if (arg2 != 0 && code == arg1) {
                                        canvas.setColor(0x4167b1);
                                        canvas.drawRect(x, 2, FontCache.fontHeight, FontCache.fontHeight);
                                    } else {
                                        canvas.setColor(0x666666);
                                        canvas.drawRect(x, 2, FontCache.fontHeight, FontCache.fontHeight);
                                    }
                                }
                            }
                        } else if (obj2 instanceof Integer) {
                            int line = ((Integer)obj2).intValue();
                            switch (line) {
                                case 3:
                                    int textWidth = FontCache.defaultFont.stringWidth("Loading item...");
                                    if (loadingSprite == null) {
                                        Image frames = ImageCache.loadImage("/test4.png").image;
                                        loadingSprite = new Sprite(frames, frames.getHeight(), frames.getHeight());
                                    }
                                    // The sprite sits 2 pixels left of the centred text. Its y is
                                    // the text top plus fontHeight minus the baseline minus 1:
                                    // height 30, fontHeight 16 and baseline 13 give 7 + 16 - 13 -
                                    // 1 = 9.
                                    loadingSprite.setPosition((bounds.width - textWidth) / 2 - loadingSprite.getWidth() - 2, (bounds.height - FontCache.fontHeight) / 2 + FontCache.fontHeight - FontCache.defaultFont.getBaselinePosition() - 1);
                                    loadingSprite.paint(canvas.graphics);
                                    canvas.drawString("Loading item...", (bounds.width - textWidth) / 2, (bounds.height - FontCache.fontHeight) / 2, Graphics.TOP|Graphics.LEFT);
                                    break;

                                case 1:
                                    canvas.drawFittedStringPlain(UiStrings.emailPrompts[line], 22, 2, bounds.width - 12);
                                    // The focused prompt row gets an extra line at its bottom
                                    // edge, drawn from x 0 across the full width.
                                    if (arg1 == focusIndex) {
                                        canvas.setColor(0xe0e0e0);
                                        canvas.drawLine(0, bounds.height, bounds.width, bounds.height);
                                    }
                                    break;

                                default:
                                    canvas.drawFittedStringPlain(UiStrings.emailPrompts[line], 22, 2, bounds.width - 12);
                                    if (arg1 == focusIndex) {
                                        canvas.setColor(0xe0e0e0);
                                        canvas.drawLine(0, bounds.height, bounds.width, bounds.height);
                                    }
                                    break;
                            }
                        }
                        break;
                    }
                }
                break;
        }
        return 0;
    }
}
