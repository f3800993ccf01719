/*
 * Edits one task record as a form of seven fields. setRecord copies the record into a new Config
 * for the form and turns the two date keys from milliseconds into text; saveTo copies the form's
 * values back and turns date text into milliseconds. A caller runs setRecord before showing
 * getView, and saveTo when the user saves. KEYS drives both loops, so every key is converted the
 * same way in both directions.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.TextField;

/**
 * Screen 1113: the fields of one task, the ones TaskDetailForm shows: subject 30000, priority 30003
 * (H, N, L), start 30001, completed 30004 ("0" or "1"), completion % 30005, completion date 30002
 * and notes 30006. Dates are kept in the record as milliseconds and edited as YYYY-MM-DD. Save
 * sends 1, Cancel 2.
 */
public class TaskEditorForm extends Screen
{
  /**
   * Record keys in the order the items are added below; 30001 and 30002 are the date keys that
   * both loops convert.
   */
  private static final int[] KEYS = { 30000, 30003, 30001, 30004, 30005, 30002, 30006 };

  private Form layout;
  private InfoLabel titleLabel;
  FormContainer fields;

  public TaskEditorForm()
  {
    Header header = FormFactory.createPage(this);
    this.fields = new FormContainer(new FieldFormLayout());
    this.fields.setConfig(new Config());
    this.fields.addItem(FormItem.newItemWithLimit(30000, "Subject", 255, TextField.ANY));
    this.fields.addItem(FormItem.newChoiceItem(30003, "Priority",
      SelectModel.createWithSelection("Priority", new String[] { "High", "Normal", "Low" }, new Object[] { "H", "N", "L" })));
    this.fields.addItem(FormItem.newItemWithLimit(30001, "Start (YYYY-MM-DD)", 10, TextField.ANY));
    this.fields.addItem(FormItem.newToggleItem(30004, "Completed"));
    this.fields.addItem(FormItem.newItemWithLimit(30005, "Completion %", 3, TextField.NUMERIC));
    this.fields.addItem(FormItem.newItemWithLimit(30002, "Completion Date (YYYY-MM-DD)", 10, TextField.ANY));
    this.fields.addItem(FormItem.newItemWithLimit(30006, "Notes", 999, TextField.ANY));
    this.titleLabel = new InfoLabel("", 0, 0xFFFFFF);
    this.titleLabel.setStyle(false, true);
    this.titleLabel.icon = ImageCache.loadImage("/label.png").image;
    ScrollPane panel = new ScrollPane(this.fields);
    this.layout = new Form(new FormLayout());
    this.layout.add(header, "", 0);
    this.layout.add(this.titleLabel, "", 0);
    this.layout.add(panel, "", 1);
    this.layout.setFocus(panel);
    this.layout.commandBar = new CommandBar(1, this, 7, "Save", 1, "Edit", -1, "Cancel", 2, null, 2);
  }

  public final Host getView()
  {
    return this.layout;
  }

  /**
   * Shows the task's fields; a zero date is shown empty.
   */
  public final void setRecord(String title, ListEntryRecord record)
  {
    // A new Config on each call, so values set for an earlier task are not carried into this one.
    Config values = new Config();
    for (int i = 0; i < KEYS.length; i++)
    {
      String value = record.getString(KEYS[i], null);
      // For dates the string read above is discarded; a stored 0 means unset and gives null, so
      // that field gets no value.
      if (KEYS[i] == 30001 || KEYS[i] == 30002)
        value = record.getLong(KEYS[i], 0L) == 0L ? null : toText(record.getLong(KEYS[i], 0L));
      if (value != null)
        values.setString(KEYS[i], value);
    }
    this.titleLabel.setText(title);
    this.fields.setConfig(values);
  }

  /**
   * Writes the fields into record as strings, the dates as milliseconds ("0" when empty or not a
   * date).
   */
  public final void saveTo(ListEntryRecord record)
  {
    for (int i = 0; i < KEYS.length; i++)
    {
      String value = this.fields.data.getString(KEYS[i], null);
      // Null becomes "" before parsing, and the result is always written, because String.valueOf
      // never yields null.
      if (KEYS[i] == 30001 || KEYS[i] == 30002)
        value = String.valueOf(toTime(value == null ? "" : value.trim()));
      // Other keys with no value are skipped, so the record keeps what it already held for them.
      if (value != null)
        record.setString(KEYS[i], value);
    }
  }

  private static String toText(long time)
  {
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date(time));
    // Calendar months run from 0, hence the +1; the date is read in the default time zone, as
    // toTime uses.
    return cal.get(Calendar.YEAR) + "-" + Formatter.twoDigits(cal.get(Calendar.MONTH) + 1) + "-"
      + Formatter.twoDigits(cal.get(Calendar.DAY_OF_MONTH));
  }

  /**
   * Midnight of a YYYY-MM-DD date, local time; 0 for anything else.
   */
  private static long toTime(String text)
  {
    String[] parts = Formatter.split(text, '-', 3);
    // For "2024-03-07" this gives year 2024, month 3 and day 7; the range check then rejects
    // values such as month 13 or day 0.
    int year = Utils.parseInt(parts[0], -1);
    int month = Utils.parseInt(parts[1], -1);
    int day = Utils.parseInt(parts[2], -1);
    if (year < 1 || month < 1 || month > 12 || day < 1 || day > 31)
      return 0L;
    Calendar cal = Calendar.getInstance();
    // Starting from the epoch rather than from now keeps every field of the current moment out of
    // the result; each time field is then set explicitly.
    cal.setTime(new Date(0L));
    cal.set(Calendar.YEAR, year);
    // Calendar months run from 0, so month 3 (March) is stored as 2.
    cal.set(Calendar.MONTH, month - 1);
    cal.set(Calendar.DAY_OF_MONTH, day);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime().getTime();
  }
}
