package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.*;

import java.io.File;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.PimStore;
import server.Server;

/**
 * Tasks (issue 11) through the started MIDlet, signed in to the server replacement that holds two
 * tasks. The last test empties the list.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TasksTest {
    private static Server server;
    /**
     * The server's "pim" handler, read directly to check which tasks the server holds after a
     * sync.
     */
    private static PimStore pim;
    private static AppMidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        File dir = new File("target/tasks-test");
        dir.mkdirs();
        // as the README tells a person to add tasks
        write(new File(dir, "pim.txt"), "dave task subject=Call the plumber|priority=H|start=2026-01-01|completed=1|percent=40"
                + "|notes=Ask about the boiler\ndave task subject=Write the report|priority=L\n");
        // The second argument is the accounts text, so "dave" signs in with "secret".
        server = Harness.serve(dir, "dave secret\n");
        pim = (PimStore) server.handlers.get("pim");
        midlet = Harness.start();
        signIn("dave", "secret");
        openFromHome();
        // "Tasks (2)" is the count of the two task lines in pim.txt.
        waitTitle("Tasks (2)");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /** Sends 900000/code with obj1 to the activity on the UI thread. */
    private static void command(final int activity, final int code, final Object obj1) throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                // Event 900000 carries the menu command in arg1 and its target item in obj1.
                midlet.activities.getActivity(activity).handleEvent(900000, code, 0, 0, obj1, null, null);
            }
        });
    }

    private static void waitTitle(final String text) throws Exception {
        Harness.waitFor(new Harness.Check() {
            public boolean done() throws Exception {
                // The title is read from screen 1121's titleLabel and polled until it matches,
                // with 20000 passed to waitFor as the limit.
                return text.equals(field(field(ScreenBase.getScreen(1121, false), "titleLabel"), "text"));
            }
        }, 20000);
    }

    private static NoteRecord task(String subject) throws Exception {
        // Tasks are found by subject in the list activity's taskData items; the result is null
        // when none matches, which c_ relies on to check that an edit took effect.
        Vector items = ((RecipientList) field(midlet.activities.getActivity(1111), "taskData")).items;
        for (int i = 0; i < items.size(); i++) {
            if (((NoteRecord) items.elementAt(i)).text.equals(subject)) {
                return (NoteRecord) items.elementAt(i);
            }
        }
        return null;
    }

    /** Types text into the editor's field id, as the phone's text box hands it back. */
    private static void type(final int id, final String text) throws Exception {
        final FormContainer fields = ((TaskEditorForm) ScreenBase.getScreen(1113, false)).fields;
        Harness.onUi(new Runnable() {
            public void run() {
                for (int i = 0; i < fields.items.size(); i++) {
                    if (fields.items.elementAt(i) instanceof FormItem && ((FormItem) fields.items.elementAt(i)).id == id) {
                        // Event 3000000 is sent to only the FormItem with the given id, with the
                        // typed text as obj2.
                        fields.handleEvent(3000000, id, 0, 0, fields.items.elementAt(i), text, null);
                    }
                }
            }
        });
    }

    private static boolean onServer(String subject) {
        for (Object item : pim.items("dave", 2)) {
            // Server items of type 2 are tasks, and their subject is under key 30000, the same id
            // as the editor's subject field.
            if (subject.equals(((PimStore.Item) item).fields.get(Integer.valueOf(30000)))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void a_openShowsTheTask() throws Exception {
        command(1111, 71015, task("Call the plumber"));
        assertEquals(1112, midlet.getCurrentActivityId());
        String shown = text((Body) field(ScreenBase.getScreen(1122, false), "contentView"));
        // The values from pim.txt appear converted: priority H as "High", completed=1 as "Yes" and
        // percent 40 as "40%".
        assertTrue(shown, shown.startsWith("Subject: Call the plumber\nPriority: High\nStart Time: Jan 1, 2026\n"));
        assertTrue(shown, shown.indexOf("Completed: Yes\nCompletion: 40%") > 0);
        assertTrue(shown, shown.indexOf("Ask about the boiler") > 0);
        // Command 100155 leaves the view (1112) and returns to the list (1111).
        command(1112, 100155, null);
        assertEquals(1111, midlet.getCurrentActivityId());
    }

    @Test
    public void b_searchFindsAWordOfTheSubjectAndReportsNoMatch() throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                // Event 3000000 with arg1 1000 searches for the text in obj2; one match changes
                // the title, and command 71011 then restores the full list.
                midlet.activities.getActivity(1111).handleEvent(3000000, 1000, 0, 0, null, "plumber", null);
            }
        });
        waitTitle("1 contact matches 'plumber'");
        command(1111, 71011, null);
        waitTitle("Tasks (2)");
        Harness.onUi(new Runnable() {
            public void run() {
                midlet.activities.getActivity(1111).handleEvent(3000000, 1000, 0, 0, null, "zz", null);
            }
        });
        waitAlert("No item found for 'zz'");
        // The "no item" alert must be closed with key -6 so that the next test starts on the list.
        key(-6);
    }

    /** Tasks from the home screen's menu. */
    private static void openFromHome() throws Exception {
        // This requires the home activity (1) to be current. Event 900000 with 1111 on screen 1
        // opens Tasks.
        assertEquals(1, midlet.getCurrentActivityId());
        Harness.onUi(new Runnable() {
            public void run() {
                ScreenBase.getScreen(1, false).handleEvent(900000, 1111, 0, 0, null, null, null);
            }
        });
    }

    /** Back to home, which syncs the tasks; waits for the server to hold subject (or not), then reopens the list. */
    private static void backUntilServer(final String subject, final boolean held, String title) throws Exception {
        command(1111, 71011, null);
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                // and the client has taken the server's answer (the set's changed flag is cleared)
                return onServer(subject) == held && !((ContactSearch) ServiceLocator.get("locator.pim")).hasFlag(2);
            }
        }, 20000);
        openFromHome();
        waitTitle(title);
    }

    @Test
    public void c_newEditAndDeleteReachTheServer() throws Exception {
        command(1111, 71017, null);
        // Command 71017 opens an empty editor (1113); after the subject is typed, command 1 saves
        // it.
        assertEquals(1113, midlet.getCurrentActivityId());
        type(30000, "Buy milk");
        command(1113, 1, null);
        waitTitle("Tasks (3)");
        backUntilServer("Buy milk", true, "Tasks (3)");
        command(1111, 71012, task("Buy milk"));
        type(30000, "Buy bread");
        command(1113, 1, null);
        assertTrue(task("Buy bread") != null);
        backUntilServer("Buy bread", true, "Tasks (3)");
        // The renamed task replaced the old one on the server: there are still 3 items, not 4.
        assertEquals(3, pim.items("dave", 2).size());
        command(1111, 71013, task("Write the report"));
        // After command 71013 the list drops to two only once key -6 is pressed.
        key(-6);
        waitTitle("Tasks (2)");
        backUntilServer("Write the report", false, "Tasks (2)");
    }

    @Test
    public void d_withNoTasksOpenAndManageAreHidden() throws Exception {
        // Each 71014 removes a task with no key press, and the two left after c_ bring the title
        // to zero.
        command(1111, 71014, task("Call the plumber"));
        command(1111, 71014, task("Buy bread"));
        waitTitle("Tasks (0)");
        key(-6);
        MenuNode menu = (MenuNode) ((ModalDialog) top()).model;
        // With the list empty, the menu opened by key -6 answers 2 to event 90006 and lists Search
        // first; key -7 then leaves it.
        assertEquals(2, menu.handleEvent(90006, 100, 0, 0, null, null, null));
        assertEquals("Search", ((MenuNode) menu.getItem(0)).label);
        key(-7);
    }
}
