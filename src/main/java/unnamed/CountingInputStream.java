package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Adds every byte read to the session's bytesRead while holding the session lock.
 */
public final class CountingInputStream extends InputStream {

    private InputStream in;
    private final UploadSession counter;
    // cleared once available() fails on this stream (a closed socket must not stall the next session)
    private boolean availableSupported = true;

    public CountingInputStream(InputStream in,
            UploadSession counter) {
        this.counter = counter;
        this.in = in;
    }

    public final long skip(long numBytes) throws IOException {
        return this.in.skip(numBytes);
    }

    public final int available() throws IOException {
        return this.in.available();
    }

    public final void close() throws IOException {
        this.in.close();
    }

    public final synchronized void mark(int readLimit) {
        this.in.mark(readLimit);
    }

    public final synchronized void reset() throws IOException {
        this.in.reset();
    }

    public final boolean markSupported() {
        return this.in.markSupported();
    }

    /**
     * Reads no more than available() reports, but always at least one byte. After available() has
     * failed, this stream makes full-length reads.
     */
    public final int read(byte[] buf, int offset, int maxBytes) throws IOException {
        int length = maxBytes;
        if (availableSupported) {
            try {
                if ((length = Math.min(maxBytes, this.in.available())) == 0) {
                    length = 1;
                }
            } catch (Exception ex) {
                availableSupported = false;
                length = 1;
            }
        }
        // Reads one byte first so end of stream is seen before the bulk read.
        int value = this.in.read();
        buf[offset] = (byte) value;
        if (value == -1) {
            return -1;
        }
        // When only one byte was wanted, it is counted and returned without a second read.
        if (length == 1) {
            synchronized (this.counter) {
                this.counter.bytesRead++;
            }
            return 1;
        }
        // The byte already read is kept when the stream ends before the rest.
        int count = 1 + Math.max(0, this.in.read(buf, offset + 1, length - 1));
        synchronized (this.counter) {
            this.counter.bytesRead += count;
        }
        return count;
    }

    public final int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    public final int read() throws IOException {
        int value = this.in.read();
        if (value != -1) {
            synchronized (this.counter) {
                this.counter.bytesRead++;
            }
        }
        return value;
    }
}
