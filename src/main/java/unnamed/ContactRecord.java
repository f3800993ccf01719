package unnamed;

/**
 * A contact of data sets 0 and 7. phones holds the numbers of fields 10005 to 10009 after a
 * leading comma, so slot n of the comma-split string is phone field n; phone is the first number
 * found. groupId picks the tag icon of the contact's group (1 to 4), kind is 0 for a person.
 */
public class ContactRecord extends ContactEntry
{
  public String name;
  public String email;
  public String phone;
  public String phones;
  public String groupName;
  public int groupId;
  public int kind;

  public void readState(int set, ListEntryRecord record)
  {
    this.pair = record.get(990099002);
    String first = record.getString(10001, "");
    String last = record.getString(10002, "");
    this.name = (first + " " + last).trim();
    this.email = record.getString(10003, "");
    StringBuffer buffer = new StringBuffer();
    this.phone = "";
    for (int i = 10005; i <= 10009; i++)
    {
      String number = record.getString(i, "");
      buffer.append(',').append(number);
      if (this.phone.length() == 0)
        this.phone = number;
    }
    this.phones = buffer.toString();
    if (this.name.length() == 0)
      this.name = this.email.length() > 0 ? this.email : this.phone;
    this.groupName = record.getString(10016, "");
  }

  public String getText()
  {
    return this.name;
  }

  public void loadFrom(Config config)
  {
    super.loadFrom(config);
    this.name = config.getString(1, "");
    this.email = config.getString(2, "");
    this.phone = config.getString(3, "");
    this.phones = config.getString(4, "");
    this.groupName = config.getString(5, "");
    this.pair = new LongPair(config.getLong(6, 0L), config.getLong(7, 0L));
  }

  public void saveTo(Config config)
  {
    super.saveTo(config);
    config.setString(1, this.name);
    config.setString(2, this.email);
    config.setString(3, this.phone);
    config.setString(4, this.phones);
    config.setString(5, this.groupName);
    config.setLong(6, ((LongPair)this.pair).first);
    config.setLong(7, ((LongPair)this.pair).second);
  }
}
