/*
 * Runs contacts, groups and recent-recipient scenarios end to end against a local server seeded
 * from a pim.txt written at setup. start() writes the data, records every URL the MIDlet hands to
 * the device, starts the server, launches and signs in the MIDlet, waits for the connection and
 * opens the contact list. Tests drive screens through handleEvent on the UI thread via onUi, read
 * private fields by name with Harness.field, and poll with waitFor because syncs and list updates
 * finish asynchronously. The server, the MIDlet and requests are static and shared by every test,
 * so most tests first wait for "Contacts (3)", and those that leave the list reopen it with
 * home(5).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.*;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import server.PimStore;
import server.Server;

/**
 * Contacts, groups and recent recipients (issues 9, 33) through the started MIDlet, signed in to
 * the server replacement whose pim.txt holds three contacts in two groups. Commands go to the
 * screens as their menus and soft keys send them, on the row in focus.
 */
public class ContactsTest {
    /**
     * Shared by every test and closed only once, in stop().
     */
    private static Server server;
    /**
     * The one MIDlet instance all tests drive; it stays signed in as carol between tests.
     */
    private static AppMidlet midlet;
    /** The URLs the MIDlet asked the device to handle. */
    private static final Vector requests = new Vector();

    /**
     * Order matters: the data file must be in the directory before the server starts on it, and
     * the listener must be registered before any test triggers a call.
     */
    @BeforeClass
    public static void start() throws Exception {
        File dir = new File("target/contacts-test");
        dir.mkdirs();
        // Each line is owner, kind, then fields separated by '|'. Friends holds Ann and Cid and
        // Work holds Bob, which the groups test counts on; Ann has two phone numbers, Bob none by
        // email, Cid an email and only a fax.
        write(new File(dir, "pim.txt"), "carol contact first=Ann|last=Lee|email=ann@example.com|mobile=5550001|home=5550002|group=Friends\n"
                + "carol contact first=Bob|last=Ray|mobile=5550003|group=Work\n"
                + "carol contact first=Cid|last=Moe|email=cid@example.com|fax=5550009|group=Friends\n"
                + "carol group group=Friends\ncarol group group=Work\n");
        // Keeps the text after the first ": " of each message, so "Open: tel:5550001" is stored as
        // "tel:5550001", the form the call test looks for.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                String line = String.valueOf(text);
                requests.addElement(line.substring(line.indexOf(": ") + 2));
            }
        });
        // The second argument lists the accounts, and signIn below uses the same name and
        // password.
        server = Harness.serve(dir, "carol secret\n");
        midlet = Harness.start();
        signIn("carol", "secret");
        // Activity 1 is the home screen that home() later sends its row events to.
        assertEquals(1, midlet.getCurrentActivityId());
        // Blocks for up to 10 seconds until the service's route reports status 4, before any sync
        // state is read.
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return ((ServiceHandle) ServiceLocator.get("app.serv")).route.getStatus() == 4;
            }
        }, 10000);
        // another test signed in before may have synced its own account's contacts in this JVM
        if (((boolean[]) field(ServiceLocator.get("service.data"), "synced"))[0]) {
            // Runs the pim sync again on the UI thread, so the contacts the tests wait for come
            // from this server and not from an earlier test's account.
            onUi(new Runnable() {
                public void run() {
                    ((SyncHandler) ServiceLocator.get("handler.sync.pim")).startSync(0);
                }
            });
        }
        // Leaves the app on the contact list (screen 1101), where most tests begin.
        home(5);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Runs once after all tests; the MIDlet itself is not stopped here.
        server.close();
    }

    /** Opens a row of the home screen: 5 Contacts, 11 Groups. */
    private static void home(final int row) throws Exception {
        // Event 9102 with the row index as argument selects that row of home screen 1, the same as
        // pressing it.
        onUi(new Runnable() {
            public void run() {
                ScreenBase.getScreen(1, false).handleEvent(90006, 9102, row, 0, null, null, null);
            }
        });
    }

    /** Puts the cursor of the list screen on the row named name (none: stays) and sends command. */
    private static void command(final int screen, final String name, final int command) throws Exception {
        // Every row is compared, so if two rows share a name the last one stays selected; with
        // name null the cursor is left where it was. The command is sent even if no row matched.
        // Reflection failures are wrapped because Runnable.run cannot throw checked exceptions.
        onUi(new Runnable() {
            public void run() {
                try {
                    Screen s = ScreenBase.getScreen(screen, false);
                    ItemList rows = ((ItemListModel) field(s, "list")).items;
                    for (int i = 0; i < rows.size(); i++) {
                        if (name != null && name.equals(field(rows.elementAt(i), "name"))) {
                            ((ListView) field(s, "scroller")).setSelectedIndex(i);
                        }
                    }
                    s.handleEvent(900000, command, 0, 0, null, null, null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Reads the text of the screen's private title label, which also carries counts and search
     * results such as "Contacts (3)".
     */
    private static String title(int screen) throws Exception {
        return (String) field(field(ScreenBase.getScreen(screen, false), "titleLabel"), "text");
    }

    /**
     * Polls for up to 20 seconds. If waitFor gives up, its AssertionError is replaced by an
     * assertEquals so the failure shows both the expected and the actual title.
     */
    private static void waitTitle(final int screen, final String text) throws Exception {
        try {
            Harness.waitFor(new Harness.Check() {
                public boolean done() throws Exception {
                    return text.equals(title(screen));
                }
            }, 20000);
        } catch (AssertionError e) {
            assertEquals(text, title(screen));
        }
    }

    /** The server's contacts of carol as "first last" lines. */
    private static String onServer() {
        // Holds the store's monitor while reading, and re-reads the item list on each pass. Fields
        // 10001 and 10002 are the first and last names, so Ann's contact becomes "Ann Lee".
        StringBuffer text = new StringBuffer();
        PimStore pim = (PimStore) server.handlers.get("pim");
        synchronized (pim) {
            for (int i = 0; i < pim.items("carol", 0).size(); i++) {
                PimStore.Item item = (PimStore.Item) pim.items("carol", 0).get(i);
                text.append(item.fields.get(new Integer(10001))).append(' ').append(item.fields.get(new Integer(10002))).append('\n');
            }
        }
        return text.toString();
    }

    @Test
    public void listShowsTheServersContactsAfterSync() throws Exception {
        // Three contacts were seeded, so the count in the title shows the sync finished.
        waitTitle(1101, "Contacts (3)");
    }

    @Test
    public void searchFindsPartOfANameReportsNoMatchAndCancelKeepsTheList() throws Exception {
        waitTitle(1101, "Contacts (3)");
        // Command 1 opens the search box; type(null) cancels it, which must leave no dialog and
        // the full list.
        command(1101, null, 1);
        type(null);
        assertEquals(null, top());
        assertEquals("Contacts (3)", title(1101));
        command(1101, null, 1);
        // Of Ann, Bob and Cid only "Ann" contains "NN" when case is ignored, hence one match.
        type("NN");
        waitTitle(1101, "1 contact matches 'NN'");
        // Command 9790002 brings back the full list and its count.
        command(1101, null, 9790002);
        assertEquals("Contacts (3)", title(1101));
        command(1101, null, 1);
        type("zz");
        // Waits until both the alert is on top and the screen has cleared its search dialog, so
        // the alert checked next is the final one.
        Harness.waitFor(new Harness.Check() {
            public boolean done() throws Exception {
                return top() instanceof AlertDialog && field(midlet.activities.getActivity(1101), "searchDialog") == null;
            }
        }, 10000);
        assertEquals("No item found for 'zz'", alertText());
        key(-6);
        assertEquals(null, top());
    }

    @Test
    public void openShowsTheContactsFields() throws Exception {
        waitTitle(1101, "Contacts (3)");
        // Command 9790001 on the focused row opens its details as activity 1102.
        command(1101, "Ann Lee", 9790001);
        assertEquals(1102, midlet.getCurrentActivityId());
        assertEquals("Ann Lee", title(1102));
        ItemList rows = ((ItemListModel) field(ScreenBase.getScreen(1102, false), "fields")).items;
        StringBuffer captions = new StringBuffer();
        for (int i = 0; i < rows.size(); i++) {
            captions.append(((MessageHeader) rows.elementAt(i)).text).append(' ');
        }
        // Only the fields Ann has appear, in this order; the name is in the title, not in the
        // rows.
        assertEquals("Email Mobile Home Group ", captions.toString());
        // an edit made from the details is what their actions use afterwards
        detail(1100);
        ((ListEntryRecord) field(midlet.activities.getActivity(1103), "record")).setString(10003, "ann@example.org");
        // Soft key -6 saves the edit and returns to the details screen.
        key(-6);
        assertEquals(1102, midlet.getCurrentActivityId());
        // Command 1103 opens compose; the To line must hold the edited address, not the seeded
        // one.
        detail(1103);
        assertTrue(composeTo(), composeTo().indexOf("ann@example.org") >= 0);
        onUi(new Runnable() {
            public void run() {
                midlet.closeActivity(null);
            }
        });
        // Back from the details to the contact list.
        key(-7);
        assertEquals(1101, midlet.getCurrentActivityId());
    }

    /** Sends a command of the contact details' menus. */
    private static void detail(final int command) throws Exception {
        // Sends a menu command straight to the details activity, without going through the menu.
        onUi(new Runnable() {
            public void run() {
                midlet.activities.getActivity(1102).handleEvent(900000, command, 0, 0, null, null, null);
            }
        });
    }

    @Test
    public void newEditAndDeleteReachTheServer() throws Exception {
        // Commands on the list: 10 opens a new contact, 11 edits the focused row, 12 deletes it
        // after the -6 confirmation. The count goes 3, 4 and back to 3.
        waitTitle(1101, "Contacts (3)");
        command(1101, null, 10);
        ListEntryRecord record = (ListEntryRecord) field(midlet.activities.getActivity(1103), "record");
        // The new record gets a first name and an email only, so its list name is just "Dee".
        record.setString(10001, "Dee");
        record.setString(10003, "dee@example.com");
        key(-6);
        waitTitle(1101, "Contacts (4)");
        command(1101, "Dee", 11);
        record = (ListEntryRecord) field(midlet.activities.getActivity(1103), "record");
        record.setString(10002, "Fox");
        key(-6);
        command(1101, "Bob Ray", 12);
        key(-6);
        waitTitle(1101, "Contacts (3)");
        // Leaves the list before polling the server; home(5) reopens it for the next test.
        key(-7);
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                // The change has reached the server only once the renamed contact is there and Bob
                // is gone.
                return onServer().indexOf("Dee Fox") >= 0 && onServer().indexOf("Bob") < 0;
            }
        }, 20000);
        home(5);
    }

    @Test
    public void groupsListBothAndAGroupShowsItsMembers() throws Exception {
        // Row 11 of home opens the group list (screen 1602), which must show both seeded groups.
        home(11);
        final ItemListModel groups = ((GroupListScreen) ScreenBase.getScreen(1602, false)).list;
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return groups.items.size() == 2;
            }
        }, 20000);
        key(-6); // Options: the Action menu with Smart Call and Smart SMS for the group in focus
        // The fifth menu entry is the Action menu; children 1 and 2 are the two actions for the
        // group in focus.
        MenuNode action = ((MenuNode[]) field(ScreenBase.getScreen(1602, false), "menuItems"))[4];
        assertTrue(action.visible && action.children[1].visible && action.children[2].visible);
        key(-7);
        // Opening Friends shows its members on screen 1601, in the order Ann then Cid.
        command(1602, "Friends", 9790001);
        ItemListModel members = ((ContactListScreen) ScreenBase.getScreen(1601, false)).list;
        waitMembers(members, 2);
        assertEquals("Friends", title(1601));
        assertEquals("Ann Lee", ((ContactRecord) members.items.elementAt(0)).name);
        assertEquals("Cid Moe", ((ContactRecord) members.items.elementAt(1)).name);
        // a member added, deleted or moved to another group shows in the group's list at once
        command(1601, null, 10);
        ListEntryRecord record = (ListEntryRecord) field(midlet.activities.getActivity(1103), "record");
        record.setString(10001, "Eve");
        // Field 10016 is the group, so this new contact joins Friends and the member count goes
        // from 2 to 3.
        record.setString(10016, "Friends");
        key(-6);
        waitMembers(members, 3);
        command(1601, "Eve", 12);
        key(-6);
        waitMembers(members, 2);
        // Changing Cid's group to Work removes him from the Friends list, leaving Ann alone.
        command(1601, "Cid Moe", 11);
        ((ListEntryRecord) field(midlet.activities.getActivity(1103), "record")).setString(10016, "Work");
        key(-6);
        waitMembers(members, 1);
        assertEquals("Ann Lee", ((ContactRecord) members.items.elementAt(0)).name);
        // Two backs return through the group list to home, and home(5) reopens the contact list.
        key(-7);
        key(-7);
        home(5);
    }

    /**
     * Polls the live item list of the member screen for up to 20 seconds until it has exactly
     * count rows.
     */
    private static void waitMembers(final ItemListModel members, final int count) throws Exception {
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return members.items.size() == count;
            }
        }, 20000);
    }

    /** The To line of the open compose screen. */
    private static String composeTo() throws Exception {
        // Property 200 of the compose model holds the To line; "" when it is unset.
        return ((Config) field(field(midlet.activities.getActivity(7), "model"), "properties")).getString(200, "");
    }

    @Test
    public void sendEmailOpensComposeToTheAddress() throws Exception {
        waitTitle(1101, "Contacts (3)");
        // Command 20 on Cid opens compose (activity 7) addressed to his email.
        command(1101, "Cid Moe", 20);
        assertEquals(7, midlet.getCurrentActivityId());
        assertTrue(composeTo(), composeTo().indexOf("cid@example.com") >= 0);
        onUi(new Runnable() {
            public void run() {
                midlet.closeActivity(null);
            }
        });
    }

    @Test
    public void pickerReturnsTheTickedAddressesToCompose() throws Exception {
        waitTitle(1101, "Contacts (3)");
        onUi(new Runnable() {
            public void run() {
                midlet.openActivity(7, null);
                // the To field's "Add Recipients", then its "Contacts search" row
                midlet.activities.getActivity(7).handleEvent(900001, 4001, 200, 0, null, null, null);
                // Activity 10 is the recipient-source menu; event 2001 with row 1 opens the
                // contact picker, screen 1500.
                midlet.activities.getActivity(10).handleEvent(900000, 2001, 1, 1, null, null, null);
            }
        });
        // Two or more rows are expected, since Ann and Cid both have emails.
        final ItemListModel rows = ((RecipientPickerScreen) ScreenBase.getScreen(1500, false)).recipientList;
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return rows.items.size() >= 2;
            }
        }, 20000);
        onUi(new Runnable() {
            public void run() {
                RecipientPickerScreen picker = (RecipientPickerScreen) ScreenBase.getScreen(1500, false);
                for (int i = 0; i < rows.items.size(); i++) {
                    if ("cid@example.com".equals(((FormPart) rows.items.elementAt(i)).label)) {
                        picker.recipientView.setSelectedIndex(i);
                    }
                }
                // Command 901 ticks the row in focus, and 201 returns the ticked addresses to
                // compose.
                picker.handleEvent(900000, 901, 0, 0, null, null, null);
                picker.handleEvent(900000, 201, 0, 0, null, null, null);
            }
        });
        assertEquals(7, midlet.getCurrentActivityId());
        assertTrue(composeTo(), composeTo().indexOf("cid@example.com") >= 0);
        // To again: the picked entry is edited from its name and address
        onUi(new Runnable() {
            public void run() {
                midlet.activities.getActivity(7).handleEvent(900001, 4001, 200, 0, null, null, null);
            }
        });
        ((ListView) field(ScreenBase.getScreen(9, false), "listView")).setSelectedIndex(1);
        // Selecting the second row of the To list (screen 9) opens a text box holding the picked
        // entry as "name <address>".
        key(-5); // Select
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return Harness.current() instanceof TextBox;
            }
        }, 5000);
        assertEquals("Cid Moe <cid@example.com>", ((TextBox) Harness.current()).getString());
        // The entry is replaced with a shorter name; the two -6 presses confirm it and close the
        // list.
        type("Cid <cid@example.com>");
        key(-6);
        key(-6); // Options > Ok
        // The To line must now be exactly the edited entry, so the old text was replaced and not
        // appended.
        assertEquals("Cid <cid@example.com>", composeTo());
        onUi(new Runnable() {
            public void run() {
                midlet.closeActivity(null);
            }
        });
    }

    @Test
    public void callAsksWhichNumberThenDials() throws Exception {
        waitTitle(1101, "Contacts (3)");
        // Command 23 calls the focused contact. Ann has a mobile and a home number, so a dialog
        // offers both, and -6 dials the first.
        command(1101, "Ann Lee", 23);
        assertEquals(2, ((ItemListModel) ((ModalDialog) top()).model).items.size());
        key(-6);
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return requests.contains("tel:5550001");
            }
        }, 5000);
        // a number in the fifth phone field (fax) alone is dialled at once
        command(1101, "Cid Moe", 23);
        // No dialog opens for Cid, so the test waits for the request only.
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return requests.contains("tel:5550009");
            }
        }, 5000);
    }

    @Test
    public void recentSmsRecipientSendsNoEmailAndAddsAContactFromItsNumber() throws Exception {
        waitTitle(1101, "Contacts (3)");
        ItemList sent = new ItemList();
        // Saves a recent SMS recipient with a name and phone number but no email, stored under
        // list 2.
        sent.addElement(new RecentContact("Dan", "+6591112222"));
        ((PimRecentStore) ServiceLocator.get("locator.recipient")).saveRecords(sent, 2);
        onUi(new Runnable() {
            public void run() {
                midlet.openActivity(1501, null);
            }
        });
        final ItemList rows = ((RecentRecipientsScreen) ScreenBase.getScreen(1501, false)).recipientList.items;
        // Waits for the same object, by contains(), to appear on the recent-recipients screen
        // (1501).
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return rows.contains(sent.elementAt(0));
            }
        }, 10000);
        onUi(new Runnable() {
            public void run() {
                try {
                    ((ListView) field(ScreenBase.getScreen(1501, false), "recipientView")).setSelectedIndex(rows.indexOf(sent.elementAt(0)));
                    midlet.activities.getActivity(1501).handleEvent(900000, 100, 0, 0, null, null, null); // Send Email
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // With no email address, Send Email must leave the screen open instead of opening compose.
        assertEquals(1501, midlet.getCurrentActivityId());
        onUi(new Runnable() {
            public void run() {
                midlet.activities.getActivity(1501).handleEvent(900000, 101, 0, 0, null, null, null); // Add to Contact
            }
        });
        // Add to Contact opens the contact editor prefilled with the recipient's name and number,
        // which goes into field 10005.
        ListEntryRecord record = (ListEntryRecord) field(midlet.activities.getActivity(1103), "record");
        assertEquals("Dan +6591112222", record.getString(10001, "") + " " + record.getString(10005, ""));
        key(-7); // Cancel
        onUi(new Runnable() {
            public void run() {
                // Cancel returns to 1501, and its Back command leads to the contact list.
                midlet.activities.getActivity(1501).handleEvent(900000, 110, 0, 0, null, null, null); // Back
            }
        });
        assertEquals(1101, midlet.getCurrentActivityId());
    }
}
