package unnamed;

/**
 * A contact group of data set 8; field 10016 of its record is the name that contacts carry as
 * their groupName.
 */
public class GroupEntry extends ContactEntry
{
  public String name;

  public void readState(int set, ListEntryRecord record)
  {
    this.pair = record.get(990099002);
    this.name = record.getString(10016, "");
  }

  public String getText()
  {
    return this.name;
  }

  public void loadFrom(Config config)
  {
    super.loadFrom(config);
    this.name = config.getString(1, "");
    this.pair = new LongPair(config.getLong(6, 0L), config.getLong(7, 0L));
  }

  public void saveTo(Config config)
  {
    super.saveTo(config);
    config.setString(1, this.name);
    config.setLong(6, ((LongPair)this.pair).first);
    config.setLong(7, ((LongPair)this.pair).second);
  }
}
