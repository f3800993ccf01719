/*
 * Holds one SMS recipient and defines its equality and order: groups match by name, other
 * recipients by number, and a group never equals a non-group. sortCompare compares the sortKey
 * strings.
 */
package unnamed;

public final class Recipient implements Sortable
{
  public String altNumber;
  public boolean group;
  public String label;
  public String name;
  public String number;
  public int rank;

  public Recipient()
  {
  }

  public Recipient(String name, String number, boolean group)
  {
    this.name = name;
    this.number = number;
    this.group = group;
  }

  public int sortCompare(Object other)
  {
    Recipient r2 = (Recipient) other;
    return sortKey().compareTo(r2.sortKey());
  }

  /**
   * Groups sort by name, even a null one; others by name, or by number when the name is empty.
   * sortCompare needs both keys non-null.
   */
  public String sortKey()
  {
    String key;

    if (this.group)
    {
      key = this.name;
    }
    else
    {
      if (Utils.isNotEmpty(this.name))
      {
        key = this.name;
      }
      else
      {
        key = this.number;
      }
    }

    return key;

  }

  /**
   * Non-null values are needed on both sides. Two non-groups with the same number and different
   * names are equal. A null number or name never matches.
   */
  public boolean equals(Object other)
  {
    Recipient r2 = (Recipient) other;

    boolean result = false;

    if (r2.group && this.group)
    {
      if (r2.name != null && this.name != null && r2.name.equals(this.name))
      {
        result = true;
      }
      else
      {
        result = false;
      }
    }
    else
    {
      if (!(r2.group ^ this.group))
      {
        if (r2.number != null && this.number != null && r2.number.equals(this.number))
        {
          result = true;
        }
        else
        {
          result = false;
        }
      }
      else
      {
        result = false;
      }
    }

    return result;
  }
}
