package unnamed;

/**
 * Содержимое для Body.
 */
public final class BodyContent {
    public HtmlDocument document;

    public BodyContent() {
    }

    /**
     * Простой текст; перевод строки начинает новую строку.
     */
    public BodyContent(String text) {
        document = new HtmlDocument();
        document.add(text, 0, 0);
    }
}
