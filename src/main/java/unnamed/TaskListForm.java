/*
 * Builds the task list screen: a ListView over an ItemListModel drawn by TaskRowRenderer, a title
 * label, and an Options menu of Open, Search, Manage (New, Edit, Delete) and Navigate. handleEvent
 * attaches the selected row to command events before passing them to Screen's handleEvent, handles
 * first and last navigation itself, and on 4000131 shows Open and Manage only when the list has
 * rows. setTasks makes a given list the model's items and refreshes the model.
 */
package unnamed;

public class TaskListForm extends Screen
{
    private Form layout;
    private InfoLabel titleLabel;
    private ListView taskView;
    private TaskRowRenderer rowRenderer;
    ItemListModel taskModel;
    /**
     * The three menu entries whose visibility changes on event 4000131: Open, Search and Manage.
     */
    private MenuNode[] commands;

    public TaskListForm()
    {
        commands = new MenuNode[3];
        Header header = FormFactory.createPage(this);
        rowRenderer = new TaskRowRenderer();
        taskModel = new ItemListModel();
        taskView = new ListView(taskModel, rowRenderer, FontCache.fontHeight + 4, FontCache.fontHeight * 3 + 4);
        taskView.owner = this;

        // A placeholder title; the controller replaces it through setTitle when the screen opens.
        titleLabel = new InfoLabel("Contacts ({0})", 0, 0xffffff);
        titleLabel.setStyle(false, true);
        titleLabel.icon = ImageCache.loadImage("/label.png").image;
        ScrollPane scroller = new ScrollPane(taskView);
        Form f = (layout = new Form(new FormLayout()));

        f.add(header, "", 0);
        ServerEndpoint.addPlugins(f);
        f.add(titleLabel, "", 0);
        f.add(scroller, "", 1);
        f.setFocus(scroller);

        MenuNode[] nodes = new MenuNode[4];

        commands[0] = new MenuNode("Open", 71015);
        nodes[0] = commands[0];

        commands[1] = new MenuNode("Search", 71016);
        nodes[1] = commands[1];

        MenuNode[] temp = new MenuNode[3];
        temp[0] = new MenuNode("New", 71017, 0, 2);
        temp[1] = new MenuNode("Edit", 71012);

        MenuNode deleteNode = new MenuNode("Delete", 71013, 0, 8);
        deleteNode.destructive = true;
        temp[2] = deleteNode;

        MenuNode cmd = new MenuNode("Manage", temp);
        commands[2] = cmd;
        nodes[2] = cmd;

        // Both entries send 71019. handleEvent takes param1 == 1 as first item and anything else
        // as last.
        MenuNode navigateNode = new MenuNode("Navigate to", new MenuNode[]
        {
                new MenuNode("First item", 71019, 1, 1),
                new MenuNode("Last item", 71019, 2, 9)
        });

        nodes[3] = navigateNode;

        MenuNode options = new MenuNode("Options", nodes, true);

                // All three entries start hidden. Event 4000131 reveals them according to the row
                // count.
                int idx = 0;
                while (idx < commands.length)
                {
                    MenuNode item = commands[idx];
                    item.visible = false;
                    idx++;
                }

        options.create();

        f.backgroundColor = 0xffffff;
        // The Open command sends 71015 and Back sends 71011.
        f.commandBar = new CommandBar(1, this,
        7, "", 2, "Open", 71015, "Back", 71011, options,
        1);
    }

    public final int handleEvent(int event, int code, int param1, int param2, Object data, Object text, Object extra)
    {
        switch (event)
        {
            case 90006:
            {
                switch (code)
                {
                    case 9102:
                    // The model's answer to handleEvent(90006, 100) serves as its row count, here
                    // and for Last item. When rows exist, the screen signals 71015, the same code
                    // as Open.
                    if ((taskView.model.handleEvent(90006, 100, 0, 0, null, null, null) > 0))
                    {
                        notifyState(71015);
                    }
                    break;

                    default:
                    break;
                }
                break;
            }

            case 900000:
            {
                ListView view;
                switch (code)
                {
                    case 71015:
                    if ((taskView.model.handleEvent(90006, 100, 0, 0, null, null, null) > 0))
                    {
                        view = taskView;
                        // With no selection (index -1), Open stops here and returns 0 without
                        // reaching the controller.
                        if (view.state.selectedIndex != -1)
                        {
                            view = taskView;
                            Object item = taskModel.items.elementAt((view.state.selectedIndex));
                            return super.handleEvent(event, code, param1, param2, item, text, extra);
                        }
                    }

                    break;

                    case 71019:
                    if (param1 == 1)
                    {
                        taskView.setSelectedIndex(0);
                    }
                    else
                    {
                        view = taskView;
                        // With 5 rows this selects index 4. With 0 rows it passes -1.
                        int count = view.model.handleEvent(90006, 100, 0, 0, null, null, null);

                        view.setSelectedIndex((count - 1));
                    }
                    break;

                    default:

                    // Other commands (New, Edit, Delete, Search, Back) reach the controller with
                    // the selected item, or null when the list is empty or nothing is selected.
                    Object item = null;
                    if (taskModel.items.size() > 0 && taskView.state.selectedIndex != -1)
                    {
                        view = taskView;
                        item = taskModel.items.elementAt((view.state.selectedIndex));
                    }
                    return super.handleEvent(event, code, param1, param2, item, text, extra);

                }
                break;
            }

            case 4000131:
            // Open and Manage show only when there are rows, and Search always shows. The menu is
            // rebuilt so that the change takes effect.
            commands[0].visible = taskModel.items.size() > 0;
            commands[2].visible = taskModel.items.size() > 0;
            commands[1].visible = true;

            layout.commandBar.menu.create();
            break;

            default:
            // Every other event goes to Screen's handleEvent unchanged.
            return super.handleEvent(event, code, param1, param2, data, text, extra);
        }
        return 0;
    }

    public final Form getView()
    {
        return layout;
    }

    public final void setTasks(ItemList list)
    {
        // This list becomes the one that Open and the default command branch index with the view's
        // selection.
        taskModel.items = list;
        taskModel.refresh();
    }

    public final void setTitle(String s)
    {
        titleLabel.setText(s);
    }
}
