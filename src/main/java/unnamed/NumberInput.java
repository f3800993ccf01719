/*
 * Opens a phone-native text field that accepts only digits, at most 20 characters, and passes
 * every other setting straight to KeywordInput; the constructor is private, so instances come only
 * from create.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * Ввод числа в родном поле телефона.
 */
public final class NumberInput extends KeywordInput {

    private NumberInput(Element target, int id, String title, long value, String rangeMessage, boolean validate,
            String emptyMessage, int min, int max, Object userData) {
        // The long value becomes the starting text of the field, so 42 shows as "42".
        super(target, id, title, String.valueOf(value), TextField.NUMERIC, 20, rangeMessage, validate, emptyMessage, min, max, userData);
    }

    public static NumberInput create(Element target, int id, String title, long value, String rangeMessage,
            boolean validate, String emptyMessage, int min, int max, Object userData) {
        return new NumberInput(target, id, title, value, rangeMessage, validate, emptyMessage, min, max, userData);
    }
}
