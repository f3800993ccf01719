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
 * {@link GameMidlet#showScreen(KeywordInput)}; по Ok или Cancel возвращает
 * игровой экран и передает цели 3000000 (arg1 = id, obj1 = userData,
 * obj2 = текст или null при отмене, obj3 = этот ввод).
 */
public class KeywordInput implements CommandListener {
    private TextBox textBox;
    private Command okCommand = new Command("Ok", Command.OK, 1);
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
    private Element target;
    private int id;
    private Object userData;
    /** Проверять ли, что число лежит в пределах min..max. */
    private boolean checkRange;
    private int min;
    private int max;
    /** Сообщение о числе вне пределов. */
    private String rangeMessage;

    /**
     * @param constraints ограничения TextField (0 любой текст, 1 адрес почты,
     *                    2 число, 3 телефон, 65536 пароль)
     * @param inputMode   начальный режим ввода или null
     */
    KeywordInput(Element target, int id, String title, String value, int constraints, int maxLength,
            String rangeMessage, boolean checkRange, String inputMode, int min, int max, Object userData) {
        this.target = target;
        this.id = id;
        this.userData = userData;
        this.checkRange = checkRange;
        this.min = min;
        this.max = max;
        this.rangeMessage = rangeMessage;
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
        if (inputMode != null && inputMode.length() > 0) {
            textBox.setInitialInputMode(inputMode);
        }
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        textBox.setCommandListener(this);
    }

    public final Displayable getDisplayable() {
        return textBox;
    }

    public final void commandAction(Command c, Displayable d) {
        String text = null;
        if (c == okCommand) {
            text = textBox.getString();
            if (checkRange) {
                int v = Utils.parseInt(text, min - 1);
                if (v < min || v > max) {
                    // число вне пределов не принимается: поле остается открытым
                    Alert alert = new Alert("Error", rangeMessage, null, AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    Display.getDisplay(GameMidlet.getInstance()).setCurrent(alert, textBox);
                    return;
                }
            }
        }
        GameMidlet.getInstance().resumeScreen();
        synchronized (GameMidlet.lock) {
            target.handleEvent(3000000, id, 0, 0, userData, text, this);
            DialogManager.getInstance().invalidate();
        }
    }
}
