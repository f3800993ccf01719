/*
 * Runs the mail scenarios end to end on one mailbox for dave, in name order, so each test starts
 * where the last one left the list, its filter, the folder shown, the read marks and the counts.
 * Setup drops two mails, one of them with note.txt attached, waits until the server holds both,
 * signs in and opens Mail from home. Most steps send a screen command through command or keyword.
 * They then confirm it on the phone with waitInfo, which reads the info label, or on the server
 * with waitServer, which reads the stored mail. Later tests drop more files into the live drop
 * folder and change the push service's limits directly.
 */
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

import server.Mailboxes;
import server.Server;

/**
 * Mail (issue 7) through the started MIDlet: a new user signs in to the server replacement with two
 * messages dropped into the inbox and opens Mail from home. The tests run in name order on one
 * mailbox.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MailTest {
    private static Server server;
    private static AppMidlet midlet;
    /**
     * Sixty numbered sentences followed by THE END, kept so that test c can check the whole body
     * arrived and not just its start.
     */
    private static String body;

    @BeforeClass
    public static void start() throws Exception {
        File dir = new File("target/mail-test");
        File drop = new File(dir, "maildrop/dave");
        drop.mkdirs();
        write(new File(drop, "note.txt"), "remember the milk\n"); // an attachment, not a mail
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 60; i++) {
            text.append("line ").append(i).append(" of a long letter. ");
        }
        body = text.append("THE END").toString();
        write(new File(drop, "a.txt"), "From: Alice <alice@example.com>\nSubject: Long letter\nAttach: note.txt\n\n" + body);
        write(new File(drop, "b.txt"), "From: Bob <bob@example.com>\nSubject: Lunch\n\nNoon?");
        server = Harness.serve(dir, "dave secret\n");
        midlet = Harness.start();
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                // Exactly two: note.txt must not have become a third mail.
                return server.mailboxes.folder("dave", Mailboxes.INBOX).size() == 2;
            }
        }, 5000);
        signIn("dave", "secret");
        // Signing in lands on home, activity 1, before Mail is chosen there.
        assertEquals(1, midlet.getCurrentActivityId());
        onUi(new Runnable() {
            public void run() {
                // home: the Mail cell chosen
                ScreenBase.getScreen(1, false).handleEvent(90006, 9102, 0, 0, null, null, null);
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    private static void command(final int screen, final int command, final int arg) throws Exception {
        onUi(new Runnable() {
            public void run() {
                ScreenBase.getScreen(screen, false).handleEvent(900000, command, arg, 0, null, null, null);
            }
        });
    }

    private static MessageList list() throws Exception {
        // Activity 2's message list, read through its field.
        return (MessageList) field(midlet.activities.getActivity(2), "list");
    }

    /**
     * Polls the label for 10 s. On timeout it asserts instead, so the failure shows the expected
     * and the actual label text rather than only "timed out".
     */
    private static void waitInfo(final String text) throws Exception {
        try {
            Harness.waitFor(new Harness.Check() {
                public boolean done() throws Exception {
                    return text.equals(info());
                }
            }, 10000);
        } catch (AssertionError e) {
            assertEquals(text, info());
        }
    }

    private static Object info() throws Exception {
        return field(field(ScreenBase.getScreen(2, false), "infoLabel"), "text");
    }

    /** Waits until the server holds the message in folder (-1: gone) and, if read is given, so read. */
    private static void waitServer(final String subject, final int folder, final Boolean read) throws Exception {
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                // Checks the first mail with this subject. If no mail matches, the mail counts as
                // gone, which is what a folder of -1 waits for.
                for (Object o : server.mailboxes.mailbox("dave").toArray()) {
                    Mailboxes.Mail m = (Mailboxes.Mail) o;
                    if (m.subject.equals(subject)) {
                        return m.folder == folder && (read == null || m.read == read.booleanValue());
                    }
                }
                return folder == -1;
            }
        }, 10000);
    }

    /** Puts the list cursor on the row with this subject. */
    private static void select(final String subject) throws Exception {
        onUi(new Runnable() {
            public void run() {
                try {
                    MessageList list = list();
                    for (int i = 0; i < list.size(); i++) {
                        // Every matching row is selected in turn, so with duplicate subjects the
                        // cursor ends on the last one.
                        if (subject.equals(((FeedItem) list.getItem(i)).subject)) {
                            ((ListView) field(ScreenBase.getScreen(2, false), "list")).setSelectedIndex(i);
                        }
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Test
    public void a_inboxListsBothWithCountsAndNotification() throws Exception {
        // The label reads unread/total: both new mails are unread.
        waitInfo("Inbox (2/2)");
        assertEquals(2, list().size());
        Harness.waitFor(new Harness.Check() {
            public boolean done() throws Exception {
                // One notification item counts both mails rather than one item for each.
                Vector alerts = (Vector) field(ServiceLocator.get("ui.service.notification"), "items");
                return alerts.size() == 1 && ((NotificationItem) alerts.elementAt(0)).count == 2;
            }
        }, 10000);
    }

    @Test
    public void b_firstAndLastMove() throws Exception {
        final MailMenuScreen menu = (MailMenuScreen) ScreenBase.getScreen(2, false);
        // Argument 2 moves the cursor to the last row (index 1 of two), and argument 1 moves it
        // back to the first.
        command(2, 2000, 2);
        assertEquals(1, menu.getSelectedIndex());
        command(2, 2000, 1);
        assertEquals(0, menu.getSelectedIndex());
    }

    @Test
    public void c_openShowsSenderSubjectAndWholeBody() throws Exception {
        select("Long letter");
        // The body fills in after the view opens, so the wait checks that the first run ends with
        // the whole body.
        command(2, 1000, 0);
        final MailViewScreen view = (MailViewScreen) ScreenBase.getScreen(4, true);
        Harness.waitFor(new Harness.Check() {
            public boolean done() throws Exception {
                Vector runs = view.mailModel.content.runs;
                return runs.size() > 0 && ((String) ((Object[]) runs.elementAt(0))[0]).endsWith(body);
            }
        }, 10000);
        String text = (String) ((Object[]) view.mailModel.content.runs.elementAt(0))[0];
        assertTrue(text.startsWith("From: Alice <alice@example.com>\n"));
        assertTrue(text.indexOf("Subject: Long letter\n") > 0);
        // Opening the mail marks it read on the server.
        waitServer("Long letter", Mailboxes.INBOX, Boolean.TRUE);
    }

    @Test
    public void d_viewAttachmentsListsNamesAndSizesAndAMailWithoutHasNone() throws Exception {
        assertTrue(viewAttachmentsShown());
        // Event 1100 opens the attachments dialog. The 18 bytes of note.txt show as 1.0 KB.
        command(4, 1100, 0);
        ModalDialog dialog = (ModalDialog) dialogs().lastElement();
        AttachmentInfo first = (AttachmentInfo) ((DataSource) field(dialog, "model")).getItem(0);
        assertEquals("note.txt (1.0 KB)", first.name + " (" + first.sizeText + ")");
        onUi(new Runnable() {
            public void run() {
                DialogManager.getInstance().closeDialog((Dialog) dialogs().lastElement());
            }
        });
        // Command 1026 goes back from the mail view to the list before the next mail is opened.
        command(4, 1026, 0);
        select("Lunch");
        command(2, 1000, 0);
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return !viewAttachmentsShown();
            }
        }, 10000);
        waitServer("Lunch", Mailboxes.INBOX, Boolean.TRUE); // its read mark has moved the list cursor
        command(4, 1026, 0);
    }

    private static boolean viewAttachmentsShown() {
        // The first entry of the mail view's menu; the test expects it visible only for a mail
        // with attachments.
        return ((Form) ScreenBase.getScreen(4, false).getView()).commandBar.menu.children[0].visible;
    }

    @Test
    public void e_markUnreadReadSavedSpamReachServer() throws Exception {
        select("Long letter");
        // Command 1203 with argument 4 marks the mail unread, 3 marks it read, 2 moves it to Saved
        // and 1 moves it to Spam, each confirmed on the server.
        command(2, 1203, 4);
        waitServer("Long letter", Mailboxes.INBOX, Boolean.FALSE);
        command(2, 1203, 3);
        waitServer("Long letter", Mailboxes.INBOX, Boolean.TRUE);
        command(2, 1203, 2);
        waitServer("Long letter", Mailboxes.SAVED, null);
        select("Lunch");
        command(2, 1203, 1);
        waitServer("Lunch", Mailboxes.SPAM, null);
        // With Long letter in Saved and Lunch in Spam, the Inbox is empty.
        waitInfo("Inbox (0/0)");
    }

    @Test
    public void f_foldersSwitch() throws Exception {
        // Command 2001 switches folders: 0 is the Inbox, 6 Saved and 7 Deleted.
        command(2, 2001, 6);
        // Long letter is read, so Saved shows 0 unread of 1.
        waitInfo("Saved (0/1)");
        assertEquals("Long letter", ((FeedItem) list().getItem(0)).subject);
    }

    @Test
    public void g_searchFiltersAndNoMatchIsEmpty() throws Exception {
        // Command 1204 filters the list: 3 keeps mails with attachments and 4 keeps unread ones. A
        // keyword search then counts its matches.
        command(2, 1204, 3);
        waitInfo("Emails with attachment (1)");
        command(2, 1204, 4);
        waitInfo("Unread emails (0)");
        keyword("long");
        waitInfo("(1) matches 'long'");
        keyword("zzz");
        waitInfo("(0) matches 'zzz'");
        assertEquals(0, list().size());
        // Command 1026 drops the search and shows the folder again.
        command(2, 1026, 0);
        waitInfo("Saved (0/1)");
    }

    /** The keyword as the Search > Keyword input hands it back. */
    private static void keyword(final String text) throws Exception {
        onUi(new Runnable() {
            public void run() {
                midlet.activities.getActivity(2).handleEvent(3000000, 100, 0, 0, null, text, null);
            }
        });
    }

    @Test
    public void h_deleteAndDeleteAllReachServer() throws Exception {
        select("Long letter");
        // Command 1025 with 0 moves the selected mail to Deleted after Ok. With -1 it deletes
        // everything in the folder, and in Deleted that removes the mail from the server.
        command(2, 1025, 0);
        key(-6); // Ok
        waitServer("Long letter", Mailboxes.DELETED, null);
        command(2, 1204, 4);
        waitInfo("Unread emails (0)");
        command(2, 2001, 7); // the Saved filter is left behind
        waitInfo("Deleted (0/1)");
        assertEquals(1, list().size());
        command(2, 1025, -1);
        key(-6);
        waitServer("Long letter", -1, null);
        assertEquals(0, list().size());
    }

    @Test
    public void i_mailDroppedWhileThePhoneIsGoneArrivesAtTheNextSignIn() throws Exception {
        onUi(new Runnable() {
            public void run() {
                ((ServiceHandle) ServiceLocator.get("app.serv")).connection.stop(); // the phone goes away
                // Command 9000 returns to the login screen, so that login can sign in again later.
                midlet.runCommand(9000, null);
            }
        });
        Thread.sleep(500); // the server has seen the session end
        write(new File("target/mail-test/maildrop/dave/c.txt"), "From: Carol <carol@example.com>\nSubject: Away\n\nHi");
        // The server takes in the new drop while no session is open.
        waitServer("Away", Mailboxes.INBOX, null);
        login("dave", "secret");
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                // The server's first inbox mail must reach the push service after the new sign-in.
                String id = server.mailboxes.folder("dave", Mailboxes.INBOX).get(0).id;
                return ((PushService) ServiceLocator.get("service.push")).findItem(0, id) != null;
            }
        }, 10000);
    }

    @Test
    public void j_backFromAMailOpenedFromItsAlertShowsItsFolder() throws Exception {
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return top() instanceof ModalDialog;
            }
        }, 10000);
        key(-6); // Ok on the alerts of the mail that came while away: the Inbox
        closeDialogs(); // the first test's alerts, left open
        // Deleted is shown first, so the test can check that Back returns to the Inbox the mail
        // belongs to, not to the folder shown before.
        command(2, 2001, 7);
        waitInfo("Deleted (0/0)");
        write(new File("target/mail-test/maildrop/dave/d.txt"), "From: Dan <dan@example.com>\nSubject: Again\n\nHello");
        Harness.waitFor(new Harness.Check() {
            public boolean done() throws Exception {
                return alertText().indexOf("Again") >= 0;
            }
        }, 10000);
        key(-6); // Ok: the mail opens
        // Ok on the alert opens the mail in activity 3.
        assertEquals(3, midlet.getCurrentActivityId());
        // its read mark has reached the list, as it does before a person's next key
        ((PushService) ServiceLocator.get("service.push")).findItem(0, "");
        key(-7); // Back
        // Two mails: Away is still unread, and Again was read by opening it.
        waitInfo("Inbox (1/2)");
    }

    /** Waits until the email alert names this subject. */
    private static void waitAlerted(final String subject) throws Exception {
        Harness.waitFor(new Harness.Check() {
            public boolean done() throws Exception {
                Vector alerts = (Vector) field(ServiceLocator.get("ui.service.notification"), "items");
                return alerts.size() > 0 && subject.equals(((NotificationItem) alerts.elementAt(0)).extras[1]);
            }
        }, 10000);
    }

    @Test
    public void k_newMailIntoAFullInboxIsTheOneAlerted() throws Exception {
        PushService push = (PushService) ServiceLocator.get("service.push");
        Config limits = new Config();
        limits.set(400, 2); // the Inbox is full with Away and Again
        // readLimits takes its limits from the Config. The value 2 under key 400 makes the Inbox
        // full with its two mails.
        push.readLimits(limits);
        write(new File("target/mail-test/maildrop/dave/e.txt"), "From: Eve <eve@example.com>\nSubject: Latest\n\nHi");
        waitAlerted("Latest");
        ItemList mails = new ItemList(); // a push of two, one of them had before
        MailStore seen = new MailStore();
        // Key 1007 holds the id and 1012 the subject. The first mail reuses a server id the client
        // already has, so only the second one counts as new and is alerted.
        seen.setString(1007, server.mailboxes.folder("dave", Mailboxes.INBOX).get(0).id);
        mails.addElement(seen);
        MailStore fresh = new MailStore();
        fresh.setString(1007, "newest");
        fresh.setString(1012, "Newest");
        mails.addElement(fresh);
        push.pushItems(0, mails);
        waitAlerted("Newest");
        // Even with the limit at 2, the Inbox shows two mails, both unread.
        waitInfo("Inbox (2/2)");
    }

    @Test
    public void l_afterAnOverflowFlushMarksSavedAndDeleteAllKeepTheCounts() throws Exception {
        final PushService push = (PushService) ServiceLocator.get("service.push");
        Config limits = new Config();
        // Limit 1, so flushOverflow cuts the Inbox down to a single mail.
        limits.set(400, 1);
        push.readLimits(limits);
        push.flushOverflow(); // the Inbox keeps Newest
        select("Newest");
        command(2, 1203, 3);
        waitInfo("Inbox (0/1)");
        command(2, 1203, 4);
        waitInfo("Inbox (1/1)");
        command(2, 1203, 2);
        waitInfo("Inbox (0/0)");
        // Index 0 of secondaryIds is the Inbox's count, in line with folder numbers 0, 6 and 7 of
        // command 2001.
        assertEquals(0, push.counts.secondaryIds[0]);
        command(2, 2001, 6);
        waitInfo("Saved (1/1)");
        // Deleting all in Saved moves Newest to Deleted, so index 6 drops to 0 and index 7 rises
        // to 1.
        command(2, 1025, -1);
        key(-6);
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return push.counts.secondaryIds[6] == 0 && push.counts.secondaryIds[7] == 1;
            }
        }, 10000);
    }

    @Test
    public void m_aDeleteInDeletedRightAfterAMoveThereRemovesTheMail() throws Exception {
        ((PushService) ServiceLocator.get("service.push")).readLimits(new Config());
        // Twice is dropped after the limits are reset, and it arrives while command 2001 with
        // argument 0 shows the Inbox.
        write(new File("target/mail-test/maildrop/dave/f.txt"), "From: Fay <fay@example.com>\nSubject: Twice\n\nBye");
        command(2, 2001, 0);
        waitAlerted("Twice");
        closeDialogs();
        waitInfo("Inbox (1/1)");
        select("Twice");
        command(2, 1025, 0); // to Deleted
        key(-6);
        command(2, 2001, 7); // within the 2 s that the first change waits
        // Deleted now holds Newest and Twice, both unread.
        waitInfo("Deleted (2/2)");
        select("Twice");
        // A second delete, sent in Deleted before the first move has settled, must still remove
        // the mail from the server.
        command(2, 1025, 0);
        key(-6);
        waitServer("Twice", -1, null);
    }
}
