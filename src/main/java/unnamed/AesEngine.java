package unnamed;

import org.bouncycastle.crypto.engines.AESEngine;

/**
 * The AES block cipher of the session streams: Bouncy Castle's lightweight engine under the name
 * the streams use.
 */
public final class AesEngine extends AESEngine {
}
