/*
 * Drives the running MIDlet end to end against the local server. The one-time setup writes a mail
 * drop holding a picture and three text files of growing size, starts the server with ads on and
 * file-backed record stores, signs in, and waits until the mail is in both the server inbox and
 * the client's push service. The tests then share that state in name order. Test a checks banner
 * layout, b downloads through choose and leaves pic.png and pic (1).png in the download store, c
 * opens those files in the viewer, and d counts everything saved before. Each helper does its UI
 * work through Harness.onUi.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.*;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.Mailboxes;
import server.Server;

/**
 * Ad banners, attachment download and the file viewer (issue 13) through the started MIDlet: a new
 * user signs in to the server replacement with the banners turned on and a mail with four
 * attachments in the inbox. The record stores are files, as on the phone. The tests run in name
 * order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FilesTest {
    /**
     * Shared by every test, and read by inbox() and test b to find the one inbox mail's id and its
     * attachment bytes.
     */
    private static Server server;
    private static AppMidlet midlet;
    /**
     * Written as files/big.txt, the third attachment, which test b starts and cancels while its
     * progress alert is still up.
     */
    private static byte[] big = new byte[100 * 1024];

    @BeforeClass
    public static void start() throws Exception {
        // Every fixture lives under target/files-test. The maildrop/erin folder is turned into
        // erin's mail, and its files/ subfolder holds attachments named by relative path.
        File dir = new File("target/files-test");
        File drop = new File(dir, "maildrop/erin");
        new File(drop, "files").mkdirs();
        // A 4x2 RGB PNG. Test c waits for a width of 4 in the viewer, and test b compares the
        // saved copy with this attachment's bytes.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 2, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "png", new File(drop, "pic.png"));
        write(new File(drop, "files/notes.txt"), "Buy milk");
        java.nio.file.Files.write(new File(drop, "files/big.txt").toPath(), big);
        // 1100 KB, beyond what the "file" record store holds with the phone's size limit, so test
        // d sees this one download fail while the others stay.
        java.nio.file.Files.write(new File(drop, "files/huge.txt").toPath(), new byte[1100 * 1024]);
        // The mail is headers, then one Attach line per file, then the body after the blank line.
        // The Attach order fixes the row numbers that choose picks from.
        write(new File(drop, "m.txt"), "From: Bob <bob@example.com>\nSubject: Files\nAttach: pic.png\nAttach: files/notes.txt\nAttach: files/big.txt\nAttach: files/huge.txt\n\nHere.");
        // A new user.home for every run, so the file record stores kept there start empty and test
        // b's two saves give exactly pic.png and pic (1).png.
        System.setProperty("user.home", new File(dir, "home" + System.currentTimeMillis()).getAbsolutePath());
        // Set before serve, whose first start of the MIDlet passes this record store kind to the
        // emulator.
        Harness.rms = "file";
        server = Harness.serve(dir, "erin secret\n");
        server.ads = true;
        midlet = Harness.start();
        // Waits up to 30 s for the drop to become exactly one inbox mail, the one that inbox()
        // later reads at index 0.
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return server.mailboxes.folder("erin", Mailboxes.INBOX).size() == 1;
            }
        }, 30000);
        signIn("erin", "secret");
        // inbox() stays null until the push service holds the item, so this makes sure the mail
        // has reached the client before any test runs.
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return inbox() != null;
            }
        }, 15000);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /**
     * Sends one command code and its argument straight to an element's handleEvent on the UI
     * thread, with the same first argument that the screen commands in these tests use.
     */
    private static void send(final Element target, final int code, final int arg) throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                target.handleEvent(900000, code, arg, 0, null, null, null);
            }
        });
    }

    /** The received mail as the client keeps it. */
    private static MailStore inbox() {
        // The item is looked up by the server id of the first inbox mail, so both the setup wait
        // and choose depend on the server still holding that mail at index 0.
        PushService push = (PushService) ServiceLocator.get("service.push");
        FeedItem item = push == null ? null : push.findItem(0, server.mailboxes.folder("erin", Mailboxes.INBOX).get(0).id);
        if (item == null) {
            return null;
        }
        // A fresh MailStore for each call, filled by storeItem from the found item; choose passes
        // it as the message to open.
        MailStore mail = new MailStore();
        push.storeItem(item, mail);
        return mail;
    }

    /** The layout of the current view at this screen size. */
    private static void layout(final int w, final int h) throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                // The screen size is set before the layout so that the banners follow the
                // orientation: 240x320 is portrait and 320x240 landscape in test a.
                DialogManager dm = DialogManager.getInstance();
                dm.screenSize.width = w;
                dm.screenSize.height = h;
                Host view = ((Form) ScreenBase.getScreen(2, false).getView());
                view.layoutChild(view, 0, 0, w, h);
            }
        });
    }

    /**
     * Returns the first item of screen 2's form that is an instance of type, or null if none is.
     */
    private static Host find(Class type) {
        Vector items = ((Form) ScreenBase.getScreen(2, false).getView()).items;
        for (int i = 0; i < items.size(); i++) {
            if (type.isInstance(items.elementAt(i))) {
                return (Host) items.elementAt(i);
            }
        }
        return null;
    }

    @Test
    public void a_imageBannerInPortraitTextBannerInLandscape() throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                // Command 2 makes screen 2 current, the form that find and layout inspect.
                midlet.runCommand(2, new Message(0, 1, 0, 0, null, null, null));
            }
        });
        final AdManager ads = (AdManager) ServiceLocator.get("bc.ads");
        // Both ad slots must be filled before the banners are found; the bottom slot's content is
        // checked at the end.
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return ads.topAdState != null && ads.bottomAdState != null;
            }
        }, 10000);
        Host image = find(AdBannerView.class);
        Host text = find(AdTextBannerView.class);
        layout(240, 320);
        assertTrue(image.visible);
        assertEquals(55, image.bounds.height);
        assertFalse(text.visible);
        layout(320, 240);
        assertFalse(image.visible);
        assertTrue(text.visible);
        // In landscape the text banner is one font line tall plus 4 px.
        assertEquals(FontCache.fontHeight + 4, text.bounds.height);
        assertEquals("Advertisement", ads.bottomAdState.getContent());
    }

    /** View Attachments of the received mail, the row at index chosen and Options > Download (0) or Preview (1). */
    private static void choose(final int index, final int command) throws Exception {
        Harness.onUi(new Runnable() {
            public void run() {
                // the new mail alert, if still open
                while (!dialogs().isEmpty()) {
                    // Closes from the top of the stack, so each call removes the last element
                    // until the vector is empty.
                    DialogManager.getInstance().closeDialog((Dialog) dialogs().lastElement());
                }
                // Activity 3 opens with the mail rebuilt by inbox(), and event 1100 on it puts up
                // the action menu that is then read back as the top dialog.
                midlet.runCommand(3, new Message(0, 10, 0, 0, inbox(), null, null));
                midlet.activities.getActivity(3).handleEvent(900000, 1100, 0, 0, null, null, null);
                ActionMenuScreen dialog = (ActionMenuScreen) top();
                // Rows follow the Attach order: 0 pic.png, 1 notes.txt, 2 big.txt, 3 huge.txt.
                dialog.list.setSelectedIndex(index);
                dialog.handleEvent(900000, 2051, command, 0, null, null, null);
            }
        });
    }

    /**
     * The store of the running download session, as opposed to test d's new FileStoreSession,
     * which reads back what was written.
     */
    private static FileStore store() {
        return ((FileStoreSession) ServiceLocator.get("fs.download")).getStore();
    }

    @Test
    public void b_downloadCancelledThenSavedTwice() throws Exception {
        // Starts big.txt and cancels it while its progress alert is up; nothing must be stored for
        // it, which the end of the test checks after a pause.
        choose(2, 0);
        assertTrue(alertText().startsWith("Downloading big.txt ("));
        key(-7); // Cancel
        assertNull(top());
        // pic.png is downloaded twice. The second save is named pic (1).png instead of overwriting
        // the first, and both copies stay.
        for (int i = 0; i < 2; i++) {
            choose(0, 0);
            Harness.waitFor(new Harness.Check() {
                public boolean done() throws Exception {
                    return alertText().startsWith("Download of pic.png (");
                }
            }, 10000);
            key(-6); // Ok
        }
        // The second copy's bytes must equal the attachment data the server holds.
        byte[] saved = store().readFile(new FileItem("pic (1).png")).toByteArray();
        assertTrue(Arrays.equals(server.mailboxes.folder("erin", Mailboxes.INBOX).get(0).attachments.get(0).data, saved));
        assertTrue(store().readFile(new FileItem("pic.png")) != null);
        Thread.sleep(1500); // the cancelled one would have come by now
        assertNull(store().readFile(new FileItem("big.txt")));
    }

    @Test
    public void c_viewerShowsSavedImageAndText() throws Exception {
        choose(0, 1); // the downloaded copy opens in the file viewer
        assertEquals(201, midlet.getCurrentActivityId());
        final ImageViewer viewer = (ImageViewer) ScreenBase.getScreen(201, false);
        // The picture loads after the activity opens, so this waits until the canvas exists with
        // the picture's width of 4.
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return viewer.imageCanvas != null && viewer.imageCanvas.getContentSize().width == 4;
            }
        }, 10000);
        Harness.onUi(new Runnable() {
            public void run() {
                // One paint onto a 176x220 offscreen image gives the viewer layer its bounds,
                // which the next assertion needs.
                DialogManager.getInstance().paint(javax.microedition.lcdui.Image.createImage(176, 220).getGraphics());
            }
        });
        assertTrue(viewer.viewerLayer.bounds.height > 0); // laid out on screen
        // Worked through: the 4x2 picture zoomed in is 8x4. Rotate Left then swaps the axes to 4
        // wide and 8 high.
        send(viewer, 91101, 1); // Zoom In
        assertEquals(8, viewer.imageCanvas.getContentSize().width);
        send(viewer, 91102, 1); // Rotate Left
        assertEquals(4, viewer.imageCanvas.getContentSize().width);
        assertEquals(8, viewer.imageCanvas.getContentSize().height);
        send(viewer, 91103, 0); // Fullscreen
        assertFalse(viewer.infoLabel.visible);
        send(viewer, 1001, 0); // Back
        assertShown(4); // the message
        // notes.txt must be saved first so the viewer can open it by name.
        choose(1, 0);
        Harness.waitFor(new Harness.Check() {
            public boolean done() throws Exception {
                return alertText().startsWith("Download of notes.txt (");
            }
        }, 10000);
        key(-6);
        Harness.onUi(new Runnable() {
            public void run() {
                // Opens the viewer directly with a FileItem naming the saved text file.
                midlet.openActivity(201, new ActionRequest(0, new FileItem("notes.txt")));
            }
        });
        final ImageViewer textViewer = (ImageViewer) ScreenBase.getScreen(201, false);
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                // The text canvas must show the content written in setup.
                return textViewer.textCanvas != null && text(textViewer.textCanvas).indexOf("Buy milk") >= 0;
            }
        }, 10000);
        // a picture next in the same viewer takes the text's place
        final Host textLayer = textViewer.viewerLayer;
        Harness.onUi(new Runnable() {
            public void run() {
                // Event 100 hands the already open viewer activity a new request for pic.png. The
                // old text layer must leave the form and the new layer join it, so the old layer
                // does not stay behind.
                midlet.activities.getActivity(201).handleEvent(100, 0, 0, 0, new ActionRequest(0, new FileItem("pic.png")), null, null);
            }
        });
        Harness.waitFor(new Harness.Check() {
            public boolean done() {
                return textViewer.imageCanvas != null && textViewer.imageCanvas.getContentSize().width == 4;
            }
        }, 10000);
        assertFalse(textViewer.form.items.contains(textLayer));
        assertTrue(textViewer.form.items.contains(textViewer.viewerLayer));
    }

    @Test
    public void d_aFileTheStoreCannotHoldFailsAloneAndTheOthersStay() throws Exception {
        // huge.txt is the largest attachment, so this wait allows 20 s.
        choose(3, 0);
        Harness.waitFor(new Harness.Check() {
            public boolean done() throws Exception {
                return alertText().startsWith("Download of huge.txt (");
            }
        }, 20000);
        key(-6);
        FileStore kept = new FileStoreSession("download").getStore(); // as the next start reads it
        assertEquals("Buy milk", new String(kept.readFile(new FileItem("notes.txt")).toByteArray()));
        // Three files: notes.txt, pic.png and pic (1).png. The failed huge.txt is not among them,
        // and the cancelled big.txt never arrived.
        assertEquals(3, kept.storage.size()); // and both pictures
        assertNull(store().readFile(new FileItem("huge.txt")));
    }
}
