package unnamed;

import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The cipher parameters the key agreement yields: the base64 text decodes to the key (keyLength
 * bytes) followed by the IV (ivLength bytes).
 */
public final class SessionKey extends ParametersWithIV {

    public SessionKey(String base64, int keyLength, int ivLength) {
        super(new KeyParameter(Base64Codec.decode(base64), 0, keyLength),
                Base64Codec.decode(base64), keyLength, ivLength);
    }
}
