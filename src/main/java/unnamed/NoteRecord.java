/*
 * Fills a list entry from a ListEntryRecord in one of two layouts chosen by set (3 or 2). It keeps
 * the first nonblank line of the text and a timestamp, plus a severity code in layout 2. loadFrom
 * and saveTo store the same fields under Config keys 1 to 6, with pair split into two longs, so
 * saveTo needs pair to be set first. matches searches the kept text.
 */
package unnamed;

public class NoteRecord extends ContactEntry
{
  public int index;
  public int order;
  public String text;
  public long timestamp;
  public String severity;

  public void readState(int set, ListEntryRecord record)
  {
    this.order = record.getInt(3, 0);
    // For any other set value, only order and pair are read.
    this.pair = ((LongPair)record.get(990099002));
    String line;
    int end;
    switch (set)
    {
    case 3:
      line = record.getString(40001, "");

      int start = 0;
      int length = line.length();
      // Skips leading characters up to and including space, newlines among them, so the first
      // nonblank line is used.
      while (start < length)
      {
        if (line.charAt(start) > ' ')
          break;
        start++;
      }
      end = line.indexOf('\n', start);

      // Walks back from the newline over control characters such as \r, but keeps spaces. For '
      // Hello\r\nWorld', start is 2, end 8 and trimmed 7, which gives 'Hello'.
      int trimmed = end;
      while (start < trimmed)
      {
        if (line.charAt(trimmed - 1) >= ' ')
          break;
        trimmed--;
      }
      if (trimmed > start)
      {
        end = trimmed;
      }
      // With no newline, end stays -1 and the line is kept whole, leading blanks included.
      // setFirstLine then cuts at the first \n, \r or U+2029.
      if (end != -1)
      {
        line = line.substring(start, end);
      }
      setFirstLine(line);
      this.timestamp = record.getLong(40003, 0L);
      break;
    case 2:
      line = record.getString(30000, "");

      int begin = 0;
      int size = line.length();
      while (begin < size)
      {
        if (line.charAt(begin) > ' ')
          break;
        begin++;
      }
      end = line.indexOf('\n', begin);

      int cut = end;
      while (begin < cut)
      {
        if (line.charAt(cut - 1) >= ' ')
          break;
        cut--;
      }
      if (cut > begin)
      {
        end = cut;
      }
      if (end != -1)
      {
        line = line.substring(begin, end);
      }
      setFirstLine(line);
      this.timestamp = record.getLong(30001, 0L);
      String level = record.getString(30004, "");
      // The level letters N, I, W, D and C map to "1" to "5". Anything else, including empty,
      // gives "0".
      if ("N".equals(level))
        this.severity = "1";
      else if ("I".equals(level))
        this.severity = "2";
      else if ("W".equals(level))
        this.severity = "3";
      else if ("D".equals(level))
        this.severity = "4";
      else if ("C".equals(level))
        this.severity = "5";
      else
        this.severity = "0";
    }
  }

  final void setFirstLine(String value)
  {
    char[] chars = value.toCharArray();
    int end = chars.length;
    for (int j = 0; j < chars.length; j++)
    {
      if ((chars[j] == '\n') || (chars[j] == '\r') || (chars[j] == '\u2029'))
      {
        end = j;
        break;
      }
    }
    this.text = value.substring(0, end);
  }

  public String getText()
  {
    return this.text;
  }

  public void loadFrom(Config config)
  {
    super.loadFrom(config);
    this.order = config.getInt(1, 0);
    // The text is trimmed on load but saved as it is.
    this.text = config.getString(2, "").trim();
    this.timestamp = config.getLong(3, 0L);
    this.severity = config.getString(4, "");
    long serverId = config.getLong(5, 0L);
    long recordId = config.getLong(6, 0L);
    this.pair = new LongPair(serverId, recordId);
  }

  public void saveTo(Config config)
  {
    super.saveTo(config);
    config.set(1, this.order);
    config.setString(2, this.text);
    config.setLong(3, this.timestamp);
    config.setString(4, this.severity);
    // pair must be non-null here. readState and loadFrom set it.
    config.setLong(5, ((LongPair)this.pair).first);
    config.setLong(6, ((LongPair)this.pair).second);
  }

  /**
   * True when the first line of the text holds the lower-case keyword.
   */
  public boolean matches(String keyword)
  {
    // The keyword is compared as given, so callers pass it lower-cased, as ContactSearch does.
    return this.text.toLowerCase().indexOf(keyword) != -1;
  }
}
