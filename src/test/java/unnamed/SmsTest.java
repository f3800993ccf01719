/*
 * Drives SMS, recipients, SMS history and Smart Call end to end against a server started on a free
 * port. It has one account, "dave", owning two contacts: a local number and a "+60" number. The
 * MIDlet is started and signed in directly, bypassing the login screen. The tests then act on
 * activities by sending them command events on the UI thread and read their private state by
 * reflection. They run in name order because they share one server, one SMS log and one history:
 * e_, f_ and g_ count on the messages and call that earlier tests leave behind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.PimStore;
import server.Server;

/**
 * SMS, recipients, the SMS history and Smart Call (issue 10) through the started MIDlet, signed in
 * to the server replacement; the user has two contacts with mobile numbers.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsTest {
    private static Server server;
    private static AppMidlet midlet;
    /**
     * The file named by the `sms.log` system property, which is set before the server is built. d_
     * expects exactly one tab-separated number-and-text line in it.
     */
    private static File smsLog;

    @BeforeClass
    public static void start() throws Exception {
        File dir = new File("target/sms-test");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "accounts.txt"));
        out.write("dave secret\n".getBytes("UTF-8"));
        out.close();
        // Stored contacts and the old log are removed so each run starts with only the two
        // contacts added below. d_ compares the whole log, so lines left from a previous run would
        // fail it.
        new File(dir, "pim.txt").delete();
        smsLog = new File(dir, "sms.log");
        smsLog.delete();
        System.setProperty("sms.log", smsLog.getPath());
        // Port 0 leaves the port choice to the system; the actual port is read back with
        // `getPort()` when connecting.
        server = new Server(0, new File(dir, "accounts.txt"));
        PimStore pim = (PimStore) server.handlers.get("pim");
        PimStore.Item ann = new PimStore.Item();
        // 10001 holds the name and 10005 the number. a_ expects "91234567" back as "+6591234567",
        // while "+60123456789" stays as stored.
        ann.fields.put(Integer.valueOf(10001), "Ann");
        ann.fields.put(Integer.valueOf(10005), "91234567");
        pim.add("dave", 0, ann);
        PimStore.Item bob = new PimStore.Item();
        bob.fields.put(Integer.valueOf(10001), "Bob");
        bob.fields.put(Integer.valueOf(10005), "+60123456789");
        pim.add("dave", 0, bob);
        new Thread(server).start();
        midlet = Harness.start();
        // the splash (activity 8000) closes the activity on top when its time is over
        final boolean[] splash = new boolean[1];
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                splash[0] |= midlet.getCurrentActivityId() == 8000;
                return splash[0] && midlet.getCurrentActivityId() != 8000;
            }
        }, 20000);
        Harness.onUi(new Runnable() {
            public void run() {
                // Signs in without the login screen by putting the credentials under
                // "service.login". `new ServiceHandle()` must register itself under "app.serv",
                // since the cast right after would otherwise fail on null.
                LoginConfig login = new LoginConfig();
                login.username = "dave";
                login.password = "secret";
                login.domain = "";
                ServiceLocator.put("service.login", login);
                if (ServiceLocator.get("app.serv") == null) {
                    new ServiceHandle();
                }
                ((ServiceHandle) ServiceLocator.get("app.serv")).connection.connect("127.0.0.1", server.getPort(), null, -1, null, -1);
            }
        });
        // The session is taken as signed in once anything is stored under "service.info"; only
        // then is event 1004 sent.
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return ServiceLocator.get("service.info") != null;
            }
        }, 20000);
        // the terms accepted: the session goes on line
        Harness.onUi(new Runnable() {
            public void run() {
                ((ServiceHandle) ServiceLocator.get("app.serv")).handler.handleEvent(1004, 0, 0, 0, null, null, null);
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /**
     * Looks the field up on the object's class and then on each superclass in turn. A name no
     * class declares ends in a `NullPointerException` once the search passes `Object`.
     */
    static Object field(Object o, String name) throws Exception {
        Class c = o.getClass();
        while (true) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    private static void open(final int activity, final Object data) throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                midlet.openActivity(activity, data);
            }
        });
    }

    /**
     * Sends event 900000 carrying the command id, its argument and an optional object to the
     * activity. Checked exceptions are wrapped because `Runnable.run` cannot throw them.
     */
    private static void command(final int activity, final int command, final int arg, final Object obj1) throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                try {
                    midlet.activities.getActivity(activity).handleEvent(900000, command, arg, 0, obj1, null, null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** Draws the screen, so drawing errors fail the test. */
    private static void paint() throws Exception {
        final javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
        Harness.onUi(new Runnable() {
            public void run() {
                DialogManager.getInstance().paint(image.getGraphics());
            }
        });
    }

    /** The text of the alert on top, "" when there is none. */
    private static String alertText() throws Exception {
        // The last element of the manager's private dialog vector is the one on top. Any other
        // dialog type there counts as no alert.
        Vector dialogs = (Vector) field(DialogManager.getInstance(), "dialogs");
        if (dialogs.isEmpty() || !(dialogs.lastElement() instanceof AlertDialog)) {
            return "";
        }
        Vector runs = ((Body) field(dialogs.lastElement(), "message")).content.runs;
        StringBuffer text = new StringBuffer();
        // Each run is an `Object[]` whose first element is a piece of the message; joined in order
        // they give the whole text.
        for (int i = 0; i < runs.size(); i++) {
            text.append(((Object[]) runs.elementAt(i))[0]);
        }
        return text.toString();
    }

    /**
     * Polls until the top alert's text contains `part`, so the tests match on a fragment of the
     * message.
     */
    private static void waitAlert(final String part) throws Exception {
        Harness.waitFor(new Harness.Check() {
            public boolean done() throws Exception {
                return alertText().indexOf(part) != -1;
            }
        }, 20000);
    }

    private static void closeAlerts() throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                try {
                    Vector dialogs = (Vector) field(DialogManager.getInstance(), "dialogs");
                    // Closes from the top down. The loop ends only because `closeDialog` removes
                    // the dialog from this same vector.
                    while (!dialogs.isEmpty()) {
                        DialogManager.getInstance().closeDialog((Dialog) dialogs.lastElement());
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** The compose screen's values by item id (1000 destination, 5001 message). */
    private static Config draft() throws Exception {
        return (Config) field(midlet.activities.getActivity(6000), "store");
    }

    /** Fire on a cell of home (2 Call, 3 SMS), home reached as Mail leaves for it. */
    private static void home(final int cell) throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                // Goes home first, then fires event 90006 with command 9102 and the cell index on
                // the home screen.
                midlet.runCommand(1, null);
                ScreenBase.getScreen(1, false).handleEvent(90006, 9102, cell, 0, null, null, null);
            }
        });
    }

    /** Opens the compose screen, from home without data, and waits until the sender ids have come. */
    private static void openCompose(Object data) throws Exception {
        if (data == null) {
            home(3);
        } else {
            open(6000, data);
        }
        Harness.waitFor(new Harness.Check() {
            public boolean done() throws Exception {
                // The compose activity clears its `waitAlert` field once the sender ids have
                // arrived; until then it is still waiting.
                return field(midlet.activities.getActivity(6000), "waitAlert") == null;
            }
        }, 20000);
    }

    private static void closeCompose() throws Exception {
        closeAlerts();
        // Sends 103 only while compose is still the current activity, since some flows have
        // already left it.
        if (midlet.getCurrentActivityId() == 6000) {
            command(6000, 103, 0, null);
        }
    }

    private static ItemList rows(final int set) throws Exception {
        // A set whose list does not exist yet reads as empty, so polling can start before the data
        // has come.
        Bundle lists = (Bundle) field(ServiceLocator.get("service.data"), "lists");
        RecipientList list = (RecipientList) lists.get(set);
        return list == null ? new ItemList() : list.items;
    }

    @Test
    public void a_smartSmsFromOrganizerIsSentAndKeepsRecentContacts() throws Exception {
        openCompose(null);
        // The sender field has to be visible here, once the sender ids are in.
        assertTrue(((FormItem) field(midlet.activities.getActivity(6000), "senderField")).visible);
        paint();
        // Add from Organizer: the recipients editor, then the contact picker
        command(6000, 200, 0, null);
        assertEquals(7000, midlet.getCurrentActivityId());
        command(7000, 4002, 1, null);
        final RecipientPickerScreen picker = (RecipientPickerScreen) ScreenBase.getScreen(1500, false);
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return picker.recipientList.items.size() >= 2;
            }
        }, 20000);
        // Selects every row with a non-empty label, which must include both of dave's contacts.
        for (int i = 0; i < picker.recipientList.items.size(); i++) {
            FormPart part = (FormPart) picker.recipientList.items.elementAt(i);
            part.selected = part.label.length() > 0;
        }
        command(1500, 201, 0, null);
        assertEquals(6000, midlet.getCurrentActivityId());
        // Both picks come back joined by commas in list order: Ann's "91234567" gains the "+65"
        // prefix, Bob's number is kept as is.
        assertEquals("+6591234567,+60123456789", draft().getString(1000, ""));
        draft().setString(5001, "Hello both");
        command(6000, 203, 0, null);
        waitAlert("SMS Sent");
        closeCompose(); // Ok
        Harness.assertShown(1);

        final ItemList[] recent = new ItemList[1];
        ((PimRecentStore) ServiceLocator.get("locator.recipient")).loadRecords(new Element() {
            public int handleEvent(int a, int b, int c, int d, Object list, Object o2, Object o3) {
                recent[0] = (ItemList) list;
                return 0;
            }
        }, 1, 0, 2);
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return recent[0] != null;
            }
        }, 10000);
        assertTrue(recent[0].contains(new RecentContact("Ann", "+6591234567")));
        assertTrue(recent[0].contains(new RecentContact("Bob", "+60123456789")));
    }

    @Test
    public void b_checkRateShowsTheServersAnswer() throws Exception {
        openCompose(new ActionRequest(0, "91234567", null));
        command(6000, 202, 0, null);
        waitAlert("Rate: 0.05 per SMS, 1 recipient(s)");
        closeCompose();
    }

    @Test
    public void c_typedNumbersAreAddedAnEmptyNumberAndAnEmptyTextAreRefused() throws Exception {
        openCompose(new ActionRequest(0, "91234567", null));
        // Add from Organizer on a list: its Add Recipients row, then Enter phone number
        command(6000, 200, 0, null);
        command(7000, 4006, 0, null);
        command(7000, 4002, 0, null);
        // `Harness.type` returns the alert raised by the typed text, or null if none. A blank
        // number is refused, a real one accepted.
        assertEquals("Please enter phone number", Harness.type(" "));
        assertEquals(null, Harness.type("81112222"));
        command(7000, 4006, 0, null);
        command(7000, 4002, 0, null);
        Harness.type("+60111222333");
        command(7000, 4003, 0, null);
        // The draft's number comes first, then the typed ones, each in international form:
        // "81112222" becomes "+6581112222".
        assertEquals("+6591234567,+6581112222,+60111222333", draft().getString(1000, ""));
        // contacts picked while the list is edited come back to the list
        command(6000, 200, 0, null);
        command(7000, 4006, 0, null);
        command(7000, 4002, 1, null);
        final RecipientPickerScreen picker = (RecipientPickerScreen) ScreenBase.getScreen(1500, false);
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return picker.recipientList.items.size() >= 2;
            }
        }, 20000);
        for (int i = 0; i < picker.recipientList.items.size(); i++) {
            FormPart part = (FormPart) picker.recipientList.items.elementAt(i);
            // Only Bob's row, whose label is his number, is picked this time.
            part.selected = part.label.equals("+60123456789");
        }
        command(1500, 201, 0, null);
        // Picking while the list is being edited returns to the editor (7000), not to compose.
        assertEquals(7000, midlet.getCurrentActivityId());
        command(7000, 4003, 0, null);
        assertTrue(draft().getString(1000, ""), draft().getString(1000, "").indexOf("+60123456789") >= 0);
        // This draft has recipients but no message text, so sending it is refused.
        command(6000, 203, 0, null);
        waitAlert("Destination or message is empty");
        closeCompose();
    }

    @Test
    public void d_backAndPhoneSmsFromHomeReturnHomeAndTheSmsReachesTheStandIn() throws Exception {
        openCompose(null);
        command(6000, 100, 0, null); // Back
        Harness.assertShown(1);
        openCompose(null);
        Harness.onUi(new Runnable() {
            public void run() {
                // the number picked into Send To
                midlet.activities.getActivity(6000).handleEvent(90006, 301, 1000, 0, null, "91234567", null);
            }
        });
        draft().setString(5001, "By phone");
        command(6000, 204, 0, null);
        // A phone SMS raises no alert and returns straight to home.
        assertEquals("", alertText());
        Harness.assertShown(1);
        // Only this phone SMS reaches the log; the smart SMS from a_ does not appear in it.
        assertEquals("+6591234567\tBy phone", new String(Files.readAllBytes(smsLog.toPath()), "UTF-8").trim());
    }

    @Test
    public void e_historyFromHomeListsTheMessagesWithDetailAndAddToContact() throws Exception {
        home(2);
        final SmsHistoryScreen history = (SmsHistoryScreen) ScreenBase.getScreen(6001, false);
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                ItemList items = history.historyData.items;
                // Waits for both rows and for the first to reach status 0 before reading them.
                return items.size() == 2 && ((Entry) items.elementAt(0)).statusCode == 0;
            }
        }, 20000);
        Entry ann = (Entry) history.historyData.items.elementAt(0);
        // The row order is not fixed, so Ann's row is taken from whichever position holds her
        // number.
        if (!ann.address.equals("+6591234567")) {
            ann = (Entry) history.historyData.items.elementAt(1);
        }
        assertEquals("+6591234567", ann.address);
        assertTrue(ann.time.length() > 0);
        paint();
        // 406 asks for the message's status, answered by the "Delivered" alert. 405 opens activity
        // 1103, which is then closed again.
        command(6001, 406, 0, ann);
        waitAlert("Delivered");
        closeAlerts();
        command(6001, 405, 0, ann);
        assertEquals(1103, midlet.getCurrentActivityId());
        Harness.onUi(new Runnable() {
            public void run() {
                midlet.closeActivity(null);
            }
        });
        command(6001, 402, 0, null); // Back
        Harness.assertShown(1);
    }

    @Test
    public void f_smartCallIsPlacedAndKeptInTheCallHistory() throws Exception {
        open(6010, new ActionRequest(0, "91234567", "Ann"));
        // The confirmation shows the contact's name with the number in its international form.
        waitAlert("Call Ann (+6591234567)?");
        command(6010, 1, 0, null);
        waitAlert("Call initiated");
        command(6010, 2, 0, null);
        Harness.waitFor(new Harness.Check() {
            public boolean done() throws Exception {
                // The call shows up as the only row of list 5, under Ann's international number.
                ItemList calls = rows(5);
                return calls.size() == 1 && ((Entry) calls.elementAt(0)).address.equals("+6591234567");
            }
        }, 20000);
        // the SMS history lists the call too, once answered: the row with a duration
        open(6001, null);
        final SmsHistoryScreen history = (SmsHistoryScreen) ScreenBase.getScreen(6001, false);
        final Entry[] call = new Entry[1];
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                ItemList items = history.historyData.items;
                for (int i = 0; i < items.size(); i++) {
                    Entry e = (Entry) items.elementAt(i);
                    // Call rows are told apart from SMS rows by a non-empty duration. Together
                    // with the two SMS rows that makes three items.
                    if (e.duration.length() > 0 && e.statusCode == 0) {
                        call[0] = e;
                    }
                }
                return items.size() == 3 && call[0] != null;
            }
        }, 20000);
        assertEquals("+6591234567", call[0].address);
        assertEquals("0:00", call[0].duration);
        assertTrue(call[0].time.length() > 0);
        paint();
        command(6001, 402, 0, null);
    }

    @Test
    public void g_aHistoryEntryReplacesTheRecipientOfALiveDraft() throws Exception {
        openCompose(new ActionRequest(0, "91234567", null));
        // A live draft with recipient "91234567" and message text "draft" is built before going to
        // the history.
        closeAlerts(); // the Smart Call's
        Harness.key(-5); // the message
        assertEquals(null, Harness.type("draft"));
        command(6000, 201, 0, null); // SMS History
        final SmsHistoryScreen history = (SmsHistoryScreen) ScreenBase.getScreen(6001, false);
        final Entry[] bob = new Entry[1];
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                for (int i = 0; i < history.historyData.items.size(); i++) {
                    Entry e = (Entry) history.historyData.items.elementAt(i);
                    if (e.address.equals("+60123456789")) {
                        bob[0] = e;
                    }
                }
                return bob[0] != null;
            }
        }, 20000);
        // 404 on Bob's row starts a message to him while the draft still holds text, which
        // triggers the discard question.
        command(6001, 404, 0, bob[0]); // Send message
        waitAlert("do you want to discard the message?");
        Harness.key(-6); // Yes
        // The draft's recipient is replaced by Bob's number alone, not added to the existing one.
        assertEquals("+60123456789", draft().getString(1000, ""));
        closeCompose();
    }
}
