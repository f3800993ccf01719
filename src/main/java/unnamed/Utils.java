/*
 * Process-wide static helpers. Two static Hashtables act as shared key/value stores. The thread
 * starters wrap an Element in a TimedTask. Parsers return a default instead of throwing. waitOn
 * and notifyWaiters pair up on a shared monitor object.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.SocketConnection;

public final class Utils {
    /**
     * Hashtable rejects null keys and values, so null in these maps always means absent, and a
     * null key or value throws NullPointerException.
     */
    private static Hashtable properties = new Hashtable();
    private static Hashtable attributes = new Hashtable();
    private static Hashtable threadPriorities = new Hashtable();

    public static String getProperty(String k, String def) {
        String v = (String) properties.get(k);

        if (v == null) {
            v = def;
        }

        return v;
    }

    /**
     * Returns the previous value, or null if the key was new.
     */
    public static String setProperty(String k, String v) {
        String old = (String) properties.get(k);

        properties.put(k, v);

        return old;
    }

    public static Object putAttribute(String k, Object v) {
        return attributes.put(k, v);
    }

    public static Object getAttribute(String k) {
        return attributes.get(k);
    }

    public static Thread startThread(String name, Element task, int level, Object arg) {
        // The new thread copies the caller's priority. For example, a caller at 5 starts the
        // thread at 5.
        int parPriority = Thread.currentThread().getPriority();

        return startThreadWithPriority(name,task,level,arg,parPriority);
    }

    public static Thread startThreadWithPriority(String name, Element task, int level, Object arg, int priority) {
      	  Thread t;
          // The timeout passed here has no effect inside TimedTask.
          TimedTask timedTask = new TimedTask(task, 1000 * 1000, level,arg);

        t = new Thread(timedTask, name);
        // A priority outside 1..10 throws IllegalArgumentException here, before start, so no
        // thread runs.
        t.setPriority(priority);
        t.start();

        return t;
    }

    // level, arg, interval and timeSlice are ignored; the task always runs at level 10 without an argument
    public static Thread startTaskThread(String name, Element task,int level, Object arg,
        int interval, int timeSlice) {
        Thread t;
        TimedTask timedTask = new TimedTask(task, 1000 * 1000, 10, null);
        int parPriority = Thread.currentThread().getPriority();

        t = new Thread(timedTask, name);
        t.setPriority(parPriority);
        t.start();
        // The value 11 is stored in the map after start and is not applied to the thread.
        Utils.threadPriorities.put(task, new Integer(11));
        return t;
    }

    /**
     * Any failure, such as a missing public no-argument constructor, becomes a ReflectionException
     * without the original cause.
     */
    public static Object newInstance(Class cls) {
        try {
            return cls.newInstance();
        } catch (Exception e) {
            cls.getName();
            throw new ReflectionException();
        }
    }

    public static Object createInstance(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new ReflectionException();
        }
    }

    /**
     * Returns true whether woken by notify or by the timeout running out, and false only on
     * interrupt. A timeout of 0 waits until notified.
     */
    public static boolean waitOn(Object o, long timeout) {
        Thread.yield();

        synchronized (o) {
            try {
                o.wait(timeout);
                return true;
            } catch (InterruptedException e) {
            }

            return false;
        }
    }

    /**
     * newSize below old.length makes arraycopy throw. Extra slots stay 0, so {1,2} grown to 4
     * gives {1,2,0,0}.
     */
    public static int[] growIntArray(int[] old, int newSize) {
        int[] n = new int[newSize];

        System.arraycopy(old, 0, n, 0, old.length);

        return n;
    }

    public static char[] growCharArray(char[] old, int newSize) {
        char[] n = new char[newSize];

        System.arraycopy(old, 0, n, 0, old.length);

        return n;
    }

    /**
     * An unsupported encoding falls back to the platform default charset.
     */
    public static String decodeString(byte[] b, String encoding) {
        try {
            return new String(b, encoding);
        } catch (Throwable th) {
            return new String(b);
        }
    }

    /**
     * Only the first matching type is closed, and other objects are ignored. IOException is
     * swallowed, but other exceptions propagate.
     */
    public static void closeQuietly(Object res) {
        try {
            if (res == null) {
                return;
            } else if (res instanceof InputStream) {
                ((InputStream) res).close();
            } else if (res instanceof OutputStream) {
                ((OutputStream) res).close();
            } else if (res instanceof RecordStorage) {
                ((RecordStorage) res).close();
            } else if (res instanceof Connection) {
                ((Connection) res).close();
            }
        } catch (IOException x) {
        }
    }

    public static boolean isNotEmpty(String s) {
        // null and "" give false. Whitespace such as " " gives true.
        return !"".equals(s) && s != null;
    }

    public static boolean hasText(String s) {
        return isNotEmpty(s);
    }

    public static int parseInt(String value, int defaultValue) {
        int v;
        try {
            // One leading '+' is stripped first, so "+42" gives 42. A null value, empty text,
            // overflow such as "2147483648", or any other bad text returns defaultValue.
            if (value.startsWith("+")) {
                value = value.substring(1);
            }

            v = Integer.parseInt(value);
        } catch (Throwable th) {
            v = defaultValue;
        }

        return v;
    }

    public static long parseLongOr(String value, long defaultValue) {
        long v;

        try {
            // Same '+' handling as parseInt, so "++5" falls back to defaultValue.
            if (value.startsWith("+")) {
                value = value.substring(1);
            }

            v = Long.parseLong(value);
        } catch (Throwable th) {
            v = defaultValue;
        }

        return v;
    }

    public static int parseHexInt(String value, int defaultValue) {
        int v;
        try {
            // No '+' stripping here. For example, "ff" gives 255 and "-1A" gives -26, and failures
            // print a stack trace.
            v = Integer.parseInt(value, 16);
        } catch (Throwable th) {
            th.printStackTrace();
            v = defaultValue;
        }

        return v;
    }

    public static boolean parseBoolean(String value) {
        // Only exact lowercase "true" is true. "TRUE" and null give false.
        return "true".equals(value);
    }

    public static byte[] toBytes(String s, String enc) {
        byte[] bb = null;
        try {
            bb = s.getBytes(enc);
        } catch (UnsupportedEncodingException ex) {
            // An unsupported encoding falls back to the platform default charset.
            bb = s.getBytes();
        }
        return bb;
    }

    public static void notifyWaiters(Object o) {
        // The caller must pass the same object that waitOn waits on, or no waiter wakes.
        synchronized (o) {
            o.notifyAll();
        }
    }

    public static boolean trySetOption(SocketConnection conn, byte k, int v) {
        try {
            // Any failure, such as an invalid option or a closed connection, makes this return
            // false instead of throwing.
            conn.setSocketOption(k, v);
            return true;
        } catch (Throwable th) {
        }

        return false;
    }
}
