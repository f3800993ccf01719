package unnamed;

/**
 * Курсор и высоты строк списка. Запланированное в DialogManager состояние
 * анимирует значки строк своего списка, перечисленных в items.
 */
public final class ListState implements Animation {
    public int selectedIndex;
    public int rowHeight;
    public int focusedRowHeight;
    /** Анимируемые строки (Integer - индекс строки). */
    public ItemList items;
    private ListView list;

    public ListState() {
    }

    public ListState(ListView list) {
        this.list = list;
    }

    /**
     * Шаг анимации: рисовальщик строк получает 90006/1001 с индексом каждой строки из items.
     */
    public final long tick() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                list.renderer.handleEvent(90006, 1001, ((Integer) items.elementAt(i)).intValue(), 0, null, null, null);
            }
            list.repaint();
        }
        return 100;
    }
}
