package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Кэш изображений.
 */
public final class ImageCache {
    /** Кэш изображений. */
    private static final Bundle imageCache = new Bundle();

    /**
     * Получить закэшированное изображение или добавить новое.
     * 
     * @param path путь к файлу
     * @param width ширина
     * @param height высота
     * @return изображение
     */
    public static CachedImage loadScaledImage(String path, int width, int height) {
        synchronized (imageCache) {
            // The key is the hash of path, width, "x" and height. For example "/a.png" at 16x8
            // hashes "/a.png16x8", which is separate from loadImage's key for the same path.
            int key = (path + width + "x" + height).hashCode();
            CachedImage image = (CachedImage) imageCache.get(key);

            if (image == null) {
                image = new CachedImage();
                
                Image sourceImage = XmlReader.createImage(path);
                image.image = XmlReader.scaleImage(sourceImage, width, height);
                imageCache.put(key, image);
            }
            
            // Every load counts as a reference; callers balance it with CachedImage.release before
            // calling releaseImage.
            image.count++;
            return image;
        }
    }

    /**
     * Получить {@link javax.microedition.lcdui.Image image},
     * обернутый в {@link CachedImage}.
     * 
     * @param path путь к файлу
     * @return извлеченный образ
     */
    public static CachedImage loadImage(String path) {
        synchronized (imageCache) {
            int key = path.hashCode();
            CachedImage image = (CachedImage) imageCache.get(key);
            
            if (image == null) {
                image = new CachedImage();
                
                Image sourceImage = XmlReader.createImage(path);
                image.image = sourceImage;
                imageCache.put(key, image);
            }

            image.count++;
            return image;
        }
    }

    /**
     * Удалить изображение из кэша, если на него больше нет обращений.
     * 
     * @param path путь к изображению
     */
    public static void releaseImage(String path) {
        synchronized (imageCache) {
            int key = path.hashCode();
            CachedImage image = (CachedImage) imageCache.get(key);
            
            // The entry is dropped only once count has come down to 0; this method does not
            // decrement count itself. A path loadImage never cached (loadScaledImage keys hold the
            // size) has no entry here and is left alone.
            if (image != null && image.count == 0) {
                imageCache.put(key, null);
            }
        }
    }
}
