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
    /** Разметка, дописанная через append, и куски до нее. */
    private StringBuffer markup;
    private Vector before;

    /** Разметка (подсказка пустого поля: font color). */
    public final void setText(String text) {
        XmlReader.parseInto(this, text);
    }

    public final void setMargin(int margin) {
        this.margin = margin;
    }

    /**
     * Дописать разметку; она разбирается, когда в ней нет незакрытого тега
     * (тег может прийти по частям). Куски, бывшие до первого вызова, остаются впереди.
     */
    public final HtmlDocument append(String markup) {
        if (this.markup == null) {
            this.markup = new StringBuffer();
            before = runs;
            runs = new Vector();
        }
        this.markup.append(markup);
        String s = this.markup.toString();
        if (s.lastIndexOf('<') <= s.lastIndexOf('>')) {
            XmlReader.parseInto(this, s);
            for (int i = before.size() - 1; i >= 0; i--) {
                runs.insertElementAt(before.elementAt(i), 0);
            }
        }
        return this;
    }

    final void add(String text, int color, int style) {
        runs.addElement(new Object[] {text, new Integer(color), new Integer(style)});
    }
}
