/*
 * Builds an alert dialog from a title label with the "/label.png" icon and a padded Body that
 * holds the message. setMessage and setContent reload that body. setButtons wraps the key labels
 * and codes in a CommandBar, and DialogManager refreshes the shown commands. handleEvent closes
 * the dialog on 90007 with arg1 10001. On 30003 it paints normally and then draws a black rule
 * along the top edge.
 */
package unnamed;

/**
 * Сообщение с заголовком и программными клавишами.
 */
public class AlertDialog extends Dialog {
    private Body message = new Body();
    /** The Timer task that closes the alert (90007/10001). */
    public int timeoutTask;

    public AlertDialog(String title) {
        super(new DialogLayout(0));
        InfoLabel label = new InfoLabel(title, 0, 0x404040, 4, 0, 2, 0);
        label.setStyle(false, true);
        label.icon = ImageCache.loadImage("/label.png").image;
        message.padding = new Insets(4, 6, 6, 6);
        add(label, "", 0);
        add(message, "", 0);
    }

    public final void setMessage(String text) {
        message.load(new BodyContent(text));
    }

    public final void setContent(BodyContent content) {
        message.load(content);
    }

    public final void setCommand(CommandBar command) {
        commandBar = command;
        // Storing the bar alone is not enough; DialogManager is asked to refresh its commands so
        // the new keys replace those already shown.
        DialogManager.getInstance().refreshCommands();
    }

    /**
     * Клавиши: маска и пары (надпись, код) левой, средней и правой.
     */
    public final void setButtons(Element owner, int flags, String leftLabel, int leftId, String label, int id,
            String rightLabel, int rightId) {
        setCommand(new CommandBar(2, owner, flags, leftLabel, leftId, label, id, rightLabel, rightId, null, 1));
    }

    public int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        // The timer event that timeoutTask schedules removes this dialog through DialogManager.
        // 90007 with any other arg1 falls through to the default handling.
        if (cmd == 90007 && arg1 == 10001) {
            DialogManager.getInstance().closeDialog(this);
            return 0;
        }
        if (cmd == 30003) {
            // The children are painted first, so the line at y 0 across the full width lands on
            // top of the title label.
            super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
            GraphicsWrapper g = (GraphicsWrapper) obj1;
            g.setColor(0);
            g.drawLine(0, 0, bounds.width, 0);
            return 0;
        }
        return super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
    }
}
