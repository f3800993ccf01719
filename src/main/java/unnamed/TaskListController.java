/*
 * Controls the task list screen, 1121, backed by DataService list 2. Opening it (event 100) shows
 * the list with a count of 0, opens list 2 and registers this controller as a listener. Data
 * events (5000132, and 900001 with code 1002) are reposted through postToUi as 90005, where list
 * loads and changes update the title count and the rows. Search asks for a keyword, runs
 * ContactSearch behind a "Searching" dialog, and shows the matches in place of the full list until
 * Back restores it. A second Back leaves the screen, releasing ids and starting a sync.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public class TaskListController extends ScreenBase
{
    /**
     * True while the form shows search results instead of taskData.items. Back uses it to restore
     * the full list.
     */
    private boolean hasSearchResults;
    /**
     * The "Searching" dialog of a pending search. It is null once the search is cancelled or its
     * result has been handled.
     */
    private AlertDialog currentDialog;
    /**
     * The last list delivered by code 102 or 103. It is used for counts, as the search scope and
     * to restore the list after a search.
     */
    private RecipientList taskData;

    public final int handleEvent(int event, int code, int param1, int param2, Object data, Object arg1, Object arg2)
    {
        TaskListForm taskList;
        switch (event)
        {
            case 100:
            {
                taskList = (TaskListForm)ScreenBase.getScreen(1121, true);
                if (taskList.state == 1)
                {
                    taskList.setTarget(this);
                }

                // The count shows 0 until a list arrives through code 102 or 103.
                taskList.setTitle(Formatter.format("Tasks ({0})", "0"));

                DataService dataService = (DataService)ServiceLocator.get("service.data");
                dataService.open(2);
                dataService.addListener(2, this);

                Form view = taskList.getView();
                {
                    DialogManager manager = DialogManager.getInstance();
                    manager.show(view);
                }
                break;
            }

            case 105:
            {
                // Event 105 only shows the existing screen again without reloading it.
                ScreenBase.showScreen(1121, true);
                break;
            }

            case 90005:
            {
                switch (code)
                {
                    // Code 102 replaces the rows and the count. Code 103 does the same and also
                    // subscribes to the list's dispatcher; that subscription is removed when the
                    // screen is left.
                    case 102:
                        taskData = (RecipientList)data;
                        taskList = (TaskListForm)ScreenBase.getScreen(1121, true);

                        taskList.setTitle(Formatter.format("Tasks ({0})", String.valueOf(taskData.items.size())));
                        taskList.setTasks(taskData.items);
                        Form view = taskList.getView();
                        view.repaint();
                        break;

                    case 103:
                        taskData = (RecipientList)data;
                        taskData.dispatcher.addListener(this);
                        taskList = (TaskListForm)ScreenBase.getScreen(1121, true);

                        taskList.setTitle(Formatter.format("Tasks ({0})", String.valueOf(taskData.items.size())));
                        taskList.setTasks(taskData.items);
                        view = taskList.getView();
                        view.repaint();
                        break;

                    // Changes only refresh the model and recount taskData.items, so taskData must
                    // already have been set by code 102 or 103.
                    case 10200:
                    case 10201:
                    case 10202:
                    {
                        taskList = (TaskListForm)ScreenBase.getScreen(1121, true);
                        taskList.setTitle(Formatter.format("Tasks ({0})", String.valueOf(taskData.items.size())));

                        ItemListModel model = taskList.taskModel;
                        model.refresh();

                        break;
                    }

                    case 1002:
                    {
                        // A result that arrives with no pending dialog (after Cancel, or already
                        // handled) is dropped. Otherwise the Searching dialog closes first.
                        if (currentDialog != null)
                        {
                            DialogManager manager = DialogManager.getInstance();
                            manager.closeDialog(currentDialog);
                            currentDialog = null;
                        }
                        else
                        {
                            break;
                        }

                        ItemList results = (ItemList)data;
                        int count = results.size();
                        // An empty result leaves the form and the flag as they were, so Back
                        // still restores the full list after earlier results.

                        if (count > 0)
                        {
                            hasSearchResults = true;
                            taskList = (TaskListForm)ScreenBase.getScreen(1121, true);
                            // Matches are sorted, and the title reports the match count and the
                            // keyword.
                            results.sort();

                            taskList.setTitle(Formatter.format("{0} contact{0,p,,s} matches '{1}'", String.valueOf(count),
                                arg1));
                            taskList.setTasks(results);
                        }
                        else
                        {
                            // With no matches an info dialog reports the keyword. Its Ok sends 0,
                            // which does nothing.
                            AlertDialog dialog = new AlertDialog("Info");
                            dialog.setMessage(Formatter.format("No item found for '{0}'", arg1));
                            CommandBar cmd = new CommandBar(2, this, 1, "Ok", 0, "", 0, "", 0, null, 1);
                            dialog.setCommand(cmd);

                            DialogManager manager = DialogManager.getInstance();
                            manager.showDialog(dialog);
                        }

                        break;
                    }

                    default:
                        break;
                }
                break;
            }

            case 900000:
            {
                DataService dataService;
                ListEntryRecord entry;
                ContactSearch searchService;
                switch (code)
                {
                    case 21001:
                        // Clearing the dialog makes case 1002 ignore a later result. Nothing here
                        // stops the search itself.
                        currentDialog = null;
                        break;

                    case 71011:
                        // The first Back while results are shown restores the full list and title
                        // and stays on the screen. Leaving takes a second Back.
                        if (hasSearchResults)
                        {
                            taskList = (TaskListForm)ScreenBase.getScreen(1121, true);
                            taskList.setTasks(taskData.items);
                            taskList.setTitle(Formatter.format("Tasks ({0})", String.valueOf(taskData.items.size())));
                            hasSearchResults = false;
                            break;
                        }

                        // Leaving runs command 1, releases ids 1111 and 1121, unsubscribes from
                        // the list if one was received, starts a PIM sync when the search service
                        // has flag 2, and then syncs list 2.
                        AppMidlet.getInstance().runCommand(1, null);

                        AppMidlet.releaseIds(1111, 1121);

                        if (taskData != null)
                        {
                            taskData.dispatcher.removeListener(this);
                        }

                        searchService = (ContactSearch)ServiceLocator.get("locator.pim");

                        if (searchService.hasFlag(2))
                        {
                            SyncHandler handler = (SyncHandler)ServiceLocator.get("handler.sync.pim");
                            handler.startSync(2);
                        }

                        dataService = (DataService)ServiceLocator.get("service.data");
                        dataService.sync(2);
                        break;

                    case 71012:
                        dataService = (DataService)ServiceLocator.get("service.data");
                        entry = new ListEntryRecord();
                        // data is the selected row from TaskListForm. Its full record is reloaded
                        // into a new ListEntryRecord before activity 1113 opens. New opens the
                        // same activity with a null request.
                        dataService.loadRecord(2, (ContactEntry)data, entry);

                        AppMidlet.getInstance().openActivity(1113, new ActionRequest(0, data, entry));
                        break;

                    case 71013:
                        AlertDialog dialog = new AlertDialog("Info");
                        dialog.setMessage("Are you sure you want to delete this item?");
                        // Ok sends 71014, which deletes whatever arrives as data, so the selected
                        // item is kept here in userData.
                        dialog.userData = data;
                        CommandBar cmd = new CommandBar(2, this, 3, "Ok", 71014, "",
                        0, "Cancel", 0, null, 1);
                        dialog.setCommand(cmd);

                        DialogManager manager = DialogManager.getInstance();
                        manager.showDialog(dialog);
                        break;

                    case 71014:
                        dataService = (DataService)ServiceLocator.get("service.data");
                        dataService.deleteRecord(2, (ContactEntry)data);
                        break;

                    case 71015:
                        dataService = (DataService)ServiceLocator.get("service.data");
                        entry = new ListEntryRecord();
                        dataService.loadRecord(2, (ContactEntry)data, entry);

                        // Open shows activity 1112 with the reloaded record. TaskEditController,
                        // which serves screen 1122, releases that same id.
                        AppMidlet.getInstance().openActivity(1112, new ActionRequest(0, data, entry));
                        break;

                    case 71016:
                        // Code 1000 passed here is the one event 3000000 handles below, with the
                        // keyword in arg1.
                        KeywordInput input = DialogFactory.createKeywordInput(this, 1000, "Enter Keyword", "", TextField.ANY, 999, null, false, "", 0, 0, null);
                        AppMidlet.getInstance().showScreen(input);
                        break;

                    case 71017:
                        AppMidlet.getInstance().openActivity(1113, null);
                        break;

                    default:
                        break;
                }
                break;
            }

            case 900001:
            {
                switch (code)
                {
                    case 1002:
                        // Search results (code 1002) are reposted as 90005 so that the case 1002
                        // above handles them.
                        AppMidlet.getInstance().postToUi(this, 90005, code, param1, param2, data, arg1, arg2);
                        break;

                    default:
                        break;
                }
                break;
            }

            case 3000000:
            {
                switch (code)
                {
                    case 1000:
                    {
                        ContactSearch searchService = (ContactSearch)ServiceLocator.get("locator.pim");
                        // The search runs over taskData in list 2, and its result returns as code
                        // 1002. The dialog is stored in currentDialog so that the result can close
                        // it.
                        searchService.searchContacts(this, 2, taskData, (String)arg1);

                        AlertDialog alert = new AlertDialog("Info");
                        currentDialog = alert;
                        alert.setMessage(Formatter.format("Searching for '{0}'", arg1));

                        // Cancel sends 21001, which clears currentDialog.
                        CommandBar cmd = new CommandBar(2, this, 2, "", 0, "", 0, "Cancel", 21001, null, 1);
                        alert.setCommand(cmd);

                        DialogManager manager = DialogManager.getInstance();
                        manager.showDialog(alert);
                        break;
                    }

                    default:
                        break;
                }
                break;
            }

            case 5000132:
            {
                switch (code)
                {
                    case 101:
                        // Code 101 returns 1 to the caller. Every other path in this method
                        // returns 0.
                        return 1;

                    case 102:
                    case 103:
                    case 10200:
                    case 10201:
                    case 10202:
                        // List loads and changes are reposted for the 90005 handler.
                        AppMidlet.getInstance().postToUi(this, 90005, code, param1, param2, data, arg1, arg2);
                        break;

                    default:
                        break;
                }
                break;
            }

            default:
                break;
        }
        return 0;
    }
}
