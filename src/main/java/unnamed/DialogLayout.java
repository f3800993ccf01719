package unnamed;

/**
 * Раскладка диалога: как у формы, с промежутком между элементами.
 */
public final class DialogLayout extends FormLayout {
    public int spacing;

    public DialogLayout(int spacing) {
        this.spacing = spacing;
    }
}
