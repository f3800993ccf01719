package unnamed;

/**
 * Содержимое для Body.
 */
public final class Message2 {
    public HtmlDocument document;

    public Message2() {
    }

    /**
     * Простой текст; перевод строки начинает новую строку.
     */
    public Message2(String text) {
        document = new HtmlDocument();
        document.add(text, 0, 0);
    }
}
