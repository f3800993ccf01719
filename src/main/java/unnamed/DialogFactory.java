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
     * @param rangeMessage сообщение о числе вне пределов
     * @param checkRange   проверять пределы min..max
     * @param inputMode    начальный режим ввода или null
     * @param min          нижний предел
     * @param max          верхний предел
     * @param userData     данные, возвращаемые в obj1 ответа
     */
    public static KeywordInput createKeywordInput(Element target, int id, String title, String value, int constraints,
            int maxLength, String rangeMessage, boolean checkRange, String inputMode, int min, int max, Object userData) {
        return new KeywordInput(target, id, title, value, constraints, maxLength, rangeMessage, checkRange, inputMode,
                min, max, userData);
    }
}
