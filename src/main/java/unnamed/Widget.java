package unnamed;

/**
 * Элемент формы с кодом.
 */
public class Widget extends Host {
    public int id;
    public boolean enabled = true;
    /** Форма, в которой лежит элемент. */
    public Form form;

    /** Снять фокус с элемента. */
    public void releaseFocus() {
        if (form != null && form.focus == this) {
            form.setFocus(null);
        }
        focused = false;
    }
}
