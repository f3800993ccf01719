/*
 * Draws one row of a call or message history list, and the placeholder for an empty list. Paint
 * events use sub-type 9100 for a row and 9105 for the empty state. A row shows the time and
 * duration right-aligned and the name with an optional address. Below these it shows a result
 * message looked up through CodeMapper in UiStrings.smsResultMessages, and a 16x16 status icon cut
 * from the strip loaded in the constructor. A remark line is added when x equals y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CallRecordRenderer extends SelectionHighlighter {
    static {
        int[] codes = new int[]{-10, -1, 0, -100, 1, -100, 2, -100, 3, 4, 5, 6, 7, 8, 9, 10, -100, 11, 12, 13};
    }

    /**
     * Horizontal strip of 16-pixel status icons; icon n starts at x = 16n.
     */
    private CachedImage icon;

    public CallRecordRenderer() {
        this.icon = ImageCache.loadImage("/aph.png");
    }

    /**
     * Only event 90006 is handled here; any other event type falls through and returns 0 without
     * reaching the superclass.
     */
    public final int handleEvent(int eventType, int subType, int x, int y, Object data1, Object data2, Object data3) {
        switch (eventType) {
            case 90006:
                switch (subType) {
                    case 9100: {
                        GraphicsWrapper g = (GraphicsWrapper) data1;
                        Bounds b = (Bounds) data2;
                        this.drawSelection(g, b, x, y);
                        g.setColor(0);
                        Entry cr = (Entry) data3;
                        g.drawString(cr.time, b.width - 6, 2, Graphics.TOP | Graphics.RIGHT);
                        g.drawString(cr.duration, b.width - 6, 2 + FontCache.fontHeight, Graphics.TOP | Graphics.RIGHT);
                        String title;
                        if (cr.address.equals("")) {
                            title = cr.displayName;
                        } else {
                            title = Formatter.format("{0} ({1})", cr.displayName, cr.address);
                        }

                        // The width leaves 30 pixels plus the time's width, so the title stops
                        // before the right-aligned time, which ends 6 pixels from the edge.
                        g.drawFittedString(title, 24, 2, b.width - 30 - FontCache.defaultFont.stringWidth(cr.time));
                        String msg = "";
                        int msgIndex = -1;
                        // Type 2 records use the secondary table; for status 0 that gives index 3
                        // instead of the primary table's index 2.
                        if (cr.type == 2) {
                            msgIndex = CodeMapper.indexOfSecondary(cr.statusCode);
                        } else {
                            msgIndex = CodeMapper.indexOfPrimary(cr.statusCode);
                        }

                        if (msgIndex != -1) {
                            msg = UiStrings.smsResultMessages[msgIndex];
                        }

                        // Covers both an unknown code (index -1) and an empty table entry, with
                        // the last message as the fallback.
                        if (msg.equals("")) {
                            msg = UiStrings.smsResultMessages[UiStrings.smsResultMessages.length - 1];
                        }

                        // Index of the 16x16 status icon within the strip; 0 means none.
                        int overlay = 1;
                        // -10 hides the icon, 0 selects icon 2, and 1, 6, 7 and 9 select icon 3;
                        // every other code keeps icon 1.
                        switch (cr.statusCode) {
                            case -10:
                                overlay = 0;
                                break;
                            case 0:
                                overlay = 2;
                                break;
                            case 1:
                            case 6:
                            case 7:
                            case 9:
                                overlay = 3;
                        }

                        if (overlay != 0) {
                            // overlay << 4 is the source x, so icon 3 is read from x = 48 and
                            // drawn at (3,3), left of the text column at 24.
                            g.drawRegionAt(this.icon.image, overlay << 4, 0, 16, 16, 3, 3);
                        }

                        g.drawFittedStringPlain(msg, 24, 2 + FontCache.fontHeight, b.width - 30 - FontCache.defaultFont.stringWidth(cr.time));
                        if (x == y) {
                            if (!"".equals(cr.remark)) {
                                g.drawFittedStringPlain(cr.remark, 24, 2 + 2 * FontCache.fontHeight, b.width - 30);
                            } else {
                                g.drawFittedStringPlain("No remark from service", 24, 2 + 2 * FontCache.fontHeight, b.width - 30);
                            }
                        }
                    }
                    break;
                    case 9105: {
                        GraphicsWrapper g = (GraphicsWrapper) data1;
                        Bounds b = (Bounds) data2;
                        g.setColor(0);
                        g.setFont(FontCache.defaultFont);
                        g.drawString("(Empty)", b.width / 2, FontCache.fontHeight, Graphics.TOP | Graphics.HCENTER);
                        break;
                    }
                    default:
                        return super.handleEvent(eventType, subType, x, y, data1, data2, data3);
                }
        }

        return 0;
    }

    public final void release() {
        this.icon.release();
    }
}
