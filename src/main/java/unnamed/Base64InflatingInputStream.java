/*
 * Turns a stream of text lines back into plain bytes and serves the result to callers one line at
 * a time. Each line is base64 decoded, decrypted with AES in CBC mode using the given key, and
 * inflated. These steps run in the reverse order of DeflatingOutputStream's write. read serves the
 * pending output of the last line first and pulls more input only after that output is used up,
 * keeping unconsumed raw bytes in readBuffer between calls. The shared UploadSession is credited
 * with the number of inflated bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;

import com.jcraft.jzlib.InflaterInputStream;
import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZInputStream;

public final class Base64InflatingInputStream extends InputStream {

    private Cipher decryptor;
    private InputStream in;
    private final UploadSession counter;
    private ByteArrayInputStream pending;
    /**
     * Holds the decoded but still encrypted bytes of the current line until its newline arrives.
     */
    private ByteBuffer decodedBuffer;
    /**
     * Base64 characters are collected four at a time; decodeQuantum turns each group into up to
     * three bytes in decodeBuffer.
     */
    private int charCount;
    private char[] base64Chars;
    private byte[] decodeBuffer;
    // cleared once available() fails on this stream (a closed socket must not stall the next session)
    private boolean availableSupported = true;
    // set once the primary decompressor has failed
    private static boolean useFallback = false;
    private byte[] readBuffer;
    // the bytes in readBuffer and the next one to decode
    private int readCount;
    private int readPos;

    public Base64InflatingInputStream(UploadSession counter, InputStream in,
            Element cipher,
            SessionKey cipherParams) {
        this.decodedBuffer = new ByteBuffer();
        this.charCount = 0;
        this.base64Chars = new char[4];
        this.decodeBuffer = new byte[4];
        this.readBuffer = new byte[128];
        this.counter = counter;
        this.in = in;
        this.decryptor = new Cipher(new CBCBlockCipher(new AESEngine()));
        // Passing false sets the cipher up for decryption.
        this.decryptor.init(false, cipherParams);
    }

    /**
     * Delegates to the block read. Masking gives 0 to 255, so a 0xFF byte is not mistaken for the
     * -1 end marker.
     */
    public final int read() throws IOException {
        byte[] bytes = new byte[1];
        if (this.read(bytes, 0, 1) == -1) {
            return -1;
        }
        return bytes[0] & 0xFF;
    }

    /**
     * Loops until a line yields output or the source ends. An empty line, or bytes with no newline
     * yet, only feed the buffers and go round the loop again.
     */
    public final int read(byte[] buf, int offset, int length) throws IOException {
        while (true) {
            if (this.pending != null) {
                int count = this.pending.read(buf, offset, length);
                // The leftover output is dropped as soon as it is used up, so the next call
                // decodes fresh input.
                if (this.pending.available() == 0) {
                    this.pending = null;
                }
                return count;
            }
            int available;

            if (availableSupported) {
                try {
                    // Asking for at most what available() reports, and at least one byte, keeps
                    // the read from waiting for data the peer has not sent. For example, 300
                    // available bytes give a request of 128, and 0 gives a request of 1.
                    if ((available = Math.min(this.readBuffer.length, this.in.available())) == 0) {
                        available = 1;
                    }
                } catch (Exception ex) {
                    availableSupported = false;
                    available = 1;
                }
            } else {
                // Once available() has failed, the full 128 bytes are requested.
                available = this.readBuffer.length;
            }
            int count = this.readCount;
            // Bytes read past the end of the line served last are decoded first.
            if (this.readPos >= count) {
                if ((count = this.in.read(this.readBuffer, 0, available)) == -1) {
                    return -1;
                }
                this.readPos = 0;
                this.readCount = count;
            }
            for (int i = this.readPos; i < count; i++) {
                this.readPos = i + 1;
                // each line holds one base64 encoded, encrypted and compressed block
                if (this.readBuffer[i] == '\n') {
                    // An empty line carries no block and is skipped.
                    if (this.decodedBuffer.count != 0) {
                        ByteBuffer input;
                        (input = new ByteBuffer()).ensureCapacity(this.decryptor.getOutputSize(this.decodedBuffer.count));
                        input.count += this.decryptor.processBytes( //
                                this.decodedBuffer.data, 0, //
                                this.decodedBuffer.count, input.data, input.count);
                        input.count += this.decryptor.doFinal(input.data, input.count);
                        // The buffer is cleared before inflating, so a failure does not leave the
                        // block to be decrypted a second time.
                        this.decodedBuffer.count = 0;
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        int value = -1;
                        try {
                            InputStream unzippedIn;
                            // The flag is static, so after one inflate failure every later block
                            // in every instance uses InflaterInputStream.
                            if (useFallback) {
                                unzippedIn = new InflaterInputStream(
                                        new ByteArrayInputStream(input.data, 0, input.count));
                            } else {
                                ZInputStream primaryIn;
                                (primaryIn =
                                        new ZInputStream(
                                        new ByteArrayInputStream(input.data, 0, input.count))).setFlushMode(JZlib.Z_FULL_FLUSH);
                                unzippedIn = primaryIn;
                            }
                            byte[] buffer = new byte[64];
                            while ((value = unzippedIn.read(buffer, 0, buffer.length)) != -1) {
                                out.write(buffer, 0, value);
                            }
                        } catch (Exception ex) {
                            // The error message carries the decrypted length, the last read result
                            // and any output produced so far.
                            useFallback = true;
                            System.gc();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                            ;
                            throw new IOException(new StringBuffer().append(input.count).append(" ").append(value).append(" ").append(new String(out.toByteArray())).append("\n").toString());
                        }
                        byte[] bytes = out.toByteArray();
                        this.pending = new ByteArrayInputStream(//
                                bytes, 0, bytes.length);
                        // The lock is on the shared session, which the other streams also lock
                        // while they update its counters.
                        synchronized (this.counter) {
                            this.counter.decodedBytes += bytes.length;
                        }
                        // one line at a time: the next line must not replace this output
                        break;
                    }
                    continue;
                }
                // Every byte that is not a newline is taken as a base64 character.
                this.base64Chars[this.charCount++] = (char) this.readBuffer[i];
                if (this.charCount > 3) {
                    try {
                        int n = Base64Codec.decodeQuantum( //
                                this.base64Chars[0], this.base64Chars[1], this.base64Chars[2], this.base64Chars[3], //
                                this.decodeBuffer, 0);
                        this.decodedBuffer.write(this.decodeBuffer, 0, n);
                        this.charCount = 0;
                    } catch (IOException ex2) {
                        // The message quotes the whole chunk that was just read.
                        throw new IOException(new StringBuffer().append("Cannot parse the portion of base64: [").append(new String(this.readBuffer, 0, count)).append("]").toString());
                    }
                }
            }
        }
    }
}
