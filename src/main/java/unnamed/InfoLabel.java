/*
 * Paints a label of one or more text lines over a tiled icon, or over a plain fill when no icon is
 * set. lines() splits the text to fit a width when wrapping is on, and both resolveSize and the
 * 30003 paint call it, so for the same width the measured height matches the painted lines.
 * setText repaints but setStyle does not; events other than painting go to Host.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Строка текста (заголовок) на фоне из повторенного изображения icon.
 */
public final class InfoLabel extends Host {
    public Image icon;
    public int color;
    /** Set by the owner to choose how it paints the label (ComposeScreen: 20 with the include icon). */
    public int mode;
    private String text;
    private int align;
    private Insets padding;
    private boolean wrap;
    private boolean bold;

    public InfoLabel(String text, int align, int color) {
        // Default padding is 4 left and right and 2 top and bottom; Insets takes top, left,
        // bottom, right, hence the reordering below.
        this(text, align, color, 4, 4, 2, 2);
    }

    public InfoLabel(String text, int align, int color, int left, int right, int top, int bottom) {
        this.text = text;
        this.align = align;
        this.color = color;
        this.padding = new Insets(top, left, bottom, right);
    }

    /**
     * @param wrap переносить текст по словам
     * @param bold жирный шрифт
     */
    public final void setStyle(boolean wrap, boolean bold) {
        this.wrap = wrap;
        this.bold = bold;
    }

    public final void setText(String text) {
        this.text = text;
        repaint();
    }

    private Font font() {
        Font f = FontCache.defaultFont;
        // Bold derives a font of the same face and size as the default font.
        return bold ? Font.getFont(f.getFace(), Font.STYLE_BOLD, f.getSize()) : f;
    }

    /** Строки текста при ширине width. */
    private String[] lines(int width) {
        String t = text == null ? "" : text;
        if (!wrap) {
            return new String[] {t};
        }
        Font f = font();
        // Lines are measured against the width left inside the left and right padding.
        int max = width - padding.left - padding.right;
        java.util.Vector v = new java.util.Vector();
        int start = 0;
        while (start < t.length()) {
            int end = t.length();
            // End first jumps back to the last space after start, else drops one character; a
            // single character is kept even if wider than max, so each pass takes at least one
            // character.
            while (end > start + 1 && f.substringWidth(t, start, end - start) > max) {
                int sp = t.lastIndexOf(' ', end - 1);
                end = sp > start ? sp : end - 1;
            }
            v.addElement(t.substring(start, end).trim());
            start = end;
            // Spaces after a break are skipped so the next line does not begin with a blank.
            while (start < t.length() && t.charAt(start) == ' ') {
                start++;
            }
        }
        // Empty text adds no lines, so the result is one empty string set just below; otherwise
        // copyInto overwrites it.
        String[] out = new String[Math.max(1, v.size())];
        out[0] = "";
        v.copyInto(out);
        return out;
    }

    public final Size resolveSize(Size size) {
        // When transform is set it is returned unchanged as the size.
        if (transform != null) {
            return transform;
        }
        // Two 16-pixel lines with the default padding give a height of 2 * 16 + 2 + 2 = 36.
        return new Size(size.width, lines(size.width).length * font().getHeight() + padding.top + padding.bottom);
    }

    public final int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        if (cmd == 30003) {
            GraphicsWrapper g = (GraphicsWrapper) obj1;
            if (icon != null) {
                // Tiles start at the top-left corner and repeat until they cover the bounds; the
                // last row and column may reach past the edge.
                for (int x = 0; x < bounds.width; x += icon.getWidth()) {
                    for (int y = 0; y < bounds.height; y += icon.getHeight()) {
                        g.drawImageAt(icon, x, y);
                    }
                }
            } else {
                g.setColor(0x3A5E8D);
                g.fillRect(0, 0, bounds.width, bounds.height);
            }
            g.setFont(font());
            g.setColor(color);
            String[] l = lines(bounds.width);
            int y = padding.top;
            for (int i = 0; i < l.length; i++, y += font().getHeight()) {
                // Align 0 draws from the left, fitted to the inner width; any other value centres
                // each line on the label width.
                if (align == 0) {
                    g.drawFittedString(l[i], padding.left, y, bounds.width - padding.left - padding.right);
                } else {
                    g.drawString(l[i], bounds.width / 2, y, Graphics.TOP | Graphics.HCENTER);
                }
            }
            // The default font is restored so later painting does not inherit the bold face.
            g.setFont(FontCache.defaultFont);
            return 0;
        }
        return super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
    }
}
