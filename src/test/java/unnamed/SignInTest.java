package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.*;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.Mailboxes;
import server.Server;

/**
 * Sign-in (issue 5) through the started MIDlet against the server replacement on 127.0.0.1,
 * whose address is put in the server settings. The login id and password go into the login
 * screen's data as its text fields put them; commands go as its menu and the soft keys send them.
 */
public class SignInTest {
    private static Server server;
    private static AppMidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        File dir = new File("target/signin-test");
        server = Harness.serve(dir, "alice secret\nbob secret\n");
        midlet = Harness.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    @Test
    public void emptyAndWrongPasswordAreRefusedAndTheRightOneLeadsThroughTheTermsToHome() throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                while (top() != null) {
                    DialogManager.getInstance().closeDialog(top());
                }
                // a first run: nothing stored
                ConfigStore.save(1, new Config());
                ServiceLocator.put("datamap.ui.login", null);
                midlet.runCommand(9000, null);
            }
        });
        assertEquals("Do you have an existing account?", alertText());
        key(-7); // Yes
        // the password shows masked: another one of its length draws the same, another login id not
        assertTrue(Arrays.equals(drawnWith("alice", "secret"), drawnWith("alice", "public")));
        assertFalse(Arrays.equals(drawnWith("alice", "secret"), drawnWith("alicf", "secret")));

        login("alice", "");
        assertEquals("Login ID or password is empty", alertText());
        key(-6); // Ok
        assertEquals(9000, midlet.getCurrentActivityId());

        login("alice", "wrong");
        waitAlert("Invalid login ID or password");
        key(-6);
        assertTrue(dialogs().isEmpty());
        assertEquals(9000, midlet.getCurrentActivityId());

        login("alice", "secret");
        waitAlert(Server.TERMS);
        key(-7); // Reject: back to the login screen, the terms not taken
        assertEquals(9000, midlet.getCurrentActivityId());
        assertEquals(0, ConfigStore.load(1).getInt("toc.ok".hashCode(), 0));

        login("alice", "secret");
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

    /** The login screen as drawn with this login id and password typed. */
    private static int[] drawnWith(final String user, final String password) throws Exception {
        final Image screen = Image.createImage(176, 220);
        onUi(new Runnable() {
            public void run() {
                Config data = (Config) ServiceLocator.get("datamap.ui.login");
                data.setString(LoginController.LOGIN_KEY, user);
                data.setString(LoginController.PASSWORD_KEY, password);
                ((LoginView) ScreenBase.getScreen(9001, false)).updateView();
                DialogManager.getInstance().paint(screen.getGraphics());
            }
        });
        int[] rgb = new int[176 * 220];
        screen.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        return rgb;
    }

    @Test
    public void anotherAccountAfterTheConfirmationKeepsItsSessionAndGetsItsMail() throws Exception {
        signIn("alice", "secret");
        final ServiceHandle service = (ServiceHandle) ServiceLocator.get("app.serv");
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return service.route.getStatus() == 4;
            }
        }, 10000);
        onUi(new Runnable() {
            public void run() {
                midlet.runCommand(9000, null); // the login screen again, alice's data on it
            }
        });
        login("bob", "secret");
        assertEquals("Changing login credential will erase all saved data, Continue?", alertText());
        key(-6); // Ok
        waitAlert(Server.TERMS);
        key(-6); // Accept
        final Mailboxes.Mail mail = new Mailboxes.Mail();
        mail.subject = "For bob";
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                if (mail.id == null && service.route.getStatus() == 4) {
                    server.mailboxes.deliver("bob", mail);
                }
                PushService push = (PushService) ServiceLocator.get("service.push");
                return mail.id != null && push.findItem(0, mail.id) != null;
            }
        }, 10000);
        assertEquals("bob", service.connection.sessionInfo.username);
    }
}
