/*
 * Shows a modal list of attachments, draws each row itself, and forwards the chosen command with
 * the selected attachment to the dialog's listener. Setting the renderer to this instance routes
 * the row-height and row-drawing callbacks back into handleEvent. Before the Options menu opens,
 * its entries are shown or hidden from the selected attachment's flag bits.
 */
package unnamed;

public final class ActionMenuScreen extends ModalDialog {
    private MenuNode optionsMenu;

    public ActionMenuScreen(String title, DataSource messages) {
        super(title, messages);
        super.renderer = this;
        // Every option sends command 2051 and differs only in arg1 (1, 2, 4, 0), which case 900000
        // passes unchanged to the listener. The first three arg1 values equal the flag bits that
        // gate their visibility, and Download has no gate.
        optionsMenu = new MenuNode("Options", new MenuNode[] {
            new MenuNode("Preview", 2051, 1), new MenuNode("Slideshow", 2051, 2), new MenuNode("Save To Organizer", 2051, 4), new MenuNode("Download", 2051, 0)
        }, true);
        super.commandBar = new CommandBar(3, this, 3, "Ok", 2051, "Open", 2051, "Cancel", 2052, optionsMenu, 1);
    }

    public final int handleEvent(int uiMsgType, int msgCode, int arg1, int arg2, Object obj1, Object obj2, Object obj3) {

        int icon;
        switch (uiMsgType) {
            case 90006:
                switch (msgCode) {
                    // Row heights are one or two text lines plus 4 pixels of padding; with a
                    // 14-pixel font they come to 18 and 32.
                    case 404:
                        return FontCache.fontHeight + 4;

                    case 405:
                        return (FontCache.fontHeight << 1) + 4;

                    case 406:
                        GraphicsWrapper g = (GraphicsWrapper) obj1;
                        Bounds viewport = (Bounds) obj2;
                        AttachmentInfo data = (AttachmentInfo) obj3;

                        g.setColor(0);
                        g.drawFittedStringPlain(data.name, 20, 2, viewport.width - 30);

                        // icon by mime type
                        ImageBank bank = ImageBank.getBank("user");
                        icon = AttachmentInfo.mimeToType(data.mimeType);
                        // Icons are 16-pixel tiles in one strip, so type 3 starts at x 48. The y
                        // value puts the icon's bottom on the text baseline.
                        g.drawRegionAt(bank.getFrame(406), icon << 4, 0, 16, 16, 2, 2 + FontCache.defaultFont.getBaselinePosition() - 16);

                        // size
                        if (arg2 == 1) {
                            g.drawFittedStringPlain(data.sizeText, 20, (2 + FontCache.fontHeight), viewport.width - 30);
                        }
                        return 0;

                    case 9102:
                        // Acts as if Preview had been chosen: command 2051 with arg1 1 closes the
                        // dialog and hands the selected attachment on.
                        handleEvent(900000, 2051, 1, 0, null, null, null);
                        return 0;

                    case 9103:
                        AttachmentInfo info = (AttachmentInfo) obj1;

                        int state = info.flags;

                        // Bits 1, 2 and 4 of the flags show Preview, Slideshow and Save To
                        // Organizer; flags 5 shows Preview and Save To Organizer only.
                        this.optionsMenu.children[0].visible = (state & 1) == 1;
                        this.optionsMenu.children[1].visible = (state & 2) == 2;
                        this.optionsMenu.children[2].visible = (state & 4) == 4;
                        this.optionsMenu.create();

                        return 0;

                    default:
                        return super.handleEvent(uiMsgType, msgCode, arg1, arg2, obj1, obj2, obj3);
                }
            // The dialog closes before the command is forwarded, so the listener runs with it
            // already gone. 2051 carries the selected item, 2052 carries null, and any other code
            // is dropped.
            case 900000:
                // dismiss
                DialogManager.getInstance().closeDialog(this);
                // proxy command to chain
                int index = list.state.selectedIndex;

                if (msgCode == 2051) {
                    super.listener.handleEvent(900000, msgCode, arg1, arg2, list.model.getItem(index), this, userData);
                } else if (msgCode == 2052) {
                    super.listener.handleEvent(900000, msgCode, arg1, arg2, null, this, userData);
                }
                break;
            case 4000131:
                // Same visibility update as 9103, but taken from the list's selected row instead
                // of a passed attachment, and it returns 1 rather than 0.
                AttachmentInfo info1 = ((AttachmentInfo) model.getItem(list.state.selectedIndex));

                int state1 = info1.flags;

                this.optionsMenu.children[0].visible = (state1 & 1) == 1;
                this.optionsMenu.children[1].visible = (state1 & 2) == 2;
                this.optionsMenu.children[2].visible = (state1 & 4) == 4;
                this.optionsMenu.create();

                return 1;
            default:
                return super.handleEvent(uiMsgType, msgCode, arg1, arg2, obj1, obj2, obj3);
        } // nested on message type

        return 0;
    }
}
