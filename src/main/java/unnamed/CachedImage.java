package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Изображение с указанием на то, какое количество ссылок на него хранится
 */
public final class CachedImage {
    /** Изображение. */
    public Image image;
    /** Количество обращений хранителей изображения к кэшу. */
    public int count;
    
    /**
     * Уменшить количество обращений.
     */
    public final void release() {
        // Call once per load, so releaseImage can drop the entry at 0.
        count--;
    }
}
