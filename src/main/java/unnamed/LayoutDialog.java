package unnamed;

/**
 * A dialog built from the given layout and items, with its soft keys.
 */
public class LayoutDialog extends Dialog {

    public LayoutDialog(FormLayout layout) {
        super(layout);
    }

    public final void addCommand(CommandBar command) {
        commandBar = command;
        DialogManager.getInstance().refreshCommands();
    }
}
