package unnamed;

/**
 * <p>Ошибка создания объекта по имени класса.</p>
 */
public final class ReflectionException extends RuntimeException {
    public ReflectionException() {
        super();
    }
}
