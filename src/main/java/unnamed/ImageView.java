/*
 * Holds a source image, a zoomed copy of it and a scroll offset, and serves as the scroll model
 * for a view that paints it. Each change of image, zoom or rotation goes through update(), which
 * rescales the source, clamps the offset against the new content size and asks the owner to
 * repaint. Clamping and arrow steps read the viewport size last passed to resize. Painting arrives
 * as handleEvent 30003 with a GraphicsWrapper in obj1.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image that can be zoomed and turned, scrolled by its ScrollView.
 */
public final class ImageView implements ScrollModel {
    private Image source;
    /** source as zoomed. */
    private Image shown;
    /** Zoom in percent. */
    private int zoom = 100;
    private Host owner;
    private Point position = new Point();
    private Size viewport = new Size();

    public final void setImage(Image image) {
        source = image;
        update();
    }

    public final void zoomIn() {
        // From 100 the steps are 200 and 400; at 400 this test fails, so 400 is the largest zoom.
        if (zoom < 400) {
            zoom *= 2;
            update();
        }
    }

    public final void zoomOut() {
        // Halving from 100 gives 50 and then 25, the smallest zoom.
        if (zoom > 25) {
            zoom /= 2;
            update();
        }
    }

    public final void rotateLeft() {
        rotate(Sprite.TRANS_ROT270);
    }

    public final void rotateRight() {
        rotate(Sprite.TRANS_ROT90);
    }

    private void rotate(int transform) {
        if (source != null) {
            // The rotated image replaces the source, so turns add up and later zooming scales the
            // rotated image; a 90 or 270 turn swaps width and height.
            source = Image.createImage(source, 0, 0, source.getWidth(), source.getHeight(), transform);
            update();
        }
    }

    private void update() {
        // Each side is the source side times zoom / 100, at least 1 pixel: 300x200 at 25 gives
        // 75x50, while a 3-pixel side at 25 would give 0 and becomes 1.
        shown = source == null ? null
                : XmlReader.scaleImage(source, Math.max(1, source.getWidth() * zoom / 100), Math.max(1, source.getHeight() * zoom / 100));
        // Re-clamping the current offset keeps it inside the content after a zoom out or a
        // rotation shrinks it.
        clampPosition(position.x, position.y);
        if (owner != null) {
            owner.repaint();
        }
    }

    public final void setOwner(Host owner) {
        this.owner = owner;
    }

    public final boolean canScroll() {
        return true;
    }

    public final Point clampPosition(int x, int y) {
        Size size = getContentSize();
        // With content 400 wide and a 240 view, x stays in 0..160; when the content is narrower
        // than the view the upper limit is negative and max forces 0.
        position.x = Math.max(0, Math.min(x, size.width - viewport.width));
        position.y = Math.max(0, Math.min(y, size.height - viewport.height));
        return position;
    }

    /**
     * Only stores the size; the offset is neither clamped nor changed here.
     */
    public final Point resize(int width, int height) {
        viewport.width = width;
        viewport.height = height;
        return position;
    }

    /**
     * Arrow keys (game actions 1 up, 6 down, 2 left, 5 right) move a quarter of the view.
     */
    public final Point snapPosition(Point pos, int mode) {
        // Works on a copy and does not clamp; a 320-high view moves 80 pixels per step.
        Point p = pos.copy();
        switch (mode) {
            case Canvas.UP: p.y -= viewport.height / 4; break;
            case Canvas.DOWN: p.y += viewport.height / 4; break;
            case Canvas.LEFT: p.x -= viewport.width / 4; break;
            case Canvas.RIGHT: p.x += viewport.width / 4; break;
        }
        return p;
    }

    public final Size getContentSize() {
        return shown == null ? new Size() : new Size(shown.getWidth(), shown.getHeight());
    }

    public final Point computeDrag(Point start, Point current, int mode) {
        // The offset moves against the drag: going from x 100 to x 60 adds 40 to position.x before
        // clamping.
        return clampPosition(position.x + start.x - current.x, position.y + start.y - current.y);
    }

    public final CommandBar getData() {
        return null;
    }

    public final void endDrag() {
    }

    public final int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        // Only paint commands draw anything, and every command returns 0.
        if (cmd == 30003 && shown != null) {
            GraphicsWrapper g = (GraphicsWrapper) obj1;
            // a smaller image is centred
            int x = shown.getWidth() < viewport.width ? (viewport.width - shown.getWidth()) / 2 : -position.x;
            // A larger image is drawn at the negative offset, so position is the content point
            // shown at the top-left corner.
            int y = shown.getHeight() < viewport.height ? (viewport.height - shown.getHeight()) / 2 : -position.y;
            g.drawImageAt(shown, x, y);
        }
        return 0;
    }
}
