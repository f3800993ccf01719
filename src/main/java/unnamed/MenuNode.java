package unnamed;

/**
 * Пункт меню или подменю. Меню показывается списком (ModalDialog), в
 * котором видны только пункты с visible; выбор листа передает владельцу
 * клавиш 900000 (arg1 id, arg2 arg), выбор подменю открывает его.
 */
public final class MenuNode implements DataSource {
    public String label;
    public MenuNode[] children;
    public boolean visible = true;
    /** Пункт по умолчанию (выделенный). */
    public boolean highlighted;
    /** Пункт удаления. */
    public boolean destructive;
    /** Черта под пунктом. */
    public boolean separator;
    public int id;
    public int arg;
    /** Цифровая клавиша пункта. */
    public int shortcut;
    /** Видимые дочерние пункты (строит create). */
    private MenuNode[] entries = new MenuNode[0];
    /** Получатель выбранной команды. */
    Element owner;

    public MenuNode(String label, MenuNode[] children) {
        this.label = label;
        this.children = children;
        create();
    }

    public MenuNode(String label, MenuNode[] children, boolean build) {
        this.label = label;
        this.children = children;
        if (build) {
            create();
        }
    }

    public MenuNode(String label, int id) {
        this.label = label;
        this.id = id;
    }

    public MenuNode(String label, int id, int arg) {
        this(label, id);
        this.arg = arg;
    }

    public MenuNode(String label, int id, int arg, int shortcut) {
        this(label, id, arg);
        this.shortcut = shortcut;
    }

    /**
     * Черта под пунктом; возвращает сам пункт.
     */
    public final MenuNode separated() {
        separator = true;
        return this;
    }

    /**
     * Пересобрать список видимых пунктов (после смены visible).
     */
    public final void create() {
        int n = 0;
        for (int i = 0; i < children.length; i++) {
            if (children[i] != null && children[i].visible) {
                n++;
            }
        }
        entries = new MenuNode[n];
        n = 0;
        for (int i = 0; i < children.length; i++) {
            if (children[i] != null && children[i].visible) {
                entries[n++] = children[i];
                if (children[i].children != null) {
                    children[i].create();
                }
            }
        }
    }

    /**
     * Показать меню как список поверх экрана.
     */
    final void open(Element owner) {
        this.owner = owner;
        create();
        ModalDialog dialog = new ModalDialog(label, this);
        dialog.listener = this;
        DialogManager.getInstance().showDialog(dialog);
    }

    public final Object getItem(int index) {
        return entries[index];
    }

    public final String toString() {
        return children != null ? label + " >" : label;
    }

    public final int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        switch (cmd) {
            case 90006:
                switch (arg1) {
                    case 100:
                        return entries.length;
                    case 101:
                        for (int i = 0; i < entries.length; i++) {
                            if (entries[i] == obj1) {
                                return i;
                            }
                        }
                        return -1;
                }
                break;
            case 900000:
                // ответ списка: 1 - выбран пункт obj1, 2 - отмена
                if (arg1 == 1 && obj1 != null) {
                    MenuNode node = (MenuNode) obj1;
                    if (node.children != null) {
                        node.open(owner);
                    } else if (owner != null) {
                        owner.handleEvent(900000, node.id, node.arg, 0, null, null, null);
                    }
                }
                break;
        }
        return 0;
    }
}
