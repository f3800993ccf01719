package unnamed;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per JVM under MicroEmulator headless, with client.jad and an in-memory
 * record store. The system class loader is used, so tests see the same classes as the MIDlet.
 */
public final class Harness {
    private static boolean started;

    /** Starts the MIDlet if needed and waits until startApp has set the current activity. */
    public static synchronized GameMidlet start() throws Exception {
        if (!started) {
            started = true;
            Thread t = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                            "--propertiesjad", "client.jad", "unnamed.ClientMidlet"});
                }
            }, "headless");
            t.setDaemon(true);
            t.start();
        }
        waitFor(new Check() {
            public boolean done() {
                GameMidlet m = GameMidlet.getInstance();
                try {
                    return m != null && m.getCurrentActivityId() >= 0;
                } catch (NullPointerException e) {
                    return false;
                }
            }
        }, 30000);
        return GameMidlet.getInstance();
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

    /** Runs r on the UI thread under GameMidlet.lock and waits until it has run; rethrows its failure. */
    public static void onUi(final Runnable r) throws Exception {
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        GameMidlet.getInstance().callSerially(new Runnable() {
            public void run() {
                try {
                    synchronized (GameMidlet.lock) {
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
        return Display.getDisplay(GameMidlet.getInstance()).getCurrent();
    }
}
