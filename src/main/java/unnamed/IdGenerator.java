package unnamed;

/**
 * Makes ids unique on this phone: the current time in milliseconds followed by a sequence number
 * padded to four digits.
 */
public final class IdGenerator {
    private static int sequence;

    public static synchronized String generate() {
        String sequenceText = String.valueOf(sequence++ % 10000);
        while (sequenceText.length() < 4) {
            sequenceText = "0" + sequenceText;
        }
        return System.currentTimeMillis() + sequenceText;
    }
}
