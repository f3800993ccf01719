/*
 * Builds a list of SMS recipients for a calling element and hands it back through an event. Event
 * 100 either restores a passed-in non-empty list and shows it in the single editor (screen 7001)
 * for editing, or starts an empty list and opens the multi editor (screen 7000). The multi
 * editor's rows come from the recent-contacts store by way of events 900002 and 900001. Recipients
 * can be picked from contacts (event 105, code 1500), checked in the multi editor (code 4000) or
 * typed by hand (event 3000000), and each one is added only if no equal item is already listed. In
 * flat-list mode each addition ends in finish(), which sends the non-header items to the caller
 * and releases both screens; in edit mode control goes back to the single editor.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.TextField;

public class AddRecipientsController extends ScreenBase
{
  // Operating mode
  private static final int MODE_FLAT_LIST = 1;
  /**
   * Flat list is used when no non-empty list was passed in; edit list when one was restored.
   */
  private static final int MODE_EDIT_LIST = 2;

  // Caller, service type and operation mode info
  private Element caller;
  // The build list of recipients
  private ItemList recipients;
  /**
   * Set on event 100. It decides whether an addition finishes at once or returns to the single
   * editor, and it picks the arg1 sent by finish().
   */
  private int mode;
  /**
   * Passed to SmsHelper.parseRecipient for every number parsed here.
   */
  private int serviceType;
  /**
   * True when the opening message has arg1 0. It turns on the multi editor's check boxes and
   * selects the contact-pick flags.
   */
  private boolean multiple;
  /**
   * True when the opening message has arg2 1; group contacts from the store are then dropped
   * before they reach the multi editor.
   */
  private boolean excludeGroups;

  public AddRecipientsController()
  {
    // The session stays open for the controller's life and is closed on event 101.
    SmsHelper.openSession();
    // Initialize the list
    recipients = new ItemList();
    // The header item has no recipient, so it never equals a real item and finish() leaves it out
    // of the result.
    RecipientItem header = new RecipientItem();
    header.cachedLabel = "Add Recipients";
    header.header = true;
    recipients.addElement(header);

    Config config = (Config) ServiceLocator.get("service.info");
    String serviceString = config.getString(1401, "");
    // The service type is read from the second element of the split config value 1401.
    String[] parts = Formatter.split(serviceString, ',', 2);
    serviceType = Utils.parseInt(parts[1], 65);
  }

  public final int handleEvent(int event, int code, int arg1, int arg2, Object data1, Object data2, Object data3)
  {
    switch (event)
    {
      case 100:
      {
        // Open the existing list for editing or just pick a new one
        boolean createList = true;
        if (data1 != null && data1 instanceof Message)
        {
          Message msg = (Message) data1;
          caller = (Element) msg.obj2;

          // Restore the named list
          ItemList existing = (ItemList) msg.obj1;

          if (existing != null)
          {
            // Restored items are appended after the header. An empty restored list still leads to
            // create mode.
            recipients.addAll(existing);
            createList = existing.size() == 0;
          }

          multiple = msg.arg1 == 0;
          excludeGroups = msg.arg2 == 1;
          System.err.println("multiple = " + multiple);
        }

        // Open the screen in list mode of in single selection mode
        // There might not be a list for us to open
        mode = createList ? MODE_FLAT_LIST : MODE_EDIT_LIST;
        // Create mode replaces the list, so the new list has no header item.
        if (createList)
        {
          recipients = new ItemList();
          openEditor();
        }
        else
        {
          recipients.sort();

          // Open the selection UI showing the existing list
          SingleRecipientEditor ui = (SingleRecipientEditor) ScreenBase
              .showScreen(7001, true);
          ui.setMultiple(false);
          // The editor's model now holds this same list object, so removals in the editor change
          // recipients, and showSingleEditor only has to sort and refresh.
          ui.items.items = recipients;
          ui.items.refresh();
          ui.setTarget(this);
        }

        break;
      }
      case 101:
        SmsHelper.closeSession();
        break;

      case 105:
      {
        switch (code)
        {
          // Contacts picked in the activity started for code 1500
          case 1500:
          {
            Vector pimContacts = (ItemList) data1;
            // With no contacts picked, the multi editor is shown again.
            if ((data1 == null) || pimContacts.size() <= 0)
            {
              openEditor();
            }
            else
            {
              // Remap the added recipients back to ourselves so that we can filter them
              for (int i = 0; i < pimContacts.size(); i++)
              {
                FormPart c = (FormPart) pimContacts.elementAt(i);

                // Extract the phone number id
                Recipient r = SmsHelper.parseRecipient(c.label,
                    serviceType);
                r.name = c.name;
                r.group = c.flags ==  0 ? false : true;


                RecipientItem ri = new RecipientItem(r);
                // indexOf uses RecipientItem.equals, so a number (or a group name) that is already
                // listed is skipped.
                if (recipients.indexOf(ri) == -1)
                {
                  recipients.addElement(ri);
                }
              }

              if (mode == MODE_FLAT_LIST)
              {
                finish();
              }
              else
              {
                showSingleEditor();
              }
            }
            break;
          }

          default:
            // no-op
            break;
        }
      }
      break;

      case 900000:
      {
        switch (code)
        {
          case 4000:
          {
            // Take over the entries checked in the multi editor
            MultiRecipientEditor editor = (MultiRecipientEditor) (ScreenBase
                .getScreen(7000, true));

            // The list holds the two Integer action rows as well, hence the type test. Fresh items
            // are built so the selected flag is not carried over.
            for (int i = 0; i < editor.items.items.size(); i++)
            {
              Object o = editor.items.items.elementAt(i);
              if (o instanceof RecipientItem)
              {
                RecipientItem li = (RecipientItem) o;
                if (li.selected)
                {
                  RecipientItem ri = new RecipientItem(li.recipient);
                  if (recipients.indexOf(ri) == -1)
                  {
                    recipients.addElement(ri);
                  }
                }
              }
            }
            if (mode == MODE_FLAT_LIST)
            {
              finish();
            }
            else
            {
              showSingleEditor();
            }
            break;
          }
          // Cancel in the multi editor adds nothing.
          case 4001:
            if (mode == MODE_FLAT_LIST)
            {
              finish();
            }
            else
            {
              showSingleEditor();
            }
            break;
          case 4002:
            // arg1 is the value of the Integer row activated in the multi editor, 0 or 1 as added
            // in openEditor.
            switch (arg1)
            {
              // Enter a phone number by hand
              case 0:
              {
                // Create the keyword input view and display this as the
                // intended view
                KeywordInput kwInput = DialogFactory
                    .createKeywordInput(
                        this,
                        3,
                        UiStrings.searchHints[0],
                        "",
                        TextField.PHONENUMBER,
                        999,
                        null,
                        true,
                        "Please enter phone number",
                        0,
                        0,
                        null);
                AppMidlet.getInstance().showScreen(kwInput);
                break;
              }
              // Pick from the contacts
              case 1:
              {
                // Multiple picking uses flags 6, single picking 10.
                int pickFlags = 6;
                if (!multiple)
                {
                  pickFlags = 10;
                }
                AppMidlet.getInstance().openActivity(1500, new ActionRequest(0, pickFlags, null));
                break;
              }
              default:
                break;
            }
            break;
          case 4003:
            // Ok from the single editor.
            finish();
            break;
          case 4004:
            // Cancel: with recipients null, finish() sends the caller an empty list.
            recipients = null;
            finish();
            break;
          case 4005:
          {
            SingleRecipientEditor editor = (SingleRecipientEditor) ScreenBase
                .getScreen(7001, true);
            // arg1 is the cursor row from the single editor; header rows are never removed.
            RecipientItem g = (RecipientItem) recipients.elementAt(arg1);
            if (!g.header)
            {
              editor.items.items.removeElementAt(arg1);
              editor.items.refresh();
            }
            break;
          }
          case 4006:
            // A tapped header row asks for more recipients through the multi editor.
            openEditor();
            break;
          case 4007:
          {
            // The input is built with id 4 and the item, to match the 3000000/4 case below, which
            // reads data1 as a RecipientItem.
            RecipientItem g = (RecipientItem) data1;

            KeywordInput kwInput = DialogFactory.createKeywordInput(
                this,
                4,
                UiStrings.searchHints[0],
                g.recipient.number,
                TextField.PHONENUMBER,
                999,
                null,
                false,
                "",
                0,
                0,
                g);
            AppMidlet.getInstance().showScreen(kwInput);
            break;
          }
          default:
            // no-op
            break;
        }
      }
      break;

      // Phonebook events
      case 900001:
      {
        switch (code)
        {
          case 40010:
          {
            Vector pimContacts = (ItemList) data1;
            // A null result is ignored. Otherwise only groups are filtered, and only when
            // excludeGroups is set.
            if (data1 == null)
            {
              return 0;
            }

            ItemList cs = new ItemList();
            int size = pimContacts.size();
            for (int i = 0; i < size; i++)
            {
              RecentContact c = (RecentContact) pimContacts.elementAt(i);

              // Remove all groups test
              if (excludeGroups && c.group)
              {
                continue;
              }
              cs.addElement(c);
            }

            // Add the results to the multi PhonebookEditor
            MultiRecipientEditor ui = (MultiRecipientEditor) ScreenBase
                .getScreen(7000, true);

            ui.addRecipients(cs);
            break;
          }
          default:
            // no-op
            break;
        }
      }
      break;

      // openEditor asks the store to answer with event 900002 and code 40010; reposting as 900001
      // brings the results to the 40010 case above.
      case 900002:
        // Handler for PostToUi
        AppMidlet.getInstance().postToUi(
            this,
            900001, code, arg1, arg2, data1, data2,
            data3);

        break;

      case 3000000:
      {
        switch (code)
        {
          case 3:
          {
            // data2 holds the entered text; with null nothing is added.
            String addr = (String) data2;
            if(data2 == null) {
              return 0;
            }

            // createRecipient clears the name, so the new item is labelled by its number.
            RecipientItem add = new RecipientItem(createRecipient(null, addr));
            if (recipients.indexOf(add) == -1)
            {
              recipients.addElement(add);
            }

            if (mode == MODE_FLAT_LIST)
            {
              finish();

            }
            else
            {
              showSingleEditor();
            }
            break;
          }

          case 4:
          {
            RecipientItem li = (RecipientItem) data1;
            String addr = (String) data2;
            if(data2 == null) {
              return 0;
            }

            // A blank edit shows an alert and keeps the old recipient.
            if(addr.trim().equals("")) {
              AlertDialog dlg = new AlertDialog("Error");
              dlg.setMessage("Please enter a valid phone number");
              dlg.setCommand(new CommandBar(2,this,1,"Ok",0,"",0,"",0,null,1));
              DialogManager.getInstance().showDialog(dlg);
              return 0;
            }

            li.recipient = createRecipient(null, addr);
            // Clearing the cache makes getLabel rebuild the label from the new number.
            li.cachedLabel = null;
            li.getLabel();
            showSingleEditor();
            break;
          }

          default:
            // no-op
            break;
        }

      }
      break;

    default:
      // no-op
      break;
    }

    return 0;
  }

  /**
   * Shows the multi selection editor and requests the recent recipients.
   */
  private void openEditor()
  {
    // Get the multi selection ui
    MultiRecipientEditor ui = (MultiRecipientEditor) ScreenBase
    .getScreen(7000, true);

    boolean multi = multiple;
    // The rows are reset on every opening: action rows 0 and 1 come first, then the contacts added
    // later by addRecipients.
    ui.items.items.removeAllElements();

    ui.items.items.addElement(new Integer(0));
    ui.items.items.addElement(new Integer(1));
    ui.multiple = multi;

    System.err.println("editor multiple = " + ui.multiple);
    ui.renderer.checkEnabled = multi;
    ui.renderer.focusIndex = 0;

    ui.items.refresh();

    // Start a PIM request
    PimRecentStore store = ((PimRecentStore) ServiceLocator
        .get("locator.recipient"));
    // The store's answer comes back as event 900002 with code 40010.
    store.loadRecords(this, 900002, 40010, 2);
    ui.setTarget(this);
    DialogManager.getInstance().show(ui.getView());
  }

  private void showSingleEditor()
  {
    // The single editor's model is this list, so sorting here reorders what it shows.
    recipients.sort();
    SingleRecipientEditor ui = (SingleRecipientEditor) ScreenBase
    .getScreen(7001, true);
    ui.items.refresh();
    ui.setMultiple(false);

    DialogManager.getInstance().show(ui.getView());

  }

  /**
   * Removes header items and reports the rest to the caller. Flat mode sends arg1 2000 and edit
   * mode 2001. Afterwards the activity is closed and screens 7000 and 7001 are released.
   */
  private void finish()
  {
    ItemList validRecipients = new ItemList();

    if (recipients != null)
    {
      for (int i = 0; i < recipients.size(); i++)
      {
        RecipientItem ri = (RecipientItem) recipients.elementAt(i);
        if (!ri.header)
        {
          validRecipients.addElement(ri);
        }
      }
    }

    caller.handleEvent(
        4000132,
        7000,
        mode == MODE_FLAT_LIST ? 2000
            : 2001,
        0, validRecipients, null, null);

    // Get rid of the local view(s)
    AppMidlet.getInstance().closeActivity(null);
    ScreenManager ui = (ScreenManager) Utils.getAttribute("context.ui");
    ui.releaseScreen(7000);
    ui.releaseScreen(7001);

    ActivityManager act = (ActivityManager) Utils
        .getAttribute("context.act");
    act.removeActivity(7000);
  }

  /**
   * The name argument is not used; the name is cleared so only the parsed number identifies the
   * recipient.
   */
  private Recipient createRecipient(String name, String address)
  {
    Recipient r = SmsHelper.parseRecipient(address, serviceType);
    r.name = null;
    return r;
  }
}
