/*
 * Turns a text input into a session key through three blinded exponentiations modulo a fixed base.
 * The constructor hashes the input with SHA-256 and reduces it modulo the base.
 * generateBlindedValues raises that key to three fresh random exponents, and combineBlinded raises
 * three returned values to those same exponents, multiplies the results and hashes the product
 * into a SessionKey. combineBlinded relies on generateBlindedValues having run first on the same
 * instance.
 */
package unnamed;

import java.util.Random;

public final class Blinder {
    private static final Random random = new Random();

    private static BigNumber base = new BigNumber("197");
    /**
     * These fields are static, so every instance shares them: a repeated input reuses the last key
     * instead of hashing again.
     */
    private static BigNumber cachedKey;
    private static String cachedInput;

    private final BigNumber[] values = new BigNumber[4]; // key, alpha, beta, gamma

    public Blinder(String input) {
        if (!input.equals(cachedInput)) {
            byte[] data = new Sha256Hash(Utils.toBytes(input, "UTF-8")).digest();
            BigNumber key = new BigNumber(Sha256Hash.toHex(data), 16).normalize().mod(base);
            this.values[0] = key;
            cachedKey = key;
            cachedInput = input;
        } else {
            this.values[0] = cachedKey;
        }
    }

    public final String[] generateBlindedValues() {
        this.values[1] = new BigNumber(String.valueOf(Math.abs(random.nextLong())));
        this.values[2] = new BigNumber(String.valueOf(Math.abs(random.nextLong())));
        this.values[3] = new BigNumber(String.valueOf(Math.abs(random.nextLong())));

        return new String[]{
                this.values[0].modPow(this.values[1], base).toString(),
                this.values[0].modPow(this.values[2], base).toString(),
                this.values[0].modPow(this.values[3], base).toString()
        };
    }

    public final SessionKey combineBlinded(String alpha, String beta, String gamma) {
        BigNumber x = new BigNumber(alpha).modPow(this.values[1], base);
        BigNumber y = new BigNumber(beta).modPow(this.values[2], base);
        BigNumber z = new BigNumber(gamma).modPow(this.values[3], base);
        // The product is hashed as its decimal text.
        BigNumber result = x.multiply(y).multiply(z);

        byte[] encoded = new Sha256Hash(Utils.toBytes(result.toString(), "UTF-8")).digest();
        return new SessionKey(Base64Codec.encode(encoded, 0, encoded.length), 16, 16);
    }
}
