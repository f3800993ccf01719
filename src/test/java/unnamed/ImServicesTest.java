/*
 * Exercises the IM services screen (activity 10000) against the server's IM handler, which stores
 * each service's status for dave and reports it back. Setup starts the server, puts dave's
 * credentials in as the login service and reconnects the session directly instead of going through
 * the login screen, then waits for a session id other than "0". Before each test, service 3 is
 * registered again on the server, the list is opened from home's menu and its cursor is put on row
 * 3. That way every test starts from the same state whatever ran before. waitRow checks the phone
 * and the server together, and that is how each status change is confirmed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.*;

import java.io.File;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import server.ImServices;
import server.Server;

/**
 * IM services (issue 12) through the started MIDlet, signed in to the server replacement, with
 * Google Talk (service 3) registered for the account.
 */
public class ImServicesTest {
    private static Server server;
    private static ImServices ims;
    private static AppMidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        File dir = new File("target/ims-test");
        server = Harness.serve(dir, "dave secret\n");
        // The handler registered for cmr:imlist; the tests register services through it and read
        // statuses from it.
        ims = (ImServices) server.handlers.get("cmr:imlist");
        midlet = Harness.start();
        Harness.onUi(new Runnable() {
            public void run() {
                LoginConfig login = new LoginConfig();
                login.username = "dave";
                login.password = "secret";
                login.domain = "";
                ServiceLocator.put("service.login", login);
                // The running session is stopped and connected again to the local port, so that it
                // signs in with the login service put in just before.
                SessionManager session = ((ServiceHandle) ServiceLocator.get("app.serv")).connection;
                session.stop();
                session.connect("127.0.0.1", server.getPort(), null, -1, null, -1);
            }
        });
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return !"0".equals(((ServiceHandle) ServiceLocator.get("app.serv")).connection.sessionInfo.sessionId);
            }
        }, 20000);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /** Registers service 3 anew and opens the list from home's menu. */
    @Before
    public void openFromHome() throws Exception {
        // Adding again brings back row 3 after signOutAndRemoveAskFirst removes it, since these
        // tests have no fixed order.
        ims.add("dave", 3, "dave@example.com");
        Harness.onUi(new Runnable() {
            public void run() {
                midlet.runCommand(1, null);
                // Event 10000 on the home screen opens the IM services activity, whose id the next
                // line checks.
                ScreenBase.getScreen(1, true).handleEvent(900000, 10000, 0, 0, null, null, null);
            }
        });
        assertEquals(10000, midlet.getCurrentActivityId());
        waitRow(3, 0);
        Harness.onUi(new Runnable() {
            public void run() {
                list().setSelectedIndex(3);
            }
        });
    }

    private static ListView list() {
        return ((ImServicesScreen) ScreenBase.getScreen(10000, false)).serviceList;
    }

    /** Waits until row index shows status (-1: not registered) on the phone and on the server. */
    private static void waitRow(final int index, final int status) throws Exception {
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                // An empty row has no item; it counts as -1, the value the server gives for a
                // service that is not registered.
                ServiceSlot slot = (ServiceSlot) list().model.getItem(index);
                return (slot == null ? -1 : slot.status) == status && ims.status("dave", index) == status;
            }
        }, 10000);
    }

    /** A command or menu choice of the IM services screen, passed on to its activity. */
    private static void choose(final int command, final int arg) throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                ScreenBase.getScreen(10000, false).handleEvent(900000, command, arg, 0, null, null, null);
            }
        });
    }

    @Test
    public void listShowsNineRowsWithTheRegisteredStatusAndBackReturnsHome() throws Exception {
        // Every drawn string is followed by |, so the assertions can search for labels drawn one
        // after another.
        final StringBuffer drawn = new StringBuffer();
        final Graphics image = Image.createImage(240, 60).getGraphics();
        GraphicsWrapper g = new GraphicsWrapper();
        g.graphics = new Graphics() {
            // records the text; images go onto an image, which refuses what a phone refuses
            public void drawString(String s, int x, int y, int anchor) {
                drawn.append(s).append('|');
            }
            public Font getFont() { return FontCache.defaultFont; }
            public int getColor() { return 0; }
            public void setColor(int rgb) { }
            public void drawRegion(Image i, int x, int y, int w, int h, int t, int dx, int dy, int a) {
                image.drawRegion(i, x, y, w, h, t, dx, dy, a);
            }
            public void drawImage(Image i, int x, int y, int a) { }
            public void drawLine(int x1, int y1, int x2, int y2) { }
            public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { }
        };
        // Command 8000001 with argument 4 sets the selected service 3 to status 4, and waitRow
        // sees it on both sides.
        choose(8000001, 4);
        waitRow(3, 4);
        assertEquals(9, list().count());
        for (int i = 0; i < 9; i++) {
            // All nine rows are rendered into the same 240x60 bounds through the recording
            // Graphics, each with its own item.
            list().renderer.handleEvent(90006, 9100, i, 3, g, new Bounds(0, 0, 240, 60), list().model.getItem(i));
        }
        // Splitting gives one more piece than there are matches, so 8 means every row except
        // registered row 3.
        assertEquals(8, drawn.toString().split("No registration").length - 1);
        // Row 3 draws the service name, then the text for status 4, then the account.
        assertTrue(drawn.toString().contains("|Google Talk|Do not disturb|dave@example.com|"));
        assertFalse(drawn.toString().contains("error img"));
        // Command 8000010 leaves the screen for home, activity 1.
        choose(8000010, 0);
        assertEquals(1, midlet.getCurrentActivityId());
    }

    @Test
    public void signInAndEveryStatusReachTheServer() throws Exception {
        // Status 1 first. Then each entry of the command bar's fourth menu is chosen in turn, and
        // its arg is the status the row must show afterwards.
        choose(8000001, 1);
        waitRow(3, 1);
        MenuNode[] statuses = ((Form) ScreenBase.getScreen(10000, false).getView()).commandBar.menu
                .children[3].children;
        for (int i = 0; i < statuses.length; i++) {
            choose(statuses[i].id, statuses[i].arg);
            waitRow(3, statuses[i].arg);
        }
    }

    @Test
    public void signOutAndRemoveAskFirst() throws Exception {
        choose(8000001, 2);
        waitRow(3, 2);
        // Both 8000002 and 8000005 ask before acting. Only after Ok does the status become 0, or
        // the row become -1 and empty.
        choose(8000002, 0);
        key(-6); // Ok
        waitRow(3, 0);
        choose(8000005, 0);
        key(-6); // Ok
        waitRow(3, -1);
        assertNull(list().model.getItem(3));
    }

    @Test
    public void openShowsTheServiceAndBackShowsTheListAgain() throws Exception {
        closeDialogs(); // the login screen's first question, left by the sign-in in code
        key(-5); // Open
        assertShown(10001);
        // The service screen's title label holds the name of the selected row 3.
        assertEquals("Google Talk", field(((ImServicesList) ScreenBase.getScreen(10001, false)).titleLabel, "text"));
        key(-7); // Back
        assertShown(10000);
        assertEquals(10000, midlet.getCurrentActivityId());
    }
}
