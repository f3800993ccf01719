package unnamed;

/**
 * Прямоугольник: левый верхний угол, ширина и высота.
 */
public final class Bounds {
    public int x;
    public int y;
    public int width;
    public int height;

    public Bounds() {
    }

    public Bounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Точка внутри прямоугольника (правый и нижний края не входят).
     */
    public final boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }
}
