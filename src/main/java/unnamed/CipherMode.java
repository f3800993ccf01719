package unnamed;

import org.bouncycastle.crypto.modes.CBCBlockCipher;

/**
 * CBC chaining around the AES engine (Bouncy Castle's CBCBlockCipher).
 */
public final class CipherMode extends CBCBlockCipher {

    public CipherMode(AesEngine engine) {
        super(engine);
    }
}
