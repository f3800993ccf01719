/*
 * Holds the one shared IconRenderer. The static initializer tries to create a FancyRenderer. If
 * that throws anything, an instance of this class is used instead, and its drawing methods do
 * nothing. Either way getInstance returns a usable renderer.
 */
package unnamed;

public final class RenderFactory implements IconRenderer {
    private static IconRenderer instance;

    static {
        try {
            instance = new FancyRenderer();
        } catch (Throwable e) {
            instance = new RenderFactory();
        }
    }

    public static IconRenderer getInstance() {
        return instance;
    }

    @Override
    public final void release() {
    }

    @Override
    public final void drawBorder(GraphicsWrapper g, int x, int y, int w, int h, boolean selected) {
    }

    @Override
    public final void drawBox(GraphicsWrapper g, int x, int y, int w, int h) {
    }

    @Override
    public final void fillBox(GraphicsWrapper g, int x, int y, int w, int h) {
    }

    @Override
    public final void drawCheckBox(GraphicsWrapper g, int x, int y, int w, int h, boolean value) {
    }
}
