package unnamed;

/**
 * Программные клавиши экрана или диалога: левая (маска 1), средняя
 * (маска 4, огонь) и правая (маска 2). Нажатие передает владельцу
 * 900000 с кодом клавиши; код -1 у средней клавиши отдает огонь
 * элементу в фокусе. Если задано меню, левая клавиша открывает его.
 */
public final class CommandBar {
    public int kind;
    public Element owner;
    /** Маска видимых клавиш. */
    public int flags;
    public String leftLabel;
    public int leftId;
    /** Средняя клавиша. */
    public String label;
    public int id;
    public String rightLabel;
    public int rightId;
    public MenuNode menu;
    public int style;
    public boolean visible = true;

    public CommandBar(int kind, Element owner, int flags, String leftLabel, int leftId, String label, int id,
            String rightLabel, int rightId, MenuNode menu, int style) {
        this.kind = kind;
        this.owner = owner;
        this.flags = flags;
        this.leftLabel = leftLabel;
        this.leftId = leftId;
        this.label = label;
        this.id = id;
        this.rightLabel = rightLabel;
        this.rightId = rightId;
        this.menu = menu;
        this.style = style;
    }
}
