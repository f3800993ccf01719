/*
 * Shows a dialog docked at the bottom of the screen. It first offers a choice of two filesystems,
 * and for the app filesystem it swaps that list for a file browser view, reporting the outcome to
 * its owner through handleEvent. The constructor puts a title label in slot 0 and the choice list,
 * inside a ScrollPane, in slot 1. It keeps two command bars: selectCommand while the list shows
 * and openCommand while the browser shows. showFileBrowser and back action 102 swap slot 1 and the
 * command bar, then re-send the 30002 sizing event and repaint, so the dialog's size follows its
 * content. Choosing a file or the phone filesystem sends 90006 with 100234 or 100235 to the owner
 * and then closes the dialog.
 */
package unnamed;

public final class FileBrowserForm extends Dialog {
    private ScrollPane listLayer;
    private FileBrowserView browser;
    private CommandBar selectCommand;
    private CommandBar openCommand;
    private ListView fileList;
    /**
     * Copied into the browser's rootPath each time showFileBrowser runs, so a change takes effect
     * only on the next opening.
     */
    public String startPath;

    public FileBrowserForm(final String title) {
        super(new FormLayout());
        final ItemListModel list = new ItemListModel();
        // Action 4 tests these ids: id 1 opens the browser, and any other id reports 100235 and
        // closes.
        list.items.addElement(new ChoiceItem(1, "App Filesystem"));
        list.items.addElement(new ChoiceItem(2, "Phone Filesystem"));
        final ItemRenderer defaultRenderer = (ItemRenderer)ServiceLocator.get("default.renderer.list");
        // Both size arguments are font height plus 4, the same rowHeight the 30002 sizing uses for
        // its arithmetic.
        this.fileList = new ListView(list, defaultRenderer, FontCache.fontHeight + 4, FontCache.fontHeight + 4);
        ((Host)this.fileList).owner = this;
        final InfoLabel infoLabel = new InfoLabel(title, 0, 0x404040, 4, 0, 2, 0);
        infoLabel.setStyle(false, true);
        infoLabel.icon = ImageCache.loadImage("/label.png").image;
        this.listLayer = new ScrollPane(this.fileList);
        this.add(infoLabel, "", 0);
        this.add(this.listLayer, "", 1);
        // Select carries action 4 and Back carries 5, the ids handled under event 900000 while the
        // list is shown.
        this.selectCommand = new CommandBar(1, this, 3, "Select", 4, "", -1, "Back", 5, null, 1);
        // Open carries 101 and Back carries 102, both handled under 900000 while the browser is
        // shown.
        this.openCommand = new CommandBar(1, this, 6, "", 0, "Open", 101, "Back", 102, null, 1);
        // The form starts on the filesystem list, so the select bar is active first.
        this.commandBar = this.selectCommand;
    }
    
    @Override
    public final int handleEvent(final int type, final int action, final int first, final int second, final Object target, final Object data, final Object extra) {
        switch (type) {
            default: {
                return super.handleEvent(type, action, first, second, target, data, extra);
            }
            case 90006: {
                switch (action) {
                    default: {
                        break;
                    }
                    case 10023: {
                        // The chosen entry goes to the owner together with this dialog's userData
                        // before the dialog closes; with no owner it only closes.
                        final FileEntry fileEntry = (FileEntry)target;
                        if (this.owner != null) {
                            this.owner.handleEvent(90006, 100234, 0, 0, fileEntry, super.userData, null);
                        }
                        DialogManager.getInstance().closeDialog(this);
                        break;
                    }
                    case 10024: {
                        final FileEntry fileEntry = (FileEntry)target;
                        // The label follows the focused entry: user roots read Select and others
                        // read Open, but both run action 101, which calls openSelected.
                        if (fileEntry.isUserRoot) {
                            this.openCommand.label = "Select";
                            break;
                        }
                        this.openCommand.label = "Open";
                        break;
                    }
                    case 9102: {
                        // first is the row pressed: row 0 holds id 1, the app filesystem, which
                        // opens the browser as under action 4
                        switch (first) {
                            default: {
                                break;
                            }
                            case 0: {
                                this.showFileBrowser();
                                break;
                            }
                            // Row 1 reports 100235 with no entry and closes, as action 4 does for
                            // id 2.
                            case 1: {
                                if (this.owner != null) {
                                    this.owner.handleEvent(90006, 100235, 0, 0, null, super.userData, null);
                                }
                                DialogManager.getInstance().closeDialog(this);
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 900000: {
                switch (action) {
                    case 4: {
                        // The selected row must exist, because its item is cast and its id read
                        // without a check.
                        if (((ChoiceItem) fileList.model.getItem(fileList.state.selectedIndex)).id == 1) {
                            this.showFileBrowser();
                            break;
                        }
                        if (this.owner != null) {
                            this.owner.handleEvent(90006, 100235, 0, 0, null, super.userData, null);
                        }
                        DialogManager.getInstance().closeDialog(this);
                        break;
                    }
                    case 5: {
                        // Back from the list closes without telling the owner.
                        DialogManager.getInstance().closeDialog(this);
                        break;
                    }
                    case 101: {
                        try {
                            // Failures are printed and swallowed, so the dialog stays open.
                            this.browser.openSelected();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    }
                    case 102: {
                        try {
                            // back at the top of the browser: return to the filesystem list
                            if (!this.browser.navigateUp()) {
                                // These steps undo showFileBrowser one by one: the list returns to
                                // slot 1, focus and the select bar are restored, then the dialog
                                // is resized for the shorter list and repainted.
                                this.remove(this.browser);
                                this.browser = null;
                                this.add(this.listLayer, "", 1);
                                this.setFocus(this.listLayer);
                                this.commandBar = this.selectCommand;
                                this.handleEvent(30002, DialogManager.getInstance().screenSize.width, DialogManager.getInstance().screenSize.height, 0, null, null, null);
                                DialogManager.getInstance().repaint();
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    }
                }
                break;
            }
            case 30003: {
                final GraphicsWrapper graphicsWrapper = (GraphicsWrapper)target;
                // The base paints first, then a line in colour 0 is drawn along the top and along
                // the bottom edge over it.
                super.handleEvent(type, action, first, second, target, data, extra);
                graphicsWrapper.setColor(0);
                graphicsWrapper.drawLine(0, 0, super.bounds.width, 0);
                graphicsWrapper.drawLine(0, super.bounds.height, super.bounds.width, super.bounds.height);
                break;
            }
            case 30002: {
                // action carries the available width, first the available height;
                // the dialog is sized to its list and docked at the bottom
                final int rowHeight = FontCache.fontHeight + 4;
                // Two rows less one pixel; with font height 16, rowHeight is 20 and minHeight is
                // 39.
                final int minHeight = rowHeight * 2 - 1;
                int listHeight = minHeight;
                if (this.browser != null) {
                    // The row count is the reply of the browser list model to event 100; the list
                    // is rows times rowHeight less one, capped at 70% of the height. Example: 12
                    // rows of 20 give 239, and on a screen 320 high the cap of 224 wins.
                    final int rowCount = this.browser.getListView().model.handleEvent(90006, 100, 0, 0, null, null, null);
                    listHeight = rowCount * rowHeight - 1;
                    if (listHeight > first * 7 / 10) {
                        listHeight = first * 7 / 10;
                    }
                    this.browser.getScrollView().setSize(action, listHeight);
                }
                else {
                    // The filesystem list keeps its two-row height unless that exceeds 90% of the
                    // height.
                    if (minHeight > first * 9 / 10) {
                        listHeight = first * 9 / 10;
                    }
                    this.fileList.setSize(action, listHeight);
                }
                super.bounds.width = action;
                // The title row adds font height plus 14 above the list; with font 16 and list 39
                // the dialog is 69 high.
                super.bounds.height = listHeight + FontCache.fontHeight + 14;
                // Children are laid out after width and height are set, so they get the new size.
                super.layout.layoutItems(this);
                super.bounds.x = 0;
                // Docking at the bottom puts y at the available height minus the dialog height,
                // e.g. 320 - 69 = 251.
                super.bounds.y = first - super.bounds.height;
                break;
            }
        }
        return 0;
    }
    
    private void showFileBrowser() {
        this.remove(this.listLayer);
        (this.browser = new LocalFileBrowserView()).mode = 2;
        this.browser.rootPath = this.startPath;
        ((Host)this.browser).owner = this;
        this.add(this.browser, "", 1);
        this.setFocus(this.browser);
        this.commandBar = this.openCommand;
        this.handleEvent(30002, DialogManager.getInstance().screenSize.width, DialogManager.getInstance().screenSize.height, 0, null, null, null);
        DialogManager.getInstance().repaint();
    }
}
