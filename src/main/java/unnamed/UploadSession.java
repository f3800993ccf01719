/*
 * Per-connection record whose counters the counting and cipher streams raise while holding a lock
 * on this object.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public final class UploadSession {

    public int id;
    public int state;
    public int bytesRead;
    public int decodedBytes;
    public int bytesWritten;
    public int rawBytes;
    public long startTime;
    public Thread worker;
    public Blinder protocol;
    public FifoQueue stats;
    public InputStream in;
    public OutputStream out;

    public UploadSession(int uid) {
        this.id = uid;
        state = 2;
        startTime = System.currentTimeMillis();
    }

    /**
     * Gives "up#", the id, a dot and the state; for example, a new session with id 7 gives
     * "up#7.2".
     */
    public final String toString() {
        return new StringBuffer() //
                .append("up#").append(this.id).append(".").append(
                this.state).toString();
    }
}
