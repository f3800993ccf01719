/*
 * Lays out items from a data source as a row-major grid of fixed-size cells, draws the visible
 * rows through an item renderer and moves a cursor over them by key or touch. relayout derives the
 * column and row counts, cell pitch, horizontal offset and scroll position from the viewport and
 * the item count. Painting, cursor steps and hit tests all divide by those values, so they rely on
 * relayout having run while the view is active. Cursor moves return a new vertical offset from
 * adjustScroll rather than storing it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class GridView extends Host implements ScrollableContent {

    public Element listener;
    private Point cursor;
    public DataSource source;
    public Size cellSize;
    public Size gridSize;
    private Size itemSize;
    private ItemRenderer handler;
    public int scrollY;
    private int offsetX;
    public int pendingCursor;

    public GridView(DataSource source, ItemRenderer handler, Size cellSize) {
        this.cellSize = cellSize;
        this.handler = handler;
        this.source = source;
        this.dirty = true;
        this.itemSize = new Size();
        this.gridSize = new Size();
        this.cursor = new Point();
    }

    public final int handleEvent(int command, int param, int x, int y, Object d1, Object d2, Object d3) {
        GraphicsWrapper graphics;
        Element elementHandler;
        Bounds bounds;
        Object cellData;
        int totalItems, startRow, startY, idx, row, col, itemX, itemY, cursorIdx;
        
        switch (command) {
            case 30003: // Paint
                graphics = (GraphicsWrapper) d1;
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, this.viewport.width, this.viewport.height);
                bounds = new Bounds();
                // One pixel narrower than the cell pitch, while itemSize.height is one taller than
                // the cell, which leaves a one-pixel gap between cells.
                bounds.width = this.itemSize.width - 1;
                bounds.height = this.cellSize.height;
                // The value the source returns for event 90006 with param 100 serves as the item
                // count here and in every other count check; with no source the count is 0.
                totalItems = (this.source != null) ? this.source.handleEvent(90006, 100, 0, 0, null, null, null) : 0;
                // First visible row and its top: scrollY 50 with 21 px rows gives row 2, drawn at
                // -50 % 21 = -8, eight pixels above the top edge.
                startRow = Math.max(0, this.scrollY / this.itemSize.height);
                startY = (-this.scrollY) % this.itemSize.height;
                idx = startRow * this.gridSize.width;
                cursorIdx = this.cursor.y * this.gridSize.width + this.cursor.x;
                elementHandler = this.handler;
                elementHandler.handleEvent(90006, 1000, 0, 0, bounds, null, null);
                for (row = startRow; row < this.gridSize.height && idx < totalItems; row++) {
                    itemY = startY + (row - startRow) * this.itemSize.height;
                    for (col = 0; col < this.gridSize.width && idx < totalItems; col++, idx++) {
                        itemX = offsetX + col * this.itemSize.width;
                        if (graphics.isClipIntersecting(itemX, itemY, bounds.width, bounds.height)) {
                            cellData = (this.source != null) ? this.source.getItem(idx) : null;
                            graphics.translate(itemX, itemY);
                            // The renderer draws in cell-local coordinates after the translate. It
                            // gets the cell index and, only while focused, the cursor index, else
                            // -1.
                            elementHandler.handleEvent(90006, 9100, idx, this.focused ? cursorIdx : -1, graphics, bounds, cellData);
                            graphics.translate(-itemX, -itemY);
                        }
                    }
                }
                break;

            case 90006:
                switch (param) {
                    case 1: // Reset
                        resetCursor();
                        return 0;
                }
                break;

            case 701002: // Activate
                boolean wasActive = this.active;
                this.active = (param == 1);
                if ((this.active != wasActive) && this.active) {
                    relayout();
                }
                break;

            default:
                return super.handleEvent(command, param, x, y, d1, d2, d3);
        }
        return 0;
    }

    public final void relayout() {
        int count;
        int rowTop, oldIdx, gridHeight;
        if (!this.active) return;
        // The cursor is kept as a linear index so it survives a change in column count: index 7 is
        // (1,2) with 3 columns and (3,1) with 4.
        oldIdx = this.cursor.y * this.gridSize.width + this.cursor.x;
        if (this.pendingCursor != -1) {
            oldIdx = this.pendingCursor;
            this.pendingCursor = -1;
        }
        count = (this.source != null) ? this.source.handleEvent(90006, 100, 0, 0, null, null, null) : 0;
        this.gridSize.width = this.viewport.width / this.cellSize.width;
        // Rows are the item count divided by columns, rounded up: 10 items in 3 columns give 4
        // rows.
        this.gridSize.height = count / this.gridSize.width + ((count % this.gridSize.width > 0) ? 1 : 0);
        this.cursor.x = oldIdx % this.gridSize.width;
        this.cursor.y = oldIdx / this.gridSize.width;
        this.itemSize.width = this.viewport.width / this.gridSize.width;
        this.itemSize.height = this.cellSize.height + 1;
        
        gridHeight = this.gridSize.height * (this.cellSize.height + 1);
        // When the rows overflow the viewport, 4 px of width are held back from the cells and
        // scrollY moves just enough to show the cursor row. With 21 px rows, cursor row 5,
        // viewport 100 and scrollY 0, rowTop is 105 and scrollY becomes 105 + 21 - 100 = 26.
        if (gridHeight > this.viewport.height) {
            this.itemSize.width = (this.viewport.width - 4) / this.gridSize.width;
            rowTop = this.cursor.y * this.itemSize.height;
            if (rowTop >= this.scrollY) {
                if (rowTop + this.itemSize.height - this.scrollY >= this.viewport.height) {
                    this.scrollY = rowTop + this.itemSize.height - this.viewport.height;
                }
            } else if (this.scrollY >= rowTop + this.itemSize.height) {
                this.scrollY = rowTop;
            }
        } else {
            this.scrollY = 0;
        }
        
        // Half the unused width, less 5 more when scrolling, centres the grid. Results of 2 or
        // less become 0, so 100 px with three 32 px cells gives (100-96)/2 = 2 and no offset.
        this.offsetX = (this.viewport.width - this.gridSize.width * this.itemSize.width - 
                       ((this.gridSize.height * (this.cellSize.height + 1) > this.viewport.height) ? 5 : 0)) / 2;
        if (this.offsetX <= 2) {
            this.offsetX = 0;
        }
    }

    public final int getContentHeight() {
        return this.gridSize.height * (this.cellSize.height + 1);
    }

    public final int setViewSize(int width, int height) {
        this.viewport.width = width;
        this.viewport.height = height;
        relayout();
        return this.scrollY;
    }

    /**
     * Clamps to the range 0 to content height minus viewport height. The lower bound is applied
     * last, so content shorter than the viewport gives 0.
     */
    public final int setScrollY(int y) {
        int contentH = getContentHeight();
        
        if (y + this.viewport.height >= contentH) {
            y = contentH - this.viewport.height;
        }
        if (y < 0) {
            y = 0;
        }
        this.scrollY = y;
        return y;
    }

    public final int moveCursor(int currentY, int extra, int dir) {
        switch (dir) {
            case Canvas.UP:
                return stepCursor(Canvas.UP, currentY);
            case Canvas.DOWN:
                return stepCursor(Canvas.DOWN, currentY);
            case Canvas.LEFT:
                return stepCursor(Canvas.LEFT, currentY);
            case Canvas.RIGHT:
                return stepCursor(Canvas.RIGHT, currentY);
            default:
                return currentY;
        }
    }

    private int stepCursor(int dir, int currentY) {
        Point newPos;
        int count, maxIdx, idx;
        
        newPos = this.cursor.copy();
        switch (dir) {
            case Canvas.UP:
                // Moving up from the top row leaves the position unchanged and notifies the owner,
                // if any, through notifyTopEdge.
                if (newPos.y - 1 < 0) {
                    if (this.owner != null) {
                        ((Host) this.owner).notifyTopEdge();
                    }
                } else {
                    newPos.y--;
                    if (newPos.y < 0) {
                        newPos.y = this.gridSize.height - 1;
                    }
                }
                break;
            case Canvas.LEFT:
                // Left and right wrap across row ends, to the last column of the row above or the
                // first column of the row below.
                newPos.x--;
                if (newPos.x < 0) {
                    newPos.x = this.gridSize.width - 1;
                    newPos.y--;
                }
                break;
            case Canvas.RIGHT:
                newPos.x++;
                if (newPos.x >= this.gridSize.width) {
                    newPos.x = 0;
                    newPos.y++;
                }
                break;
            case Canvas.DOWN:
                newPos.y++;
                // Past the last row the cursor wraps to row 0 only when there is no owner. With an
                // owner, the owner is notified, and the out-of-range index then lands on the last
                // item in the count check below.
                if (newPos.y >= this.gridSize.height) {
                    if (this.owner != null) {
                        ((Host) this.owner).notifyBottomEdge();
                    } else {
                        newPos.y = 0;
                    }
                }
                break;
        }
        
        idx = newPos.y * this.gridSize.width + newPos.x;
        count = (this.source != null) ? this.source.handleEvent(90006, 100, 0, 0, null, null, null) : 0;
        
        // Indexes past the last item wrap to the first item for RIGHT and land on the last item
        // otherwise, as LEFT from (0,0) at index -1 also does. With 10 items in 3 columns, DOWN
        // from (2,2) reaches index 11 and becomes (0,3), and RIGHT from (0,3) becomes (0,0).
        if (idx >= count) {
            if (dir == Canvas.RIGHT) {
                newPos.x = 0;
                newPos.y = 0;
            } else {
                maxIdx = count - 1;
                newPos.x = maxIdx % this.gridSize.width;
                newPos.y = maxIdx / this.gridSize.width;
            }
        } else if (idx < 0 && dir == Canvas.LEFT) {
            maxIdx = count - 1;
            newPos.x = maxIdx % this.gridSize.width;
            newPos.y = maxIdx / this.gridSize.width;
        }
        
        return adjustScroll(currentY, newPos);
    }

    public int adjustScroll(int currentY, Point newPos) {
        // Scrolls up to the row top if the row starts above currentY, or down by the amount the
        // row bottom passes the viewport. With 21 px rows, row 7, currentY 50 and viewport 100,
        // the result is 50 + 168 - 150 = 68.
        int y = newPos.y * (this.cellSize.height + 1);
        if (y - currentY < 0) {
            currentY = y;
        }
        if (y + (this.cellSize.height + 1) > currentY + this.viewport.height) {
            currentY = currentY + (y + (this.cellSize.height + 1)) - (currentY + this.viewport.height);
        }
        // The cursor is committed here but scrollY is not; the caller applies the returned offset.
        this.cursor = newPos;
        repaint();
        return currentY;
    }

    public final int cellAtPoint(int currentY, Point pt1, Point pt2, int offset) {
        Point newPos = this.cursor.copy();
        int count = (this.source != null) ? this.source.handleEvent(90006, 100, 0, 0, null, null, null) : 0;
        // The tap is shifted by offsetX horizontally and by the given scroll offset vertically
        // before dividing by the cell pitch. Taps that map outside the item range leave the cursor
        // alone and return offset unchanged.
        int x = pt1.x - this.offsetX;
        int y = pt1.y + offset;
        
        newPos.x = x / this.itemSize.width;
        newPos.y = y / (this.cellSize.height + 1);
        int idx = newPos.y * this.gridSize.width + newPos.x;
        
        if (idx >= 0 && idx < count) {
            return adjustScroll(offset, newPos);
        }
        return offset;
    }

    public final void setOwner(Host owner) {
        this.owner = owner;
    }

    public final void onCellClicked(Point pt1, Point pt2) {
        if (this.listener != null) {
            int x = pt1.x - this.offsetX;
            int y = pt1.y;
            Point newPos = new Point();
            newPos.x = x / this.itemSize.width;
            newPos.y = y / (this.cellSize.height + 1);
            
            int curIdx = this.cursor.y * this.gridSize.width + this.cursor.x;
            int newIdx = newPos.y * this.gridSize.width + newPos.x;
            
            // The listener fires only when the tapped cell is the cursor's cell; a tap elsewhere
            // does nothing here.
            if (newIdx == curIdx) {
                this.listener.handleEvent(90006, 9102, curIdx, 0, null, null, null);
            }
        }
    }

    public final void resetCursor() {
        this.cursor.x = 0;
        this.cursor.y = 0;
        // relayout then recomputes scrollY for row 0, but a pending cursor index, if set, takes
        // precedence over the reset.
        relayout();
        repaint();
    }

    public final int getCursorIndex() {
        return this.cursor.y * this.gridSize.width + this.cursor.x;
    }
}
