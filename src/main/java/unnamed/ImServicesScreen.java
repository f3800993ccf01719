package unnamed;

/**
 * This class displays the list of available IM services along with the
 * registration status and presence icon of every service, and offers an
 * options menu for the selected service.
 */
public class ImServicesScreen extends Screen {

    private Form mainForm;

    private SelectionHighlighter serviceItemRenderer;

    ListView serviceList;

    private SlotLookup registrationStore;

    private ListState serviceListController;

    private MenuNode optionsMenu;

    public ImServicesScreen() {
        Header header = FormFactory.createPage(this);
        registrationStore = new SlotLookup();
        serviceItemRenderer = new ServiceStatusItem();
        // The two row heights are two font lines plus 4 and three font lines plus 4.
        serviceList = new ListView(registrationStore, serviceItemRenderer,
                (FontCache.fontHeight << 1) + 4, FontCache.fontHeight * 3 + 4);
        serviceList.owner = this;
        InfoLabel label = new InfoLabel("Available IM Services", 0, 0xFFFFFF);
        label.setStyle(false, true);
        label.icon = ImageCache.loadImage("/label.png").image;
        ScrollPane listRenderer = new ScrollPane(serviceList);

        mainForm = new Form(new FormLayout());
        mainForm.add(header, "", 0);
        ServerEndpoint.addPlugins(mainForm);

        // This is the Status sub menu of the Options menu
        MenuNode setStatusMenu = new MenuNode("Set Status", new MenuNode[] {
                new MenuNode(UiStrings.presenceNames[1], 8000001, 1),
                new MenuNode(UiStrings.presenceNames[2], 8000001, 2),
                new MenuNode(UiStrings.presenceNames[4], 8000001, 4),
                new MenuNode(UiStrings.presenceNames[5], 8000001, 5),
                new MenuNode(UiStrings.presenceNames[3], 8000001, 3),
                new MenuNode(UiStrings.presenceNames[0], 8000001, 0) });

        // Children are addressed by position in handleEvent: 0 Open, 1 Sign In, 2 Sign Out, 3
        // Set Status, 4 Remove service. Reordering this array changes which entry each visibility
        // flag controls.
        optionsMenu = new MenuNode("Options", new MenuNode[] {
                new MenuNode("Open", 8000004), // Open
                new MenuNode("Sign In", 8000001, 1), // Login
                new MenuNode("Sign Out", 8000002), // Logout
                setStatusMenu,
                new MenuNode("Remove service", 8000005) }, true);

        mainForm.add(label, "", 0);
        mainForm.add(listRenderer, "", 1);
        mainForm.setFocus(listRenderer);
        mainForm.backgroundColor = 0xFFFFFF;
        mainForm.commandBar = new CommandBar(1, this, 7, "", 2, "Open", 8000004, "Back", 8000010,
                optionsMenu, 1);

        serviceListController = new ListState(serviceList);

        serviceListController.items = new ItemList();

        // A registered service's row is added to the animated rows; any other row is removed.
        for (int svcType = 0; svcType < 9; svcType++) {
            Integer serviceType = new Integer(svcType);
            int idx = serviceListController.items.indexOf(serviceType);
            ServiceSlot slot;
            if ((slot = (ServiceSlot) registrationStore.getItem(svcType)) != null) {
                if (idx == -1)
                    serviceListController.items.addElement(serviceType);
            } else {
                if (idx != -1)
                    serviceListController.items.removeElementAt(idx);
            }
        }

        // This registration is paired with the unregister in refresh(), which also releases the
        // row images.
        DialogManager.getInstance().schedule(serviceListController);
    }

    public final int handleEvent(int category, int messageType, int index, int itemCount,
            Object param1, Object param2, Object param3) {
        switch (category) {
        case 90006:
            switch (messageType) {
            // Message 9102 raises the same state, 8000004, as the Open command.
            case 9102:
                notifyState(8000004);
                return 0;
            default:
                return super.handleEvent(category, messageType, index, itemCount, param1,
                        param2, param3);
            }
        // The visibility flags must all be set before create() builds the menu for the selected
        // row.
        case 4000131:
            ServiceSlot slot;
            // Check for the service registration status for the selected
            // index
            if ((slot = (ServiceSlot) registrationStore.getItem(serviceList.state.selectedIndex)) != null) {
                // If the service is registered then enable the specific
                // menu items.
                optionsMenu.children[1].visible = true; // Sign in
                optionsMenu.children[2].visible = true; // Sign out
                optionsMenu.children[3].visible = true; // Status
                optionsMenu.children[4].visible = true; // Remove service
                optionsMenu.children[0].visible = true; // Open
            } else {
                optionsMenu.children[0].visible = true; // Open
                optionsMenu.children[1].visible = false; // Sign in
                optionsMenu.children[2].visible = false; // Sign out
                optionsMenu.children[3].visible = false; // Status
                optionsMenu.children[4].visible = false; // Remove service
            }
            optionsMenu.create();
            break;
        default:
            return super.handleEvent(category, messageType, index, itemCount, param1, param2,
                    param3);
        }
        return 0;
    }

    /**
     * This undoes the constructor's registration and releases the icon strips held by the row
     * renderer.
     */
    public final void refresh() {
        super.refresh();
        DialogManager.getInstance().cancel(serviceListController);
        serviceItemRenderer.release();
    }

    public final Host getView() {
        return mainForm;
    }
}
