package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Screen 1, home: a grid of the features (UiStrings.featureNames); fire, the centre key or a tap
 * opens the activity of the feature under the cursor. The menu reaches the screens home alone
 * leads to: accounts, IM services, recent recipients, tasks, the log and About.
 */
public class HomeScreen extends Screen implements DataSource, ItemRenderer {

    /**
     * The activity of each feature, in the order of UiStrings.featureNames; -1 where the program
     * has none.
     */
    private static final int[] featureActivities = {
        2, // Mail
        10000, // Mobile IM
        6001, // Call (call and SMS history)
        6000, // SMS
        2, // Feeds
        1101, // Contact
        1111, // Calendar (tasks and notes)
        1111, // Task
        1111, // Note
        2, // Admin
        -1, // Points
        1201 // Groups
    };

    private Form layout;
    private GridView grid;

    public HomeScreen() {
        Header header = FormFactory.createPage(this);
        grid = new GridView(this, this, new Size(72, 2 * FontCache.fontHeight + 8));
        grid.listener = this;
        ScrollPane scroller = new ScrollPane(grid);
        layout = new Form(new FormLayout());
        layout.add(header, "", 0);
        layout.add(scroller, "", 1);
        layout.setFocus(scroller);

        MenuNode menu = new MenuNode("Options", new MenuNode[]{
            new MenuNode("Accounts", 300),
            new MenuNode("IM Services", 10000),
            new MenuNode("Recent Recipients", 1501),
            new MenuNode("Tasks", 1111),
            new MenuNode("Log", 0xFFFF),
            new MenuNode("About", 1001),
            new MenuNode("Exit", 103)}, true);
        layout.commandBar = new CommandBar(1, this, 7, "", 2, "Open", 101, "Exit", 103, menu, 1);
    }

    public Host getView() {
        return layout;
    }

    public Object getItem(int index) {
        return UiStrings.featureNames[index];
    }

    private void open(int index) {
        if (index >= 0 && index < featureActivities.length && featureActivities[index] != -1) {
            if (featureActivities[index] == 6000 || featureActivities[index] == 6001) {
                // SMS and the call history go back here with closeActivity
                AppMidlet.getInstance().openActivity(featureActivities[index], null);
                return;
            }
            // Mail, Feeds and Admin open the mail list at their folder: 0 Inbox, 1 Feed, 2 Admin
            int folder = index == 4 ? 1 : (index == 9 ? 2 : 0);
            AppMidlet.getInstance().runCommand(featureActivities[index], featureActivities[index] == 2 ? new Message(0, 1, folder, 0, null, null, null) : null);
        }
    }

    public int handleEvent(int event, int code, int param1, int param2, Object data, Object data1, Object data2) {
        switch (event) {
            case 90006:
                switch (code) {
                    case 100:
                        return UiStrings.featureNames.length;
                    case 9100: {
                        // a cell: param1 its index, param2 the cursor's, data the graphics
                        GraphicsWrapper g = (GraphicsWrapper) data;
                        Bounds b = (Bounds) data1;
                        if (param1 == param2) {
                            g.setColor(0x84acdd);
                            g.fillRect(1, 1, b.width - 2, b.height - 2);
                        }
                        g.setColor(0x000000);
                        g.setFont(FontCache.defaultFont);
                        g.drawString((String) data2, b.width / 2, (b.height - FontCache.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP);
                        return 0;
                    }
                    case 9102:
                        open(param1);
                        return 0;
                }
                return 0;
            case 900000:
                switch (code) {
                    case 101:
                        open(grid.getCursorIndex());
                        break;
                    case 103:
                        ((MIDlet) AppMidlet.getInstance()).notifyDestroyed();
                        break;
                    case 1000:
                        // Back from About
                        DialogManager.getInstance().show(layout);
                        break;
                    case 1001:
                        ScreenBase.showScreen(1001, true).setTarget(this);
                        break;
                    case 1501:
                    case 0xFFFF:
                        // recent recipients and the log go back here with closeActivity
                        AppMidlet.getInstance().openActivity(code, null);
                        break;
                    default:
                        AppMidlet.getInstance().runCommand(code, null);
                        break;
                }
                return 0;
        }
        return super.handleEvent(event, code, param1, param2, data, data1, data2);
    }
}
