/*
 * A native form holding one hyperlink item whose default command goes to a LinkCommandListener
 * built with this screen; the static getters expose the MIDlet and URL stored here.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * A native screen with one link; its command opens the link through platformRequest
 * (LinkCommandListener).
 */
public final class LinkScreen extends Form
{
  private final MIDlet midlet;
  private final String url;

  public LinkScreen(MIDlet midlet, String title, String url)
  {
    super(title);
    this.midlet = midlet;
    this.url = url;
    // The item has no label and shows the URL itself as its text.
    StringItem link = new StringItem(null, url, Item.HYPERLINK);
    link.setDefaultCommand(new Command("Open", Command.ITEM, 1));
    link.setItemCommandListener(new LinkCommandListener(this));
    append(link);
  }

  static MIDlet getMidlet(LinkScreen screen)
  {
    return screen.midlet;
  }

  static String getLinkUrl(LinkScreen screen)
  {
    return screen.url;
  }
}
