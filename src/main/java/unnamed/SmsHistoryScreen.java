/*
 * Lists SMS history entries in a scrolling ListView under a header, plugins row and title, with a
 * softkey bar and an Options menu whose codes 402 to 406 match those SmsHistoryHandler handles.
 * Before entry commands go on through super.handleEvent, param1 is replaced with the selected
 * Entry; they are dropped when the list is empty or nothing is selected. Event 4000131 rebuilds
 * the menu for the selected entry, and event 90006 with code 9102 acts as Send message.
 */
package unnamed;

public class SmsHistoryScreen extends Screen {
    private MenuNode optionsMenu;
    private CallRecordRenderer historyModel;
    /**
     * Package-private so SmsHistoryHandler can repaint the list and bind its data.
     */
    ListView recordList;
    ItemListModel historyData;
    private InfoLabel titleItem;
    private Form mainForm;
    
    public SmsHistoryScreen() {
        Header headerItem = FormFactory.createPage(this);
        
        historyModel = new CallRecordRenderer();
        historyData = new ItemListModel();
        // Two row heights from the font size: a 14-pixel font gives 32 and 46 pixels.
        recordList = new ListView(historyData, historyModel, (FontCache.fontHeight << 1) + 4,
            FontCache.fontHeight * 3 + 4);
        recordList.owner = this;

        titleItem = new InfoLabel("SMS History", 0, 16777215);
        titleItem.setStyle(false, true);
        titleItem.icon = ImageCache.loadImage("/label.png").image;

        ScrollPane lw = new ScrollPane(recordList);

        mainForm = new Form(new FormLayout());
        mainForm.add(headerItem, "", 0);
        ServerEndpoint.addPlugins(mainForm);
        mainForm.add(titleItem, "", 0);
       
        mainForm.add(lw, "", 1);
        mainForm.setFocus(lw);

        mainForm.backgroundColor = 16777215;

        // Options.
        MenuNode[] items = new MenuNode[4];
        MenuNode viewDetail = new MenuNode("View Detail", 406);
        viewDetail.highlighted = true;
        items[0] = viewDetail;
        items[1] = new MenuNode("Make a call", 403);
        MenuNode sendMessage = new MenuNode("Send message", 404);
        sendMessage.highlighted = true;
        items[2] = sendMessage;
        items[3] = new MenuNode("Add to Contact", 405);
        optionsMenu = new MenuNode("Options", items, true);
        optionsMenu.create();

        // Create the softkeys.
        CommandBar menu = new CommandBar(1, this,
            7, "", 0,
            "Send message", 404,
            "Back", 402,
            this.optionsMenu, 1);
        mainForm.commandBar = (menu);
    }

    public final int handleEvent(int eventType, int eventCode, int intParam, int intParam2, Object param1, Object param2, Object param3) {
        switch (eventType) {
            case 90006:
                // 90006 skips the first switch and reaches the eventCode switch below; the only
                // other events that get there are 900000 commands with no selection.
                break;

            case 900000:
                switch (eventCode) {
                    case 403:
                    case 404:
                    case 405:
                    case 406:
                    {
                        // Pass the selected entry on instead of the command's argument.
                        if (historyData.items.size() > 0 && recordList.state.selectedIndex != -1) {
                            return super.handleEvent(eventType, eventCode, intParam, intParam2,
                                historyData.getItem(recordList.state.selectedIndex), param2, param3);
                        }
                        break;
                    }

                    default:
                        return super.handleEvent(eventType, eventCode, intParam, intParam2, param1, param2, param3);
                }
                break;

            case 4000131:
                if (historyData.items.size() > 0 && recordList.state.selectedIndex != -1) {
                    Entry entry = (Entry)historyData.getItem(recordList.state.selectedIndex);
                    // Make a call is offered only for entries of type 0; the menu is rebuilt so
                    // the change shows.
                    optionsMenu.children[1].visible = (entry.type == 0);
                        
                    optionsMenu.create();
                }
                return 0;

            default:
                return super.handleEvent(eventType, eventCode, intParam, intParam2, param1, param2, param3);
        }
        switch (eventCode) {
            // Treated like the Send message command, with the selected entry as param1.
            case 9102:
            {
                if (historyData.items.size() > 0 && recordList.state.selectedIndex != -1) {
                    return super.handleEvent(900000, 404, intParam, intParam2,
                        historyData.getItem(recordList.state.selectedIndex), param2, param3);
                }
                break;
            }

            default:
                break;
        }
        return 0;
    }
    
    public final Host getView() {
        return mainForm;
    }

    public final void refresh() {
        // Releases what the row renderer holds.
        historyModel.release();
    }
}
