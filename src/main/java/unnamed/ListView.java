/*
 * A list whose rows all have rowHeight except the selected one, which has focusedRowHeight, so
 * every row position depends on the cursor. The row count comes from the model as 90006/100 and
 * items come from getItem; the renderer paints each visible row in translated, clipped graphics.
 * The cursor moves through moveCursor for keys, cellAtPoint and onCellClicked for touches, or
 * setSelectedIndex directly; each path clamps the index, scrolls the row into view and may notify
 * the owner.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Список строк из DataSource; строки рисует renderer (90006: 1000
 * подготовка, 9100 строка, 9105 пустой список). Владельцу уходят 90006/9103
 * при смене строки (arg1 индекс, obj1 строка) и 90006/9102 при выборе
 * (arg1 индекс, obj1 и obj2 точки касания, obj3 строка).
 */
public final class ListView extends Host implements ScrollableContent {
    public DataSource model;
    public ItemRenderer renderer;
    public ListState state = new ListState();
    public int scrollY;
    /**
     * Set by setOwner, it gets the top and bottom edge notices, while the inherited owner gets
     * selection events.
     */
    private Host scroller;

    public ListView(DataSource model, ItemRenderer renderer, int rowHeight, int focusedRowHeight) {
        this.model = model;
        this.renderer = renderer;
        this.state.rowHeight = rowHeight;
        this.state.focusedRowHeight = focusedRowHeight;
    }

    /** Сменить источник строк; он получает 90006/102 с этим списком. */
    public final void setDataSource(DataSource model) {
        this.model = model;
        model.handleEvent(90006, 102, 0, 0, this, null, null);
        setSelectedIndex(0);
    }

    public final int count() {
        return model != null ? model.handleEvent(90006, 100, 0, 0, null, null, null) : 0;
    }

    /** Верх строки index. */
    private int rowTop(int index) {
        // With rows of 20, a focused row of 40 and row 2 selected, row 2 starts at 40 and row 3 at
        // 2 * 20 + 40 = 80.
        return index <= state.selectedIndex ? index * state.rowHeight
                : (index - 1) * state.rowHeight + state.focusedRowHeight;
    }

    private int rowHeightAt(int index) {
        return index == state.selectedIndex ? state.focusedRowHeight : state.rowHeight;
    }

    /** Repaints after a change to one row's item. */
    public final void refreshRow(int index) {
        repaint();
    }

    public final void setSelectedIndex(int index) {
        int n = count();
        // The index is clamped to 0..n-1; for an empty list n - 1 is -1, and the next test raises
        // it to 0.
        if (index >= n) {
            index = n - 1;
        }
        if (index < 0) {
            index = 0;
        }
        // Compared before storing so the owner hears only of a real change, and never for an empty
        // list, where getItem would give null.
        boolean changed = index != state.selectedIndex;
        state.selectedIndex = index;
        ensureVisible();
        if (changed && owner != null && n > 0) {
            owner.handleEvent(90006, 9103, index, 0, model.getItem(index), this, null);
        }
        repaint();
    }

    private void ensureVisible() {
        int top = rowTop(state.selectedIndex);
        int h = rowHeightAt(state.selectedIndex);
        // A row above the view moves to the top edge; one below moves to the bottom edge: view
        // 100, scrollY 0, row top 80 and height 40 give scrollY 20.
        if (top < scrollY) {
            scrollY = top;
        } else if (top + h > scrollY + viewport.height) {
            scrollY = top + h - viewport.height;
        }
        // setScrollY then clamps the result to the content height.
        setScrollY(scrollY);
    }

    public final void setOwner(Host owner) {
        this.scroller = owner;
    }

    public final int setViewSize(int width, int height) {
        viewport.width = width;
        viewport.height = height;
        // After a resize the stored index may lie past the rows the model now has.
        if (state.selectedIndex >= count()) {
            state.selectedIndex = Math.max(0, count() - 1);
        }
        ensureVisible();
        return scrollY;
    }

    public final int getContentHeight() {
        int n = count();
        // Five rows of 20 with a focused height of 40 give 4 * 20 + 40 = 120.
        return n == 0 ? 0 : (n - 1) * state.rowHeight + state.focusedRowHeight;
    }

    public final int setScrollY(int y) {
        // When the content is shorter than the view, max is negative and the next test sets 0.
        int max = getContentHeight() - viewport.height;
        if (y > max) {
            y = max;
        }
        if (y < 0) {
            y = 0;
        }
        scrollY = y;
        return y;
    }

    public final int moveCursor(int currentY, int extra, int dir) {
        int n = count();
        if (n == 0) {
            return currentY;
        }
        switch (dir) {
            case Canvas.UP:
                // At the first row UP does not move; it tells the scroller the top edge was hit.
                if (state.selectedIndex == 0) {
                    if (scroller != null) {
                        scroller.notifyTopEdge();
                    }
                    return scrollY;
                }
                setSelectedIndex(state.selectedIndex - 1);
                break;
            case Canvas.DOWN:
                if (state.selectedIndex == n - 1) {
                    if (scroller != null) {
                        scroller.notifyBottomEdge();
                    }
                    return scrollY;
                }
                setSelectedIndex(state.selectedIndex + 1);
                break;
            case Canvas.LEFT:
                // LEFT and RIGHT page by the rows that fit the view, at least one: a 100 view with
                // rows of 20 moves 5; a zero row height is guarded, and setSelectedIndex clamps
                // past the ends.
                setSelectedIndex(state.selectedIndex - Math.max(1, viewport.height / Math.max(1, state.rowHeight)));
                break;
            case Canvas.RIGHT:
                setSelectedIndex(state.selectedIndex + Math.max(1, viewport.height / Math.max(1, state.rowHeight)));
                break;
        }
        return scrollY;
    }

    /**
     * A linear scan over rows; gives -1 for a y above the first row or below the last.
     */
    private int indexAt(int y) {
        int n = count();
        for (int i = 0; i < n; i++) {
            int top = rowTop(i);
            if (y >= top && y < top + rowHeightAt(i)) {
                return i;
            }
        }
        return -1;
    }

    public final int cellAtPoint(int currentY, Point pt1, Point pt2, int offset) {
        // pt1.y is in view coordinates; adding offset gives the content y, and that offset becomes
        // scrollY before the new row is selected.
        int i = indexAt(pt1.y + offset);
        if (i >= 0 && i != state.selectedIndex) {
            scrollY = offset;
            setSelectedIndex(i);
        }
        return scrollY;
    }

    public final void onCellClicked(Point pt1, Point pt2) {
        int i = indexAt(pt1.y + scrollY);
        // A click on any row other than the selected one does nothing here.
        if (i >= 0 && i == state.selectedIndex) {
            press(pt1, pt2);
        }
    }

    /** Выбор строки под курсором; obj1, obj2 - точки касания. */
    private void press(Point pt1, Point pt2) {
        if (owner != null && count() > 0) {
            owner.handleEvent(90006, 9102, state.selectedIndex, 0, pt1, pt2, model.getItem(state.selectedIndex));
        }
    }

    public int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        switch (cmd) {
            case 30003: {
                GraphicsWrapper g = (GraphicsWrapper) obj1;
                int n = count();
                if (renderer == null) {
                    return 0;
                }
                // The renderer is told the row height in arg3 before any row is painted.
                renderer.handleEvent(90006, 1000, 0, state.rowHeight, g, null, null);
                if (n == 0) {
                    // An empty list paints only the empty-list state across the whole view.
                    renderer.handleEvent(90006, 9105, 0, 0, g, new Bounds(0, 0, viewport.width, viewport.height), null);
                    return 0;
                }
                Bounds clip = new Bounds();
                g.getClipInto(clip);
                for (int i = 0; i < n; i++) {
                    int y = rowTop(i) - scrollY;
                    int h = rowHeightAt(i);
                    // Rows wholly above the view are skipped; since tops only grow, the first row
                    // starting below the view ends the loop.
                    if (y + h < 0) {
                        continue;
                    }
                    if (y > viewport.height) {
                        break;
                    }
                    Bounds row = new Bounds(0, 0, viewport.width, h);
                    g.translate(0, y);
                    // The clip keeps the renderer inside its row; translation and clip are
                    // restored after each row.
                    g.clipRect(0, 0, viewport.width, h + 1);
                    // The selected index is passed only while focused or active, otherwise -1.
                    renderer.handleEvent(90006, 9100, i, focused || active ? state.selectedIndex : -1, g, row, model.getItem(i));
                    g.translate(0, -y);
                    g.setClipTo(clip);
                }
                return 0;
            }
            case 60001:
            case 60002:
                // FIRE returns 1 for both commands, so it is consumed on each, but only 60001
                // presses the row.
                if (arg2 == Canvas.FIRE) {
                    if (cmd == 60001) {
                        press(new Point(), new Point());
                    }
                    return 1;
                }
                return 0;
            default:
                return super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
        }
    }
}
