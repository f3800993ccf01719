package unnamed;

/**
 * Размер: ширина и высота; -1 означает "не задано".
 */
public final class Size {
    public int width;
    public int height;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
