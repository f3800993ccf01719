/*
 * Lays out and paints the styled runs of an HtmlDocument as word-wrapped lines, scrolled
 * vertically by scrollY. wrap turns the runs into lines of positioned pieces and remembers the
 * width in layoutWidth. draw wraps again only when the width changes. Any call that changes the
 * content or the viewport (load, resolveSize, setViewSize) re-wraps and then clamps scrollY
 * through setScrollY. moveCursor only computes a new offset and leaves applying it to the caller.
 * It also tells the owner set by setOwner when a step starts at the top or bottom edge.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Просмотр размеченного текста (HtmlDocument) с переносом по словам и
 * вертикальной прокруткой.
 */
public class Body extends Host implements ScrollableContent {
    public HtmlDocument content = new HtmlDocument();
    public Insets padding = new Insets();
    public Size size = new Size();
    /** Число строк после последнего переноса. */
    public int maxRows;
    public boolean selectable = true;
    public int scrollY;
    /** Строки: Vector кусков {String, Integer x, Integer цвет, Integer начертание}. */
    private Vector lines = new Vector();
    /** Вложенные элементы (PropertyWidget). */
    public Vector widgets = new Vector();
    /** Прокрутка, в которую вложен текст (ScrollPane), или null. */
    public Host container;
    /** Положение прокрутки, при котором виден конец текста. */
    public int displayStart;
    private int layoutWidth = -1;
    private Host scroller;

    /**
     * Заменить содержимое.
     */
    public void load(BodyContent message) {
        // A null document becomes an empty one. Until a width has been laid out, the current
        // bounds width is used, and scrollY is clamped again because the content height may have
        // shrunk.
        content = message.document != null ? message.document : new HtmlDocument();
        wrap(layoutWidth > 0 ? layoutWidth : bounds.width);
        setScrollY(scrollY);
        repaint();
    }

    /**
     * Bit 1 adds bold and bit 2 adds underline, so style 3 gives a bold underlined font in the
     * default face and size. Style 0 returns the shared default font without a lookup.
     */
    private static Font font(int style) {
        Font f = FontCache.defaultFont;
        int s = Font.STYLE_PLAIN;
        if ((style & 1) != 0) {
            s |= Font.STYLE_BOLD;
        }
        if ((style & 2) != 0) {
            s |= Font.STYLE_UNDERLINED;
        }
        return s == Font.STYLE_PLAIN ? f : Font.getFont(f.getFace(), s, f.getSize());
    }

    /**
     * Перенести текст по ширине width; при g != null нарисовать его.
     */
    public void draw(GraphicsWrapper g, int width) {
        // With g null, this only lays the text out at the new width.
        if (width != layoutWidth) {
            wrap(width);
        }
        if (g == null) {
            return;
        }
        int fh = FontCache.fontHeight;
        int x0 = padding.left + content.margin;
        // For example, padding.top 4, margin 0 and scrollY 30 put the first line at y -26, partly
        // above the view.
        int y = padding.top + content.margin - scrollY;
        for (int i = 0; i < lines.size(); i++, y += fh) {
            // Lines wholly above the view are skipped. The break below applies only once a
            // viewport height is known, so with height 0 every line is painted.
            if (y + fh < 0) {
                continue;
            }
            if (y > viewport.height && viewport.height > 0) {
                break;
            }
            Vector line = (Vector) lines.elementAt(i);
            for (int k = 0; k < line.size(); k++) {
                Object[] piece = (Object[]) line.elementAt(k);
                g.setFont(font(((Integer) piece[3]).intValue()));
                g.setColor(((Integer) piece[2]).intValue());
                g.drawStringDefault((String) piece[0], x0 + ((Integer) piece[1]).intValue(), y);
            }
        }
        // The default font is restored so later drawing does not inherit the last piece's style.
        g.setFont(FontCache.defaultFont);
    }

    private void wrap(int width) {
        layoutWidth = width;
        lines.removeAllElements();
        // The usable width, for example 100 - 6 - 6 - 2*2 = 84 for padding 6 on each side and
        // margin 2.
        int max = width - padding.left - padding.right - 2 * content.margin;
        Vector line = new Vector();
        int x = 0;
        for (int r = 0; r < content.runs.size(); r++) {
            Object[] run = (Object[]) content.runs.elementAt(r);
            String text = (String) run[0];
            Integer color = (Integer) run[1];
            Integer style = (Integer) run[2];
            Font f = font(style.intValue());
            int start = 0;
            // The loop runs one extra time after a trailing newline, giving an empty last part. It
            // stops as soon as no newline remains.
            while (start <= text.length()) {
                int nl = text.indexOf('\n', start);
                String part = text.substring(start, nl < 0 ? text.length() : nl);
                // слова с пробелом после них
                int p = 0;
                while (p < part.length()) {
                    int sp = part.indexOf(' ', p);
                    // Each word keeps its trailing space, so x advances past the gap. The break
                    // test uses the trimmed width, so a trailing space may overhang the edge.
                    String word = sp < 0 ? part.substring(p) : part.substring(p, sp + 1);
                    p += word.length();
                    int w = f.stringWidth(word);
                    // x > 0 ensures a word never breaks away from an empty line.
                    if (x > 0 && x + f.stringWidth(word.trim()) > max) {
                        lines.addElement(line);
                        line = new Vector();
                        x = 0;
                    }
                    // слово шире строки режется по символам
                    while (w > max && word.length() > 1 && max > 0) {
                        int n = word.length() - 1;
                        while (n > 1 && f.substringWidth(word, 0, n) > max) {
                            n--;
                        }
                        line.addElement(new Object[] {word.substring(0, n), new Integer(x), color, style});
                        lines.addElement(line);
                        line = new Vector();
                        x = 0;
                        word = word.substring(n);
                        w = f.stringWidth(word);
                    }
                    line.addElement(new Object[] {word, new Integer(x), color, style});
                    x += w;
                }
                // A run without a newline leaves its last line open, so the next run, maybe in
                // another colour or style, continues on that line.
                if (nl < 0) {
                    break;
                }
                // Each newline closes the line even when it is empty, giving a blank row.
                lines.addElement(line);
                line = new Vector();
                x = 0;
                start = nl + 1;
            }
        }
        if (line.size() > 0) {
            lines.addElement(line);
        }
        maxRows = lines.size();
        // For example, content 200 tall in a 120 viewport gives 80. When the content fits, the
        // value is 0.
        displayStart = Math.max(0, getContentHeight() - viewport.height);
    }

    public int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        switch (cmd) {
            case 30003:
                draw((GraphicsWrapper) obj1, layoutWidth > 0 ? layoutWidth : bounds.width);
                return 0;
            default:
                return super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
        }
    }

    /** Высота текста при доступной ширине. */
    public Size resolveSize(Size size) {
        // A preset transform size overrides measuring.
        if (transform != null) {
            return transform;
        }
        // Wrapping here also sets layoutWidth, so a draw at the same width reuses these lines.
        wrap(size.width);
        return new Size(size.width, getContentHeight());
    }

    public final void setOwner(Host owner) {
        this.scroller = owner;
        this.container = owner;
    }

    public final void scrollTo(int y) {
        setScrollY(y);
        repaint();
    }

    public final void removeItem(Host widget) {
        widgets.removeElement(widget);
        repaint();
    }

    public final int setViewSize(int width, int height) {
        viewport.width = width;
        viewport.height = height;
        // The text wraps three pixels narrower than the view, and the clamped scroll position is
        // returned.
        wrap(width - 3);
        return setScrollY(scrollY);
    }

    public final int getContentHeight() {
        // For example, 10 lines of font height 16 with padding 4 and 6 and margin 0 give 160 + 10
        // = 170.
        return lines.size() * FontCache.fontHeight + padding.top + padding.bottom + 2 * content.margin;
    }

    public final int setScrollY(int y) {
        // When the text is shorter than the view, max is negative and y ends at 0, for example 170
        // - 200 = -30 gives 0.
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
        switch (dir) {
            case Canvas.UP:
                // The edge is reported before the step, and the returned value is not clamped.
                // setScrollY is left to do that.
                if (currentY <= 0 && scroller != null) {
                    scroller.notifyTopEdge();
                }
                return currentY - FontCache.fontHeight;
            case Canvas.DOWN:
                if (currentY + viewport.height >= getContentHeight() && scroller != null) {
                    scroller.notifyBottomEdge();
                }
                return currentY + FontCache.fontHeight;
            // LEFT and RIGHT page by one viewport height.
            case Canvas.LEFT:
                return currentY - viewport.height;
            case Canvas.RIGHT:
                return currentY + viewport.height;
        }
        return currentY;
    }

    public final int cellAtPoint(int currentY, Point pt1, Point pt2, int offset) {
        // Plain text has no cells, so the offset comes back unchanged and clicks are ignored.
        return offset;
    }

    public final void onCellClicked(Point pt1, Point pt2) {
    }
}
