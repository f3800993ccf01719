package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Основа представлений значения (ItemView): тип, значение, подпись,
 * подсказка для пустого значения.
 */
public abstract class AbstractItemView extends Host implements ItemView {
    /** Выравнивание по умолчанию: подсказка не показывается. */
    public static final int HINT_NONE = 0;
    /** Поля ввода: подсказка показывается в пустом поле. */
    public static final int HINT_IF_EMPTY = 1;
    /** Кнопка Attach Items: вместо подписи показывается текст, заданный setText (файлы). */
    public static final int ATTACH_BUTTON_HINT = 3;
    /** Поле Send To: вместо значения показывается текст, заданный setText (получатели). */
    public static final int SEND_TO_HINT = 3;
    /** Биты, при которых вместо значения показывается подсказка. */
    public static final int HINT_OVER_VALUE = 2;

    private int type;
    private Object value = "";
    private String label;
    private String hint = "";
    private Insets insets = new Insets();
    public boolean selectable = true;
    public boolean enabled = true;
    public Font font = FontCache.defaultFont;
    public Size size = new Size();
    public int flags;
    public int accentColor;

    public AbstractItemView(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public final String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setTextAlignment(int alignment) {
        this.flags = alignment;
    }

    public void setColor(int color) {
        this.accentColor = color;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public final Insets getInsets() {
        return insets;
    }

    public abstract Size measure(Size maxSize);

    public Bounds getBounds() {
        return bounds;
    }

    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    public boolean contains(int x, int y) {
        return bounds.contains(x, y);
    }
}
