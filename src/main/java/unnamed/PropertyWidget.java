package unnamed;

/**
 * An item of a message's text that stands for a named value (a link): choosing it reports its
 * name and value.
 */
public class PropertyWidget extends Widget {
    public String name;
    public String value;
}
