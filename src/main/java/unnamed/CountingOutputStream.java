/*
 * Passes bytes to another stream and adds the length of each write to the shared session's
 * bytesWritten, holding a lock on the session.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {

    private final OutputStream out;
    private final UploadSession counter;

    public CountingOutputStream(OutputStream out,
            UploadSession counter) {
        this.counter = counter;
        this.out = out;
    }

    public final void write(int b) throws IOException {
        this.out.write(b);
        synchronized (this.counter) {
            this.counter.bytesWritten++;
        }
    }

    public final void write(byte[] buffer) throws IOException {
        this.write(buffer, 0, buffer.length);
    }

    /**
     * The count is added only after the write returns, so a write that throws adds nothing.
     * write(byte[]) comes through here and is counted once.
     */
    public final void write(byte[] buffer, int offset, int length) throws IOException {
        this.out.write(buffer, offset, length);
        synchronized (this.counter) {
            this.counter.bytesWritten += length;
        }
    }

    public final void flush() throws IOException {
        this.out.flush();
    }

    public final void close() throws IOException {
        this.out.close();
    }
}
