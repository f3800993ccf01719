package unnamed;

/**
 * Базовый элемент экрана. События: 30002 размещение (arg1 ширина,
 * arg2 высота), 30003 рисование (obj1 = GraphicsWrapper, начало координат
 * в левом верхнем углу элемента), 701002 показ (arg1 = 1) или скрытие,
 * 60001-60003 клавиша нажата/повторена/отпущена (arg1 код, arg2 игровое
 * действие), 600010-600012 указатель нажат/сдвинут/отпущен (obj1 точка
 * нажатия, obj2 текущая точка, в координатах элемента).
 */
public class Host implements Element {
    /** Положение в родителе и размер. */
    public Bounds bounds = new Bounds();
    public boolean visible = true;
    /** Получатель событий элемента. */
    public Element owner;
    public boolean dirty;
    /** Видимая область. */
    public Size viewport = new Size();
    /** Элемент показан. */
    public boolean active;
    /** Элемент в фокусе. */
    public boolean focused;
    /** Заданный размер или null. */
    public Size transform;
    /** Элемент принимает фокус. */
    public boolean focusable;
    /** Прокрутка, которая двигает элемент, или null. */
    public ScrollView scrollView;
    /** Контейнер, в который добавлен элемент (Form.add), или null. */
    public Host parent;
    /** Элемент в режиме правки. */
    public boolean editing;

    public int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        switch (cmd) {
            case 30002:
                bounds.width = arg1;
                bounds.height = arg2;
                viewport.width = arg1;
                viewport.height = arg2;
                dirty = false;
                break;
            case 701002:
                active = arg1 == 1;
                break;
        }
        return 0;
    }

    public void repaint() {
        DialogManager.getInstance().invalidate();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Желаемый размер при доступном size: заданный через setSize или весь
     * доступный.
     */
    public Size resolveSize(Size size) {
        if (transform != null) {
            return transform;
        }
        return size;
    }

    /**
     * Поместить дочерний элемент в (x, y) и передать ему размер.
     */
    public void layoutChild(Host child, int x, int y, int width, int height) {
        child.bounds.x = x;
        child.bounds.y = y;
        // set here too: ScrollView's 30002 takes only its viewport
        child.bounds.width = width;
        child.bounds.height = height;
        child.handleEvent(30002, width, height, 0, null, null, null);
    }

    public void release() {
    }

    /**
     * Задать желаемый размер; -1 (или 0 для ширины) - по месту.
     */
    public void setSize(int width, int height) {
        if (transform == null) {
            transform = new Size();
        }
        transform.width = width;
        transform.height = height;
    }

    public final Host getParent() {
        return parent;
    }

    /** Программные клавиши элемента; свои есть только у формы. */
    public CommandBar getCommandBar() {
        return null;
    }

    /** Положение на экране: свое плюс положения контейнеров. */
    public final Bounds getScreenRect() {
        Bounds rect = new Bounds();
        rect.width = bounds.width;
        rect.height = bounds.height;
        for (Host host = this; host != null; host = host.parent) {
            rect.x += host.bounds.x;
            rect.y += host.bounds.y;
        }
        return rect;
    }

    /** Курсор дочернего элемента уперся в верхний край. */
    public void notifyTopEdge() {
    }

    /** Курсор дочернего элемента уперся в нижний край. */
    public void notifyBottomEdge() {
    }
}
