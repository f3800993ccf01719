package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * A native screen with one phone number and a message body; its command opens the phone's own SMS
 * editor with both through an sms: platform request (SmsCommandListener).
 */
public final class Messenger extends Form
{
  private final MIDlet application;
  private final String phone;
  private final String body;

  public Messenger(MIDlet application, String title, String phone, String body)
  {
    super(title);
    this.application = application;
    this.phone = phone;
    this.body = body;
    StringItem number = new StringItem(null, phone, Item.HYPERLINK);
    number.setDefaultCommand(new Command("SMS", Command.ITEM, 1));
    number.setItemCommandListener(new SmsCommandListener(this));
    append(number);
    append(body);
  }

  static MIDlet getApplication(Messenger messenger)
  {
    return messenger.application;
  }

  static String getPhone(Messenger messenger)
  {
    return messenger.phone;
  }

  static String getBody(Messenger messenger)
  {
    return messenger.body;
  }
}
