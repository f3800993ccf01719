package unnamed;

/**
 * Layout of a small notice dialog (LayoutDialog): the form's, with a gap between items.
 */
public final class AlertLayout extends FormLayout {
    public int spacing;

    public AlertLayout(int spacing) {
        this.spacing = spacing;
    }
}
