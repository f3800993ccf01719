/*
 * Exercises the screen toolkit on the started MIDlet by pressing keys through the DialogManager
 * and then painting it into an offscreen image, so drawing errors fail the test as well. Native
 * text boxes are filled and confirmed through Displayable's commands and listener, reached by
 * reflection. The tests cover the server settings form and its record store, the About and Log
 * screens, alerts, list popups, choice pickers and nested menus. Listener records the last command
 * event for the assertions, and -6 and -7 act as the left and right soft keys throughout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The screens' toolkit on the started MIDlet: soft keys, navigation keys, the native text box,
 * dialogs, menus, and the server settings, About and Log screens.
 */
public class ScreensTest {
    private static AppMidlet midlet;
    private static DialogManager dm;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Harness.start();
        dm = DialogManager.getInstance();
    }

    /** Presses a key on the canvas as MicroEmulator does, then paints the canvas. */
    private static void key(final int keyCode) throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                // Release follows press in the same UI-thread run, so each call is one complete
                // key stroke.
                dm.keyPressed(keyCode);
                dm.keyReleased(keyCode);
            }
        });
        paint();
    }

    private static void fire() throws Exception {
        key(dm.getKeyCode(Canvas.FIRE));
    }

    private static void down() throws Exception {
        key(dm.getKeyCode(Canvas.DOWN));
    }

    /** Paints the canvas into an image, so drawing errors fail the test. */
    private static void paint() throws Exception {
        // The image matches the canvas size, so the whole screen is drawn.
        final Image image = Image.createImage(dm.getWidth(), dm.getHeight());
        Harness.onUi(new Runnable() {
            public void run() {
                dm.paint(image.getGraphics());
            }
        });
    }

    private static void ui(Runnable r) throws Exception {
        Harness.onUi(r);
        paint();
    }

    /** Types text into the native text box and presses its command (as its soft key does). */
    private static void type(TextBox box, String text, String command) throws Exception {
        box.setString(text);
        // setAccessible is needed because these Displayable methods aren't public.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(box);
        m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        CommandListener listener = (CommandListener) m.invoke(box);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            // Every command with the label fires; with no match nothing happens and the test goes
            // on.
            if (c.getLabel().equals(command)) {
                listener.commandAction(c, box);
            }
        }
    }

    /** Waits until MicroEmulator shows a Displayable of the given class. */
    private static void shows(final Class c) throws Exception {
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                // Polls up to 5 seconds for the emulator's current Displayable.
                return c.isInstance(Harness.current());
            }
        }, 5000);
    }

    private static Config stored() throws Exception {
        // Record 1 of the configuration store holds the server settings read below.
        return ConfigStorage.load(1);
    }

    @Test
    public void serverSettingsTakeTextAndPortSaveKeepsThemCancelDoesNot() throws Exception {
        ui(new Runnable() {
            public void run() {
                // Activity 6 is the server settings form.
                midlet.openActivity(6, null);
            }
        });
        // fire on the first field opens the native text box; Ok brings the text back
        fire();
        shows(TextBox.class);
        type((TextBox) Harness.current(), "127.0.0.1", "Ok");
        shows(DialogManager.class);
        // Down moves focus from the host field to the port field.
        down();
        fire();
        shows(TextBox.class);
        TextBox port = (TextBox) Harness.current();
        // a port outside 1..65535 is refused and the box stays open
        type(port, "70000", "Ok");
        shows(Alert.class);
        type(port, "8080", "Ok");
        shows(DialogManager.class);
        key(-6); // Save
        // Host and port are stored as strings under keys 10 and 11.
        assertEquals("127.0.0.1", stored().getString(10, null));
        assertEquals("8080", stored().getString(11, null));

        // Save went back to login (9000), whose first-run question is left open
        final Vector dialogs = (Vector) field(dm, "dialogs");
        ui(new Runnable() {
            public void run() {
                // Closing the last element each time empties the stack from the top down.
                while (!dialogs.isEmpty()) {
                    dm.closeDialog((Dialog) dialogs.lastElement());
                }
                midlet.openActivity(6, null);
            }
        });
        key(dm.getKeyCode(Canvas.UP));
        fire();
        shows(TextBox.class);
        type((TextBox) Harness.current(), "10.1.1.1", "Ok");
        shows(DialogManager.class);
        key(-7); // Cancel
        assertEquals("127.0.0.1", stored().getString(10, null));

        // a fresh controller and screen, as after a restart, show the saved values
        ui(new Runnable() {
            public void run() {
                // Releasing id 6 makes the next open build a new controller and screen instead of
                // reusing them.
                AppMidlet.releaseIds(6, 6);
                midlet.openActivity(6, null);
            }
        });
        Config shown = ((ServerSettingsForm) ScreenBase.getScreen(6, false)).settingsForm.data;
        assertEquals("127.0.0.1", shown.getString(10, null));
        assertEquals("8080", shown.getString(11, null));

        // a store that can't be opened: the form shows no settings, and Save says it failed and stays
        closeDialogs();
        ui(new Runnable() {
            public void run() {
                try {
                    RecordStore.deleteRecordStore("configuration"); // the app still thinks it exists
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                AppMidlet.releaseIds(6, 6);
                midlet.openActivity(6, null);
            }
        });
        // With the store gone, the form's data has no entries.
        assertEquals(0, ((ServerSettingsForm) ScreenBase.getScreen(6, false)).settingsForm.data.size());
        key(-6); // Save
        assertEquals("The server settings cannot be saved.", alertText());
        // A failed save keeps settings activity 6 open behind the alert.
        assertEquals(6, midlet.getCurrentActivityId());
        key(-6); // Ok
        key(-7); // Cancel
        // Removes the store's name from RecordStoreRegistry as well, which the direct deletion
        // left there.
        RecordStoreRegistry.delete("configuration");
    }

    @Test
    public void aboutShowsVersionPlatformAndTraffic() throws Exception {
        final AboutScreen[] about = new AboutScreen[1];
        ui(new Runnable() {
            public void run() {
                // The traffic service is created only when absent, so an existing one is reused.
                if (ServiceLocator.get("service.traffic") == null) {
                    ServiceLocator.put("service.traffic", new TrafficStats());
                }
                ((TrafficStats) ServiceLocator.get("service.traffic")).downloaded = 2048;
                about[0] = new AboutScreen();
                dm.show(about[0].getView());
            }
        });
        String text = text((Body) field(about[0], "aboutText"));
        assertTrue(text, text.indexOf("Version 1.0.0") >= 0);
        assertTrue(text, text.indexOf("Device:" + System.getProperty("microedition.platform")) >= 0);
        // The 2048 downloaded set above must appear as "Download: 2".
        assertTrue(text, text.indexOf("Download: 2") >= 0);
    }

    @Test
    public void logUpdateShowsTheBufferOnce() throws Exception {
        // Logged before the screen opens, so it is already in the buffer the screen first shows.
        Log.debug("ui", "first");
        ui(new Runnable() {
            public void run() {
                midlet.openActivity(0xFFFF, null);
            }
        });
        LogScreen screen = (LogScreen) field(midlet.activities.getActivity(0xFFFF), "logScreen");
        Body body = (Body) field(screen, "logView");
        Log.debug("ui", "second");
        fire(); // Update
        String text = text(body);
        assertTrue(text, text.indexOf("ui, second") >= 0);
        assertTrue(text, text.indexOf("ui, first") >= 0);
        // First and last positions are equal only if "ui, first" appears once, so Update must
        // replace the text instead of appending the buffer again.
        assertEquals(text.indexOf("ui, first"), text.lastIndexOf("ui, first"));
        key(-7); // Back
    }

    /** Records the last 900000 command it gets. */
    static class Listener implements Element {
        /**
         * -1 means no 900000 command has arrived.
         */
        int id = -1;
        int arg;
        Object item;

        public int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
            if (cmd == 900000) {
                id = arg1;
                arg = arg2;
                item = obj1;
            }
            return 0;
        }
    }

    @Test
    public void alertClosesWithOkAndWithCancel() throws Exception {
        // The alert is closed from inside its own handler, after the command has been recorded.
        final Listener owner = new Listener() {
            public int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
                super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
                dm.closeDialog(alert);
                return 0;
            }
        };
        // Pass 0 presses -6 and expects Ok's id 14; pass 1 presses -7 and expects Cancel's id 15.
        for (int k = 0; k < 2; k++) {
            ui(new Runnable() {
                public void run() {
                    alert = new AlertDialog("Info");
                    alert.setMessage("Are you sure?");
                    alert.setButtons(owner, 3, "Ok", 14, "", 0, "Cancel", 15);
                    dm.showDialog(alert);
                }
            });
            // While the alert is open its command bar drives the soft keys; after the key it must
            // no longer.
            assertSame(alert.commandBar, dm.commands());
            key(k == 0 ? -6 : -7);
            assertEquals(k == 0 ? 14 : 15, owner.id);
            assertTrue(dm.commands() != alert.commandBar);
        }
    }

    /**
     * A field instead of a local, because the anonymous Runnable assigns it and the listener reads
     * it.
     */
    private static AlertDialog alert;

    @Test
    public void listPopupReportsRowWithOkAndClosesWithCancel() throws Exception {
        final Listener listener = new Listener();
        final ModalDialog[] popup = new ModalDialog[1];
        for (int k = 0; k < 2; k++) {
            ui(new Runnable() {
                public void run() {
                    popup[0] = new ModalDialog("Select", SelectModel.createIndexed("", new String[] {"one", "two"}));
                    popup[0].listener = listener;
                    dm.showDialog(popup[0]);
                }
            });
            // Down moves the selection to row 1, "two".
            down();
            key(k == 0 ? -6 : -7);
            assertTrue(dm.commands() != popup[0].commandBar);
            if (k == 0) {
                // Ok reports id 1 with the row index and the row's text; Cancel reports id 2.
                assertEquals(1, listener.id);
                assertEquals(1, listener.arg);
                assertEquals("two", listener.item);
            } else {
                assertEquals(2, listener.id);
            }
        }
    }

    @Test
    public void choicePickerSetsTheFieldWithOkNotWithCancel() throws Exception {
        final FormContainer form = new FormContainer();
        ui(new Runnable() {
            public void run() {
                // The choice writes its value under key 5 of the form's Config.
                form.addItem(FormItem.newChoiceItem(5, "Color", SelectModel.createByValues("Pick", new String[] {"red", "green"})));
                form.setConfig(new Config());
                Form screen = new Form(new FormLayout());
                ScrollPane scroller = new ScrollPane(form);
                screen.add(scroller, "", 1);
                screen.setFocus(scroller);
                dm.show(screen);
            }
        });
        fire();
        assertTrue(dm.commands() != null);
        down();
        key(-7); // Cancel
        // Cancel after moving down must leave key 5 unset.
        assertNull(form.data.get(5));
        fire();
        down();
        key(-6); // Ok
        assertEquals("green", form.data.get(5));
    }

    @Test
    public void menuSendsTheChosenEntryAndCancelSendsNothing() throws Exception {
        final Listener owner = new Listener();
        final Form screen = new Form(new FormLayout());
        ui(new Runnable() {
            public void run() {
                MenuNode menu = new MenuNode("Options", new MenuNode[] {
                    new MenuNode("Open", 11),
                    new MenuNode("Navigate to", new MenuNode[] {new MenuNode("Last item", 12, 2)})});
                // The left soft key opens the "Options" menu, and the right one sends "Back" as 13
                // to owner.
                screen.commandBar = new CommandBar(1, owner, 3, "", -1, "", -1, "Back", 13, menu, 1);
                dm.show(screen);
            }
        });
        key(-6); // Options
        down();
        fire(); // Navigate to >
        // The second fire picks "Last item", sending 12 with the argument 2.
        fire(); // Last item
        assertEquals(12, owner.id);
        assertEquals(2, owner.arg);
        assertSame(screen.commandBar, dm.commands());
        // Resetting to -1 shows whether the Cancel below sends anything.
        owner.id = -1;
        key(-6);
        key(-7); // Cancel
        assertEquals(-1, owner.id);
        assertSame(screen.commandBar, dm.commands());
    }
}
