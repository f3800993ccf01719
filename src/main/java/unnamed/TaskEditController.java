/*
 * Controls the task detail screen, 1122. Event 100 opens it from an ActionRequest that carries a
 * NoteRecord and its ListEntryRecord. Event 105 shows it again, switching tasks when an Object[]
 * pair is passed. Commands from the screen either edit (reload the record and open activity 1113),
 * ask to confirm a delete, delete the item through DataService list 2, or go back. Back and a
 * confirmed delete both close the activity and release ids 1112 and 1122.
 */
package unnamed;

public class TaskEditController extends ScreenBase
{
    /**
     * The task remembered on open. Edit and the confirmed delete both act on it.
     */
    private NoteRecord item;
    private ListEntryRecord itemRecord;

    public final int handleEvent(int event, int code, int param1, int param2, Object data, Object arg1, Object arg2)
    {
        DataService dataService;
        Screen screen;
        TaskDetailForm detailForm;
        ActionRequest command;
        Object[] values;
        AlertDialog dialog;
        DialogManager manager;

        switch (event)
        {
            case 100:
            {
                screen = ScreenBase.getScreen(1122, true);
                // The target is set only when the state is 1. Otherwise the earlier target stays.
                if (screen.state == 1)
                {
                    screen.setTarget(this);
                }

                detailForm = (TaskDetailForm)screen;
                // data must be an ActionRequest whose objArgs hold the NoteRecord and then its
                // ListEntryRecord.
                command = (ActionRequest)data;
                item = (NoteRecord)command.objArgs[0];
                itemRecord = (ListEntryRecord)command.objArgs[1];

                detailForm.showTask(itemRecord);

                manager = DialogManager.getInstance();
                manager.show(screen.getView());
                break;
            }

            case 105:
            {
                screen = ScreenBase.getScreen(1122, true);
                // With null data the screen is shown again with the task it already displays, and
                // item is unchanged.
                if (data != null)
                {
                    values = (Object[])data;

                    item = (NoteRecord)values[0];
                    detailForm = (TaskDetailForm)screen;
                    detailForm.showTask((ListEntryRecord)values[1]);
                }

                manager = DialogManager.getInstance();
                manager.show(screen.getView());
                break;
            }

            case 900000:
            {
                switch (code)
                {
                    case 100155:
                        break;

                    case 100156:
                        dataService = (DataService)ServiceLocator.get("service.data");
                        ListEntryRecord entry = new ListEntryRecord();
                        // Edit reloads the entry from list 2 into a fresh ListEntryRecord instead
                        // of reusing itemRecord, and passes both records to activity 1113.
                        dataService.loadRecord(2, item, entry);

                        AppMidlet.getInstance().openActivity(1113, new ActionRequest(0, item, entry));
                        return 0;

                    case 100157:
                        dialog = new AlertDialog("Info");
                        dialog.setMessage("Are you sure you want to delete this item?");

                        dialog.userData = data;

                        // The dialog's Ok sends 100158 back to this controller. Cancel sends 0,
                        // which reaches the default case and does nothing.
                        CommandBar cmd = new CommandBar(2, this, 3, "Ok", 100158, "",
                        0, "Cancel", 0, null, 1);
                        dialog.setCommand(cmd);

                        manager = DialogManager.getInstance();
                        manager.showDialog(dialog);
                        return 0;

                    case 100158:
                        dataService = (DataService)ServiceLocator.get("service.data");
                        // After the delete, control falls through to the same close-and-release
                        // steps as Back.
                        dataService.deleteRecord(2, item);
                        break;

                    default:
                        return 0;
                }

                // Reached only by 100155 and 100158, because every other code has already
                // returned.
                AppMidlet.getInstance().closeActivity(null);

                AppMidlet.releaseIds(1112, 1122);
                break;
            }

            default:
                break;
        }

        return 0;
    }
}
