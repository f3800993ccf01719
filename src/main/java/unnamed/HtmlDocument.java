package unnamed;

import java.util.Vector;

/**
 * Размеченный текст: последовательность кусков с цветом и начертанием
 * (индекс шрифта FontCache: бит 0 жирный, бит 1 подчеркнутый);
 * "\n" - перевод строки.
 */
public final class HtmlDocument {
    /** Куски: {String текст, Integer цвет, Integer начертание}. */
    Vector runs = new Vector();
    /** Отступ текста от краев. */
    public int margin;

    public final void setText(String text) {
        runs.removeAllElements();
        add(text, 0, 0);
    }

    public final void setMargin(int margin) {
        this.margin = margin;
    }

    final void add(String text, int color, int style) {
        runs.addElement(new Object[] {text, new Integer(color), new Integer(style)});
    }
}
