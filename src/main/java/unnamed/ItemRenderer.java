package unnamed;

/**
 * Adds no members to Element; it only marks a type as the renderer of ListView rows and GridView cells.
 */
public interface ItemRenderer extends Element
{
}
