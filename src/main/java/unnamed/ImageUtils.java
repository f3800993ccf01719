/*
 * Builds derived images; tiling fills a new image by repeating the source.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Построение изображений.
 */
public final class ImageUtils {

    /**
     * Изображение width x height, замощенное копиями img.
     */
    public static Image tileImage(Image img, int width, int height) {
        // A null image or an empty size returns the input unchanged.
        if (img == null || width <= 0 || height <= 0) {
            return img;
        }
        Image out = Image.createImage(width, height);
        Graphics g = out.getGraphics();
        // Partial tiles at the edges are cut off; a 16-pixel tile in width 40 is drawn at x 0, 16
        // and 32.
        for (int y = 0; y < height; y += img.getHeight()) {
            for (int x = 0; x < width; x += img.getWidth()) {
                g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        return out;
    }
}
