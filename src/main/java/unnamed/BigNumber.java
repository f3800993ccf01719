package unnamed;

import java.math.BigInteger;

/**
 * Arbitrary-precision integer of the key agreement. CLDC has no java.math; the emulator runs on a
 * JVM, as Bouncy Castle does, so this holds a java.math.BigInteger.
 */
public final class BigNumber {

    private final BigInteger value;

    public BigNumber(String text) {
        this(text, 10);
    }

    public BigNumber(String text, int radix) {
        this.value = new BigInteger(text, radix);
    }

    private BigNumber(BigInteger value) {
        this.value = value;
    }

    /**
     * The magnitude, so a value read from a digest is never negative.
     */
    public final BigNumber normalize() {
        return new BigNumber(this.value.abs());
    }

    public final BigNumber mod(BigNumber m) {
        return new BigNumber(this.value.mod(m.value));
    }

    public final BigNumber modPow(BigNumber exponent, BigNumber m) {
        return new BigNumber(this.value.modPow(exponent.value, m.value));
    }

    public final BigNumber multiply(BigNumber other) {
        return new BigNumber(this.value.multiply(other.value));
    }

    public final String toString() {
        return this.value.toString();
    }
}
