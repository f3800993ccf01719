package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.app.Headless;

import server.Server;

/**
 * Starts the real MIDlet once per JVM under MicroEmulator headless, with client.jad and an in-memory
 * record store. The system class loader is used, so tests see the same classes as the MIDlet.
 */
public final class Harness {
    private static boolean started;
    /** The record stores: "memory", or "file" (in user.home, with the phone's size limit). */
    public static String rms = "memory";

    /** Starts the MIDlet if needed and waits until startApp has set the current activity. */
    public static synchronized AppMidlet start() throws Exception {
        if (!started) {
            started = true;
            Thread t = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--usesystemclassloader", "--rms", rms,
                            "--propertiesjad", "client.jad", "unnamed.ClientMidlet"});
                }
            }, "headless");
            t.setDaemon(true);
            t.start();
        }
        waitFor(new Check() {
            public boolean done() {
                AppMidlet m = AppMidlet.getInstance();
                try {
                    return m != null && m.getCurrentActivityId() >= 0;
                } catch (NullPointerException e) {
                    return false;
                }
            }
        }, 30000);
        return AppMidlet.getInstance();
    }

    public interface Check {
        boolean done() throws Exception;
    }

    /** Polls until check is done; fails after timeout ms. */
    public static void waitFor(Check check, long timeout) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        while (!check.done()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Runs r on the UI thread under AppMidlet.lock and waits until it has run; rethrows its failure. */
    public static void onUi(final Runnable r) throws Exception {
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        AppMidlet.getInstance().callSerially(new Runnable() {
            public void run() {
                try {
                    synchronized (AppMidlet.lock) {
                        r.run();
                    }
                } catch (Throwable t) {
                    failure[0] = t;
                }
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 10000;
            while (!done[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
        if (!done[0]) {
            throw new AssertionError("UI thread did not run the task");
        }
        if (failure[0] instanceof Exception) {
            throw (Exception) failure[0];
        } else if (failure[0] != null) {
            throw (Error) failure[0];
        }
    }

    /** The Displayable that MicroEmulator shows now. */
    public static Object current() {
        return Display.getDisplay(AppMidlet.getInstance()).getCurrent();
    }

    /** Fails unless the view of the screen of this id is on display. */
    public static void assertShown(int screen) throws Exception {
        org.junit.Assert.assertSame(ScreenBase.getScreen(screen, false).getView(), field(DialogManager.getInstance(), "view"));
    }

    /**
     * Types text into the phone's text box on screen and presses its Ok, or its Cancel when text is
     * null. Answers the text of the alert that refuses it (the box is shown again), else null.
     */
    public static String type(final String text) throws Exception {
        waitFor(new Check() {
            public boolean done() {
                return current() instanceof TextBox;
            }
        }, 5000);
        final TextBox box = (TextBox) current();
        onUi(new Runnable() {
            public void run() {
                try {
                    java.lang.reflect.Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
                    listener.setAccessible(true);
                    KeywordInput input = (KeywordInput) listener.invoke(box);
                    if (text != null) {
                        box.setString(text);
                    }
                    input.commandAction((Command) field(input, text == null ? "cancelCommand" : "okCommand"), box);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        waitFor(new Check() {
            public boolean done() {
                return current() != box;
            }
        }, 5000);
        if (!(current() instanceof Alert)) {
            return null;
        }
        String refused = ((Alert) current()).getString();
        Display.getDisplay(AppMidlet.getInstance()).setCurrent(box);
        waitFor(new Check() {
            public boolean done() {
                return current() == box;
            }
        }, 5000);
        return refused;
    }

    /** Writes text to f in UTF-8. */
    public static void write(File f, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Starts the server replacement on a free port with the accounts ("user password" lines) in dir,
     * and the MIDlet past its splash, with the server settings pointing at the server.
     */
    public static Server serve(File dir, String accounts) throws Exception {
        dir.mkdirs();
        write(new File(dir, "accounts.txt"), accounts);
        Server server = new Server(0, new File(dir, "accounts.txt"));
        Thread t = new Thread(server);
        t.setDaemon(true);
        t.start();
        final AppMidlet midlet = start();
        // the splash (activities 0 and 8000) closes whatever is on top when its time is over
        waitFor(new Check() {
            public boolean done() {
                int id = midlet.getCurrentActivityId();
                return id != 0 && id != 8000;
            }
        }, 20000);
        Config settings = new Config();
        settings.setString(10, "127.0.0.1");
        settings.set(11, server.getPort());
        ConfigStorage.save(1, settings);
        return server;
    }

    /** Signs in as a new user on the login screen and accepts the terms. */
    public static void signIn(String user, String password) throws Exception {
        closeDialogs();
        onUi(new Runnable() {
            public void run() {
                ConfigStore.save(1, new Config());
                ServiceLocator.put("datamap.ui.login", null);
                AppMidlet.getInstance().runCommand(9000, null);
            }
        });
        key(-7); // "Do you have an existing account?" Yes
        login(user, password);
        waitAlert(Server.TERMS);
        key(-6); // Accept
    }

    /** Types the login id and password into the login screen and chooses Sign in from its menu. */
    public static void login(final String user, final String password) throws Exception {
        onUi(new Runnable() {
            public void run() {
                Config data = (Config) ServiceLocator.get("datamap.ui.login");
                data.setString(LoginController.LOGIN_KEY, user);
                data.setString(LoginController.PASSWORD_KEY, password);
                ScreenBase.getScreen(9001, false).handleEvent(900000, 101, 0, 0, null, null, null);
            }
        });
    }

    /** Presses a key on the DialogManager canvas (-6 left, -7 right soft key). */
    public static void key(final int code) throws Exception {
        onUi(new Runnable() {
            public void run() {
                DialogManager.getInstance().keyPressed(code);
            }
        });
    }

    /** Reads the field name of o or of its superclasses, private or not. */
    public static Object field(Object o, String name) throws Exception {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The open dialogs, the top one last. */
    public static Vector dialogs() {
        try {
            return (Vector) field(DialogManager.getInstance(), "dialogs");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The top dialog, null when none is open. */
    public static Dialog top() {
        return dialogs().isEmpty() ? null : (Dialog) dialogs().lastElement();
    }

    /** Closes the open dialogs. */
    public static void closeDialogs() throws Exception {
        onUi(new Runnable() {
            public void run() {
                while (top() != null) {
                    DialogManager.getInstance().closeDialog(top());
                }
            }
        });
    }

    /** The text of the alert on top, "" when none is open. */
    public static String alertText() throws Exception {
        if (!(top() instanceof AlertDialog)) {
            return "";
        }
        return text((Body) field(top(), "message"));
    }

    /** The text a Body shows. */
    public static String text(Body body) {
        Vector runs = body.content.runs;
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < runs.size(); i++) {
            text.append(((Object[]) runs.elementAt(i))[0]);
        }
        return text.toString();
    }

    /** Waits until the alert on top shows text. */
    public static void waitAlert(final String text) throws Exception {
        waitFor(new Check() {
            public boolean done() throws Exception {
                return alertText().equals(text);
            }
        }, 20000);
    }
}
