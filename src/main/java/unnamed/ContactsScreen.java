/*
 * Runs the contact list activity: it shows list screen 1101, subscribes to data source 0 and keeps
 * the delivered RecipientList in contacts. Search, refresh and the back action all read that list.
 * Data events and search results are reposted with postToUi as event 90005, and the screen is
 * updated from that branch. Menu codes under 900000 open further activities, confirm and run
 * deletes, and let the user pick among a contact's phone numbers. Search results replace the list
 * until the first Back, which showingResults tracks.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.TextField;

public class ContactsScreen extends ScreenBase
{
  private AlertDialog searchDialog;
  private RecipientList contacts;
  private boolean showingResults;
  /**
   * Entry 0 is a placeholder, so the indices line up with the split phone list, whose slot 0 is
   * skipped. Entries 1 to 5 are the field ids given to each number's FormPart.
   */
  private static int[] phoneFieldIds = { 0, 10005, 10006, 10007, 10008, 10009 };

  public final int handleEvent(int event, int code, int arg1, int arg2, Object obj1, Object obj2, Object obj3)
  {
    switch (event)
    {
    case 100:
      ContactListScreen listScreen = (ContactListScreen)ScreenBase.getScreen(1101, true);
      if (listScreen.state == 1)
        listScreen.setTarget(this);
      // The count shows 0 until the data service delivers the list through code 102 or 103.
      listScreen.setTitle(Formatter.format("Contacts ({0})", "0"));
      DataService dataService = (DataService)ServiceLocator.get("service.data");
      dataService.open(0);
      dataService.addListener(0, this);
      DialogManager.getInstance().show(listScreen.getView());
      break;
    case 105:
      ScreenBase.showScreen(1101, true);
      break;
    case 3000000:
      switch (code)
      {
      case 1000:
        ContactSearch search = (ContactSearch)ServiceLocator.get("locator.pim");
        // Searches this.contacts as last delivered. Results come back as 900001/1002 and are
        // reposted as 90005.
        search.searchContacts(this, 0, this.contacts, (String)obj2);
        this.searchDialog = new AlertDialog("Info");
        this.searchDialog.setMessage(Formatter.format("Searching for '{0}'", obj2));
        // Cancel posts 21001, which clears searchDialog. Results that arrive after that are
        // dropped by the 1002 case.
        this.searchDialog.setCommand(new CommandBar(2, this, 2, "", 0, "", 0, "Cancel", 21001, null, 1));
        DialogManager.getInstance().showDialog(this.searchDialog);
      }

      break;
    case 5000132:
      switch (code)
      {
      case 102:
      case 103:
      case 10200:
      case 10201:
      case 10202:
        AppMidlet.getInstance().postToUi(this, 90005, code, arg1, arg2, obj1, obj2, obj3);
        break;
      case 101:
        // Code 101 is the only one answered with 1. Every other path returns 0.
        return 1;
      }

      break;
    case 900001:
      switch (code)
      {
      case 1002:
        AppMidlet.getInstance().postToUi(this, 90005, code, arg1, arg2, obj1, obj2, obj3);
      }

      break;
    case 90005:
      switch (code)
      {
      case 1002:
        // A null searchDialog means the search was cancelled, so the late results are ignored.
        if (this.searchDialog != null)
        {
          DialogManager.getInstance().closeDialog(this.searchDialog);
          this.searchDialog = null;
          ItemList results = (ItemList)obj1;
          this.showingResults = false;
          if (results.size() > 0)
          {
            this.showingResults = true;
            ContactListScreen screen = (ContactListScreen)ScreenBase.getScreen(1101, true);
            // Matches are sorted before display. An empty result shows an info dialog and leaves
            // the list as it was.
            results.sort();
            screen.setTitle(Formatter.format("{0} contact{0,p,,s} matches '{1}'", String.valueOf(results.size()), obj2));
            screen.setResults(results);
          }
          else
          {
            AlertDialog info = new AlertDialog("Info");
            info.setMessage(Formatter.format("No item found for '{0}'", obj2));
            info.setCommand(new CommandBar(2, this, 1, "Ok", 0, "", 0, "", 0, null, 1));
            DialogManager.getInstance().showDialog(info);
          }
        }
        break;
      case 102:
      case 103:
        this.contacts = ((RecipientList)obj1);
        // After a 103 this screen listens to the list's dispatcher for changes. The listener is
        // removed again on leaving.
        if (103 == code)
          this.contacts.dispatcher.addListener(this);
        ContactListScreen screen = (ContactListScreen)ScreenBase.getScreen(1101, true);
        screen.setTitle(Formatter.format("Contacts ({0})", String.valueOf(this.contacts.items.size())));
        screen.setResults(this.contacts.items);
        screen.getView().repaint();
        break;
      case 10200:
      case 10201:
      case 10202:
        ContactListScreen refreshed = (ContactListScreen)ScreenBase.getScreen(1101, true);
        refreshed.setTitle(Formatter.format("Contacts ({0})", String.valueOf(this.contacts.items.size())));
        // contacts is not replaced here. The count is read again from it, and the list view is
        // refreshed.
        refreshed.list.refresh();
        break;
      }

      break;
    case 900000:
      switch (code)
      {
      case 1:
        KeywordInput input = DialogFactory.createKeywordInput(this, 1000, "Enter Keyword", "", TextField.ANY, 999, null, false, "", 0, 0, null);
        AppMidlet.getInstance().showScreen(input);
        break;
      case 40:
        AppMidlet.getInstance().openActivity(1510, (Object)null);
        break;
      case 21002:
        FormPart picked = (FormPart)obj1;
        // obj3 returns the menu code stored in the picker's userData, so the chosen number goes to
        // the action first requested: 22/24 open 6000, 21 opens 6010, 23 dials.
        int action = ((Integer)obj3).intValue();
        switch (action)
        {
        case 22:
        case 24:
          AppMidlet.getInstance().openActivity(6000, new ActionRequest(0, picked.label, picked.name));
          break;
        case 21:
          AppMidlet.getInstance().openActivity(6010, new ActionRequest(0, picked.label, picked.name));
          break;
        case 23:
          try
          {
            AppMidlet.getInstance().platformRequest("tel:" + picked.label);
          }
          catch (Exception e)
          {
            // A failed tel: request only prints its stack trace.
            e.printStackTrace();
          }
        }

        break;
      case 21001:
        this.searchDialog = null;
        break;
      case 11:
        DataService service = (DataService)ServiceLocator.get("service.data");
        ListEntryRecord record = new ListEntryRecord();
        // The record is loaded before opening 1103, so that activity gets both the row and its
        // fields. Code 10 opens 1103 with no argument.
        service.loadRecord(0, (ContactEntry)obj1, record);
        AppMidlet.getInstance().openActivity(1103, new ActionRequest(0, obj1, record));
        break;
      case 10:
        AppMidlet.getInstance().openActivity(1103, (Object)null);
        break;
      case 24:
      case 23:
      case 22:
      case 21:
        ItemList numbers = new ItemList();
        ContactRecord contact = (ContactRecord)obj1;
        String[] fields;
        // A nonzero kind is handled as a group. Each of codes 21 to 24 opens activity 6000 with a
        // Recipient built from the name, and no phone numbers are read.
        if (contact.kind != 0)
        {
          Recipient group = new Recipient(contact.name, "", true);
          AppMidlet.getInstance().openActivity(6000, new ActionRequest(101, group, null));
        }
        else
        {
          // Fields 1 to 5 must exist. If the split gives '', '555', '', '777', '', '', then
          // entries 1 and 3 become FormParts with ids 10005 and 10007, and the picker opens.
          fields = Formatter.split(contact.phones, ',', phoneFieldIds.length);
          // Reads split results at indices 1 to 5, one for each phone field. Empty fields are
          // skipped.
          for (int i = 1; i < phoneFieldIds.length; i++)
          {
            if ("".equals(fields[i]))
              continue;
            numbers.addElement(new FormPart(0, contact.name, phoneFieldIds[i], fields[i]));
          }
          // With exactly one number, the action uses contact.phone, not the parsed value. Zero
          // numbers also reach the else branch, which opens the picker with an empty list.
          if (numbers.size() == 1)
          {
            switch (code)
            {
            case 22:
            case 24:
              AppMidlet.getInstance().openActivity(6000, new ActionRequest(0, contact.phone, contact.name));
              break;
            case 21:
              AppMidlet.getInstance().openActivity(6010, new ActionRequest(0, contact.phone, contact.name));
              break;
            case 23:
              try
              {
                AppMidlet.getInstance().platformRequest("tel:" + contact.phone);
              }
              catch (ConnectionNotFoundException e)
              {
                e.printStackTrace();
              }
            }

          }
          else
          {
            // several numbers: let the user pick one
            ItemListModel model = new ItemListModel();
            model.items = numbers;
            ModalDialog picker = new ModalDialog("Select Phone Number", model, 21002, 0);
            // The original code is kept as userData and comes back in the 21002 case.
            picker.userData = new Integer(code);
            picker.renderer = new PickerRowRenderer(true);
            picker.listener = this;
            DialogManager.getInstance().showDialog(picker);
          }
        }
        break;
      case 9790002:
        // The first Back leaves search results. The second closes the screen, stops listening to the
        // list, starts the sync handler only if flag 0 is set, then syncs data source 0.
        if (this.showingResults)
        {
          ContactListScreen screen = (ContactListScreen)ScreenBase.getScreen(1101, true);
          screen.setResults(this.contacts.items);
          screen.setTitle(Formatter.format("Contacts ({0})", String.valueOf(this.contacts.items.size())));
          this.showingResults = false;
        }
        else
        {
          AppMidlet.getInstance().runCommand(1, null);
          AppMidlet.releaseIds(1101, 1101);
          if (this.contacts != null)
            this.contacts.dispatcher.removeListener(this);
          ContactSearch search = (ContactSearch)ServiceLocator.get("locator.pim");
          if (search.hasFlag(0))
          {
            SyncHandler sync = (SyncHandler)ServiceLocator.get("handler.sync.pim");
            sync.startSync(0);
          }
          DataService data = (DataService)ServiceLocator.get("service.data");
          data.sync(0);
        }
        break;
      case 9790001:
        ContactRecord row = (ContactRecord)obj1;
        DataService data;
        // Rows with a nonzero kind open activity 1200 by name. Other rows load their record from
        // source 0 and open detail screen 1102, with the row and its record as objArgs 0 and 1.
        if (row.kind != 0)
        {
          AppMidlet.getInstance().openActivity(1200, new ActionRequest(0, row.name));
        }
        else
        {
          data = (DataService)ServiceLocator.get("service.data");
          ListEntryRecord loaded = new ListEntryRecord();
          data.loadRecord(0, (ContactEntry)obj1, loaded);
          AppMidlet.getInstance().openActivity(1102, new ActionRequest(0, obj1, loaded));
        }
        break;
      case 14:
        DataService store = (DataService)ServiceLocator.get("service.data");
        // The Ok entry of the code-12 confirm dialog carries this code.
        store.deleteRecord(0, (ContactEntry)obj1);
        break;
      case 13:
        ContactRecord item = (ContactRecord)obj1;
        AppMidlet.getInstance().openActivity(7, new Message(1, 0, 0, 0, null, item, null));
        break;
      case 20:
        ContactRecord selected = (ContactRecord)obj1;
        // The mail address comes from the row's own name and email, with no record load.
        EmailAddress address = new EmailAddress(selected.name, selected.email);
        AppMidlet.getInstance().openActivity(7, new Message(1, 0, 0, 0, address.toUri(), null, null));
        break;
      case 12:
        AlertDialog confirm = new AlertDialog("Info");
        confirm.setMessage("Are you sure you want to delete this item?");
        confirm.userData = obj1;
        confirm.setCommand(new CommandBar(2, this, 3, "Ok", 14, "", 0, "Cancel", 0, null, 1));
        DialogManager.getInstance().showDialog(confirm);
      }

    }

    return 0;
  }
}
