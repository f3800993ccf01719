/*
 * Holds two mutable long values, both set by the constructor, read directly.
 */
package unnamed;

/**
 * <p>Пара чисел long.</p>
 */
public final class LongPair {
    public long first;
    public long second;

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }
}
