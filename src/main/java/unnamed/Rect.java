/*
 * Holds a rectangle as four public edge coordinates; the default constructor leaves all four at
 * zero.
 */
package unnamed;

/**
 * Прямоугольник, заданный краями.
 */
public class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect() {
    }

    public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
