package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Detail screen 1102 for one contact. contact and record are set from the ActionRequest built by the
 * list screen.
 */
public class ContactDetailScreen extends ScreenBase
{
  private ContactRecord contact;
  private ListEntryRecord record;

  public final int handleEvent(int paramInt1, int paramInt2, int paramInt3, int paramInt4, Object paramObject1, Object paramObject2, Object paramObject3)
  {
    switch (paramInt1)
    {
    case 105:
      Screen localScreen2 = ScreenBase.getScreen(1102, true);
      // A null argument keeps the current contact and record. Otherwise it is an Object[] of
      // contact and record.
      if (paramObject1 != null)
      {
        Object[] arrayOfObject = (Object[])paramObject1;
        this.contact = ((ContactRecord)arrayOfObject[0]);
        HeaderScreen localHeaderScreen2 = (HeaderScreen)localScreen2;
        localHeaderScreen2.setRecord(this.record = (ListEntryRecord)arrayOfObject[1]);
      }
      DialogManager.getInstance().show(localScreen2.getView());
      break;
    case 100:
      Screen localScreen1 = ScreenBase.getScreen(1102, true);
      if (localScreen1.state == 1)
        localScreen1.setTarget(this);
      HeaderScreen localHeaderScreen1 = (HeaderScreen)localScreen1;
      ActionRequest localCommand2 = (ActionRequest)paramObject1;
      // objArgs[0] is the contact and objArgs[1] its loaded record. Both are needed by the 900000
      // actions below.
      this.contact = ((ContactRecord)localCommand2.objArgs[0]);
      this.record = ((ListEntryRecord)localCommand2.objArgs[1]);
      localHeaderScreen1.setRecord(this.record);
      DialogManager.getInstance().show(localScreen1.getView());
      break;
    case 900001:
      switch (paramInt2)
      {
      case 2002:
        // paramInt3 selects the action kind and paramInt4 is the field id to read from the record.
        switch (paramInt3)
        {
        case 7:
          ListEntryRecord localListEntryRecord7 = (ListEntryRecord)paramObject1;
          String str = localListEntryRecord7.getString(paramInt4, "");
          if (!str.startsWith("http://") && !str.startsWith("https://"))
          {
            str = "http://" + str;
          }
          AppMidlet.getInstance().runCommand(-255, str);
          break;
        case 1:
          String str2 = ((ListEntryRecord)paramObject1).getString(paramInt4, "");
          EmailAddress localEmailAddress1 = new EmailAddress(this.contact.name, str2);
          AppMidlet.getInstance().openActivity(7, new Message(1, 0, 0, 0, localEmailAddress1.toUri(), null, null));
          break;
        case 6:
          ListEntryRecord localListEntryRecord6 = (ListEntryRecord)paramObject1;
          String str1;
          // An address is built from fields 10010, 10011, 10012, 10014 and 10013, in that order,
          // leaving out empty ones.
          if (paramInt4 == 10010)
          {
            StringBuffer localStringBuffer1;
            appendLine(localStringBuffer1 = new StringBuffer(), localListEntryRecord6, 10010);
            appendLine(localStringBuffer1, localListEntryRecord6, 10011);
            appendLine(localStringBuffer1, localListEntryRecord6, 10012);
            appendLine(localStringBuffer1, localListEntryRecord6, 10014);
            appendLine(localStringBuffer1, localListEntryRecord6, 10013);
            str1 = localStringBuffer1.toString();
          }
          else
          {
            str1 = localListEntryRecord6.getString(paramInt4, "");
          }
          MessageHeader localMessageHeader = (MessageHeader)paramObject3;
          AppMidlet.getInstance().openActivity(90000, new ActionRequest(0, localMessageHeader.text, str1));
          break;
        case 2:
          ListEntryRecord localListEntryRecord2 = (ListEntryRecord)paramObject1;
          AppMidlet.getInstance().openActivity(6010, new ActionRequest(0, localListEntryRecord2.getString(paramInt4, ""), this.contact.name));
          break;
        case 3:
        case 5:
          ListEntryRecord localListEntryRecord3 = (ListEntryRecord)paramObject1;
          AppMidlet.getInstance().openActivity(6000, new ActionRequest(0, localListEntryRecord3.getString(paramInt4, ""), this.contact.name));
          break;
        case 4:
          // Dial failures are swallowed without feedback.
          try
          {
            ListEntryRecord localListEntryRecord4 = (ListEntryRecord)paramObject1;
            ((MIDlet)AppMidlet.getInstance()).platformRequest("tel:" + localListEntryRecord4.getString(paramInt4, ""));
          }
          catch (Exception localException1)
          {
          }
        }

        break;
      }

      break;
    case 900000:
      switch (paramInt2)
      {
      case 1100:
        DataService localDataService1 = (DataService)ServiceLocator.get("service.data");
        ListEntryRecord localListEntryRecord = new ListEntryRecord();
        localDataService1.loadRecord(0, this.contact, localListEntryRecord);
        AppMidlet.getInstance().openActivity(1103, new ActionRequest(0, this.contact, localListEntryRecord));
        break;
      case 1101:
        AlertDialog2 localAlertDialog2;
        (localAlertDialog2 = new AlertDialog2("Info")).setMessage("Are you sure you want to delete this item?");
        localAlertDialog2.userData = paramObject1;
        // Ok sends 1108, which deletes the contact and then falls into the close branch.
        localAlertDialog2.setCommand(new CommandBar(2, this, 3, "Ok", 1108, "", 0, "Cancel", 0, null, 1));
        DialogManager.getInstance().showDialog(localAlertDialog2);
        break;
      case 1108:
        DataService localDataService2 = (DataService)ServiceLocator.get("service.data");
        localDataService2.deleteRecord(0, this.contact);
        // after deleting, close the screen as well
      case 10010:
        AppMidlet.getInstance().closeActivity(null);
        AppMidlet.releaseIds(1102, 1102);
        break;
      case 1102:
        AppMidlet.getInstance().openActivity(7, new Message(1, 0, 0, 0, null, this.contact, null));
        break;
      case 1103:
        String str3 = this.record.getString(10003, "");
        EmailAddress localEmailAddress2 = new EmailAddress(this.contact.name, str3);
        AppMidlet.getInstance().openActivity(7, new Message(1, 0, 0, 0, localEmailAddress2.toUri(), null, null));
        break;
      case 1104:
        HeaderScreen localHeaderScreen4 = (HeaderScreen)ScreenBase.getScreen(1102, true);
        MessageHeader localMessageHeader4 = localHeaderScreen4.getHeader();
        // Actions 1104 to 1106 read the field of the header focused on screen 1102 from the stored
        // record.
        AppMidlet.getInstance().openActivity(6010, new ActionRequest(0, this.record.getString(localMessageHeader4.id, ""), this.contact.name));
        break;
      case 1107:
      case 1105:
        HeaderScreen localHeaderScreen5 = (HeaderScreen)ScreenBase.getScreen(1102, true);
        MessageHeader localMessageHeader5 = localHeaderScreen5.getHeader();
        AppMidlet.getInstance().openActivity(6000, new ActionRequest(0, this.record.getString(localMessageHeader5.id, ""), this.contact.name));
        break;
      case 1106:
        try
        {
          HeaderScreen localHeaderScreen6 = (HeaderScreen)ScreenBase.getScreen(1102, true);
          MessageHeader localMessageHeader6 = localHeaderScreen6.getHeader();
          ((MIDlet)AppMidlet.getInstance()).platformRequest("tel:" + this.record.getString(localMessageHeader6.id, ""));
        }
        catch (Exception localException2)
        {
        }
      }

      break;
    }

    return 0;
  }

  /**
   * Appends a value followed by '\n' only when hasText accepts it. With no such values the buffer
   * stays empty.
   */
  private static void appendLine(StringBuffer paramStringBuffer, ListEntryRecord paramListEntryRecord, int paramInt)
  {
    String str;
    if (Utils.hasText(str = paramListEntryRecord.getString(paramInt, "")))
    {
      paramStringBuffer.append(str);
      paramStringBuffer.append('\n');
    }
  }
}
