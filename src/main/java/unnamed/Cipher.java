package unnamed;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

/**
 * Buffered block cipher with PKCS7 padding (Bouncy Castle's PaddedBufferedBlockCipher). doFinal
 * resets the cipher, so every line of the session starts again from the IV.
 */
public final class Cipher extends PaddedBufferedBlockCipher {

    public Cipher(BlockCipher mode) {
        super(mode);
    }

    /**
     * A block that does not decrypt to valid padding is reported unchecked, as the streams call
     * this without a handler.
     */
    public final int doFinal(byte[] out, int outOff) {
        try {
            return super.doFinal(out, outOff);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
