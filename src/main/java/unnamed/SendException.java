package unnamed;

/**
 * Содержимое не удалось передать в Body.
 */
public final class SendException extends RuntimeException {
}
