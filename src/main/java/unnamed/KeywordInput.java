package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Ввод текста в родном поле телефона (TextBox). Показывается через
 * {@link AppMidlet#showScreen(KeywordInput)}; по Ok или Cancel возвращает
 * игровой экран; по Ok передает цели 3000000 (arg1 = id, obj1 = userData,
 * obj2 = текст, obj3 = этот ввод), отмена не передает ничего.
 */
public class KeywordInput implements CommandListener {
    private TextBox textBox;
    private Command okCommand = new Command("Ok", Command.OK, 1);
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
    private Element target;
    private int id;
    private Object userData;
    /** Проверять ли текст по Ok: не пустой, число в пределах min..max (если min < max). */
    private boolean validate;
    private int min;
    private int max;
    /** Сообщение о числе вне пределов, {0} и {1} - пределы. */
    private String rangeMessage;
    /** Сообщение о пустом тексте или null. */
    private String emptyMessage;

    /**
     * @param constraints  ограничения TextField (0 любой текст, 1 адрес почты,
     *                     2 число, 3 телефон, 65536 пароль)
     * @param emptyMessage сообщение о пустом тексте или null
     */
    KeywordInput(Element target, int id, String title, String value, int constraints, int maxLength,
            String rangeMessage, boolean validate, String emptyMessage, int min, int max, Object userData) {
        this.target = target;
        this.id = id;
        this.userData = userData;
        this.validate = validate;
        this.min = min;
        this.max = max;
        this.rangeMessage = rangeMessage;
        this.emptyMessage = emptyMessage;
        if (value == null) {
            value = "";
        }
        if (maxLength <= 0) {
            maxLength = 999;
        }
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
        }
        try {
            textBox = new TextBox(title, value, maxLength, constraints);
        } catch (IllegalArgumentException e) {
            // текст не подходит под ограничения: начинаем с пустого
            textBox = new TextBox(title, "", maxLength, constraints);
        }
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        textBox.setCommandListener(this);
    }

    public final Displayable getDisplayable() {
        return textBox;
    }

    public final void commandAction(Command c, Displayable d) {
        String text = textBox.getString();
        if (c == okCommand && validate) {
            String message = null;
            int v = Utils.parseInt(text, min - 1);
            if (emptyMessage != null && text.trim().length() == 0) {
                message = emptyMessage;
            } else if (min < max && (v < min || v > max)) {
                message = Formatter.format(rangeMessage, String.valueOf(min), String.valueOf(max));
            }
            if (message != null) {
                // текст не принимается: поле остается открытым
                Alert alert = new Alert("Error", message, null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                Display.getDisplay(AppMidlet.getInstance()).setCurrent(alert, textBox);
                return;
            }
        }
        AppMidlet.getInstance().resumeScreen();
        if (c != okCommand) {
            return;
        }
        synchronized (AppMidlet.lock) {
            target.handleEvent(3000000, id, 0, 0, userData, text, this);
            DialogManager.getInstance().invalidate();
        }
    }
}
