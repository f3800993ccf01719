package unnamed;

/**
 * The busy row of a list: the list's renderer paints its loading row (item null) at the foot of
 * the screen while the rows at positions are still coming.
 */
public class ListOverlay extends Overlay {
    public ItemList positions;
    private final ListView list;

    public ListOverlay(ListView list) {
        this.list = list;
    }

    public int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        if (cmd == 30003 && list.renderer != null) {
            GraphicsWrapper g = (GraphicsWrapper) obj1;
            int rowHeight = (FontCache.fontHeight << 1) + 4;
            Bounds row = new Bounds();
            row.width = bounds.width;
            row.height = rowHeight;
            g.translate(0, bounds.height - rowHeight);
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, row.width, row.height);
            list.renderer.handleEvent(90006, 9100, -1, 0, g, row, null);
            g.translate(0, rowHeight - bounds.height);
            return 0;
        }
        return super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
    }
}
