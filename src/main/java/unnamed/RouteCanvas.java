package unnamed;

/**
 * The area of the connecting screen where RouteScreen draws its animation and the login state:
 * layout, paint and show events go on to the screen.
 */
public final class RouteCanvas extends Host {

    private final RouteScreen screen;

    public RouteCanvas(RouteScreen screen) {
        this.screen = screen;
    }

    public final int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
        switch (cmd) {
            case 30002:
            case 30003:
            case 701002:
                screen.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
                break;
        }
        return 0;
    }

    /**
     * Repaints the given part; the canvas repaints whole.
     */
    public final void repaint(int x, int y, int width, int height) {
        repaint();
    }
}
