package unnamed;

/**
 * A link of a shown page (<a id href>), as handed to the page's owner when it is chosen.
 */
public final class AnchorElement {
    public String id;
    public String href;
}
