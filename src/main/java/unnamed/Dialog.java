package unnamed;

/**
 * Окно поверх экрана, прижатое к его нижнему краю.
 */
public class Dialog extends Form {
    /** Данные, возвращаемые слушателю с результатом. */
    public Object userData;

    public Dialog(FormLayout layout) {
        super(layout);
    }

    /** Клавиши получает растянутый элемент (список), если диалог не назначил другой. */
    public void add(Host child, String caption, int weight) {
        super.add(child, caption, weight);
        if (focus == null && weight == 1) {
            setFocus(child);
        }
    }

    public int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        if (cmd == 30002) {
            // arg1 - ширина экрана, arg2 - доступная высота
            int height = 0;
            for (int i = 0; i < items.size(); i++) {
                Host child = (Host) items.elementAt(i);
                if (child.visible) {
                    height += Math.max(0, child.resolveSize(new Size(arg1, arg2)).height);
                }
            }
            height = Math.min(height, arg2);
            bounds.x = 0;
            bounds.y = arg2 - height;
            return super.handleEvent(cmd, arg1, height, arg3, obj1, obj2, obj3);
        }
        return super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
    }
}
