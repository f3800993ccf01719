/*
 * A Config record that also holds one ContactEntry in its public entry field.
 */
package unnamed;

public final class ListEntryRecord extends Config {
    public ContactEntry entry;
}
