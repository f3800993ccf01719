package unnamed;

/**
 * A row of a simple choice list: an id and the text shown.
 */
public final class ChoiceItem {
    public int id;
    public String name;

    public ChoiceItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public final String toString() {
        return name;
    }
}
