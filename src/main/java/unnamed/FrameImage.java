package unnamed;

import javax.microedition.lcdui.Image;

/**
 * <p>Кадр из ленты кадров.</p>
 *
 */
public final class FrameImage {
    /** Изображение. */
    public Image image;
    /** Идентификатор исходного кадра. */
    public int imageId;
    
    /**
     * <p>Конструктор.</p>
     * 
     * @param image изображение
     */
    public FrameImage(Image image) {
        // imageId stays 0 here; ImageBank sets it only on scaled copies, to find them when their
        // source frame is replaced.
        this.image = image;
    }
}
