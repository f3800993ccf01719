package unnamed;

import org.bouncycastle.crypto.digests.SHA256Digest;

/**
 * SHA-256 digest of a block of bytes (Bouncy Castle's SHA256Digest). Its 32 bytes make the 16-byte
 * key and 16-byte IV of SessionKey.
 */
public final class Sha256Hash extends SHA256Digest {

    public Sha256Hash(byte[] data) {
        update(data, 0, data.length);
    }

    public final byte[] digest() {
        byte[] digest = new byte[getDigestSize()];
        doFinal(digest, 0);
        return digest;
    }

    public static String toHex(byte[] data) {
        StringBuffer sb = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            sb.append("0123456789abcdef".charAt((data[i] >> 4) & 0xF));
            sb.append("0123456789abcdef".charAt(data[i] & 0xF));
        }
        return sb.toString();
    }
}
