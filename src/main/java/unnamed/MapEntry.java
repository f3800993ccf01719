package unnamed;

/**
 * <p>Пара ключ-значение из {@link Bundle}.</p>
 */
public final class MapEntry {
    public int key;
    public Object value;
}
