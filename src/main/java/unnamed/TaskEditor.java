package unnamed;

/**
 * Activity 1113, new and edit task. Opened with null (new) or ActionRequest(0, task, record) (edit), as
 * TaskListController and TaskEditController do. Save stores the record in data set 2 and closes
 * with {task, record}; Cancel closes with null.
 */
public class TaskEditor extends ScreenBase
{
  private ListEntryRecord record;

  public final int handleEvent(int event, int code, int arg1, int arg2, Object obj1, Object obj2, Object obj3)
  {
    switch (event)
    {
    case 100:
      TaskEditorForm form = (TaskEditorForm)ScreenBase.getScreen(1113, true);
      if (form.state == 1)
        form.setTarget(this);
      this.record = new ListEntryRecord();
      String title = "New Task";
      if (obj1 != null)
      {
        this.record = (ListEntryRecord)((ActionRequest)obj1).objArgs[1];
        title = "Edit Task";
      }
      form.setRecord(title, this.record);
      DialogManager.getInstance().show(form.getView());
      break;
    case 900000:
      switch (code)
      {
      case 1:
        ((TaskEditorForm)ScreenBase.getScreen(1113, true)).saveTo(this.record);
        DataService data = (DataService)ServiceLocator.get("service.data");
        data.insertRecord(2, this.record);
        AppMidlet.getInstance().closeActivity(new Object[] { this.record.entry, this.record });
        AppMidlet.releaseIds(1113, 1113);
        break;
      case 2:
        AppMidlet.getInstance().closeActivity(null);
        AppMidlet.releaseIds(1113, 1113);
        break;
      }
      break;
    }
    return 0;
  }
}
