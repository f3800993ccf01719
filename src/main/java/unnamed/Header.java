/*
 * Paints a white background, then draws each part's image at part.bounds.left/top. The image is
 * the frame icon.type of the bank named bankName. When the IconData has bounds, only that region
 * of the frame is drawn, limited to the frame's size. Every other event goes to Host.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Шапка экрана: кадры банка изображений bankName в местах, заданных
 * частями (ItemState с IconData).
 */
public final class Header extends Host {
    public String bankName;
    /** Части: ItemState, bounds.left/top - место, data - IconData. */
    public Vector parts = new Vector();

    public final int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        if (cmd == 30003) {
            GraphicsWrapper g = (GraphicsWrapper) obj1;
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, bounds.width, bounds.height);
            ImageBank bank = ImageBank.getBank(bankName);
            for (int i = 0; i < parts.size(); i++) {
                ItemState part = (ItemState) parts.elementAt(i);
                IconData icon = (IconData) part.data;
                Image image = bank.getFrame(icon.type);
                // A part whose frame the bank cannot supply is skipped, and the remaining parts
                // are still drawn.
                if (image == null) {
                    continue;
                }
                if (icon.bounds != null) {
                    // For example, icon bounds 100 wide over a frame 80 wide draw a region 80
                    // wide.
                    g.drawRegionAt(image, icon.bounds.x, icon.bounds.y, Math.min(icon.bounds.width, image.getWidth()),
                            Math.min(icon.bounds.height, image.getHeight()), part.bounds.left, part.bounds.top);
                } else {
                    g.drawImageAt(image, part.bounds.left, part.bounds.top);
                }
            }
            return 0;
        }
        return super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
    }
}
