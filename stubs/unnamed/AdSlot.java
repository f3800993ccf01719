package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Stands in for the ad network's client (not available): one ad slot. fetch() answers a blank
 * placeholder banner image for the image types (1-4, by screen width) and a line of text for type 0.
 */
public final class AdSlot {
    private static final int[] WIDTHS = {0, 168, 216, 300, 360};

    private int type;

    public AdSlot(int id, int type, MIDlet midlet) {
        this.type = type;
    }

    public AdContent fetch() {
        if (type == 0) {
            return new AdContent("Advertisement");
        }
        return new AdContent(Image.createImage(WIDTHS[type], 50));
    }
}
