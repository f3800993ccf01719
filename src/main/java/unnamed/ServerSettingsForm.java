/*
 * Builds the server settings page: a header, then a scrolling FormContainer with four fields, and
 * a command bar. The fields are a primary and a secondary server name, each followed by its port,
 * and the ports are checked against 1 to 65535. handleEvent forwards every command event (900000)
 * to the target set by the controller and ignores all other events.
 */
package unnamed;

public class ServerSettingsForm extends Screen
{
    private Form layout;
    FormContainer settingsForm;

    public ServerSettingsForm()
    {
        Header header = FormFactory.createPage(this);
        FieldFormLayout formLayout = new FieldFormLayout();
        formLayout.padding = new Insets(20, 20, 20, 20);
        settingsForm = new FormContainer(formLayout);
        // The form starts with an empty Config until ServerConfigController supplies the stored
        // one.
        settingsForm.setConfig(new Config());

        settingsForm.addItem(FormItem.newItemWithLimit(10, "Primary Server", 50, 0));
        settingsForm.addItem(FormItem.newEditableItem(11, "Primary Server Port", 6, 2, true, 1, 65535, "Port Number must be within 1 to 65535"));
        settingsForm.addItem(FormItem.newItemWithLimit(20, "Secondary Server", 50, 0));
        settingsForm.addItem(FormItem.newEditableItem(21, "Secondary Server Port", 6, 2, true, 1, 65535, "Port Number must be within 1 to 65535"));

        ScrollPane scroller = new ScrollPane(settingsForm);
        layout = new Form(new FormLayout());

        layout.add(header, "", 0);
        layout.add(scroller, "", 1);
        layout.setFocus(scroller);

        // Save sends code 10 and Cancel sends code 11, the codes ServerConfigController handles.
        layout.commandBar = new CommandBar(1, this,
                             7, "Save", 10, "Edit", -1, "Cancel", 11, null, 2);
    }

    public final Form getView()
    {
        return layout;
    }

    public final int handleEvent(int event, int code, int param1, int param2, Object data, Object text, Object extra)
    {
        switch (event){
            case 900000:
            // This relies on setTarget having been called before any command arrives.
            return super.target.handleEvent(event, code, param1, param2, data, text, extra);
            default:
            return 0;

        }
    }
}
