/*
 * Shows the bottom advertisement's text in a one-line strip that is hidden in portrait, the
 * reverse of the image banner, so a square screen shows both banners. Like the image banner, it
 * starts the shared AdManager, listens for its 900001 posts and sizes itself on 30002. Message
 * 30003 paints the text centred, and 600012 turns a selection of the strip into the page's
 * command.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AdTextBannerView extends Widget {

    private AdSlot adSlot;

    public AdTextBannerView() {
        AdManager adManager = (AdManager) ServiceLocator //
                .get("bc.ads");
        adManager.initialize();
        adManager.handlers.addListener(this);
        this.visible = true;
        this.adSlot = adManager.bottomAd;
        // The height is the font height plus 4, which leaves two pixels above and below the text;
        // resolveSize passes the -1 width on unchanged.
        this.transform = //
                new Size(-1,
                FontCache.fontHeight + 4);
    }

    /**
     * Returns the stored size object itself, whatever the constraints, so the height changes made
     * on 30002 show through it.
     */
    public final Size resolveSize(Size constraints) {
        return this.transform;
    }

    public final int handleEvent(int msg, int lo, int hi, int aux1,
            Object data, Object extra, Object q) {
        switch (msg) {
            case 30002:
                // the text banner is hidden in portrait orientation
                Size size = DialogManager.getInstance().screenSize;
                if (size.width < size.height) {
                    this.transform.height = 0;
                    this.visible = false;
                    if (this.focused) {
                        this.releaseFocus();
                    }
                } else {
                    this.transform.height = FontCache.fontHeight + 4;
                    this.visible = true;
                }
                return super.handleEvent(msg, lo, hi, aux1, data, extra, q);
            // Sends the command bar's owner a 900000 message that carries the bar's id. A widget
            // that is not on a form, or a form without a bar, does nothing.
            case 600012:
                Form page = this.form;
                if (page == null) {
                    break;
                }
                CommandBar cmd = page.commandBar;
                if (cmd != null) {
                    cmd.owner.handleEvent(900000,
                            cmd.id, 0, 0, //
                            null, null, null);
                }
                break;
            case 30003:
                GraphicsWrapper graphics = (GraphicsWrapper) data;
                if (!this.visible) {
                    break;
                }

                graphics.setFont(FontCache.defaultFont);
                // The selection image is tiled the same way as in the image banner: a width of 130
                // gives 7 strips of 20 pixels.
                if (this.focused) {
                    CachedImage image = ImageCache //
                            .loadScaledImage("/select.png", 20, this.bounds.height);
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
                graphics.setColor(0);
                AdManager mgr = (AdManager) ServiceLocator //
                        .get("bc.ads");
                // A missing state or missing text skips only the string, and the separator is
                // still drawn afterwards.
                if (mgr.bottomAdState != null) {
                	String string = (String) mgr.bottomAdState.getContent();
                	if (string != null) {
                		// The y value centres the line; for example,
                		// height 20 and font 16 give y 2.
                		graphics.drawString(string,
                				this.bounds.width / 2,
                				(this.bounds.height - FontCache.fontHeight) / 2,
							Graphics.TOP | Graphics.HCENTER);
				}
                }
                graphics.setColor(0);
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
                        // Takes extra, because the manager posts the bottom slot there.
                        this.adSlot = (AdSlot) extra;
                        this
                                .repaint();
                        break;
                }
                break;
            default:
                return super.handleEvent(msg, lo, hi, aux1, data, extra, q);
        }
        return 0;
    }
}
