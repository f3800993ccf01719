package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;

import com.jcraft.jzlib.ZOutputStream;

/**
 * Each write becomes one "<x>…</x> \n" line: zlib level 9, then AES encryption (init true), then
 * base64.
 */
public final class DeflatingOutputStream extends OutputStream {

    private Cipher deflater;
    private ByteBuffer encoded;
    private ByteBuffer compressed;
    public final UploadSession counter;
    public OutputStream out;

    public DeflatingOutputStream(UploadSession counter, OutputStream out,
            Element cipher,
            SessionKey cipherParams) {
        this.counter = counter;
        this.out = out;
        this.deflater = new Cipher(new CBCBlockCipher(new AESEngine()));
        this.deflater.init(true, cipherParams);
        this.compressed = new ByteBuffer();
        this.encoded = new ByteBuffer();
    }

    /**
     * Even a single byte produces a full line.
     */
    public final void write(int b) throws IOException {
        this.write(new byte[]{(byte) b}, 0, 1);
    }

    /**
     * Bypasses compression and encryption. The bytes are counted before writing and flushed at
     * once.
     */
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
            // rawBytes counts uncompressed input; bytesWritten is not updated here.
            this.counter.rawBytes += length;
        }
        // The cipher is reset so each line is encrypted independently of the previous one.
        this.deflater.reset();
        ByteBuffer compressed;
        (compressed = this.compressed).count = 0;
        ByteBuffer encoded;
        (encoded = this.encoded).count = 0;
        ZOutputStream z;
        (z = new ZOutputStream(this.compressed, 9)).setFlushMode(3);
        z.write(buffer, offset, length);
        z.finish();
        z.close();
        // Room for two 16-byte AES blocks, the most one chunk or doFinal can emit.
        byte[] output = new byte[32];
        int remaining = this.compressed.count;
        int offset2 = 0;
        int chunkSize = 16;
        int count = 0;
        System.currentTimeMillis();
        while (remaining > 0) {
            // For example, 40 compressed bytes go in as 16, 16 and 8.
            chunkSize = Math.min(16, remaining);
            count = this.deflater.processBytes(this.compressed.data, offset2, chunkSize, output, 0);
            this.encoded.write(output, 0, count);
            offset2 += chunkSize;
            remaining -= chunkSize;
        }
        count = this.deflater.doFinal(output, 0);
        this.encoded.write(output, 0, count);
        System.currentTimeMillis();
        String prefix = "<x>";
        String base64Data = Base64Codec.encode(this.encoded.data, 0, this.encoded.count);
        String suffix = "</x> \n";
        // The whole line is written as UTF-8 and flushed, so the peer sees one complete line per
        // call.
        this.out.write(new StringBuffer().append(prefix).append(base64Data).append(suffix).toString().getBytes("UTF-8"));
        this.out.flush();
    }

    public final void flush() throws IOException {
        this.out.flush();
    }
}
