/*
 * Builds the viewer form that PreviewScreen fills with either an image or an HTML page, and
 * handles its menu commands. The form starts with a header bar and a name label. PreviewScreen
 * later sets the package-visible fields imageView, textView and contentView and adds or removes
 * titleLabel. Zoom, rotate, fullscreen and scroll commands act on those fields, and a "Read more"
 * link goes back to the target screen as command 1002.
 */
package unnamed;

public class ImageViewerScreen extends Screen {

    // view
    Form mainForm;
    InfoLabel nameLabel;
    ImageView imageView;
    Body textView;

    Host contentView;

    private Header fullscreenBar;

    /**
     * Status line that is not added to the form here; it is added while a page request runs and
     * removed when the result arrives.
     */
    InfoLabel titleLabel = new InfoLabel(UiStrings.requestStatusMessages[1], 0, 0xffffff);

    public ImageViewerScreen() {
        titleLabel.setStyle(true, false);
        titleLabel.icon = ImageCache.loadImage("/label.png").image;

        fullscreenBar = FormFactory.createPage(this);

        nameLabel = new InfoLabel("", 0, 0xffffff);
        nameLabel.setStyle(false, true);
        nameLabel.icon = ImageCache.loadImage("/label.png").image;

        mainForm = new Form(new FormLayout());

        mainForm.add(fullscreenBar, "", 0);
        mainForm.add(nameLabel, "", 0);
        ServerEndpoint.addPlugins(mainForm);

        mainForm.commandBar = new CommandBar(1, this, 7, "", 2, "", -1, "Back", 1001, null, 1);
    }

    public final Host getView() {
        return mainForm;
    }

    public final int handleEvent(int uiMsgType, int msgCode, int arg1, int arg2, Object obj1, Object obj2, Object obj3) {
        switch (uiMsgType) {
            case 90006:
                switch (msgCode) {
                    case 300:
                        // Only the anchor with id "func" and href "readmore", which PreviewScreen
                        // appends to loaded pages, sends 1002 to the target; other links are
                        // consumed with 0.
                        if (obj1 instanceof AnchorElement) {
                            String id = ((AnchorElement) obj1).id;
                            String href = ((AnchorElement) obj1).href;

                            if ("func".equals(id) && "readmore".equals(href)) {
                                super.target.handleEvent(900000, 1002, 0, 0, null, null, null);
                            }
                        }
                        return 0;
                    default:
                        return super.handleEvent(uiMsgType, msgCode, arg1, arg2, obj1, obj2, obj3);
                }

            case 900000:
                switch (msgCode) {
                    case 2001:
                        // The menu sends arg1 10 for top and 11 for bottom. Bottom scrolls to the
                        // text view's displayStart, top to 0.
                        switch (arg1) {
                            case 11:
                                contentView.handleEvent(3001232, textView.displayStart, 0, 0, null, null, null);
                                break;

                            case 10:
                                contentView.handleEvent(3001232, 0, 0, 0, null, null, null);
                                break;
                        }
                        return 0;

                    case 91101:
                        // Menu items send arg1 1 for zoom in or rotate left and 2 for the other
                        // direction; any value other than 1 takes the second branch.
                        if (arg1 == 1) {
                            imageView.zoomIn();
                        } else {
                            imageView.zoomOut();
                        }
                        break;
                        // rotate image
                    case 91102:
                        if (arg1 == 1) {
                            imageView.rotateLeft();
                        } else {
                            imageView.rotateRight();
                        }
                        break;
                    case 91103:
                        // Both bars are toggled together so they stay in the same state, and
                        // relayout follows so the form is laid out with the new visibility.
                        nameLabel.visible = !nameLabel.visible;
                        fullscreenBar.visible = !fullscreenBar.visible;

                        this.mainForm.relayout();
                        break;
                    default:
                        return super.handleEvent(uiMsgType, msgCode, arg1, arg2, obj1, obj2, obj3);
                }
                break;
            default:
                return super.handleEvent(uiMsgType, msgCode, arg1, arg2, obj1, obj2, obj3);
        }

        return 0;
    }

}
