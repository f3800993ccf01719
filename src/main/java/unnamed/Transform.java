package unnamed;

/**
 * Размер: ширина и высота; -1 означает "не задано".
 */
public final class Transform {
    public int width;
    public int height;

    public Transform() {
    }

    public Transform(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
