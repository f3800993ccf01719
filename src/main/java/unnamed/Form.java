/*
 * Places children top to bottom through its FormLayout, paints them in order, and routes events.
 * Key events go only to the focused child. Pointer events go to the topmost visible child under
 * the press. items and weights are parallel vectors that add and remove keep at matching indices,
 * and the layout reads the weights through weightAt. A pointer sequence starts with 600010, which
 * picks the target child. Later 600011 and 600013 events go to that same child, and 600012 ends
 * the sequence. Points are shifted into the child's coordinates before delivery.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Контейнер экрана: дочерние элементы располагает раскладка, клавиши
 * получает элемент в фокусе, указатель - элемент под ним.
 */
public class Form extends Host {
    /**
     * Sizes and positions the children whenever 30002 arrives or relayout is called, so it must
     * not be null.
     */
    public FormLayout layout;
    /** Дочерние элементы. */
    public Vector items = new Vector();
    /** Веса дочерних элементов для раскладки. */
    private Vector weights = new Vector();
    /** Элемент в фокусе. */
    public Host focus;
    public Host header;
    /** Программные клавиши. */
    public CommandBar commandBar;
    /**
     * Drawn unscaled at the form's origin, over the fill of backgroundColor.
     */
    public Image background;
    public int backgroundColor = 0xFFFFFF;
    /** Получатель текущего нажатия указателя. */
    private Host pointerChild;

    public Form(FormLayout layout) {
        this.layout = layout;
    }

    /**
     * Добавить дочерний элемент с весом (0 - своя высота).
     */
    public void add(Host child, String caption, int weight) {
        // Both vectors grow together, so weightAt(i) always pairs with items.elementAt(i).
        items.addElement(child);
        weights.addElement(new Integer(weight));
        child.parent = this;
        layout.onAttach(child);
        // a form already on screen is laid out again with its new child (the viewers' content)
        DialogManager.getInstance().refreshAll();
    }

    /** Убрать дочерний элемент. */
    public final void remove(Host child) {
        // The weight is removed at the same index as the child, which keeps the two vectors
        // aligned.
        int i = items.indexOf(child);
        if (i >= 0) {
            items.removeElementAt(i);
            weights.removeElementAt(i);
        }
        if (focus == child) {
            focus = null;
        }
    }

    /** Разместить дочерние элементы заново. */
    public void relayout() {
        layout.layoutItems(this);
    }

    final int weightAt(int i) {
        // An index beyond the weights reads as 0, which the layout treats as "own height".
        return i < weights.size() ? ((Integer) weights.elementAt(i)).intValue() : 0;
    }

    public CommandBar getCommandBar() {
        return commandBar;
    }

    public final void setHeader(Host header) {
        this.header = header;
    }

    /**
     * The old focus loses its flag first, so at most one child is marked focused; null just clears
     * the focus.
     */
    public void setFocus(Host child) {
        if (focus != null) {
            focus.focused = false;
        }
        focus = child;
        if (child != null) {
            child.focused = true;
        }
    }

    public int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        switch (cmd) {
            // Host stores the new width and height first, because layoutItems reads bounds.width
            // and bounds.height.
            case 30002:
                super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
                layout.layoutItems(this);
                return 0;
            case 30003: {
                GraphicsWrapper g = (GraphicsWrapper) obj1;
                g.setColor(backgroundColor);
                g.fillRect(0, 0, bounds.width, bounds.height);
                if (background != null) {
                    g.drawImageAt(background, 0, 0);
                }
                // The clip is saved once and restored after each child, so every child is confined
                // to its own bounds and the next child starts from the form's clip.
                Bounds clip = new Bounds();
                g.getClipInto(clip);
                for (int i = 0; i < items.size(); i++) {
                    Host child = (Host) items.elementAt(i);
                    if (child.visible && g.isClipIntersecting(child.bounds.x, child.bounds.y, child.bounds.width, child.bounds.height)) {
                        g.clipRect(child.bounds.x, child.bounds.y, child.bounds.width, child.bounds.height);
                        // The translation lets each child paint from its own top-left corner.
                        g.translate(child.bounds.x, child.bounds.y);
                        child.handleEvent(30003, arg1, arg2, arg3, g, obj2, obj3);
                        g.translate(-child.bounds.x, -child.bounds.y);
                        g.setClipTo(clip);
                    }
                }
                return 0;
            }
            case 701002:
                // The form's own active flag is set first, then the show or hide is passed to
                // every child.
                super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
                for (int i = 0; i < items.size(); i++) {
                    ((Host) items.elementAt(i)).handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
                }
                return 0;
            case 60001:
            case 60002:
            case 60003:
                // Without a focused child, key events are dropped and return 0.
                if (focus != null) {
                    return focus.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
                }
                return 0;
            case 600010: {
                Point p = (Point) obj1;
                pointerChild = null;
                // The search runs from the last child to the first, so where children overlap, the
                // one added later wins.
                for (int i = items.size() - 1; i >= 0; i--) {
                    Host child = (Host) items.elementAt(i);
                    if (child.visible && child.bounds.contains(p.x, p.y)) {
                        pointerChild = child;
                        break;
                    }
                }
                // With no child under the press, pointerChild stays null, so the following move
                // and release events are ignored as well.
                if (pointerChild == null) {
                    return 0;
                }
                // Focus moves to the pressed child only when the current focus is itself one of
                // this form's children.
                if (pointerChild != focus && items.contains(focus)) {
                    setFocus(pointerChild);
                }
            }
            // fall through
            case 600011:
            case 600012:
            case 600013:
                if (pointerChild != null) {
                    Host child = pointerChild;
                    // The target is cleared before delivery on release, so the next press starts a
                    // fresh search while this call still reaches the child.
                    if (cmd == 600012) {
                        pointerChild = null;
                    }
                    // Example: for a child at (0, 40), a press at (10, 55) arrives as (10, 15).
                    return child.handleEvent(cmd, arg1, arg2, arg3, shift((Point) obj1, child), shift((Point) obj2, child), obj3);
                }
                return 0;
            default:
                return super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
        }
    }

    /** Точка в координатах дочернего элемента. */
    static Point shift(Point p, Host child) {
        // A missing point, such as an absent obj2, stays null.
        if (p == null) {
            return null;
        }
        Point q = new Point();
        q.x = p.x - child.bounds.x;
        q.y = p.y - child.bounds.y;
        return q;
    }

    public void release() {
        for (int i = 0; i < items.size(); i++) {
            ((Host) items.elementAt(i)).release();
        }
    }
}
