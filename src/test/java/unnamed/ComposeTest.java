/*
 * Drives the running MIDlet end to end against a local mail server. start() builds a phone file
 * system and a maildrop on disk, starts both programs, signs in and waits until the received mail
 * has synced. The tests share that one server and MIDlet, run in name order and build on each
 * other: b_ expects the addresses that a_ sent to, and g_ expects the preview that f_ left open.
 * The helpers post events and key presses on the UI thread, read private fields by reflection and
 * poll for work that finishes on other threads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.*;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.Mailboxes;
import server.Server;

/**
 * Compose and send (issue 8) through the started MIDlet: alice signs in to the server replacement,
 * which also knows bob; bob has sent her a mail with a picture and a text file. The tests run in
 * name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ComposeTest {
    /**
     * Mail goes from the second account to the first, which the app signs in as.
     */
    private static final String ALICE = "alice@example.com", BOB = "bob@example.com";
    private static Server server;
    private static AppMidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        File dir = new File("target/compose-test");
        // the phone's file system (JSR-75) is ~/.microemulator/filesystem; its root c holds a file
        System.setProperty("user.home", new File(dir, "home").getAbsolutePath());
        // Root c is listed in the file browser as "c/", the name choose() looks for.
        File root = new File(dir, "home/.microemulator/filesystem/c");
        root.mkdirs();
        // One folder and two files, so a_ can check that sub/ is listed before notes.txt and
        // plan.txt.
        write(new File(root, "notes.txt"), "local notes");
        write(new File(root, "plan.txt"), "local plan");
        new File(root, "sub").mkdir();
        // Mail is placed in the account's drop folder: m.txt holds header lines, a blank line and
        // the body, and its Attach lines name the 4x2 picture and files/readme.txt beside it.
        File drop = new File(dir, "maildrop/" + ALICE);
        drop.mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 2, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "png", new File(drop, "pic.png"));
        new File(drop, "files").mkdir();
        write(new File(drop, "files/readme.txt"), "Read me, Alice");
        write(new File(drop, "m.txt"), "From: Bob <" + BOB + ">\nTo: " + ALICE + "\nCc: Carol <carol@example.com>\n"
                + "Subject: Plans\nAttach: pic.png\nAttach: files/readme.txt\n\nSee the plans.");
        // Each account line holds an address and its password.
        server = Harness.serve(dir, ALICE + " secret\n" + BOB + " secret\n");
        midlet = Harness.start();
        signIn(ALICE, "secret");
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                // The server copy and the client's synced copy must both exist, since openMail
                // depends on inbox() finding the mail.
                return server.mailboxes.folder(ALICE, Mailboxes.INBOX).size() == 1 && inbox() != null;
            }
        }, 15000);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /** An event to an activity (or, with a negative id, to the screen of that id), on the UI thread. */
    private static void send(final int id, final int event, final int code, final int arg, final Object data, final Object text) throws Exception {
        onUi(new Runnable() {
            public void run() {
                // A negative id targets a screen: send(-7, ...) reaches screen 7 and send(7, ...)
                // reaches activity 7. data goes in as obj1, text as obj2 and arg as arg1.
                Element target = id < 0 ? (Element) ScreenBase.getScreen(-id, false) : midlet.activities.getActivity(id);
                target.handleEvent(event, code, arg, 0, data, text, null);
            }
        });
    }

    private static void open(final int activity, final Object data) throws Exception {
        onUi(new Runnable() {
            public void run() {
                midlet.openActivity(activity, data);
            }
        });
    }

    private static MessageBuilder model() throws Exception {
        // Read by reflection from activity 7 on each call, so it is the model of the compose
        // screen that is open now.
        return (MessageBuilder) field(midlet.activities.getActivity(7), "model");
    }

    /** The addresses of one section of the compose model. */
    private static String section(int section) throws Exception {
        // Address keys start at 200: section 1 (To) reads 200 and section 2 (Cc) reads 201.
        return model().properties.getString(199 + section, "");
    }

    /** The received mail as the client keeps it. */
    private static MailStore inbox() {
        PushService push = (PushService) ServiceLocator.get("service.push");
        // Looks up the client item by the server mail's id; null until the push service exists and
        // has synced it.
        FeedItem item = push == null ? null : push.findItem(0, server.mailboxes.folder(ALICE, Mailboxes.INBOX).get(0).id);
        if (item == null) {
            return null;
        }
        MailStore mail = new MailStore();
        // A new MailStore is filled on every call.
        push.storeItem(item, mail);
        return mail;
    }

    /**
     * Fire on the field of a section (1 To, 2 Cc) opens the recipient editor; the address typed
     * there is added.
     */
    private static void addRecipient(final int section, String address) throws Exception {
        closeDialogs(); // the new mail's notification
        onUi(new Runnable() {
            public void run() {
                ((ComposeScreen) ScreenBase.getScreen(7, false)).editor.setSelectedIndex(section);
            }
        });
        // Fire opens the recipient editor, activity 10; the address is then delivered to it as
        // event 3000000, with the section as an Integer.
        key(-5);
        assertEquals(10, midlet.getCurrentActivityId());
        send(10, 3000000, 6001, 0, new Integer(section), address);
        assertEquals(7, midlet.getCurrentActivityId());
    }

    /** Lays out and paints the display once, as MicroEmulator does. */
    private static void paint() throws Exception {
        onUi(new Runnable() {
            public void run() {
                // Paints into an off-screen 240x320 image, which runs layout without a real
                // display.
                DialogManager.getInstance().paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
            }
        });
    }

    private static void closeCompose() throws Exception {
        send(7, 900000, 207, 0, null, null);
    }

    @Test
    public void a_sendWithCcHighPriorityAndTwoLocalFiles() throws Exception {
        // A Message of zeros and nulls opens an empty new mail.
        open(7, new Message(0, 0, 0, 0, null, null, null));
        Body to = (Body) ((ComposeScreen) ScreenBase.getScreen(7, false)).toField.view;
        assertEquals("Enter recipient", text(to)); // the empty field's hint, in grey
        // Each run is an array whose index 1 is its color.
        assertEquals(new Integer(0x777777), ((Object[]) to.content.runs.elementAt(0))[1]);
        addRecipient(1, "Bob <" + BOB + ">");
        send(-7, 900000, 202, 0, null, null); // Add Cc/Bcc
        addRecipient(2, "carol@example.com");
        // Key 301 is the subject, as the server's copy shows below; key 500 holds the text.
        model().properties.setString(301, "Hello Bob");
        model().properties.setString(500, "See the attached notes.");
        // arg 2 chooses High, which reaches the server as priority 2.
        send(-7, 900000, 203, 2, null, null); // High
        paint();
        send(-7, 900000, 204, 0, null, null); // Attach Items
        assertEquals(11, midlet.getCurrentActivityId());
        send(11, 900000, 1003, 0, null, null); // Add
        key(-5); // App Filesystem
        choose("c/");
        // The list is read from the private field browser of the top dialog.
        ListView rows = ((FileBrowserView) field(top(), "browser")).getListView();
        assertEquals("sub/", rows.model.getItem(0).toString()); // folders first, then files by name
        assertEquals("notes.txt", rows.model.getItem(1).toString());
        assertEquals("plan.txt", rows.model.getItem(2).toString());
        choose("notes.txt");
        send(11, 900000, 1003, 0, null, null);
        key(-6); // Select: App Filesystem
        choose("c/");
        choose("plan.txt");
        // After the last file is chosen no dialog remains.
        assertEquals(null, top());
        send(11, 900000, 1001, 0, null, null); // Ok
        assertEquals(7, midlet.getCurrentActivityId());
        assertEquals(2, model().parts.size());
        send(7, 900000, 201, 0, null, null); // Send
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                // Waits for delivery, the server's Sent copy and a client item from findItem(4,
                // "").
                return server.mailboxes.folder(BOB, Mailboxes.INBOX).size() == 1
                        && server.mailboxes.folder(ALICE, Mailboxes.SENT).size() == 1
                        && ((PushService) ServiceLocator.get("service.push")).findItem(4, "") != null;
            }
        }, 15000);
        Mailboxes.Mail mail = server.mailboxes.folder(BOB, Mailboxes.INBOX).get(0);
        assertEquals("Hello Bob", mail.subject);
        assertEquals("carol@example.com", mail.cc);
        assertEquals(2, mail.priority);
        assertEquals(2, mail.attachments.size());
        assertEquals("notes.txt", mail.attachments.get(0).name);
        assertEquals("local notes", new String(mail.attachments.get(0).data, "UTF-8"));
        assertEquals("plan.txt", mail.attachments.get(1).name);
        assertEquals("local plan", new String(mail.attachments.get(1).data, "UTF-8"));
    }

    /** In the open file browser, moves the cursor down to the entry of this name and fires on it. */
    private static void choose(String name) throws Exception {
        ListView list = ((FileBrowserView) field(top(), "browser")).getListView();
        // Presses down (-2) until the selected entry has this name, at most once per entry, then
        // fires (-5).
        for (int i = 0; i < list.count() && !name.equals(list.model.getItem(list.state.selectedIndex).toString()); i++) {
            key(-2);
        }
        key(-5);
    }

    @Test
    public void b_recipientsAreOfferedAsRecent() throws Exception {
        open(7, new Message(0, 0, 0, 0, null, null, null));
        // Code 4001 with arg 200, the To key, opens screen 8, whose rows fill in the background
        // with recent addresses, both of them sent to by a_.
        send(7, 900001, 4001, 200, null, null);
        final AddRecipientsScreen screen = (AddRecipientsScreen) ScreenBase.getScreen(8, false);
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                String rows = screen.model.items.toString();
                return rows.indexOf(BOB) >= 0 && rows.indexOf("carol@example.com") >= 0;
            }
        }, 10000);
        send(10, 900000, 4004, 0, null, null); // Cancel
        closeCompose();
    }

    @Test
    public void c_sendNeedsAnAddressAndAsksAboutSubject() throws Exception {
        open(7, new Message(0, 0, 0, 0, null, null, null));
        send(7, 900000, 201, 0, null, null);
        // With no address, Send only raises an alert, which -6 then answers.
        assertEquals("Need at least one address", alertText());
        key(-6);
        addRecipient(1, BOB);
        model().properties.setString(500, "no subject here");
        // Text without a subject makes Send ask first; -7 answers Cancel, so nothing is sent.
        send(7, 900000, 201, 0, null, null);
        assertEquals("Send without subject?", alertText());
        key(-7); // Cancel
        closeCompose();
    }

    @Test
    public void d_backSavesDraftWhichReopens() throws Exception {
        open(7, new Message(0, 0, 0, 0, null, null, null));
        addRecipient(1, BOB);
        model().properties.setString(301, "Draft one");
        model().properties.setString(500, "no subject here");
        send(7, 900000, 205, 0, null, null); // Back
        assertEquals("Save draft message?", alertText());
        // -6 confirms, and the draft is stored in the background, hence the wait for findItem(3,
        // "").
        key(-6);
        final PushService push = (PushService) ServiceLocator.get("service.push");
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return push.findItem(3, "") != null;
            }
        }, 10000);
        MailStore draft = new MailStore();
        push.storeItem(push.findItem(3, ""), draft);
        draft.set(1006, 1); // more of the quoted mail on the server
        // Kind 5 opens the stored draft; the checks show that subject, text, To and the 1006 flag
        // survive the round trip through exportTo.
        open(7, new Message(5, 0, 0, 0, draft, null, null));
        assertEquals("Draft one", model().properties.getString(301, ""));
        assertEquals(1, model().exportTo(null, "draft", 3).getInt(1006, 0));
        assertEquals("no subject here", model().properties.getString(500, ""));
        assertEquals(BOB, section(1));
        closeCompose();
    }

    /** Opens the received mail in the message viewer. */
    private static void openMail() throws Exception {
        onUi(new Runnable() {
            public void run() {
                // inbox() is read on the UI thread, so the viewer gets a new MailStore each time.
                midlet.runCommand(3, new Message(0, 10, 0, 0, inbox(), null, null));
            }
        });
    }

    @Test
    public void e_replyReplyAllAndForwardFillTheFieldsAndReturnToTheMessage() throws Exception {
        openMail();
        // arg picks the mode, 1 to 3; each fills the subject and sections from the mail's headers.
        send(3, 900000, 1201, 1, null, null); // Reply
        assertEquals("Re: Plans", model().properties.getString(301, ""));
        assertEquals("Bob <" + BOB + ">", section(1));
        assertEquals("", section(2));
        send(7, 900000, 201, 0, null, null); // Send
        // After Send, or after compose is closed, activity 4 is shown again.
        assertShown(4);
        send(3, 900000, 1201, 2, null, null); // Reply All
        assertEquals("Re: Plans", model().properties.getString(301, ""));
        assertEquals("Bob <" + BOB + ">", section(1));
        assertEquals("Carol <carol@example.com>", section(2));
        closeCompose();
        assertShown(4);
        send(3, 900000, 1201, 3, null, null); // Forward
        assertEquals("Fwd: Plans", model().properties.getString(301, ""));
        assertEquals("", section(1));
        // Forward keeps the two attachments as parts and leaves To empty.
        assertEquals(2, model().parts.size());
        closeCompose();
    }

    /** View Attachments, then the attachment at index chosen: its preview opens. */
    private static void preview(final int index) throws Exception {
        send(3, 900000, 1100, 0, null, null);
        onUi(new Runnable() {
            public void run() {
                // The attachment list opened by code 1100 is closed, then code 1101 picks an entry
                // by index directly.
                DialogManager.getInstance().closeDialog((Dialog) top());
            }
        });
        send(3, 900000, 1101, index, null, null);
        assertEquals(20, midlet.getCurrentActivityId());
    }

    @Test
    public void f_previewShowsPictureAndText() throws Exception {
        openMail();
        preview(0); // pic.png
        final ImageViewerScreen view = (ImageViewerScreen) ScreenBase.getScreen(20, false);
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                // Width 4 is the picture from the maildrop, so it has loaded.
                return view.imageView != null && view.imageView.getContentSize().width == 4;
            }
        }, 10000);
        paint();
        send(-20, 900000, 91101, 1, null, null); // Zoom In
        // Zoom In doubles 4 to 8; Rotate Left then swaps the sides, giving 4 by 8.
        assertEquals(8, view.imageView.getContentSize().width);
        send(-20, 900000, 91102, 1, null, null); // Rotate Left
        assertEquals(4, view.imageView.getContentSize().width);
        assertEquals(8, view.imageView.getContentSize().height);
        send(-20, 900000, 91103, 0, null, null); // Toggle Fullscreen
        assertFalse(view.nameLabel.visible);
        assertEquals(8, view.imageView.getContentSize().height); // and no zoom step
        onUi(new Runnable() {
            public void run() {
                // A 4x600 image is taller than the view, so it can scroll.
                view.imageView.setImage(javax.microedition.lcdui.Image.createImage(4, 600));
            }
        });
        paint();
        // a drag up the picture shows more of its lower part, and after the release it flings on
        final ScrollView scroll = (ScrollView) view.contentView;
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return top() == null; // the request's dialog has closed
            }
        }, 5000);
        Bounds r = scroll.getScreenRect();
        // Pressed 10 px above the bottom middle, then dragged up six steps of 10 px with 20 ms
        // pauses, so the release is 60 px higher and viewPos.y is exactly 60; the fling then moves
        // it past 100.
        int x = r.x + r.width / 2, y = r.y + r.height - 10;
        DialogManager.getInstance().pointerPressed(x, y);
        for (int i = 1; i <= 6; i++) {
            Thread.sleep(20);
            DialogManager.getInstance().pointerDragged(x, y - 10 * i);
        }
        DialogManager.getInstance().pointerReleased(x, y - 60);
        assertEquals(60, scroll.viewPos.y);
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return scroll.viewPos.y > 100;
            }
        }, 3000);
        paint();
        send(20, 900000, 1001, 0, null, null); // Back
        assertShown(4); // the message
        preview(1); // readme.txt
        final ImageViewerScreen text = (ImageViewerScreen) ScreenBase.getScreen(20, false);
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                if (text.textView == null) {
                    return false;
                }
                StringBuffer shown = new StringBuffer();
                // Each run is an array whose index 0 is its text; all runs are joined before the
                // search.
                for (int i = 0; i < text.textView.content.runs.size(); i++) {
                    shown.append(((Object[]) text.textView.content.runs.elementAt(i))[0]);
                }
                return shown.toString().indexOf("Read me, Alice") >= 0;
            }
        }, 10000);
    }

    @Test
    public void g_aTypedMessageAloneAsksToSaveTheDraft() throws Exception {
        closeDialogs();
        open(7, new Message(0, 0, 0, 0, null, null, null));
        final ComposeScreen screen = (ComposeScreen) ScreenBase.getScreen(7, false);
        // A new mail's selectedIndex points at toField.
        assertEquals(screen.toField, screen.editor.items.elementAt(screen.editor.selectedIndex)); // a new mail starts on To
        onUi(new Runnable() {
            public void run() {
                screen.editor.setSelectedIndex(screen.editor.items.indexOf(screen.messageField));
            }
        });
        // Fire on the message field starts typing, so only text is entered, with no address or
        // subject.
        key(-5);
        assertEquals(null, type("typed only"));
        key(-7); // Back
        assertEquals("Save draft message?", alertText());
        key(-7); // Cancel: the mail is not kept
        // Cancel drops the mail and closes compose, so the preview that f_ left open, activity 20,
        // is current again.
        assertEquals(20, midlet.getCurrentActivityId());
    }
}
