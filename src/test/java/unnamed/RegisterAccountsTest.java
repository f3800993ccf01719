/*
 * Drives the started MIDlet through registration, SMS registration, renewal, mobile-number
 * validation and mail-account editing, and checks each outcome against a local server and the
 * files it keeps in one working directory. A class-level setup writes the mail accounts file and
 * points the "sms.log" system property at a log file. It then starts the server with three account
 * lines and starts the MIDlet once, and every test shares that server, MIDlet and those files.
 * Helpers post command events to activities on the UI thread and poll with timeouts for dialogs or
 * session changes, because server replies arrive asynchronously. Tests that change build
 * properties restore them in finally blocks, so later tests see the original values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.Harness.*;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.Server;

/**
 * Registration, SMS registration, renewal, mobile validation and the mail accounts (issue 6)
 * through the started MIDlet, against the server replacement and its HTTP side.
 */
public class RegisterAccountsTest {
    private static Server server;
    private static AppMidlet midlet;
    private static File sms;
    private static File mail;

    @BeforeClass
    public static void start() throws Exception {
        // The server works from this directory; the validation test later reads its accounts.txt
        // from here as well.
        File dir = new File("target/register-test");
        dir.mkdirs();
        mail = new File(dir, "mailaccounts.txt");
        // Each line is a username, a space, then pipe-separated fields; dave owns two accounts and
        // ann one, which fixes the list sizes of 2 and 1 that the account test waits for.
        write(mail, "ann name=Work|email=ann@work.example|type=-5|server=pop.work.example|smtp=smtp.work.example"
                + "|password=pw|auth=2|smtpuser=ann|smtppassword=spw\n"
                + "dave name=Office|email=dave@office.example|type=-1\n"
                + "dave name=Home|email=dave@home.example|type=-3|user=dave\n");
        sms = new File(dir, "sms.log");
        // The SMS tests delete this file before acting and then read back what was written to it.
        System.setProperty("sms.log", sms.getPath());
        // Accounts are "user password" lines; gil's extra "unvalidated" word is what the
        // validation test expects to disappear from accounts.txt once the code is accepted.
        server = Harness.serve(dir, "gil secret unvalidated\ndave secret\nann secret\n");
        midlet = Harness.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Storing an empty Config in record 1 leaves the shared configuration at its first-run
        // state after registration tests have filled it.
        closeDialogs();
        ConfigStorage.save(1, new Config());
        server.close();
    }

    /** Sends event/code with obj1 to an activity on the UI thread. */
    private static void send(final int activity, final int event, final int code, final Object obj1) throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                // Both int values after the code are zero and the last two objects are null; every
                // test uses event 900000 to deliver form and menu commands.
                midlet.activities.getActivity(activity).handleEvent(event, code, 0, 0, obj1, null, null);
            }
        });
    }

    private static void open(final int activity, final Object data) throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                midlet.openActivity(activity, data);
            }
        });
    }

    private static void waitDialog(final String start) throws Exception {
        Harness.waitFor(new Harness.Check() {
            public boolean done() throws Exception {
                // A prefix is matched because several messages carry more text after their fixed
                // start; the wait gives up after 20 seconds.
                return alertText().startsWith(start);
            }
        }, 20000);
    }

    private static Config profile(int activity, String name) throws Exception {
        // The Config is read by reflection from the live activity, so tests that write into it
        // change the form's real data.
        return (Config) field(midlet.activities.getActivity(activity), name);
    }

    private static void signIn(final String user, final String password) throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                LoginConfig login = new LoginConfig();
                login.username = user;
                login.password = password;
                // The user and password go into the service locator before connect is called on
                // the UI thread.
                login.domain = "";
                ServiceLocator.put("service.login", login);
                ((ServiceHandle) ServiceLocator.get("app.serv")).connection.connect(null, -1, null, -1, null, -1);
            }
        });
        // Connecting completes asynchronously, so callers only continue once the session belongs
        // to this user.
        waitSignedIn(user);
    }

    private static void waitSignedIn(final String user) throws Exception {
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                SessionInfo info = ((ServiceHandle) ServiceLocator.get("app.serv")).connection.sessionInfo;
                // Both checks are needed: a session left from another user passes the first, and
                // an unchanged username with no session passes the second.
                return !"0".equals(info.sessionId) && user.equals(info.username);
            }
        }, 20000);
    }

    /** The login screen on the first run, and "No" to "Do you have an existing account?". */
    private static void openRegistration() throws Exception {
        closeDialogs();
        Harness.onUi(new Runnable() {
            public void run() {
                // An empty Config in record 1 is what makes the login screen take its first-run
                // path.
                ConfigStore.save(1, new Config());
                midlet.runCommand(9000, null);
            }
        });
        // Code 4381290 sent to login activity 9000 answers the question and leads to registration
        // activity 8001, which the tests then use.
        send(9000, 900000, 4381290, null);
    }

    /** Fire on the form's Reference Id opens its text box with the number the form set. */
    private static void referenceIdOpens(int activity) throws Exception {
        // Item 0 of the content form is the Reference Id field that is activated below.
        final MainForm form = (MainForm) field(midlet.activities.getActivity(activity), "form");
        Harness.onUi(new Runnable() {
            public void run() {
                ((FormItem) form.contentForm.items.elementAt(0)).activate(form.contentForm);
            }
        });
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return current() instanceof javax.microedition.lcdui.TextBox;
            }
        }, 5000);
        // The box must show the profile's key 10; "?" as the default makes a missing key fail
        // instead of matching an empty box.
        assertEquals(profile(activity, "profile").getString(10, "?"), ((javax.microedition.lcdui.TextBox) current()).getString());
        Harness.onUi(new Runnable() {
            public void run() {
                // Returns from the native text box to the form, so later events reach the
                // activity's screen.
                midlet.resumeScreen();
            }
        });
    }

    @Test
    public void registeringFromTheLoginScreenCreatesAnAccountThatSignsIn() throws Exception {
        openRegistration();
        referenceIdOpens(8001);
        // Code 1000 submits; with nothing filled in yet it must be refused by the required-field
        // check.
        send(8001, 900000, 1000, null);
        assertEquals("One or more required field is still empty", alertText());
        closeDialogs();
        Config form = profile(8001, "profile");
        form.setString(4, "erin@example.com");
        form.setString(11, "65");
        form.setString(3, "91234567");
        // Keys 6 and 7 get the same password, and key 4 is the address the confirmation names as
        // the login ID.
        form.setString(6, "secret1");
        form.setString(7, "secret1");
        form.setString(2, "Erin");
        send(8001, 900000, 1000, null);
        assertEquals("erin@example.com will be used as your Mobile Login ID, is it entered correctly?", alertText());
        // Code 1003 confirms the login ID; the request then goes to the server asynchronously,
        // hence the wait.
        send(8001, 900000, 1003, null);
        waitDialog("Registration successful");
        // The server stores the new account under the email address with its password.
        assertEquals("secret1", server.accounts.get("erin@example.com"));
        // Ok returns to the login screen, which holds the new credentials; sign in
        send(8001, 900000, 1002, null);
        closeDialogs();
        // Code 101 on login activity 9000 signs in with the credentials the registration left
        // there.
        send(9000, 900000, 101, null);
        waitSignedIn("erin@example.com");
    }

    @Test
    public void registeringInSmsModeSendsTheSms() throws Exception {
        Config build = (Config) Utils.getAttribute("build.prop");
        // Property 402 set to "M" puts registration in SMS mode; the finally block sets it back to
        // "H".
        build.setString(402, "M");
        sms.delete();
        try {
            openRegistration();
            Config form = profile(8001, "profile");
            form.setString(4, "fay@example.com");
            form.setString(6, "secret2");
            form.setString(7, "secret2");
            send(8001, 900000, 1000, null);
            send(8001, 900000, 1003, null);
            assertTrue(alertText().startsWith("Registration SMS is sent"));
            // The logged SMS is a number, a tab, then "REG" with the login ID and password.
            assertEquals("5550100\tREG fay@example.com secret2\n", read(sms));
            send(8001, 900000, 1001, null);
        } finally {
            build.setString(402, "H");
        }
    }

    private static String read(File f) throws Exception {
        // The buffer is sized from the file length and decoded as UTF-8; a missing file makes the
        // stream constructor throw FileNotFoundException.
        byte[] data = new byte[(int) f.length()];
        java.io.FileInputStream in = new java.io.FileInputStream(f);
        in.read(data);
        in.close();
        return new String(data, "UTF-8");
    }

    @Test
    public void renewalFromTheLoginScreenShowsTheRefusalAndBackReturns() throws Exception {
        openRegistration();
        send(8001, 900000, 1001, null); // Back to the login screen
        // Code 100 on the login screen opens renewal activity 8002.
        send(9000, 900000, 100, null); // Options > Renewal
        referenceIdOpens(8002);
        // the note, whose "&" starts no entity, reads once
        MainForm form = (MainForm) field(midlet.activities.getActivity(8002), "form");
        // The expected text holds a single literal "&", so the note must neither read it as an
        // entity start nor repeat the text.
        assertEquals("Note: Clicking on Renewal means you have Read & you Agree to the User License",
                text((Body) ((FormItem) form.contentForm.items.elementAt(3)).view));
        profile(8002, "profile").setString(10, "REF1");
        profile(8002, "profile").setString(17, "dave");
        // an address the HTTP side answers 404 fails with the error, and the next request goes out
        Config build = (Config) Utils.getAttribute("build.prop");
        // Property 503 holds the renewal address; replacing "/renew" with "/gone" targets a path
        // the HTTP side answers with 404.
        String renewal = build.getString(503, "");
        build.setString(503, renewal.replaceFirst("/renew", "/gone"));
        try {
            send(8002, 900000, 1000, null);
            waitDialog("The registration cannot be made because of some connection problem to the server.");
        } finally {
            build.setString(503, renewal);
        }
        closeDialogs();
        // The same request to the restored address reaches the server, which refuses the renewal.
        send(8002, 900000, 1000, null);
        waitDialog("Your renewal was not accepted");
        closeDialogs();
        send(8002, 900000, 1001, null); // Back
        // Back from renewal must land on activity 9001.
        assertShown(9001);
    }

    @Test
    public void httpCompletionReportsTheStatusAndClosesTheConnection() throws Exception {
        final Envelope[] done = new Envelope[1];
        final int[] status = new int[1];
        // The address is build property 302 with "partnerid=test" appended.
        String url = ((Config) Utils.getAttribute("build.prop")).getString(302, "") + "partnerid=test";
        ((HttpTransport) ServiceLocator.get("context.http")).startRequest(new Element() {
            public int handleEvent(int event, int code, int value1, int value2, Object obj1, Object obj2, Object obj3) {
                // Code 1 is the completion event, carrying the HTTP status in value1 and the
                // Envelope in obj1.
                if (code == 1) {
                    status[0] = value1;
                    done[0] = (Envelope) obj1;
                }
                return 0;
            }
        }, 1, 2, 0, 3, url, 0, null, null);
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return done[0] != null;
            }
        }, 20000);
        assertEquals(200, status[0]);
        assertEquals("OK", new String(done[0].buffer.toByteArray(), "UTF-8"));
        try {
            // Once completion is reported the connection must already be closed, so asking for the
            // response code has to throw IOException.
            done[0].connection.getResponseCode();
            fail("the connection is still open");
        } catch (java.io.IOException e) {
            // closed
        }
    }

    @Test
    public void smsAsksAnUnvalidatedAccountForTheCodeOnceAndThenOpens() throws Exception {
        // gil is the account marked unvalidated, so SMS activity 6000 must ask for a code first.
        signIn("gil", "secret");
        closeDialogs();
        sms.delete();
        open(6000, new ActionRequest(0, "91234567", "Ann"));
        waitDialog("This service require mobile number validation");
        final String[] shown = new String[1];
        onUi(new Runnable() {
            public void run() {
                // Key -6 is the left soft key; the text is read in the same UI-thread run because
                // the server's answer replaces the dialog.
                DialogManager.getInstance().keyPressed(-6); // Ok; read before the server's answer closes it
                try {
                    shown[0] = alertText();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals("Requesting verification.", shown[0]);
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                // Both are awaited: the code-entry activity 6020 is open and the SMS carrying the
                // code has been logged.
                return midlet.getCurrentActivityId() == 6020 && sms.length() > 0;
            }
        }, 20000);
        String log = read(sms).trim();
        // The code is the last six characters of the trimmed log.
        String code = log.substring(log.length() - 6);
        Config entered = profile(6020, "params");
        // The wrong code is chosen to differ from the real one: 123456 becomes 654321 and any
        // other code becomes 123456.
        entered.setString(10014, code.equals("123456") ? "654321" : "123456");
        // Code 40400 submits the entered code, stored under key 10014.
        send(6020, 900000, 40400, null);
        waitDialog("Invalid validation code");
        entered.setString(10014, code);
        send(6020, 900000, 40400, null);
        waitDialog("Your mobile number is validated");
        key(-6); // Ok: SMS opens with the pending recipient
        assertEquals(6000, midlet.getCurrentActivityId());
        // Store key 1000 holds the pending recipient as "+65" prefixed to the 91234567 passed when
        // opening.
        assertEquals("+6591234567", ((Config) field(midlet.activities.getActivity(6000), "store")).getString(1000, ""));
        // Validation rewrote gil's line without the "unvalidated" word.
        assertTrue(read(new File("target/register-test/accounts.txt")).startsWith("gil secret\n"));
        // signed in again, the validated account goes straight to SMS
        send(6000, 900000, 103, null);
        // The current object is kept so the wait can tell when the next sign-in has put a new
        // "service.info" in place.
        final Object before = ServiceLocator.get("service.info");
        signIn("gil", "secret");
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return ServiceLocator.get("service.info") != before;
            }
        }, 20000);
        closeDialogs();
        open(6000, null);
        // Opening 6000 now shows it at once, without the validation dialog.
        assertEquals(6000, midlet.getCurrentActivityId());
        send(6000, 900000, 103, null);
    }

    /** The last account in the server's file has these fields. */
    private static void assertLastAccount(String a, String b, String c) throws Exception {
        String[] lines = read(mail).split("\n");
        String last = "|" + lines[lines.length - 1].substring(5) + "|";
        assertTrue(last, last.contains("|" + a + "|") && last.contains("|" + b + "|") && last.contains("|" + c + "|"));
    }

    @Test
    public void accountsAreListedAddedEditedAndDeletedOnTheServer() throws Exception {
        signIn("dave", "secret");
        closeDialogs();
        open(300, null);
        final ItemListModel list = ((AccountListScreen) ScreenBase.getScreen(300, false)).accountList;
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                // The list fills asynchronously from the server with dave's two accounts.
                return list.items.size() == 2;
            }
        }, 20000);
        assertEquals("dave@home.example", ((Config) list.items.elementAt(1)).getString(2, ""));

        // Code 7803 on list 300 opens the account editor, activity 400, for a new account.
        send(300, 900000, 7803, null);
        Config settings = profile(400, "settings");
        // Type "-3" is the same type as dave's Home account in the file.
        settings.setString(3, "-3");
        settings.setString(1, "Club");
        // Code 10002 moves the editor on before the remaining fields are set; code 10004 then
        // saves.
        send(400, 900000, 10002, null);
        settings.setString(2, "dave@club.example");
        settings.setString(7, "pw");
        settings.set(18, 1);
        send(400, 900000, 10004, null);
        waitDialog("Account added");
        assertLastAccount("1=Club", "2=dave@club.example", "7=pw");
        // The list holds three items straight after the confirmation, with no wait.
        assertEquals(3, list.items.size());
        send(400, 900000, 10007, null);

        ((ListView) field(ScreenBase.getScreen(300, false), "list")).state.selectedIndex = 2;
        // Code 7804 edits the selected row, index 2, which is the account just added.
        send(300, 900000, 7804, null);
        profile(400, "settings").setString(1, "Golf club");
        send(400, 900000, 10002, null);
        send(400, 900000, 10004, null);
        waitDialog("Account updated");
        assertLastAccount("1=Golf club", "2=dave@club.example", "7=pw");
        send(400, 900000, 10007, null);

        send(300, 900000, 7805, null);
        // Codes 7805 and 7806 together remove the selected account, and the list falls back to
        // two.
        send(300, 900000, 7806, null);
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return list.items.size() == 2;
            }
        }, 20000);
        // The file is back to three lines: ann's account and dave's two.
        assertEquals(3, read(mail).split("\n").length);
        send(300, 900000, 7802, null);

        // a saved manual account is edited without retyping its passwords; deleting the only
        // account leaves no Edit to press
        signIn("ann", "secret");
        closeDialogs();
        open(300, null);
        final ItemListModel only = ((AccountListScreen) ScreenBase.getScreen(300, false)).accountList;
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return only.items.size() == 1;
            }
        }, 20000);
        send(300, 900000, 7804, null);
        send(400, 900000, 10002, null);
        // Code 10003 saves ann's account with its stored passwords never retyped.
        send(400, 900000, 10003, null);
        waitDialog("Account updated");
        send(400, 900000, 10007, null);
        send(300, 900000, 7806, null);
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return only.items.isEmpty();
            }
        }, 20000);
        closeDialogs();
        // Fire with an empty list must leave list activity 300 showing.
        key(DialogManager.getInstance().getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
        assertEquals(300, midlet.getCurrentActivityId());
        send(300, 900000, 7802, null);
    }
}
