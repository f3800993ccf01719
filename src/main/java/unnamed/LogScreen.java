package unnamed;

/**
 * The screen used for displaying the log statemetns.
 */
public final class LogScreen extends Screen {
    
    /**
     * The form to which the list of log entries will be added.
     */
    private Form mainForm;

    /**
     * The view holding the log text.
     */
    private Body logView = new Body();

    /**
     * Creates a {@code LogScreen} instance.
     */
    public LogScreen() {
        mainForm = new Form(new FormLayout());
        mainForm.add(new ScrollPane(logView), "", 1);
        // Ids 101 and 102 are the message types LogController handles under category 900000. Id
        // 100 has no case there.
        mainForm.commandBar = new CommandBar(0, this, 7, "Tail", 100, "Update", 101, "Back", 102, null, 2);
    }
    
    /**
     * Shows the contents of the log buffer as the message.
     * @param buffer the log buffer to be shown
     */
    public final void showLog(TextBuffer buffer) {
        // The whole buffer replaces the earlier message.
        try {
            BodyContent message = new BodyContent(buffer
                    .toString());
            logView.load(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public final Host getView() {
        return mainForm;
    }
}
