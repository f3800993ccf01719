package unnamed;

/**
 * Adds no members to Element; it only marks a type as a keyed store.
 */
public interface KeyedStore extends Element
{
}
