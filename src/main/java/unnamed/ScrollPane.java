/*
 * Lets a Host that also implements ScrollableContent scroll vertically inside this pane, keeping
 * scrollY as the offset the content returns after clamping. Paint draws the content, then a
 * 3-pixel scrollbar on the right edge. Arrow keys move the content's cursor; pointer input is a
 * press, an optional drag and a release, where a release without a drag is a tap.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Вертикальная прокрутка содержимого (ScrollableContent): стрелки двигают
 * курсор содержимого, перетаскивание - прокрутку, касание - выбор.
 */
public final class ScrollPane extends Host {
    private Host content;
    private ScrollableContent scroll;
    private int scrollY;
    /**
     * Offset at the press; each drag step scrolls from it by the total finger movement.
     */
    private int pressScrollY;
    /**
     * Set once a drag passes the threshold, so the release is not also taken as a tap.
     */
    private boolean dragged;

    public ScrollPane(Host content) {
        this.content = content;
        this.scroll = (ScrollableContent) content;
        this.scroll.setOwner(this);
    }

    public int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        switch (cmd) {
            case 30002:
                super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
                layoutChild(content, 0, 0, arg1, arg2);
                // The content decides the offset after a resize.
                scrollY = scroll.setViewSize(arg1, arg2);
                return 0;
            case 30003: {
                GraphicsWrapper g = (GraphicsWrapper) obj1;
                // содержимое в фокусе вместе с прокруткой
                content.focused = focused;
                content.handleEvent(cmd, arg1, arg2, arg3, g, obj2, obj3);
                int contentHeight = scroll.getContentHeight();
                // No bar when everything fits, or while the height is still zero.
                if (contentHeight > bounds.height && bounds.height > 0) {
                    // E.g. height 100, content 400: thumb max(10, 25)=25; scrollY 150 puts it at
                    // 150*75/300=37.
                    int thumb = Math.max(10, bounds.height * bounds.height / contentHeight);
                    int y = scrollY * (bounds.height - thumb) / Math.max(1, contentHeight - bounds.height);
                    g.setColor(0xD0D8E8);
                    g.fillRect(bounds.width - 3, 0, 3, bounds.height);
                    g.setColor(0x4F7FBF);
                    g.fillRect(bounds.width - 3, y, 3, thumb);
                }
                return 0;
            }
            case 701002:
                super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
                return content.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
            case 60001:
            case 60002:
                switch (arg2) {
                    case Canvas.UP:
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                        // Arrow keys are consumed here; any other key goes on to the content.
                        scrollY = scroll.setScrollY(scroll.moveCursor(scrollY, 0, arg2));
                        repaint();
                        return 1;
                }
                return content.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
            case 3001232:
                ensureVisible(arg1);
                return 1;
            case 60003:
                return content.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
            case 600010:
                dragged = false;
                pressScrollY = scrollY;
                // The press point is passed as both points.
                scrollY = scroll.setScrollY(scroll.cellAtPoint(scrollY, (Point) obj1, (Point) obj1, scrollY));
                repaint();
                return 1;
            case 600011: {
                Point start = (Point) obj1;
                Point current = (Point) obj2;
                // Moves under half a font height are ignored until a drag starts, so a shaky tap
                // stays a tap.
                if (!dragged && Math.abs(current.y - start.y) < FontCache.fontHeight / 2) {
                    return 1;
                }
                dragged = true;
                // Moving the finger down lowers the offset, so the content follows the finger.
                scrollY = scroll.setScrollY(pressScrollY - (current.y - start.y));
                repaint();
                return 1;
            }
            case 600012:
                if (!dragged) {
                    scroll.onCellClicked((Point) obj1, (Point) obj2);
                }
                repaint();
                return 1;
            default:
                return super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
        }
    }

    /** Прокрутить к y содержимого. */
    public void ensureVisible(int y) {
        scrollY = scroll.setScrollY(y);
        repaint();
    }

    public void release() {
        content.release();
    }
}
