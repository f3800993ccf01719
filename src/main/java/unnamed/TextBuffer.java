/*
 * The text is the first count chars; XmlReader.append grows chars when needed.
 */
package unnamed;

/**
 * Растущий буфер символов.
 */
public final class TextBuffer {
    public char[] chars = new char[256];
    public int count;

    public final String toString() {
        return new String(chars, 0, count);
    }
}
