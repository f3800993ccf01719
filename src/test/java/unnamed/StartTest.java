/*
 * Tests for the started MIDlet, sharing one instance that Harness.start() creates before any test
 * runs. They check four things: the activity and screen left on display after startup; the worker
 * queue, which runs a message on its own thread and hands back the result; a handler set for
 * activity 6010, which receives the request object passed to openActivity; and Config and
 * ItemRecord data that reads back after the plain and compressed record stores are closed and
 * opened again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    /**
     * Set once in start() and shared by every test, so a test that changes it (such as setHandler)
     * must undo the change.
     */
    private static AppMidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Harness.start();
    }

    @Test
    public void startAppOpensActivityZeroOnTheCanvas() throws Exception {
        assertTrue(midlet instanceof ClientMidlet);
        // startApp set the current activity from id 0, which opened the splash (8000) in turn
        assertTrue(midlet.activities.getActivity(0) instanceof StartActivity);
        // Harness.current() reports what is on display, which after startup must be the
        // DialogManager singleton.
        assertSame(DialogManager.getInstance(), Harness.current());
    }

    @Test
    public void workerDeliversMessageAndResult() throws Exception {
        // The worker is looked up by the "context.worker" attribute. sendMessage returns only
        // after handleEvent has run on the thread named "worker", so seen[0] is already filled by
        // the next assert, and the result is arg1 * 2 = 21 * 2 = 42.
        MessageWorker worker = (MessageWorker) Utils.getAttribute("context.worker");
        final String[] seen = new String[1];
        int result = worker.queue.sendMessage(new Element() {
            public int handleEvent(int command, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
                seen[0] = Thread.currentThread().getName() + " " + command + " " + arg1 + " " + obj1;
                return arg1 * 2;
            }
        }, 77, 21, 0, 0, "x", null, null);
        assertEquals("worker 77 21 x", seen[0]);
        assertEquals(42, result);
        // an interrupt of the waiting sender does not end its wait before the result
        final Thread sender = Thread.currentThread();
        result = worker.queue.sendMessage(new Element() {
            public int handleEvent(int command, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
                // The handler interrupts the thread that sent the message, then sleeps 200 ms, so
                // the sender is still waiting when the interrupt arrives.
                sender.interrupt();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                return 5;
            }
        }, 78, 0, 0, 0, null, null, null);
        assertEquals(5, result);
    }

    @Test
    public void aHandlerSetForAnActivityTakesItsRequests() throws Exception {
        final Object[] seen = new Object[1];
        final ActionRequest request = new ActionRequest(0, "+6591234567", "Ann");
        // Set before opening 6010 and cleared in finally, so the other tests open 6010 without
        // this handler.
        midlet.setHandler(6010, new Handler() {
            public boolean handle(Object data) {
                seen[0] = data;
                return true;
            }
        });
        try {
            // The activity is opened on the UI thread; the assertion after it relies on the
            // handler having run by the time onUi returns.
            Harness.onUi(new Runnable() {
                public void run() {
                    midlet.openActivity(6010, request);
                }
            });
            assertSame(request, seen[0]);
        } finally {
            midlet.setHandler(6010, null);
        }
    }

    @Test
    public void recordsReadBackAfterStoresReopen() throws Exception {
        Config config = new Config();
        config.setString(1, "plain");
        config.set(2, -5);
        // 1L << 40 = 1099511627776 does not fit in an int, so this checks that setLong and getLong
        // keep the full 64 bits.
        config.setLong(3, 1L << 40);
        RecordStorage plain = new RmsStore();
        plain.open("test_plain");
        // -1 is passed as the record id, and the id returned is kept for the read-back.
        long plainId = plain.saveInto(-1, config);
        plain.close();

        ItemRecord item = new ItemRecord();
        item.code = 7;
        item.type = 3;
        item.text = "compressed compressed compressed compressed";
        RecordStorage packed = new CompressedRmsStore();
        packed.open("test_packed");
        long packedId = packed.saveFrom(-1, item);
        packed.close();

        // New store objects open the same store names, so the values checked below must come from
        // the saved records, not from the first objects.
        plain = new RmsStore();
        plain.open("test_plain");
        Config back = new Config();
        plain.loadInto(plainId, back);
        plain.close();
        assertEquals("plain", back.getString(1, null));
        assertEquals(-5, back.getInt(2, 0));
        assertEquals(1L << 40, back.getLong(3, 0));

        packed = new CompressedRmsStore();
        packed.open("test_packed");
        ItemRecord itemBack = new ItemRecord();
        packed.loadFrom(packedId, itemBack);
        packed.close();
        // the record itself holds a zlib stream, not the plain bytes
        plain.open("test_packed");
        // 0x78 is the usual first byte of a zlib header (deflate with a 32 KB window), read here
        // through the plain store so the bytes are not inflated.
        assertEquals(0x78, plain.readRecord(packedId)[0] & 0xFF);
        plain.close();
        assertEquals(7, itemBack.code);
        assertEquals(3, itemBack.type);
        assertEquals(item.text, itemBack.text);
    }
}
