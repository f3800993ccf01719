/*
 * Paints form controls by filling a rectangle in a fixed colour through GraphicsWrapper, then
 * drawing lines on top for the selector arrow and the check mark; each method stands alone and
 * release holds nothing to free.
 */
package unnamed;

/**
 * Рисует кнопки, поля ввода и флажки заливкой и рамкой.
 */
public final class FancyRenderer implements IconRenderer {

    public final void release() {
    }

    /** Кнопка: светлая заливка, в фокусе - голубая. */
    public final void drawBorder(GraphicsWrapper g, int x, int y, int w, int h, boolean selected) {
        g.setColor(selected ? 0xCFE0F5 : 0xECECEC);
        g.fillRect(x, y, w, h);
    }

    /** Поле ввода: белая заливка. */
    public final void drawBox(GraphicsWrapper g, int x, int y, int w, int h) {
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, w, h);
    }

    /** Поле выбора: белая заливка и стрелка справа. */
    public final void fillBox(GraphicsWrapper g, int x, int y, int w, int h) {
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, w, h);
        g.setColor(0x4F7FBF);
        // The arrow points down and is made of 5 rows, each 2 pixels narrower than the one above:
        // row 0 runs from cx-4 to cx+4 (9 px), row 4 is the single pixel at cx. It sits 15 px left
        // of the right edge, starting 2 px above the middle.
        int cx = x + w - 15;
        int cy = y + h / 2 - 2;
        for (int i = 0; i < 5; i++) {
            g.drawLine(cx - 4 + i, cy + i, cx + 4 - i, cy + i);
        }
    }

    public final void drawCheckBox(GraphicsWrapper g, int x, int y, int w, int h, boolean value) {
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, w, h);
        if (value) {
            g.setColor(0x000000);
            // The two strokes are drawn, then drawn again one pixel lower, so the mark is 2 pixels
            // thick: a short stroke from the left middle down to near the bottom centre, then a
            // long stroke up to the top right.
            g.drawLine(x + 3, y + h / 2, x + w / 2 - 1, y + h - 4);
            g.drawLine(x + w / 2 - 1, y + h - 4, x + w - 3, y + 3);
            g.drawLine(x + 3, y + h / 2 + 1, x + w / 2 - 1, y + h - 3);
            g.drawLine(x + w / 2 - 1, y + h - 3, x + w - 3, y + 4);
        }
    }
}
