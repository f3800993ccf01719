/*
 * Shows the top advertisement image as a 55-pixel strip that is hidden in landscape, drawn from
 * the AdManager registered under "bc.ads". The constructor starts that manager, registers as one
 * of its listeners and sizes itself for the current orientation. Message 30002 repeats the same
 * sizing, 30003 paints the strip, and 900001 with lo 200 records the slot that the manager posts
 * after each fetch.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AdBannerView extends Widget {

    private AdSlot adSlot;

    public AdBannerView() {
        AdManager adManager = (AdManager) ServiceLocator //
                .get("bc.ads");
        adManager.initialize();
        adManager.handlers.addListener(this);
        this.adSlot = adManager.topAd;
        // setSize gives a height of 55, but the orientation check below rewrites transform.height
        // straight away.
        this.setSize(0, 55);
        // the image banner is hidden in landscape orientation
        Size size = DialogManager.getInstance().screenSize;
        // Only a screen wider than it is tall counts as landscape, so a square screen keeps the
        // banner. Hiding it also releases focus, so an invisible banner does not keep keyboard
        // focus.
        if (size.width > size.height) {
            this.transform.height = 0;
            this.visible = false;
            if (this.focused) {
                this.releaseFocus();
            }
        } else {
            this.transform.height = 55;
            this.visible = true;
        }
    }

    public final int handleEvent(int msg, int lo, int hi, int aux1,
            Object data, Object extra, Object q) {
        switch (msg) {
            case 30002:
                Size size = DialogManager.getInstance().screenSize;
                if (size.width > size.height) {
                    this.transform.height = 0;
                    this.visible = false;
                    if (this.focused) {
                        this.releaseFocus();
                    }
                } else {
                    this.transform.height = 55;
                    this.visible = true;
                }
                return super.handleEvent(msg, lo, hi, aux1, data, extra, q);
            case 30003:
                GraphicsWrapper graphics = (GraphicsWrapper) data;
                if (!this.visible) {
                    break;
                }
                if (this.focused) {
                    CachedImage image = ImageCache //
                            .loadScaledImage("/select.png", 20, this.bounds.height);
                    // The selection image is tiled in 20-pixel strips, with the count rounded up:
                    // a width of 130 gives 6 whole strips plus a remainder of 10, so 7 strips are
                    // drawn.
                    int repeats = this.bounds.width / 20;
                    if (this.bounds.width - repeats * 20 > 0) {
                        repeats++;
                    }
                    for (int i = 0; i < repeats; i++) {
                        graphics.drawRegionAt(image.image, 0, 0, 20,
                                this.bounds.height, i * 20, 0);
                    }
                    image.release();
                }
                // Any exception while looking up or drawing the ad, such as content that is not an
                // Image, is swallowed, so the separator line is still drawn.
                try {
                    AdManager mgr = (AdManager) ServiceLocator //
                            .get("bc.ads");
                    if (mgr.topAdState != null) {
                        graphics.drawImage((Image) //
                                mgr.topAdState.getContent(), this.bounds.width / 2,
                                this.bounds.height / 2,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                } catch (Exception e) {
                }
                ;
                graphics.setColor(0);
                // the separator line is drawn on the side facing the screen content
                if (this.bounds.y + this.bounds.height >= //
                        DialogManager.getInstance().screenSize.height) {
                    graphics.drawLine(0, 0, this.bounds.width, 0);
                } else {
                    graphics.drawLine(0, this.bounds.height - 1, this.bounds.width,
                            this.bounds.height - 1);
                }
                break;
            case 900001:
                switch (lo) {
                    case 200:
                        // The manager posts the top slot as data and the bottom slot as extra, so
                        // this view takes data.
                        this.adSlot = (AdSlot) data;
                        this
                                .repaint();
                        break;
                }
                break;
            default:
                return super.handleEvent(msg, lo, hi, aux1, data, extra, q);
        }
        // Paint and ad messages end here with 0 and do not reach the parent.
        return 0;
    }
}
