package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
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
    private static PimStore pim;
    private static GameMidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        File dir = new File("target/tasks-test");
        dir.mkdirs();
        write(new File(dir, "accounts.txt"), "dave secret\n");
        // as the README tells a person to add tasks
        write(new File(dir, "pim.txt"), "dave task subject=Call the plumber|priority=H|start=2026-01-01|completed=1|percent=40"
                + "|notes=Ask about the boiler\ndave task subject=Write the report|priority=L\n");
        server = new Server(0, new File(dir, "accounts.txt"));
        pim = (PimStore) server.handlers.get("pim");
        new Thread(server).start();
        midlet = Harness.start();
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return midlet.getCurrentActivityId() != 0 && midlet.getCurrentActivityId() != 8000;
            }
        }, 15000);
        Config settings = new Config();
        settings.setString(10, "127.0.0.1");
        settings.set(11, server.getPort());
        ConfigStorage.save(1, settings);
        // a new user signs in on the login screen and accepts the terms
        Harness.onUi(new Runnable() {
            public void run() {
                try {
                    while (topDialog() != null) {
                        DialogManager.getInstance().closeDialog((Dialog) topDialog());
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                ConfigStore.save(1, new Config());
                ServiceLocator.put("datamap.ui.login", null);
                midlet.runCommand(9000, null);
            }
        });
        key(-7);
        Harness.onUi(new Runnable() {
            public void run() {
                Config data = (Config) ServiceLocator.get("datamap.ui.login");
                data.setString(LoginController.LOGIN_KEY, "dave");
                data.setString(LoginController.PASSWORD_KEY, "secret");
                ScreenBase.getScreen(9001, false).handleEvent(900000, 101, 0, 0, null, null, null);
            }
        });
        Harness.waitFor(new Harness.Check() {
            public boolean done() throws Exception {
                return topDialog() instanceof AlertDialog2;
            }
        }, 15000);
        key(-6);
        openFromHome();
        waitTitle("Tasks (2)");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    private static void write(File f, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static Object field(Object o, String name) throws Exception {
        for (Class c = o.getClass();; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
            }
        }
    }

    /** Sends 900000/code with obj1 to the activity on the UI thread. */
    private static void command(final int activity, final int code, final Object obj1) throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                midlet.activities.getActivity(activity).handleEvent(900000, code, 0, 0, obj1, null, null);
            }
        });
    }

    /** The soft key keyCode (-6 left, -7 right) as the phone sends it. */
    private static void key(final int keyCode) throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                DialogManager.getInstance().keyPressed(keyCode);
            }
        });
    }

    private static void waitTitle(final String text) throws Exception {
        Harness.waitFor(new Harness.Check() {
            public boolean done() throws Exception {
                return text.equals(field(field(ScreenBase.getScreen(1121, false), "titleLabel"), "text"));
            }
        }, 20000);
    }

    private static NoteRecord task(String subject) throws Exception {
        Vector items = ((RecipientList) field(midlet.activities.getActivity(1111), "taskData")).items;
        for (int i = 0; i < items.size(); i++) {
            if (((NoteRecord) items.elementAt(i)).text.equals(subject)) {
                return (NoteRecord) items.elementAt(i);
            }
        }
        return null;
    }

    private static String text(HtmlDocument doc) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < doc.runs.size(); i++) {
            sb.append(((Object[]) doc.runs.elementAt(i))[0]);
        }
        return sb.toString();
    }

    private static Object topDialog() throws Exception {
        Vector d = (Vector) field(DialogManager.getInstance(), "dialogs");
        return d.size() > 0 ? d.lastElement() : null;
    }

    /** Types text into the editor's field id, as the phone's text box hands it back. */
    private static void type(final int id, final String text) throws Exception {
        final FormContainer fields = ((TaskEditorForm) ScreenBase.getScreen(1113, false)).fields;
        Harness.onUi(new Runnable() {
            public void run() {
                for (int i = 0; i < fields.items.size(); i++) {
                    if (fields.items.elementAt(i) instanceof FormItem && ((FormItem) fields.items.elementAt(i)).id == id) {
                        fields.handleEvent(3000000, id, 0, 0, fields.items.elementAt(i), text, null);
                    }
                }
            }
        });
    }

    private static boolean onServer(String subject) {
        for (Object item : pim.items("dave", 2)) {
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
        String shown = text(((Body) field(ScreenBase.getScreen(1122, false), "contentView")).content);
        assertTrue(shown, shown.startsWith("Subject: Call the plumber\nPriority: High\nStart Time: Jan 1, 2026\n"));
        assertTrue(shown, shown.indexOf("Completed: Yes\nCompletion: 40%") > 0);
        assertTrue(shown, shown.indexOf("Ask about the boiler") > 0);
        command(1112, 100155, null);
        assertEquals(1111, midlet.getCurrentActivityId());
    }

    @Test
    public void b_searchFindsAWordOfTheSubjectAndReportsNoMatch() throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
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
        Harness.waitFor(new Harness.Check() {
            public boolean done() throws Exception {
                return topDialog() instanceof AlertDialog2
                        && text(((Body) field(topDialog(), "message")).content).equals("No item found for 'zz'");
            }
        }, 10000);
        key(-6);
    }

    /** Tasks from the home screen's menu. */
    private static void openFromHome() throws Exception {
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
        assertEquals(3, pim.items("dave", 2).size());
        command(1111, 71013, task("Write the report"));
        key(-6);
        waitTitle("Tasks (2)");
        backUntilServer("Write the report", false, "Tasks (2)");
    }

    @Test
    public void d_withNoTasksOpenAndManageAreHidden() throws Exception {
        command(1111, 71014, task("Call the plumber"));
        command(1111, 71014, task("Buy bread"));
        waitTitle("Tasks (0)");
        key(-6);
        MenuNode menu = (MenuNode) ((ModalDialog) topDialog()).model;
        assertEquals(2, menu.handleEvent(90006, 100, 0, 0, null, null, null));
        assertEquals("Search", ((MenuNode) menu.getItem(0)).label);
        key(-7);
    }
}
