/*
 * Mirrors a Config of values, keyed by each FormItem's itemIndex, into the form's fields: refresh
 * writes every value into its field, then lays the form out again. Edits come back through
 * handleEvent, as 3000000 for text and 90006/403 for a choice. Each updates the field's shown
 * text, then calls valueChanged, which writes data before telling the owner. The cursor,
 * selectedIndex, lands only on focusable fields, through moveCursor, cellAtPoint and setViewSize.
 * setSelectedIndex scrolls the field into view, and setScrollY keeps the offset within
 * contentHeight, which the layout sets.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

/**
 * Форма с полями (FormItem): значения полей лежат в data под itemIndex;
 * курсор ходит по доступным полям, огонь или касание открывает поле.
 * Владельцу уходят 90006/300 (нажата кнопка, arg2 = id) и 90006/301
 * (изменено значение, arg2 = id).
 */
public class FieldForm extends Form implements ScrollableContent {
    /** Номер группы для следующего добавленного ряда. */
    public int groupIndex;
    public Element element;
    public int scrollY;
    public int selectedIndex;
    /** Высота содержимого (считает раскладка). */
    public int contentHeight;
    /** Значения полей. */
    public Config data;

    public FieldForm(FormLayout layout) {
        super(layout);
    }

    /**
     * The layout's setGroupIndex stores the group on the item, and FormItems with the same group
     * are laid out as one row of columns. Widgets get this form as their form.
     */
    public final void addItem(Host item, String caption, int group) {
        add(item, caption, 0);
        layout.setGroupIndex(item, group);
        if (item instanceof Widget) {
            ((Widget) item).form = this;
        }
    }

    /** Поле в отдельном ряду. */
    public final void addItem(Host item) {
        // groupIndex is post-incremented, so each call takes a new group, and fields added this
        // way never share a row.
        addItem(item, "", groupIndex++);
    }

    public final void setConfig(Config config) {
        this.data = config;
        // Setting a config at once pushes all its values into the fields.
        refresh();
    }

    /** Показать в полях значения из data и разместить заново. */
    public final void refresh() {
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) instanceof FormItem) {
                refreshItem((FormItem) items.elementAt(i));
            }
        }
        relayout();
        repaint();
    }

    /** Показать в поле его значение из data. */
    public final void refreshItem(FormItem item) {
        // Without a config, the fields keep whatever they show.
        if (data == null) {
            return;
        }
        Object value = data.get(item.itemIndex);
        // Types 1, 8, 11, 12 and 13 show their value as text (masked for passwords), type 2 shows
        // "0" when the value is missing, type 3 shows the chosen option's text, and any other type
        // is left as it is.
        switch (item.getType()) {
            case 1:
            case 8:
            case 11:
            case 12:
            case 13:
                item.setValue(shown(item, value == null ? "" : String.valueOf(value)));
                break;
            case 2:
                item.setValue(value == null ? "0" : String.valueOf(value));
                break;
            case 3:
                item.setValue(choiceText(item, value));
                break;
        }
    }

    /** Текст поля: пароль (mode 65536, как в его TextBox) показывается звездочками. */
    private static String shown(FormItem item, String text) {
        // The length is kept, so "abc" becomes "***".
        if (item.mode != TextField.PASSWORD) {
            return text;
        }
        StringBuffer stars = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            stars.append('*');
        }
        return stars.toString();
    }

    /** Текст выбранного варианта для значения value (числа сравниваются как текст, как в Config). */
    private static String choiceText(FormItem item, Object value) {
        SelectModel choices = item.choices;
        // No options gives ""; options but no value gives the options' title.
        if (choices == null || value == null) {
            return choices != null ? choices.title : "";
        }
        for (int i = 0; i < choices.items.length; i++) {
            // In matchMode 1 the value is an option's index, compared as text, so both "2" and
            // Integer 2 pick items[2]. Otherwise boundValues[i] is compared as text, so Integer 5
            // matches "5". When nothing matches, the title is shown.
            if (choices.matchMode == 1 ? String.valueOf(i).equals(String.valueOf(value))
                    : String.valueOf(((Object[]) choices.boundValues)[i]).equals(String.valueOf(value))) {
                return choices.items[i];
            }
        }
        return choices.title;
    }

    /** Значение поля изменилось. */
    public final void valueChanged(FormItem item, Object value) {
        // data is written before the owner hears of the change, so an owner reading data sees the
        // new value.
        if (data != null) {
            data.put(item.itemIndex, value);
        }
        if (owner != null) {
            owner.handleEvent(90006, 301, item.id, 0, item, value, null);
        }
    }

    private boolean focusable(int index) {
        Object o = items.elementAt(index);
        if (!(o instanceof FormItem)) {
            return false;
        }
        FormItem item = (FormItem) o;
        // Only visible, enabled FormItems of types other than 5, 7, 9, 10 and 14 can take the
        // cursor.
        if (!item.visible || !item.enabled) {
            return false;
        }
        switch (item.getType()) {
            case 5:
            case 7:
            case 9:
            case 10:
            case 14:
                return false;
        }
        return true;
    }

    /** Поле в фокусе становится выбранным. */
    public final void setFocus(Host child) {
        super.setFocus(child);
        if (items.indexOf(child) >= 0) {
            selectedIndex = items.indexOf(child);
        }
    }

    public final void setSelectedIndex(int index) {
        selectedIndex = index;
        // The index is stored even when it is out of range. A FormItem in range is sent 90006/1001
        // with the current command bar.
        if (index >= 0 && index < items.size() && items.elementAt(index) instanceof FormItem) {
            CommandBar c = DialogManager.getInstance().commands();
            if (c != null) {
                ((FormItem) items.elementAt(index)).handleEvent(90006, 1001, 0, 0, c, null, null);
            }
        }
        ensureVisible();
        repaint();
    }

    /** Сдвинуть прокрутку так, чтобы выбранное поле с подписью было видно. */
    private void ensureVisible() {
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return;
        }
        Host item = (Host) items.elementAt(selectedIndex);
        int top = item.bounds.y;
        // Interactive fields have a caption line drawn above their bounds, which the layout
        // reserves. With bounds.y 50 and fontHeight 12, top is 36.
        if (item instanceof FormItem && ((FormItem) item).isInteractive()) {
            top -= FontCache.fontHeight + 2;
        }
        // With viewport height 100 and scrollY 0, a field at y 90 with height 20 ends below the
        // view, so scrollY becomes 10 and its bottom lines up with the view's bottom.
        if (top < scrollY) {
            scrollY = top;
        } else if (item.bounds.y + item.bounds.height > scrollY + viewport.height) {
            scrollY = item.bounds.y + item.bounds.height - viewport.height;
        }
        setScrollY(scrollY);
    }

    /** Открыть выбранное поле; кнопку или недоступное поле открывает владелец (300). */
    private void activateSelected() {
        if (selectedIndex < 0 || selectedIndex >= items.size() || !focusable(selectedIndex)) {
            return;
        }
        FormItem item = (FormItem) items.elementAt(selectedIndex);
        if (!item.activate(this) && (item.getType() == 4 || item.disabled) && owner != null) {
            owner.handleEvent(90006, 300, item.id, 0, item, this, null);
        }
    }

    public final void setOwner(Host owner) {
    }

    public final int setViewSize(int width, int height) {
        viewport.width = width;
        viewport.height = height;
        // When the selection is invalid, the first focusable index is taken. If none is focusable,
        // the loop stops at the last index, so 3 unfocusable items give 2, and an empty form gives
        // 0.
        if (selectedIndex >= items.size() || selectedIndex < 0 || !focusable(selectedIndex)) {
            selectedIndex = 0;
            while (selectedIndex < items.size() - 1 && !focusable(selectedIndex)) {
                selectedIndex++;
            }
        }
        ensureVisible();
        return scrollY;
    }

    public final int getContentHeight() {
        return contentHeight;
    }

    public final int setScrollY(int y) {
        // The upper limit is applied before the lower one, so content shorter than the view
        // scrolls to 0: content 80 in a view of 100 gives -20, then 0.
        if (y > contentHeight - viewport.height) {
            y = contentHeight - viewport.height;
        }
        if (y < 0) {
            y = 0;
        }
        scrollY = y;
        return y;
    }

    /**
     * UP and LEFT step back, every other direction steps forward, skipping fields that can't take
     * focus. When no focusable field lies that way, the selection stays, and the returned offset
     * moves one font line that way.
     */
    public final int moveCursor(int currentY, int extra, int dir) {
        int step = dir == Canvas.UP || dir == Canvas.LEFT ? -1 : 1;
        for (int i = selectedIndex + step; i >= 0 && i < items.size(); i += step) {
            if (focusable(i)) {
                setSelectedIndex(i);
                return scrollY;
            }
        }
        // нет поля дальше: прокрутка до края
        return currentY + step * FontCache.fontHeight;
    }

    private int indexAt(int y) {
        // y is in content coordinates. The first visible item of any kind whose span holds y is
        // returned, or -1.
        for (int i = 0; i < items.size(); i++) {
            Host item = (Host) items.elementAt(i);
            if (item.visible && y >= item.bounds.y && y < item.bounds.y + item.bounds.height) {
                return i;
            }
        }
        return -1;
    }

    public final int cellAtPoint(int currentY, Point pt1, Point pt2, int offset) {
        // The tap's y plus the offset gives its content position. A tap only moves the selection;
        // it never opens a field.
        scrollY = offset;
        int i = indexAt(pt1.y + offset);
        if (i >= 0 && focusable(i) && i != selectedIndex) {
            setSelectedIndex(i);
        }
        return scrollY;
    }

    public final void onCellClicked(Point pt1, Point pt2) {
        int i = indexAt(pt1.y + scrollY);
        // A tap opens a field only when it lands on the field already selected, so the first tap
        // selects and the second opens.
        if (i >= 0 && i == selectedIndex) {
            activateSelected();
        }
    }

    public int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        switch (cmd) {
            case 60001:
                // Only FIRE returns 1; other keys return 0.
                if (arg2 == Canvas.FIRE) {
                    activateSelected();
                    return 1;
                }
                return 0;
            // These two return 0 and are not passed to Form.
            case 60002:
            case 60003:
                return 0;
            case 3000000:
                // текст из родного поля ввода: obj1 - поле, obj2 - текст или null
                if (obj2 != null && obj1 instanceof FormItem) {
                    FormItem item = (FormItem) obj1;
                    // The field shows the masked text, but data gets the text as typed. The layout
                    // is redone because new text can change the field's height.
                    item.setValue(shown(item, (String) obj2));
                    valueChanged(item, obj2);
                    relayout();
                    repaint();
                }
                return 0;
            case 90006:
                // A negative arg3 is ignored.
                if (arg1 == 403 && arg3 >= 0 && obj1 instanceof FormItem) {
                    // выбран вариант arg3 поля obj1
                    FormItem item = (FormItem) obj1;
                    SelectModel choices = item.choices;
                    // The value is built the same way choiceText matches it, so a later refresh
                    // shows the same option; in matchMode 1, arg3 2 is stored as "2".
                    Object value = choices.matchMode == 1 ? String.valueOf(arg3) : ((Object[]) choices.boundValues)[arg3];
                    item.setValue(choices.items[arg3]);
                    valueChanged(item, value);
                    repaint();
                }
                return 0;
            default:
                // Any other command is passed to Form.
                return super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
        }
    }
}
