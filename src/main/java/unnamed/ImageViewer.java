/*
 * A screen holding a form with a header, an info label and one content layer in slot 1, which
 * FileViewerController fills with either an ImageView in a ScrollView or a Body in a ScrollPane.
 * It handles the image menu's zoom, rotate and full-screen actions and passes every other event to
 * the base Screen.
 */
package unnamed;

public class ImageViewer extends Screen {
    Form form;
    ImageView imageCanvas;
    Body textCanvas;
    InfoLabel infoLabel;
    /**
     * This is the current slot-1 layer, and the controller checks its type to decide which canvas
     * to build or reuse.
     */
    Host viewerLayer;
    private Header header;

    public ImageViewer() {
        this.header = FormFactory.createPage(this);
        this.infoLabel = new InfoLabel("", 0, 0xFFFFFF);
        this.infoLabel.setStyle(false, true);
        this.infoLabel.icon = ImageCache.loadImage("/label.png").image;
        this.form = new Form(new FormLayout());
        this.form.add(this.header, "", 0);
        ServerEndpoint.addPlugins(this.form);
        this.form.add(this.infoLabel, "", 0);
        // Back carries action 1001, the id on which FileViewerController closes the activity.
        this.form.commandBar = new CommandBar(1, this, 3, "", 2, "Open", -1, "Back", 1001, null, 1);
    }

    @Override
    public final Host getView() {
        return this.form;
    }

    @Override
    public final int handleEvent(final int type, final int action, final int first, final int second, final Object target, final Object data, final Object extra) {
        switch (type) {
            default: {
                return super.handleEvent(type, action, first, second, target, data, extra);
            }
            case 900000: {
                switch (action) {
                    default: {
                        return super.handleEvent(type, action, first, second, target, data, extra);
                    }
                    case 91101: {
                        // first 1 zooms in and any other value zooms out; imageCanvas is set only
                        // once an image has been shown.
                        if (first == 1) {
                            this.imageCanvas.zoomIn();
                            break;
                        }
                        this.imageCanvas.zoomOut();
                        break;
                    }
                    case 91102: {
                        if (first == 1) {
                            this.imageCanvas.rotateLeft();
                            break;
                        }
                        this.imageCanvas.rotateRight();
                        break;
                    }
                    case 91103: {
                        // Header and label flip together, so one press hides both and the next
                        // shows both; relayout hands the freed space to the content.
                        this.infoLabel.visible = !this.infoLabel.visible;
                        this.header.visible = !this.header.visible;
                        this.form.relayout();
                        break;
                    }
                }
                return 0;
            }
        }
    }
}
