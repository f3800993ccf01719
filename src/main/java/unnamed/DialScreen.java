/*
 * A native Form that shows one phone number as a hyperlink item whose Call command goes to a
 * DialCommandListener built on this screen. The listener reads the MIDlet and the number back
 * through the two static getters.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * A native screen with one phone number; its command dials it through a tel: platform request
 * (DialCommandListener).
 */
public final class DialScreen extends Form
{
  private final MIDlet midlet;
  private final String phoneNumber;

  public DialScreen(MIDlet midlet, String title, String phoneNumber)
  {
    super(title);
    this.midlet = midlet;
    this.phoneNumber = phoneNumber;
    StringItem number = new StringItem(null, phoneNumber, Item.HYPERLINK);
    // Because Call is the item's default command, selecting the link fires it directly, with no
    // menu in between.
    number.setDefaultCommand(new Command("Call", Command.ITEM, 1));
    number.setItemCommandListener(new DialCommandListener(this));
    append(number);
  }

  static MIDlet getMidlet(DialScreen screen)
  {
    return screen.midlet;
  }

  static String getPhoneNumber(DialScreen screen)
  {
    return screen.phoneNumber;
  }
}
