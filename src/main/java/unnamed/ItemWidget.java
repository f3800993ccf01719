/*
 * A general form item that draws and measures itself according to its numeric type. The
 * constructor decides whether the type can be selected. The 30003 command draws the item, using
 * the renderer under "awt.res" or the shared RenderFactory instance for boxes, borders and check
 * boxes. measure returns a size per type, which FieldFormLayout then places. Focus shows when
 * panel is non-zero and id equals tag, which FormContainer passes as the item's index and the
 * selected index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemWidget extends AbstractItemView {
    public Image tileImage;

    public ItemWidget(int type) {
        super(type);
        // Types 5, 7, 9 and 10 cannot be selected; every other type can.
        this.selectable = type != 10;
        switch (type) {
            case 5:
            case 7:
            case 9:
                this.selectable = false;
                return;
            case 6:
            case 8:
            default:
                return;
        }
    }

    @Override
    public final int handleEvent(int command, int id, int tag, int panel, Object gfx, Object a1, Object a2) {
        switch (command) {
            case 30003:
                GraphicsWrapper g = (GraphicsWrapper) gfx;
                g.setFont(this.font);
                IconRenderer r = (IconRenderer) Utils.getAttribute("awt.res");
                if (r == null) {
                    r = RenderFactory.getInstance();
                }
                switch (super.getType()) {
                    case 1:
                    case 11:
                    case 12:
                    case 13:
                        g.setFont(FontCache.defaultFont);
                        // Types 1 and 11 to 13 draw a boxed text field: a renderer box, a focus or
                        // grey frame, then the value or hint 5 pixels in from the left inset.
                        r.drawBox(g, getInsets().left, getInsets().top, (this.bounds.width - getInsets().left) - getInsets().right, (this.bounds.height - -getInsets().top) - getInsets().bottom);
                        // The focus frame is two rectangles, one shifted right and one shifted
                        // down by a pixel. 4286385 is 0x4167B1, the focus colour HtmlTextItem
                        // uses, and 6710886 is its grey 0x666666.
                        if (panel != 0 && id == tag) {
                            g.setColor(4286385);
                            g.drawFrame(getInsets().left + 1, getInsets().top, ((this.bounds.width - getInsets().left) - getInsets().right) - 2, (this.bounds.height - getInsets().top) - getInsets().bottom);
                            g.drawFrame(getInsets().left, getInsets().top + 1, (this.bounds.width - getInsets().left) - getInsets().right, ((this.bounds.height - getInsets().top) - getInsets().bottom) - 2);
                        } else {
                            g.setColor(6710886);
                            g.drawFrame(getInsets().left, getInsets().top, (this.bounds.width - getInsets().left) - getInsets().right, (this.bounds.height - getInsets().top) - getInsets().bottom);
                        }
                        g.setColor(0);
                        Object text = getValue();
                        boolean hasHint = this.flags != 0;
                        // hasUrl needs every bit of HINT_OVER_VALUE set, while hasHint needs any flag bit
                        // at all.
                        boolean hasUrl = (this.flags & HINT_OVER_VALUE) == HINT_OVER_VALUE;
                        boolean emptyValue = "".equals(text);
                        // An empty value shows the hint in a separate colour. When HINT_OVER_VALUE is
                        // fully set, a non-empty value is also replaced by the hint, drawn in the
                        // normal colour.
                        if (hasHint && emptyValue) {
                            g.setColor(7829367);
                            text = getHint();
                        }
                        if (hasUrl && !emptyValue) {
                            g.setColor(0);
                            text = getHint();
                        }
                        g.drawString(String.valueOf(text), getInsets().left + 5, getInsets().top + 2, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        // Type 2 is a check box: a square one text line high, at x 2 and centred
                        // vertically, checked only when the value equals "1".
                        r.drawCheckBox(g, 2, (this.bounds.height - FontCache.fontHeight) / 2, FontCache.fontHeight, FontCache.fontHeight, super.getValue().equals("1"));
                        if (panel != 0 && id == tag) {
                            g.setColor(4286385);
                            g.drawFrame(2, ((this.bounds.height - FontCache.fontHeight) / 2) - 1, FontCache.fontHeight, FontCache.fontHeight + 2);
                            g.drawFrame(1, (this.bounds.height - FontCache.fontHeight) / 2, FontCache.fontHeight + 2, FontCache.fontHeight);
                        } else {
                            g.setColor(6710886);
                            g.drawFrame(2, (this.bounds.height - FontCache.fontHeight) / 2, FontCache.fontHeight, FontCache.fontHeight);
                        }
                        g.setColor(0);
                        g.setFont(this.font);
                        Bounds clip = new Bounds();
                        g.getClipInto(clip);
                        // The clip is widened to twice the item's width for the label, which
                        // starts right of the box, and restored afterwards.
                        g.setClip(0, 0, this.bounds.width << 1, this.bounds.height);
                        g.drawStringDefault(getLabel(), FontCache.fontHeight + 8, (this.bounds.height - this.font.getHeight()) / 2);
                        g.setClipTo(clip);
                        break;
                    case 3:
                        g.setFont(FontCache.defaultFont);
                        g.setColor(0);
                        // Type 3 fills its whole area through the renderer and fits the value into
                        // the width less 35 pixels, which keeps the text out of the box's right
                        // end.
                        r.fillBox(g, 0, 0, this.bounds.width, this.bounds.height);
                        if (panel != 0 && id == tag) {
                            g.setColor(4286385);
                            g.drawFrame(1, 0, this.bounds.width - 2, this.bounds.height);
                            g.drawFrame(0, 1, this.bounds.width, this.bounds.height - 2);
                        } else {
                            g.setColor(6710886);
                            g.drawFrame(0, 0, this.bounds.width, this.bounds.height);
                        }
                        g.setColor(0);
                        g.drawFittedStringPlain(String.valueOf(super.getValue()), 5, 2, this.bounds.width - 35);
                        break;
                    case 4:
                        // The renderer marks the border selected only when panel is exactly 1,
                        // while the frame below uses any non-zero panel. The label, or the hint by
                        // the same rules as the text field, is centred at half the width.
                        r.drawBorder(g, 0, 0, this.bounds.width, this.bounds.height - 1, panel == 1 && id == tag);
                        if (panel != 0 && id == tag) {
                            g.setColor(4286385);
                            g.drawFrame(1, 0, this.bounds.width - 2, this.bounds.height);
                            g.drawFrame(0, 1, this.bounds.width, this.bounds.height - 2);
                        } else {
                            g.setColor(6710886);
                            g.drawFrame(0, 0, this.bounds.width, this.bounds.height);
                        }
                        g.setColor(panel != 0 && id == tag ? 16777215 : 0);
                        g.setColor(0);
                        String text2 = super.getLabel();
                        boolean hasHint2 = this.flags != 0;
                        boolean hasUrl2 = (this.flags & HINT_OVER_VALUE) == HINT_OVER_VALUE;
                        boolean emptyValue2 = "".equals(text2);
                        if (hasHint2 && emptyValue2) {
                            text2 = getHint();
                        }
                        if (hasUrl2 && !emptyValue2) {
                            text2 = getHint();
                        }
                        g.drawString(String.valueOf(text2), this.bounds.width / 2, 2, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 9:
                        // Type 9 is a plain label in the accent colour, 4 pixels from the left.
                        g.setColor(this.accentColor);
                        g.drawStringDefault(getLabel(), 4, 2);
                        break;
                    case 10:
                        if (this.tileImage != null) {
                            // The image is scaled to 20 pixels wide and the item's height, and one
                            // extra tile covers a partial remainder: width 50 gives tiles at 0, 20
                            // and 40. Without an image a flat colour is filled.
                            Image tile = XmlReader.scaleImage(this.tileImage, 20, this.bounds.height);
                            int numTiles = (this.bounds.width / 20) + 1;
                            for (int i = 0; i < numTiles; i++) {
                                g.drawImageAt(tile, i * 20, 0);
                            }
                        } else {
                            g.setColor(10008806);
                            g.fillRect(0, 0, this.bounds.width, this.bounds.height);
                        }
                        g.setColor(16777215);
                        g.setColor(0);
                        g.drawStringDefault(getLabel(), 4, 2);
                        break;
                }
                return 0;
            default:
                return super.handleEvent(command, id, tag, panel, gfx, a1, a2);
        }
    }

    @Override
    public final Size measure(Size maxSize) {
        // Type 0 and any unlisted type return the stored size unchanged.
        switch (super.getType()) {
            case 0:
            default:
                return this.size;
            case 1:
            case 3:
            case 8:
            case 11:
            case 12:
            case 13:
            case 14:
                // Text-like types take the label's width, or 50 pixels without a label, and one
                // text line plus 4 pixels of height.
                if (getLabel() != null) {
                    this.size.width = FontCache.defaultFont.stringWidth(getLabel());
                    this.size.height = FontCache.fontHeight + 4;
                } else {
                    this.size.width = 50;
                    this.size.height = FontCache.fontHeight + 4;
                }
                return this.size;
            case 2:
                // The width adds the label, the check box square and two 8 pixel gaps; the height
                // uses the item's own font.
                this.size.width = this.font.stringWidth(getLabel()) + FontCache.fontHeight + 8 + 8;
                this.size.height = this.font.getHeight() + 8;
                return this.size;
            case 4:
                // The width allows 30 pixels beyond the label text.
                this.size.width = FontCache.defaultFont.stringWidth(getLabel()) + 30;
                this.size.height = FontCache.fontHeight + 4;
                return this.size;
            case 5:
                if (super.getValue() != null) {
                    // The value is a percentage of a text line, so 50 with a 16 pixel font gives
                    // 8; a non-Integer value makes the cast throw. The width is left as it was.
                    int height = ((Integer) super.getValue()).intValue();
                    this.size.height = (FontCache.fontHeight * height) / 100;
                } else {
                    this.size.height = FontCache.fontHeight;
                }
                return this.size;
            case 7:
                // Type 7 collapses to zero. FieldFormLayout may later give a leading type 7 item a
                // spacer height.
                this.size.width = 0;
                this.size.height = 0;
                return this.size;
            case 9:
                this.size.width = FontCache.defaultFont.stringWidth(getLabel());
                this.size.height = FontCache.fontHeight + 4;
                return this.size;
            case 10:
                this.size.width = FontCache.defaultFont.stringWidth(getLabel());
                this.size.height = FontCache.fontHeight + 4;
                return this.size;
        }
    }

    @Override
    public final Bounds getBounds() {
        return this.bounds;
    }

    @Override
    public final boolean contains(int x, int y) {
        // Hit testing defers to the bounds' own contains check.
        return this.bounds.contains(x, y);
    }

    @Override
    public final int getType() {
        return super.getType();
    }
}
