package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Класс представляет собой банк изображений, которые хранят единный идентификатор (набор изображений)
 */
public final class ImageBank {
    /** Определяет базовое имя хранилища. */
    private String name;
    /** Отображение идентификатора кадра в номер записи хранилища. */
    private Config frameIndex;
    /** Кадры. */
    private Bundle frames;
    /** Скалированные изображения. */
    private Hashtable scaledImages;
    /** Строки. */
    private Config strings;
    /** Банки изображений. */
    private static Hashtable banks = new Hashtable();
    
    /**
     * <p>Конструктор.</p>
     * 
     * @param name имя банка изображений
     */
    public ImageBank(String name) {
        this.name = name;
        frameIndex = new Config();
        strings = new Config();
        frames = new Config();
        scaledImages = new Hashtable();
    }

    /**
     * <p>Положить кадр в банк и удалить его скалированные копии.</p>
     * 
     * @param imageId идентификатор кадра
     * @param image изображение кадра
     */
    public final void putFrame(int imageId, Image image) {
        FrameImage frame = new FrameImage(image);
        frames.put(imageId, frame);

        // Scaled copies of the replaced frame are dropped, so getScaledImage rebuilds them from
        // the new image.
        Enumeration keys = scaledImages.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            
            FrameImage scaledFrame = (FrameImage) scaledImages.get(key);

            if (scaledFrame.imageId == imageId) {
                scaledImages.remove(key);
            }
        }
    }

    /**
     * <p>Вернуть кадр.</p>
     * 
     * @param id идентификатор кадра.
     * @return изображение кадра
     */
    public final Image getFrame(int id) {
        FrameImage frame = (FrameImage) frames.get(id);

        // A frame not yet in memory is read from the record store named after the bank, located
        // through frameIndex, and kept in frames.
        if (frame == null) {
            RecordStorage rs = new CompressedRmsStore();

            try {
                rs.open(this.name);

                if (rs.size() != 0) {
                    int recordId = frameIndex.getInt(id, -1);

                    // -1 means no record is mapped for this frame id.
                    if (recordId == -1) {
                        throw new StorageException();
                    }

                    byte[] bytes = rs.readRecord(recordId);
                    Image image = Image.createImage(bytes, 0, bytes.length);

                    frame = new FrameImage(image);
                    frames.put(id, frame);
                }
                else {
                    // An empty store or any failure, including an unmapped id, returns null; the
                    // store is closed in every case.
                    return null;
                }
            }
            catch (Exception e) {
                return null;
            }
            finally {
                rs.close();
            }
        }

        return frame.image;
    }

    /**
     * <p>Получить скалированное изобраение.</p>
     * 
     * @param id идентификатор кадра.
     * @param width ширина изображения
     * @param height высота изображения
     * @return скалированное изображение
     */
    public final Image getScaledImage(int id, int width, int height) {
        FrameImage scaledFrame;
        // For example, frame 7 at 32x16 is keyed "7@32x16".
        String key = id + "@" + width + "x" + height;
        
        if ((scaledFrame = (FrameImage) scaledImages.get(key)) == null) {
            Image sourceImage = getFrame(id);
            // a frame getFrame can't find has no scaled copy either
            if (sourceImage == null) {
                return null;
            }
            Image image = scaleImage(sourceImage, width, height);
            scaledFrame = new FrameImage(image);
            // imageId records the source frame so putFrame can find and drop this copy.
            scaledFrame.imageId = id;
            scaledImages.put(key, scaledFrame);
        }
        
        return scaledFrame.image;
    }

    /**
     * Масштабировать изображение до заданных размеров.
     */
    private static Image scaleImage(Image src, int w1, int h1) {
        // Two-pass nearest-neighbour scaling: columns first, into a w1 x h0 image, then rows, into
        // w1 x h1. w1 and h1 must be positive, since 0 divides by zero.
        int w0 = src.getWidth();
        int h0 = src.getHeight();
        
        Image dst = Image.createImage(w1, h0);
        Graphics g = dst.getGraphics();

        // 16.16 fixed-point step, starting at half a step so each target pixel samples the middle
        // of its span. For example w0 = 100 and w1 = 50 give step = 131072, p starting at 65536,
        // and source columns 1, 3, 5 and onward.
        int step = (w0 << 16) / w1;
        int p = step / 2;
        
        for (int x = 0; x < w1; x++) {
            g.setClip(x, 0, 1, h0);
            // The clip keeps one target column, and the whole source is shifted so that only
            // source column p >> 16 lands in it.
            g.drawImage(src, x - (p >> 16), 0, Graphics.TOP | Graphics.LEFT);
            p += step;
        }

        src = dst;
        dst = Image.createImage(w1, h1);
        g = dst.getGraphics();
        step = (h0 << 16) / h1;
        p = step / 2;
        
        for (int y = 0; y < h1; y++) {
            g.setClip(0, y, w1, 1);
            g.drawImage(src, 0, y - (p >> 16), Graphics.TOP | Graphics.LEFT);
            p += step;
        }
        
        return dst;
    }

    /**
     * <p>Поместить текстовое значение в банк.</p>
     * 
     * @param id идентификатор
     * @param value значение
     */
    public final void putString(int id, String value) {
        strings.put(id, value);
    }

    /**
     * <p>Получить текстовое значение из банка.</p>
     * 
     * @param id идентификатор
     * @param defaultValue значение по умолчанию
     * @return значение
     */
    public final String getString(int id, String defaultValue) {
        String value = (String) strings.get(id);
        
        if (value != null) {
            return value;
        }
        
        // Strings missing here fall back to the default bank; if no default bank is registered
        // this throws NullPointerException.
        return getBank("default").strings.getString(id, defaultValue);
    }
    
    /**
     * <p>Получить банк изображений.</p>
     * 
     * @param name имя банка изображений
     */
    public static ImageBank getBank(String name) {
        // Unknown names fall back to "default"; the result is null only if that is not registered
        // either.
        ImageBank bank = (ImageBank) banks.get(name);
        
        if (bank == null) {
            bank = (ImageBank) banks.get("default");
        }
        
        return bank;
    }
    
    /**
     * <p>Добавить банк изображений.</p>
     * 
     * @param name имя банка
     * @param bank ссылка на банк изображений
     */
    public static void putBank(String name, ImageBank bank) {
        banks.put(name, bank);
    }
}
