package unnamed;

/**
 * One row of a data set of the data service ("service.data"): the short form of an item whose full
 * record (a ListEntryRecord keyed by field id) stays in the set's record store. key is the row's id
 * inside its set; pair holds the server's id (first) and the record id in the store (second).
 */
public class ContactEntry implements Sortable
{
  public String key;
  public Object pair;

  /**
   * Fills the row from the item's full record; set is the data set id.
   */
  public void readState(int set, ListEntryRecord record)
  {
  }

  /**
   * The text the row is sorted and shown by.
   */
  public String getText()
  {
    return "";
  }

  public void loadFrom(Config config)
  {
    this.key = config.getString(0, "");
  }

  public void saveTo(Config config)
  {
    config.setString(0, this.key);
  }

  /**
   * keyword is lower case; true when the row's text holds it.
   */
  public boolean matches(String keyword)
  {
    return getText().toLowerCase().indexOf(keyword) != -1;
  }

  public int sortCompare(Object other)
  {
    return getText().toLowerCase().compareTo(((ContactEntry)other).getText().toLowerCase());
  }
}
