/*
 * Four integer edge distances in public fields; the full constructor takes them in top, left,
 * bottom, right order.
 */
package unnamed;

/**
 * Отступы с четырех сторон.
 */
public final class Insets {
    public int top;
    public int left;
    public int bottom;
    public int right;

    public Insets() {
    }

    public Insets(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}
