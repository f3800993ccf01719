/*
 * Builds a page form with a header and a title label, plus a command bar whose only labelled
 * button is Back (8000010). The launcher sets the label text to the opened service's name before
 * showing the form that getView returns. refresh runs the base refresh first and then releases the
 * services icon.
 */
package unnamed;

/**
 * A screen with the page header and the "Available IM Services" title label.
 */
public class ImServicesList extends Screen {

    private Form mainForm;

    // Services icon.
    private CachedImage imIcon = ImageCache.loadImage("/im_svc.png");

    /**
     * Package-visible so the launcher can replace the default title with the service name before
     * the view is shown.
     */
    InfoLabel titleLabel;

    public ImServicesList() {
        Header header = FormFactory.createPage(this);
        titleLabel = new InfoLabel("Available IM Services", 0, 0xFFFFFF);
        titleLabel.setStyle(false, true);
        titleLabel.icon = ImageCache.loadImage("/label.png").image;

        mainForm = new Form(new FormLayout());
        mainForm.add(header, "", 0);
        mainForm.add(titleLabel, "", 0);
        mainForm.commandBar = new CommandBar(1, this, 2, "", -1, "", -1, "Back", 8000010, null, 1);
    }

    public final int handleEvent(int category, int messageType, int index, int itemCount,
            Object a, Object b, Object c) {
        switch (category) {
        default:
            return super.handleEvent(category, messageType, index, itemCount, a, b, c);
        }
    }

    public final Host getView() {
        return mainForm;
    }

    public final void refresh() {
        super.refresh();
        imIcon.release();
    }
}
