/*
 * Wraps a Recipient as a list row with header and selected flags and a cached label. Equality is
 * left to the wrapped recipient, so a header, which has no recipient, never equals any item.
 */
package unnamed;

public final class RecipientItem implements Sortable
{

  public boolean header;
  public Recipient recipient;
  public boolean selected;
  String cachedLabel;

  public RecipientItem(Recipient r)
  {
    this.recipient = r;
  }

  public RecipientItem()
  {
  }

  /**
   * Gives "number (name)", or just the number when the name is empty, and keeps it until
   * cachedLabel is cleared. A header's label must be set beforehand, because it has no recipient.
   */
  public String getLabel()
  {
    if (cachedLabel == null)
    {
      if (!Utils.isNotEmpty(this.recipient.name))
      {
        cachedLabel = this.recipient.number;
      }
      else
      {
        cachedLabel = Formatter.format("{0} ({1})",this.recipient.number , this.recipient.name);
      }
    }

    return cachedLabel;
  }

  private String sortKey()
  {
    // Headers get "0" and other items "1". sortCompare negates, so a header compares greater than
    // every recipient item.
    String key = String.valueOf(header ? 0 : 1);

    // Headers have no recipient, so their key is just "0".
    if (this.recipient != null)
    {
      key += this.recipient.sortKey();
    }

    return key;
  }

  public int sortCompare(Object other)
  {
    RecipientItem a2 = (RecipientItem) other;

    return -sortKey().compareTo(a2.sortKey());
  }

  public boolean equals(Object other)
  {
    RecipientItem a2 = (RecipientItem) other;

    if (a2.recipient != null && this.recipient != null && a2.recipient.equals(this.recipient))
    {
      return true;
    }

    return false;
  }
}
