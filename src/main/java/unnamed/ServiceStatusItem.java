/*
 * Renders one row per IM service in the list. On 90006/9100 it draws the selection background, the
 * name, a 32-pixel icon cut from a horizontal strip, a 10-pixel presence icon and the presence
 * text, plus a login line for the row whose index equals itemCount. On 90006/1001 it steps that
 * row's animation counter. frameCounters is shared between the two events: ticks advance it and
 * painting reads it. release frees both cached images before the base release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A custom renderer for an IM service entry in a list box: the service name,
 * the service icon, a presence icon and a presence text. The presence icon of
 * a registered service is animated frame by frame from a bitmap strip.
 */
final class ServiceStatusItem extends SelectionHighlighter {

    private CachedImage imIcon = ImageCache.loadImage("/im_svc.png");

    private CachedImage statusIcon = ImageCache.loadImage("/svc_status.png");

    /**
     * One animation counter per row index 0 to 8, each cycling from 0 to 11.
     */
    private int[] frameCounters = new int[9];

    public final int handleEvent(int category, int messageType, int index, int itemCount, Object g,
            Object itemBounds, Object data) {
        switch (category) {
        case 90006:
            switch (messageType) {
            case 1001:
                // Example: a counter at 11 ticks to 12, which exceeds 11 and wraps to 0, giving 12
                // frames.
                frameCounters[index]++;
                if (frameCounters[index] > 11)
                    frameCounters[index] = 0;
                break;
            case 9100:
                GraphicsWrapper gc = (GraphicsWrapper) g;
                Bounds r = (Bounds) itemBounds;
                // Draw the selection background
                drawSelection(gc, r, index, itemCount);
                // Draw the service name
                gc.setColor(0x000000);
                gc.drawTruncatedString(UiStrings.imServiceNames[SlotIndexes.indexes[index]],
                        r.x + 6 + 32 + 12, r.y + 2, r.width, true);
                // Draw the icon:
                int iconOffset = SlotIndexes.indexes[index] << 5;
                // The row index goes through SlotIndexes.indexes to pick the strip cell, and the
                // shift by 5 multiplies by 32, so cell 3 starts at x 96.
                gc.drawRegion(imIcon.image, iconOffset, 0, 32, 32, Sprite.TRANS_NONE, r.x + 6, r.y + 2
                        + FontCache.fontHeight, Graphics.VCENTER | Graphics.LEFT);
                int animFrame;
                String presenceText;
                String msgText;
                ServiceSlot slot;
                if ((slot = (ServiceSlot) data) != null) {
                    // Registered rows use frames 4 to 15 (4 plus a counter of 0 to 11), so x 40 to
                    // 150 in the status strip; unregistered rows use frame 0.
                    animFrame = 4 + frameCounters[index];
                    presenceText = UiStrings.presenceNames[slot.status];
                    msgText = slot.login;
                } else {
                    animFrame = 0;
                    presenceText = "No registration";
                    msgText = "";
                }
                // Draw the presence text
                gc.drawStringDefault(presenceText, r.x + 6 + 32 + 12 + (31 - 17), r.y + 2
                        + FontCache.fontHeight);
                // Draw presence icon
                gc.drawRegion(statusIcon.image, animFrame * 10, 0, 10, 10, Sprite.TRANS_NONE, r.x + 6 + 32
                        + 12, r.y + 2 + FontCache.fontHeight
                        + FontCache.defaultFont.getBaselinePosition() - 1, Graphics.BOTTOM | Graphics.LEFT);
                // The login text goes on a third line, two font heights below the top, only when
                // itemCount equals index.
                if (itemCount == index) {
                    gc.drawStringDefault(msgText, r.x + 6 + 32 + 12, r.y + 2
                            + (FontCache.fontHeight << 1));
                }
                break;
            default:
                return super.handleEvent(category, messageType, index, itemCount, g, itemBounds,
                        data);
            }
            return 0;
        default:
            return super.handleEvent(category, messageType, index, itemCount, g, itemBounds, data);
        }
    }

    public final void release() {
        statusIcon.release();
        imIcon.release();
        super.release();
    }
}
