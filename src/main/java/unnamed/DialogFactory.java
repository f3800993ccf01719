package unnamed;

/**
 * Создает окна ввода текста.
 */
public final class DialogFactory {
    /**
     * @param target       получатель 3000000
     * @param id           код ввода (arg1 ответа)
     * @param title        заголовок
     * @param value        начальный текст
     * @param constraints  ограничения TextField
     * @param maxLength    наибольшая длина
     * @param rangeMessage сообщение о числе вне пределов, {0} и {1} - пределы
     * @param validate     проверять по Ok: текст не пустой, число в пределах min..max
     * @param emptyMessage сообщение о пустом тексте или null
     * @param min          нижний предел
     * @param max          верхний предел (пределы не проверяются, если min >= max)
     * @param userData     данные, возвращаемые в obj1 ответа
     */
    public static KeywordInput createKeywordInput(Element target, int id, String title, String value, int constraints,
            int maxLength, String rangeMessage, boolean validate, String emptyMessage, int min, int max, Object userData) {
        return new KeywordInput(target, id, title, value, constraints, maxLength, rangeMessage, validate, emptyMessage,
                min, max, userData);
    }
}
