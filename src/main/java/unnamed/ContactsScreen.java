package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * Drives list screen 1101. Data and search replies are re-posted to the UI as event 90005 and only
 * touch the list there.
 */
public class ContactsScreen extends ScreenBase
{
  private AlertDialog2 searchDialog;
  private RecipientList contacts;
  private boolean showingResults;
  /**
   * Entry i labels field i of the comma-split phones string. Index 0 is never read.
   */
  private static int[] phoneFieldIds = { 0, 10005, 10006, 10007, 10008, 10009 };

  public final int handleEvent(int paramInt1, int paramInt2, int paramInt3, int paramInt4, Object paramObject1, Object paramObject2, Object paramObject3)
  {
    switch (paramInt1)
    {
    case 100:
      ContactListScreen localListScreen = (ContactListScreen)ScreenBase.getScreen(1101, true);
      // The target is rebound only when the screen's state is 1.
      if (localListScreen.state == 1)
        localListScreen.setTarget(this);
      localListScreen.setTitle(Formatter.format("Contacts ({0})", "0"));
      DataService localDataService = (DataService)ServiceLocator.get("service.data");
      localDataService.open(0);
      localDataService.addListener(0, this);
      DialogManager.getInstance().show(localListScreen.getView());
      break;
    case 105:
      ScreenBase.showScreen(1101, true);
      break;
    case 3000000:
      switch (paramInt2)
      {
      case 1000:
        // Once the search is posted, a "Searching" dialog is shown. Its Cancel sends 21001, which
        // clears searchDialog, so a later reply is dropped at the 1002 check.
        ContactSearch localObject5 = (ContactSearch)ServiceLocator.get("locator.pim");
        ((ContactSearch)localObject5).searchContacts(this, 0, this.contacts, (String)paramObject2);
        this.searchDialog = new AlertDialog2("Info");
        this.searchDialog.setMessage(Formatter.format("Searching for '{0}'", paramObject2));
        this.searchDialog.setCommand(new CommandBar(2, this, 2, "", 0, "", 0, "Cancel", 21001, null, 1));
        DialogManager.getInstance().showDialog(this.searchDialog);
      }

      break;
    case 5000132:
      switch (paramInt2)
      {
      case 102:
      case 103:
      case 10200:
      case 10201:
      case 10202:
        // Not handled here. Re-posted as 90005 with the same code and arguments.
        AppMidlet.getInstance().postToUi(this, 90005, paramInt2, paramInt3, paramInt4, paramObject1, paramObject2, paramObject3);
        break;
      case 101:
        return 1;
      }

      break;
    case 900001:
      switch (paramInt2)
      {
      case 1002:
        AppMidlet.getInstance().postToUi(this, 90005, paramInt2, paramInt3, paramInt4, paramObject1, paramObject2, paramObject3);
      }

      break;
    case 90005:
      switch (paramInt2)
      {
      case 1002:
        // A null dialog means the search was cancelled, so the results are ignored.
        if (this.searchDialog != null)
        {
          DialogManager.getInstance().closeDialog(this.searchDialog);
          this.searchDialog = null;
          ItemList localObject6 = (ItemList)paramObject1;
          this.showingResults = false;
          if (((ItemList)localObject6).size() > 0)
          {
            this.showingResults = true;
            ContactListScreen localListScreen3 = (ContactListScreen)ScreenBase.getScreen(1101, true);
            ((ItemList)localObject6).sort();
            localListScreen3.setTitle(Formatter.format("{0} contact{0,p,,s} matches '{1}'", String.valueOf(((ItemList)localObject6).size()), paramObject2));
            // showingResults makes the next Back restore the full list instead of leaving the
            // screen.
            localListScreen3.setResults(localObject6);
          }
          else
          {
            AlertDialog2 localObject7 = new AlertDialog2("Info");
            AlertDialog2 localAlertDialog2 = localObject7;
            localObject7.setMessage(Formatter.format("No item found for '{0}'", paramObject2));
            localAlertDialog2.setCommand(new CommandBar(2, this, 1, "Ok", 0, "", 0, "", 0, null, 1));
            DialogManager.getInstance().showDialog(localAlertDialog2);
          }
        }
        break;
      case 102:
      case 103:
        this.contacts = ((RecipientList)paramObject1);
        // After a 103 this screen listens to the list's dispatcher for changes. The listener is
        // removed again on leaving.
        if (103 == paramInt2)
          this.contacts.dispatcher.addListener(this);
        ContactListScreen localListScreen1 = (ContactListScreen)ScreenBase.getScreen(1101, true);
        localListScreen1.setTitle(Formatter.format("Contacts ({0})", new StringBuffer().append(this.contacts.items.size()).append("").toString()));
        localListScreen1.setResults(this.contacts.items);
        localListScreen1.getView().repaint();
        break;
      case 10200:
      case 10201:
      case 10202:
        // Refreshes the count and the view without replacing the items. This needs contacts to be
        // set by an earlier 102 or 103.
        ContactListScreen localListScreen2 = (ContactListScreen)ScreenBase.getScreen(1101, true);
        localListScreen2.setTitle(Formatter.format("Contacts ({0})", new StringBuffer().append(this.contacts.items.size()).append("").toString()));
        localListScreen2.list.refresh();
        break;
      }

      break;
    case 900000:
      Object localObject1;
      switch (paramInt2)
      {
      case 1:
        KeywordInput localInputPrompt = DialogFactory.createKeywordInput(this, 1000, "Enter Keyword", "", 0, 999, null, false, "", 0, 0, null);
        AppMidlet.getInstance().showScreen(localInputPrompt);
        break;
      case 40:
        AppMidlet.getInstance().openActivity(1510, (Object)null);
        break;
      case 21002:
        FormPart localFormPart = (FormPart)paramObject1;
        // The tag holds the original action code (21 to 24), stored when the picker was shown. A
        // picked number is then handled like the single-number case.
        int i1 = ((Integer)paramObject3).intValue();
        switch (i1)
        {
        case 22:
        case 24:
          AppMidlet.getInstance().openActivity(6000, new ActionRequest(0, localFormPart.label, localFormPart.name));
          break;
        case 21:
          AppMidlet.getInstance().openActivity(6010, new ActionRequest(0, localFormPart.label, localFormPart.name));
          break;
        case 23:
          try
          {
            ((MIDlet)AppMidlet.getInstance()).platformRequest("tel:" + localFormPart.label);
          }
          catch (Exception localException5)
          {
            localException5.printStackTrace();
          }
        }

        break;
      case 21001:
        this.searchDialog = null;
        break;
      case 11:
        DataService localObject3 = (DataService)ServiceLocator.get("service.data");
        ListEntryRecord localListEntryRecord = new ListEntryRecord();
        ((DataService)localObject3).loadRecord(0, (ContactEntry)paramObject1, localListEntryRecord);
        AppMidlet.getInstance().openActivity(1103, new ActionRequest(0, paramObject1, localListEntryRecord));
        break;
      case 10:
        AppMidlet.getInstance().openActivity(1103, (Object)null);
        break;
      case 24:
      case 23:
      case 22:
      case 21:
        localObject1 = new ItemList();
        ContactRecord localContact = (ContactRecord)paramObject1;
        String[] arrayOfString;
        // Entries with a non-zero kind skip number picking and open 6000 with a recipient built
        // from the name.
        if (localContact.kind != 0)
        {
          Recipient localRecipient = new Recipient(localContact.name, "", true);
          AppMidlet.getInstance().openActivity(6000, new ActionRequest(101, localRecipient, null));
        }
        else
        {
          arrayOfString = Formatter.split(localContact.phones, ',', phoneFieldIds.length);
          // Reads split results at indices 1 to 5, one for each phone field. Empty fields are
          // skipped.
          for (int i2 = 1; i2 < phoneFieldIds.length; i2++)
          {
            if ("".equals(arrayOfString[i2]))
              continue;
            ((ItemList)localObject1).addElement(new FormPart(0, localContact.name, phoneFieldIds[i2], arrayOfString[i2]));
          }
          // With exactly one number, the action uses contact.phone directly. Any other count,
          // including zero, goes to the picker.
          if (((ItemList)localObject1).size() == 1)
          {
            switch (paramInt2)
            {
            case 22:
            case 24:
              AppMidlet.getInstance().openActivity(6000, new ActionRequest(0, localContact.phone, localContact.name));
              break;
            case 21:
              AppMidlet.getInstance().openActivity(6010, new ActionRequest(0, localContact.phone, localContact.name));
              break;
            case 23:
              try
              {
                ((MIDlet)AppMidlet.getInstance()).platformRequest("tel:" + localContact.phone);
              }
              catch (ConnectionNotFoundException localConnectionNotFoundException5)
              {
                localConnectionNotFoundException5.printStackTrace();
              }
            }

          }
          else
          {
            // several numbers: let the user pick one
            AccountListModel localAccountListModel = new AccountListModel();
            localAccountListModel.items = (ItemList)localObject1;
            ModalDialog localModalDialog = new ModalDialog("Select Phone Number", localAccountListModel, 21002, 0);
            ((Dialog)localModalDialog).userData = new Integer(paramInt2);
            localModalDialog.renderer = new RecipientRowRenderer2(true);
            localModalDialog.listener = this;
            DialogManager.getInstance().showDialog(localModalDialog);
          }
        }
        break;
      case 9790002:
        // The first Back leaves search results. The second closes the screen, stops listening to the
        // list, starts the sync handler only if flag 0 is set, then syncs data source 0.
        if (this.showingResults)
        {
          ContactListScreen localListScreen4 = (ContactListScreen)ScreenBase.getScreen(1101, true);
          localListScreen4.setResults(this.contacts.items);
          localListScreen4.setTitle(Formatter.format("Contacts ({0})", new StringBuffer().append(this.contacts.items.size()).append("").toString()));
          this.showingResults = false;
        }
        else
        {
          AppMidlet.getInstance().runCommand(1, null);
          AppMidlet.releaseIds(1101, 1101);
          if (this.contacts != null)
            this.contacts.dispatcher.removeListener(this);
          ContactSearch localContactSearch = (ContactSearch)ServiceLocator.get("locator.pim");
          if (localContactSearch.hasFlag(0))
          {
            SyncHandler localSyncHandler = (SyncHandler)ServiceLocator.get("handler.sync.pim");
            localSyncHandler.startSync(0);
          }
          DataService localDataService2 = (DataService)ServiceLocator.get("service.data");
          localDataService2.sync(0);
        }
        break;
      case 9790001:
        localObject1 = (ContactRecord)paramObject1;
        DataService localDataService1;
        // Non-zero kinds open 1200 by name. Others load the full record and open detail screen
        // 1102 with it.
        if (((ContactRecord)localObject1).kind != 0)
        {
          AppMidlet.getInstance().openActivity(1200, new ActionRequest(0, ((ContactRecord)localObject1).name));
        }
        else
        {
          localDataService1 = (DataService)ServiceLocator.get("service.data");
          ListEntryRecord localListEntryRecord1 = new ListEntryRecord();
          localDataService1.loadRecord(0, (ContactEntry)paramObject1, localListEntryRecord1);
          AppMidlet.getInstance().openActivity(1102, new ActionRequest(0, paramObject1, localListEntryRecord1));
        }
        break;
      case 14:
        DataService localDataService3 = (DataService)ServiceLocator.get("service.data");
        localDataService3.deleteRecord(0, (ContactEntry)paramObject1);
        break;
      case 13:
        ContactRecord localContact1 = (ContactRecord)paramObject1;
        AppMidlet.getInstance().openActivity(7, new Message(1, 0, 0, 0, null, localContact1, null));
        break;
      case 20:
        ContactRecord localContact3 = (ContactRecord)paramObject1;
        EmailAddress localEmailAddress = new EmailAddress(localContact3.name, localContact3.email);
        AppMidlet.getInstance().openActivity(7, new Message(1, 0, 0, 0, localEmailAddress.toUri(), null, null));
        break;
      case 12:
        AlertDialog2 localAlertDialog3;
        (localAlertDialog3 = new AlertDialog2("Info")).setMessage("Are you sure you want to delete this item?");
        localAlertDialog3.userData = paramObject1;
        // Ok sends 14, which deletes the entry carried in the dialog tag.
        localAlertDialog3.setCommand(new CommandBar(2, this, 3, "Ok", 14, "", 0, "Cancel", 0, null, 1));
        DialogManager.getInstance().showDialog(localAlertDialog3);
      }

    }

    return 0;
  }
}
