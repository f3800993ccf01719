/*
 * Turns each block write into one line. The bytes are compressed at the best level, encrypted with
 * AES in CBC mode, base64 encoded and wrapped as <x>…</x> followed by a space and a newline.
 * rawBytes in the shared session counts the bytes before compression. writeRaw sends bytes
 * untouched and counts them in bytesWritten instead.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZOutputStream;

public final class DeflatingOutputStream extends OutputStream {

    private Cipher encryptor;
    private ByteBuffer encoded;
    private ByteBuffer compressed;
    public final UploadSession counter;
    public OutputStream out;

    public DeflatingOutputStream(UploadSession counter, OutputStream out,
            Element cipher,
            SessionKey cipherParams) {
        this.counter = counter;
        this.out = out;
        this.encryptor = new Cipher(new CBCBlockCipher(new AESEngine()));
        this.encryptor.init(true, cipherParams);
        this.compressed = new ByteBuffer();
        this.encoded = new ByteBuffer();
    }

    /**
     * A single byte becomes a whole line of its own.
     */
    public final void write(int b) throws IOException {
        this.write(new byte[]{(byte) b}, 0, 1);
    }

    public final void writeRaw(byte[] bytes) throws IOException {
        synchronized (this.counter) {
            this.counter.bytesWritten += bytes.length;
        }
        this.out.write(bytes);
        this.out.flush();
    }

    // each call is compressed, encrypted and sent as one base64 line
    public final void write(byte[] buffer, int offset, int length) throws IOException {
        synchronized (this.counter) {
            this.counter.rawBytes += length;
        }
        // The cipher and both buffers are reset, so no state from the previous line carries into
        // this one.
        this.encryptor.reset();
        this.compressed.count = 0;
        this.encoded.count = 0;
        ZOutputStream z;
        (z = new ZOutputStream(this.compressed, JZlib.Z_BEST_COMPRESSION)).setFlushMode(JZlib.Z_FULL_FLUSH);
        z.write(buffer, offset, length);
        z.finish();
        z.close();
        byte[] output = new byte[32];
        int remaining = this.compressed.count;
        int position = 0;
        int chunkSize = 16;
        int count = 0;
        // Encrypts in pieces of at most 16 bytes: for example, 40 compressed bytes go through as
        // 16, 16 and 8, and doFinal then emits whatever remains.
        while (remaining > 0) {
            chunkSize = Math.min(16, remaining);
            count = this.encryptor.processBytes(this.compressed.data, position, chunkSize, output, 0);
            this.encoded.write(output, 0, count);
            position += chunkSize;
            remaining -= chunkSize;
        }
        count = this.encryptor.doFinal(output, 0);
        this.encoded.write(output, 0, count);
        String prefix = "<x>";
        String base64Data = Base64Codec.encode(this.encoded.data, 0, this.encoded.count);
        String suffix = "</x> \n";
        // The whole line is written and flushed in a single call.
        this.out.write(new StringBuffer().append(prefix).append(base64Data).append(suffix).toString().getBytes("UTF-8"));
        this.out.flush();
    }

    public final void flush() throws IOException {
        this.out.flush();
    }
}
