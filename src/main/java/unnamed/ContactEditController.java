package unnamed;

/**
 * Activity 1103, new and edit contact. Opened with null (new), ActionRequest(0, contact, record) (edit),
 * ActionRequest(1000, number, name) (new, from a number) or ActionRequest(0, address) (new, from an e-mail
 * address). Save stores the record in data set 0 and closes with {contact, record}.
 */
public class ContactEditController extends ScreenBase
{
  private ListEntryRecord record;

  public final int handleEvent(int event, int code, int arg1, int arg2, Object obj1, Object obj2, Object obj3)
  {
    switch (event)
    {
    case 100:
      ContactEditForm form = (ContactEditForm)ScreenBase.getScreen(1103, true);
      if (form.state == 1)
        form.setTarget(this);
      this.record = new ListEntryRecord();
      String title = "New Contact";
      if (obj1 != null)
      {
        ActionRequest command = (ActionRequest)obj1;
        if (command.objArgs.length == 2 && command.objArgs[1] instanceof ListEntryRecord)
        {
          this.record = (ListEntryRecord)command.objArgs[1];
          title = "Edit Contact";
        }
        else if (command.code == 1000)
        {
          this.record.setString(10005, (String)command.objArgs[0]);
          if (command.objArgs[1] != null)
            this.record.setString(10001, (String)command.objArgs[1]);
        }
        else
        {
          this.record.setString(10003, (String)command.objArgs[0]);
        }
      }
      form.setRecord(title, this.record);
      DialogManager.getInstance().show(form.getView());
      break;
    case 900000:
      switch (code)
      {
      case 1:
        DataService data = (DataService)ServiceLocator.get("service.data");
        data.insertRecord(0, this.record);
        AppMidlet.getInstance().closeActivity(new Object[] { this.record.entry, this.record });
        AppMidlet.releaseIds(1103, 1103);
        break;
      case 2:
        AppMidlet.getInstance().closeActivity(null);
        AppMidlet.releaseIds(1103, 1103);
        break;
      }
      break;
    }
    return 0;
  }
}
