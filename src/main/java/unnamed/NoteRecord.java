package unnamed;

/**
 * order and pair are read for every kind. text and timestamp are read only for kinds 3 and 2;
 * other kinds leave them as they were.
 */
public class NoteRecord extends ContactEntry
{
  public int index;
  public int order;
  public String text;
  public long timestamp;
  public String severity;

  public void readState(int paramInt, ListEntryRecord paramListEntryRecord)
  {
    this.order = paramListEntryRecord.getInt(3, 0);
    this.pair = ((LongPair)paramListEntryRecord.get(990099002));
    String str1;
    int j;
    switch (paramInt)
    {
    case 3:
      str1 = paramListEntryRecord.getString(40001, "");

      int m = 0;
      int n = str1.length();
      // Skips leading characters up to and including space.
      while (m < n)
      {
        if (str1.charAt(m) > ' ')
          break;
        m++;
      }
      j = str1.indexOf('\n', m);

      int k = j;
      // Drops control characters just before the newline, so "  Hi\r\nmore" gives "Hi" (start 2,
      // newline at 5, end 4). Trailing spaces stay.
      while (m < k)
      {
        if (str1.charAt(k - 1) >= ' ')
          break;
        k--;
      }
      if (k > m)
      {
        j = k;
      }
      // With no newline the string is not cut at all, so its leading blanks remain.
      if (j != -1)
      {
        str1 = str1.substring(m, j);
      }
      setFirstLine(str1);
      this.timestamp = paramListEntryRecord.getLong(40003, 0L);
      break;
    case 2:
      str1 = paramListEntryRecord.getString(30000, "");

      int i = 0;
      int i1 = str1.length();
      while (i < i1)
      {
        if (str1.charAt(i) > ' ')
          break;
        i++;
      }
      j = str1.indexOf('\n', i);

      int i2 = j;
      while (i < i2)
      {
        if (str1.charAt(i2 - 1) >= ' ')
          break;
        i2--;
      }
      if (i2 > i)
      {
        j = i2;
      }
      if (j != -1)
      {
        str1 = str1.substring(i, j);
      }
      setFirstLine(str1);
      this.timestamp = paramListEntryRecord.getLong(30001, 0L);
      String str3 = paramListEntryRecord.getString(30004, "");
      // Any code other than N, I, W, D or C, including an empty one, becomes "0".
      if ("N".equals(str3))
        this.severity = "1";
      else if ("I".equals(str3))
        this.severity = "2";
      else if ("W".equals(str3))
        this.severity = "3";
      else if ("D".equals(str3))
        this.severity = "4";
      else if ("C".equals(str3))
        this.severity = "5";
      else
        this.severity = "0";
    }
  }

  /**
   * Keeps text up to the first \n, \r or U+2029. The whole string is kept if there is none.
   */
  final void setFirstLine(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    int i = arrayOfChar.length;
    for (int j = 0; j < arrayOfChar.length; j++)
    {
      if ((arrayOfChar[j] == '\n') || (arrayOfChar[j] == '\r') || (arrayOfChar[j] == '\u2029'))
      {
        i = j;
        break;
      }
    }
    this.text = paramString.substring(0, i);
  }

  public String getText()
  {
    return this.text;
  }

  public void loadFrom(Config paramConfig)
  {
    super.loadFrom(paramConfig);
    this.order = paramConfig.getInt(1, 0);
    this.text = paramConfig.getString(2, "").trim();
    this.timestamp = paramConfig.getLong(3, 0L);
    this.severity = paramConfig.getString(4, "");
    long l1 = paramConfig.getLong(5, 0L);
    long l2 = paramConfig.getLong(6, 0L);
    this.pair = new LongPair(l1, l2);
  }

  /**
   * Keys 1 to 6 must match those in loadFrom. pair must be a LongPair here.
   */
  public void saveTo(Config paramConfig)
  {
    super.saveTo(paramConfig);
    paramConfig.set(1, this.order);
    paramConfig.setString(2, this.text);
    paramConfig.setLong(3, this.timestamp);
    paramConfig.setString(4, this.severity);
    paramConfig.setLong(5, ((LongPair)this.pair).first);
    paramConfig.setLong(6, ((LongPair)this.pair).second);
  }

  /**
   * True when the first line of the text holds the lower-case keyword.
   */
  public boolean matches(String paramString)
  {
    return this.text.toLowerCase().indexOf(paramString) != -1;
  }
}
