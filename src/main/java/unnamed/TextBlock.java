package unnamed;

/**
 * One line of text with a small margin, as a dialog item.
 */
public class TextBlock extends Host {
    public String text = "";

    public Size resolveSize(Size size) {
        return new Size(size.width, FontCache.fontHeight + 12);
    }

    public int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        if (cmd == 30003) {
            GraphicsWrapper g = (GraphicsWrapper) obj1;
            g.setColor(0);
            g.drawFittedString(text, 6, 6, bounds.width - 12);
            return 0;
        }
        return super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
    }
}
