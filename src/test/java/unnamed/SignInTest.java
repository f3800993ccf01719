package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.Server;

/**
 * Sign-in (issue 5) through the started MIDlet against the server replacement on 127.0.0.1,
 * whose address is put in the server settings. The login id and password go into the login
 * screen's data as its text fields put them; commands go as its menu and the soft keys send them.
 */
public class SignInTest {
    private static Server server;
    private static GameMidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        File dir = new File("target/signin-test");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "accounts.txt"));
        out.write("alice secret\n".getBytes("UTF-8"));
        out.close();
        server = new Server(0, new File(dir, "accounts.txt"));
        Thread t = new Thread(server);
        t.setDaemon(true);
        t.start();
        midlet = Harness.start();
        // past the splash (activities 0 and 8000)
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                int id = midlet.getCurrentActivityId();
                return id != 0 && id != 8000;
            }
        }, 15000);
        Config settings = new Config();
        settings.setString(10, "127.0.0.1");
        settings.set(11, server.getPort());
        ConfigStorage.save(1, settings);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    private static void key(final int code) throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                DialogManager.getInstance().keyPressed(code);
            }
        });
    }

    private static Vector dialogs() throws Exception {
        Field f = DialogManager.class.getDeclaredField("dialogs");
        f.setAccessible(true);
        return (Vector) f.get(DialogManager.getInstance());
    }

    /** The text of the alert on top, "" when none is open. */
    private static String alertText() throws Exception {
        Vector dialogs = dialogs();
        if (dialogs.isEmpty() || !(dialogs.lastElement() instanceof AlertDialog2)) {
            return "";
        }
        Field f = AlertDialog2.class.getDeclaredField("message");
        f.setAccessible(true);
        Vector runs = ((Body) f.get(dialogs.lastElement())).content.runs;
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < runs.size(); i++) {
            text.append(((Object[]) runs.elementAt(i))[0]);
        }
        return text.toString();
    }

    private static void waitAlert(final String text) throws Exception {
        Harness.waitFor(new Harness.Check() {
            public boolean done() throws Exception {
                return alertText().equals(text);
            }
        }, 15000);
    }

    /** Types the login id and password into the login screen and chooses Sign in from its menu. */
    private static void signIn(final String login, final String password) throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                Config data = (Config) ServiceLocator.get("datamap.ui.login");
                data.setString(LoginController.LOGIN_KEY, login);
                data.setString(LoginController.PASSWORD_KEY, password);
                ScreenBase.getScreen(9001, false).handleEvent(900000, 101, 0, 0, null, null, null);
            }
        });
    }

    @Test
    public void emptyAndWrongPasswordAreRefusedAndTheRightOneLeadsThroughTheTermsToHome() throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                try {
                    while (!dialogs().isEmpty()) {
                        DialogManager.getInstance().closeDialog((Dialog) dialogs().lastElement());
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // a first run: nothing stored
                ConfigStore.save(1, new Config());
                ServiceLocator.put("datamap.ui.login", null);
                midlet.runCommand(9000, null);
            }
        });
        assertEquals("Do you have an existing account?", alertText());
        key(-7); // Yes

        signIn("alice", "");
        assertEquals("Login ID or password is empty", alertText());
        key(-6); // Ok
        assertEquals(9000, midlet.getCurrentActivityId());

        signIn("alice", "wrong");
        waitAlert("Invalid login ID or password");
        key(-6);
        assertTrue(dialogs().isEmpty());
        assertEquals(9000, midlet.getCurrentActivityId());

        signIn("alice", "secret");
        waitAlert(Server.TERMS);
        key(-7); // Reject: back to the login screen, the terms not taken
        assertEquals(9000, midlet.getCurrentActivityId());
        assertEquals(0, ConfigStore.load(1).getInt("toc.ok".hashCode(), 0));

        signIn("alice", "secret");
        waitAlert(Server.TERMS);
        key(-6); // Accept
        assertTrue(dialogs().isEmpty());
        assertEquals(1, midlet.getCurrentActivityId());
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return ((ServiceHandle) ServiceLocator.get("app.serv")).route.getStatus() == 4;
            }
        }, 10000);
        // kept for the next start: the login, the password (Save password is on) and the terms accepted
        Config saved = ConfigStore.load(1);
        assertEquals("alice", saved.getString(LoginController.LOGIN_KEY, ""));
        assertEquals("secret", saved.getString(LoginController.PASSWORD_KEY, ""));
        assertEquals(1, saved.getInt("toc.ok".hashCode(), 0));
    }
}
