/*
 * Drives one contact's detail card: it fills the card screen with a contact and its loaded record,
 * then turns card field taps and menu codes into actions. The opening events (105 and 100) store
 * the contact and record in fields. The menu actions and several field actions read these fields
 * later. Field taps (900001/2002) pass the tapped record in obj1 and choose the action by arg1.
 * Menu codes (900000) instead take the field id from the card's current header. Actions are handed
 * to AppMidlet as activities, a URL command or a tel: platform request.
 */
package unnamed;

/**
 * Detail screen 1102 for one contact. contact and record are set from the ActionRequest built by the
 * list screen.
 */
public class ContactDetailScreen extends ScreenBase
{
  private ContactRecord contact;
  private ListEntryRecord record;

  /**
   * Always returns 0. Events and codes that match no case do nothing.
   */
  public final int handleEvent(int event, int code, int arg1, int arg2, Object obj1, Object obj2, Object obj3)
  {
    switch (event)
    {
    case 105:
      Screen screen = ScreenBase.getScreen(1102, true);
      // With no obj1, the contact and record stored earlier are kept, and the card is shown
      // unchanged.
      if (obj1 != null)
      {
        Object[] result = (Object[])obj1;
        this.contact = ((ContactRecord)result[0]);
        ContactCardScreen headerScreen = (ContactCardScreen)screen;
        // The assignment inside the argument stores the record in this.record and passes that same
        // object to the card.
        headerScreen.setRecord(this.record = (ListEntryRecord)result[1]);
      }
      DialogManager.getInstance().show(screen.getView());
      break;
    case 100:
      Screen detailScreen = ScreenBase.getScreen(1102, true);
      // Only a screen in state 1 gets this handler as its target. Otherwise the screen keeps the
      // target it already has.
      if (detailScreen.state == 1)
        detailScreen.setTarget(this);
      ContactCardScreen headerScreen = (ContactCardScreen)detailScreen;
      // objArgs[0] is the contact and objArgs[1] its loaded record, the same order ContactsScreen
      // uses when it opens activity 1102.
      ActionRequest command = (ActionRequest)obj1;
      this.contact = ((ContactRecord)command.objArgs[0]);
      this.record = ((ListEntryRecord)command.objArgs[1]);
      headerScreen.setRecord(this.record);
      DialogManager.getInstance().show(detailScreen.getView());
      break;
    case 900001:
      switch (code)
      {
      case 2002:
        // arg1 selects the action kind and arg2 is the field id to read from the record.
        switch (arg1)
        {
        case 7:
          ListEntryRecord pageRecord = (ListEntryRecord)obj1;
          String url = pageRecord.getString(arg2, "");
          if (!url.startsWith("http://") && !url.startsWith("https://"))
          {
            url = "http://" + url;
          }
          AppMidlet.getInstance().runCommand(-255, url);
          break;
        case 1:
          String email = ((ListEntryRecord)obj1).getString(arg2, "");
          // The mail address is built from the contact's name and the tapped value. Its URI goes
          // into the Message passed to activity 7.
          EmailAddress address = new EmailAddress(this.contact.name, email);
          AppMidlet.getInstance().openActivity(7, new Message(1, 0, 0, 0, address.toUri(), null, null));
          break;
        case 6:
          ListEntryRecord addressRecord = (ListEntryRecord)obj1;
          String location;
          // For field 10010, the location is built from fields 10010, 10011, 10012, 10014 and
          // 10013, in that order, one per line. Empty ones are skipped, and each kept line ends in
          // a newline, so the text ends with one.
          if (arg2 == 10010)
          {
            StringBuffer lines = new StringBuffer();
            appendLine(lines, addressRecord, 10010);
            appendLine(lines, addressRecord, 10011);
            appendLine(lines, addressRecord, 10012);
            appendLine(lines, addressRecord, 10014);
            appendLine(lines, addressRecord, 10013);
            location = lines.toString();
          }
          else
          {
            location = addressRecord.getString(arg2, "");
          }
          // The tapped header's text is sent as the first argument, next to the location.
          MessageHeader header = (MessageHeader)obj3;
          AppMidlet.getInstance().openActivity(90000, new ActionRequest(0, header.text, location));
          break;
        case 2:
          ListEntryRecord callRecord = (ListEntryRecord)obj1;
          AppMidlet.getInstance().openActivity(6010, new ActionRequest(0, callRecord.getString(arg2, ""), this.contact.name));
          break;
        case 3:
        case 5:
          ListEntryRecord smsRecord = (ListEntryRecord)obj1;
          AppMidlet.getInstance().openActivity(6000, new ActionRequest(0, smsRecord.getString(arg2, ""), this.contact.name));
          break;
        case 4:
          // A failing tel: request is swallowed, and nothing is reported.
          try
          {
            ListEntryRecord dialRecord = (ListEntryRecord)obj1;
            AppMidlet.getInstance().platformRequest("tel:" + dialRecord.getString(arg2, ""));
          }
          catch (Exception e)
          {
          }
        }

        break;
      }

      break;
    case 900000:
      switch (code)
      {
      case 1100:
        // A fresh copy of the contact's record is loaded from data source 0 for activity 1103,
        // rather than reusing this.record.
        DataService dataService = (DataService)ServiceLocator.get("service.data");
        ListEntryRecord loaded = new ListEntryRecord();
        dataService.loadRecord(0, this.contact, loaded);
        AppMidlet.getInstance().openActivity(1103, new ActionRequest(0, this.contact, loaded));
        break;
      case 1101:
        AlertDialog confirm = new AlertDialog("Info");
        confirm.setMessage("Are you sure you want to delete this item?");
        confirm.userData = obj1;
        // The Ok entry carries code 1108, the deletion case below. That case works on
        // this.contact, while userData keeps obj1.
        confirm.setCommand(new CommandBar(2, this, 3, "Ok", 1108, "", 0, "Cancel", 0, null, 1));
        DialogManager.getInstance().showDialog(confirm);
        break;
      case 1108:
        DataService store = (DataService)ServiceLocator.get("service.data");
        store.deleteRecord(0, this.contact);
        // after deleting, close the screen as well
      case 10010:
        // Closes the activity and releases id 1102. This is reached by 10010 directly or by
        // falling through after a delete.
        AppMidlet.getInstance().closeActivity(null);
        AppMidlet.releaseIds(1102, 1102);
        break;
      case 1102:
        AppMidlet.getInstance().openActivity(7, new Message(1, 0, 0, 0, null, this.contact, null));
        break;
      case 1103:
        // The menu mail action always reads field 10003, whereas the tap path reads the field that
        // was tapped.
        String email = this.record.getString(10003, "");
        EmailAddress address = new EmailAddress(this.contact.name, email);
        AppMidlet.getInstance().openActivity(7, new Message(1, 0, 0, 0, address.toUri(), null, null));
        break;
      case 1104:
        // The card's current header decides which record field supplies the number. Codes 1105,
        // 1107 and 1106 below do the same.
        ContactCardScreen callScreen = (ContactCardScreen)ScreenBase.getScreen(1102, true);
        MessageHeader callField = callScreen.getHeader();
        AppMidlet.getInstance().openActivity(6010, new ActionRequest(0, this.record.getString(callField.id, ""), this.contact.name));
        break;
      case 1107:
      case 1105:
        ContactCardScreen smsScreen = (ContactCardScreen)ScreenBase.getScreen(1102, true);
        MessageHeader smsField = smsScreen.getHeader();
        AppMidlet.getInstance().openActivity(6000, new ActionRequest(0, this.record.getString(smsField.id, ""), this.contact.name));
        break;
      case 1106:
        try
        {
          ContactCardScreen dialScreen = (ContactCardScreen)ScreenBase.getScreen(1102, true);
          MessageHeader dialField = dialScreen.getHeader();
          AppMidlet.getInstance().platformRequest("tel:" + this.record.getString(dialField.id, ""));
        }
        catch (Exception e)
        {
        }
      }

      break;
    }

    return 0;
  }

  /**
   * Appends the value and a newline only when Utils.hasText accepts it, so missing fields leave no
   * blank lines.
   */
  private static void appendLine(StringBuffer buffer, ListEntryRecord fields, int id)
  {
    String value = fields.getString(id, "");
    if (Utils.hasText(value))
    {
      buffer.append(value);
      buffer.append('\n');
    }
  }
}
