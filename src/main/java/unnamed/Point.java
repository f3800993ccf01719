/*
 * A mutable integer x, y pair; copy returns a separate Point.
 */
package unnamed;

/**
 * Точка.
 */
public final class Point {
    public int x;
    public int y;

    public final Point copy() {
        Point p = new Point();
        p.x = x;
        p.y = y;
        return p;
    }
}
