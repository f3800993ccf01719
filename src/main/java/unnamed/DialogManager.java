/*
 * Runs the whole user interface on one full-screen Canvas. Before drawing, paint lays things out
 * if that is pending, then draws the current view, the overlays and the dialogs in the order they
 * were opened, and last a soft-key bar at the bottom. Keys and pointer go to the top dialog, or to
 * the view when no dialog is open; soft keys and taps on the bar act on that host's CommandBar.
 * Painting and input hold AppMidlet.lock, while the animation lists are guarded by this object's
 * monitor. A background thread posts animation ticks to the UI thread with callSerially.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Единственный Canvas приложения: показывает текущий экран (Host), поверх
 * него открытые диалоги и внизу строку программных клавиш; раздает
 * клавиши и указатель; ведет анимации (Animation).
 */
public final class DialogManager extends Canvas implements Runnable {
    /**
     * Set by the constructor, so getInstance returns null until a manager is built, and afterwards
     * the most recently built one.
     */
    private static DialogManager instance;

    /** Истина, пока UiMessageTask передает сообщение. */
    public boolean handlingUiMessage;
    /** Размер экрана. */
    public Size screenSize = new Size();

    /** Текущий экран. */
    private Host view;
    /** Открытые диалоги, верхний последний. */
    private Vector dialogs = new Vector();
    /** Слои поверх экрана (Overlay), под диалогами. */
    private Vector overlays = new Vector();
    /** Запланированные анимации и время их следующего шага. */
    private Vector animations = new Vector();
    /**
     * Holds the due times in step with animations: index i is the due time of animation i, and
     * schedule and cancel add and remove both at the same index.
     */
    private Vector dueTimes = new Vector();
    /**
     * Started by the first schedule call; later calls only notify it.
     */
    private Thread animator;
    private boolean suspended;
    /**
     * Keeps at most one ticker queued with callSerially; runTicks clears it first, so the next
     * sleep can post another.
     */
    private boolean tickPending;
    /**
     * Multiplies key repeats: with rate 3, each keyRepeated delivers 60002 three times to the top
     * host.
     */
    private int rate = 1;
    /**
     * Set by refreshAll and sizeChanged; the next paint runs layout and then clears it.
     */
    private boolean layoutNeeded = true;
    private GraphicsWrapper wrapper = new GraphicsWrapper();
    /** Получатель текущего нажатия указателя. */
    private Host pointerTarget;
    /**
     * The press position relative to the target host; it is passed as obj1 of the drag and release
     * events so a handler sees both the start point and the current point.
     */
    private Point pressPoint;
    /** Нажатие указателя пришлось на строку клавиш. */
    private boolean pressOnBar;

    public DialogManager() {
        instance = this;
        // The canvas covers the whole screen, so the soft-key bar is drawn by paintCommands rather
        // than by the platform.
        setFullScreenMode(true);
    }

    public static DialogManager getInstance() {
        return instance;
    }

    /**
     * Перерисовать экран.
     */
    public final void invalidate() {
        // Repaints only; unlike refreshAll it does not lay anything out again.
        repaint();
    }

    /**
     * Заново разместить экран и диалоги и перерисовать.
     */
    public final void refreshAll() {
        layoutNeeded = true;
        repaint();
    }

    /**
     * Остановить анимации (на время чужого Displayable).
     */
    public final void suspend() {
        suspended = true;
    }

    public final void resume() {
        synchronized (this) {
            suspended = false;
            // Wakes the animator thread if it is waiting in run.
            notify();
        }
    }

    /**
     * Задать скорость повтора клавиш навигации (шагов на повтор).
     */
    public final void setRate(int rate) {
        this.rate = rate;
    }

    /**
     * Показать экран.
     */
    public final void show(Host host) {
        // Showing the current view again sends no start or stop events; it only lays out again and
        // repaints.
        if (view == host) {
            refreshAll();
            return;
        }
        if (view != null) {
            // The old view gets 701002 with arg1 0 before onStop; the new one gets arg1 1 before
            // onStart.
            view.handleEvent(701002, 0, 0, 0, null, null, null);
            view.onStop();
        }
        view = host;
        if (view != null) {
            // размещается до показа: GridView при показе считает сетку по своему размеру
            layout();
            view.handleEvent(701002, 1, 0, 0, null, null, null);
            view.onStart();
        }
        refreshAll();
    }

    public final void showDialog(Dialog dialog) {
        // A dialog that is already open is not added twice and gets no second start event.
        if (!dialogs.contains(dialog)) {
            dialogs.addElement(dialog);
            dialog.handleEvent(701002, 1, 0, 0, null, null, null);
            dialog.onStart();
        }
        refreshAll();
    }

    public final void addOverlay(Overlay overlay) {
        if (!overlays.contains(overlay)) {
            overlays.addElement(overlay);
        }
        repaint();
    }

    public final void removeOverlay(Overlay overlay) {
        overlays.removeElement(overlay);
        repaint();
    }

    public final void closeDialog(Dialog dialog) {
        // Only a dialog that was actually open gets the stop events. A pointer press it held is
        // dropped, so later drag and release events do not reach the closed dialog.
        if (dialogs.removeElement(dialog)) {
            dialog.handleEvent(701002, 0, 0, 0, null, null, null);
            dialog.onStop();
            if (pointerTarget == dialog) {
                pointerTarget = null;
            }
        }
        refreshAll();
    }

    /**
     * Программные клавиши поменялись.
     */
    public final void refreshCommands() {
        repaint();
    }

    /**
     * Запустить анимацию.
     */
    public final void schedule(Animation animation) {
        synchronized (this) {
            if (!animations.contains(animation)) {
                animations.addElement(animation);
                // A new animation is due at once, so it steps on the next tick.
                dueTimes.addElement(new Long(System.currentTimeMillis()));
            }
            if (animator == null) {
                animator = new Thread(this);
                animator.start();
            }
            // Takes the same monitor that run waits on, so this notify wakes the thread whether
            // the animation is new or not.
            notify();
        }
    }

    public final void cancel(Animation animation) {
        synchronized (this) {
            int i = animations.indexOf(animation);
            if (i >= 0) {
                animations.removeElementAt(i);
                dueTimes.removeElementAt(i);
            }
        }
    }

    /**
     * Поток анимаций: раз в 33 мс передает шаг в поток интерфейса.
     */
    public final void run() {
        Runnable ticker = new Runnable() {
            public void run() {
                runTicks();
            }
        };
        while (true) {
            try {
                synchronized (this) {
                    // The thread sleeps here while there is nothing to animate or while suspend is
                    // in effect; resume and schedule wake it.
                    while (animations.isEmpty() || suspended) {
                        wait();
                    }
                }
                // 33 ms between posts gives about 30 ticks a second.
                Thread.sleep(33);
                // If the previous ticker has not run yet, nothing more is queued, so a slow UI
                // thread never builds up a backlog of ticks.
                if (!tickPending) {
                    tickPending = true;
                    Display.getDisplay(AppMidlet.getInstance()).callSerially(ticker);
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Collects the animations that are due under this monitor, then steps them under
     * AppMidlet.lock without holding this monitor. Each tick returns the delay until its next
     * step: with now 1000 and delay 100, the animation is skipped until a tick at time 1100 or
     * later. An animation cancelled during its own tick is not found by indexOf, so no due time is
     * written back.
     */
    private void runTicks() {
        tickPending = false;
        Animation[] due;
        long now = System.currentTimeMillis();
        synchronized (this) {
            due = new Animation[animations.size()];
            for (int i = 0; i < due.length; i++) {
                // Animations that are not yet due leave a null slot, which the loop below skips.
                if (((Long) dueTimes.elementAt(i)).longValue() <= now) {
                    due[i] = (Animation) animations.elementAt(i);
                }
            }
        }
        synchronized (AppMidlet.lock) {
            for (int i = 0; i < due.length; i++) {
                if (due[i] != null) {
                    long delay = due[i].tick();
                    synchronized (this) {
                        int k = animations.indexOf(due[i]);
                        if (k >= 0) {
                            dueTimes.setElementAt(new Long(now + delay), k);
                        }
                    }
                }
            }
        }
    }

    /** Высота строки программных клавиш. */
    private int barHeight() {
        // Font height plus 3 pixels above the text (ty = y + 3) and 3 below it.
        return FontCache.fontHeight + 6;
    }

    /** Верхний диалог или null. */
    private Dialog topDialog() {
        return dialogs.isEmpty() ? null : (Dialog) dialogs.lastElement();
    }

    /** Программные клавиши верхнего диалога или экрана. */
    final CommandBar commands() {
        // While a dialog is open its bar is used, even if it is null; the view's bar is used only
        // when the view is a Form.
        Dialog d = topDialog();
        if (d != null) {
            return d.commandBar;
        }
        if (view instanceof Form) {
            return ((Form) view).commandBar;
        }
        return null;
    }

    private void layout() {
        layoutNeeded = false;
        int w = getWidth();
        // The bar's height is taken off the bottom, so hosts never lay out under the soft-key bar.
        int h = getHeight() - barHeight();
        if (view != null) {
            view.layoutChild(view, 0, 0, w, h);
        }
        for (int i = 0; i < dialogs.size(); i++) {
            Dialog d = (Dialog) dialogs.elementAt(i);
            // Dialogs get the width and the available height; Dialog works out its own height from
            // these and places itself against the bottom edge.
            d.handleEvent(30002, w, h, 0, null, null, null);
        }
    }

    protected final void sizeChanged(int w, int h) {
        // Only marks the layout as needed; the next paint does the work while it holds the lock.
        layoutNeeded = true;
    }

    protected final void paint(Graphics g) {
        // Input handlers take the same lock, so a key or pointer event cannot change hosts in the
        // middle of a paint.
        synchronized (AppMidlet.lock) {
            int w = getWidth();
            int h = getHeight();
            screenSize.width = w;
            screenSize.height = h;
            if (layoutNeeded) {
                layout();
            }
            wrapper.graphics = g;
            g.setClip(0, 0, w, h);
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, w, h);
            g.setFont(FontCache.defaultFont);
            if (view != null && view.visible) {
                paintHost(g, view);
            }
            for (int i = 0; i < overlays.size(); i++) {
                Overlay o = (Overlay) overlays.elementAt(i);
                // Overlays are resized on every paint to the full area above the bar.
                o.bounds.width = w;
                o.bounds.height = h - barHeight();
                paintHost(g, o);
            }
            // Dialogs are drawn in list order, so the topmost dialog is drawn last and covers the
            // others.
            for (int i = 0; i < dialogs.size(); i++) {
                Dialog d = (Dialog) dialogs.elementAt(i);
                paintHost(g, d);
            }
            g.setClip(0, 0, w, h);
            paintCommands(g, w, h);
        }
    }

    private void paintHost(Graphics g, Host host) {
        // Each host draws through event 30003, with the wrapper as obj1, inside its own clip and
        // with its origin at its top-left corner.
        g.setClip(host.bounds.x, host.bounds.y, host.bounds.width, host.bounds.height + 1);
        g.translate(host.bounds.x, host.bounds.y);
        host.handleEvent(30003, 0, 0, 0, wrapper, null, null);
        // Resets the translation to zero, whatever the host left behind.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    private void paintCommands(Graphics g, int w, int h) {
        int bh = barHeight();
        int y = h - bh;
        g.setColor(0x3A5E8D);
        g.fillRect(0, y, w, bh);
        g.setColor(0x4F7FBF);
        g.drawLine(0, y, w, y);
        CommandBar c = commands();
        if (c == null || !c.visible) {
            return;
        }
        g.setColor(0xFFFFFF);
        g.setFont(FontCache.defaultFont);
        int ty = y + 3;
        // The menu's label takes precedence; otherwise the bar's left label is shown only when
        // flag 1 is set. Flag 2 controls the right label and flag 4 the centre label.
        String left = c.menu != null ? c.menu.label : ((c.flags & 1) != 0 ? c.leftLabel : null);
        if (left != null) {
            g.drawString(left, 3, ty, Graphics.TOP | Graphics.LEFT);
        }
        if ((c.flags & 4) != 0 && c.label != null) {
            g.drawString(c.label, w / 2, ty, Graphics.TOP | Graphics.HCENTER);
        }
        if ((c.flags & 2) != 0 && c.rightLabel != null) {
            g.drawString(c.rightLabel, w - 3, ty, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Передать команду владельцу клавиш.
     */
    private void fire(CommandBar c, int id) {
        // клавиша диалога закрывает его (кроме диалога, который сам владеет клавишами и
        // закрывается сам), затем команда уходит владельцу с данными диалога (obj1)
        Dialog d = topDialog();
        Object data = null;
        // A dialog's own bar closes that dialog first and hands its userData to the owner as obj1;
        // a bar owned by the dialog itself leaves the dialog open.
        if (d != null && d.commandBar == c && c.owner != d) {
            closeDialog(d);
            data = d.userData;
        }
        if (c.owner != null) {
            c.owner.handleEvent(900000, id, 0, 0, data, null, null);
        }
    }

    private void leftSoftKey(CommandBar c) {
        if (c.menu != null) {
            if (c.owner != null) {
                // The owner hears 4000131 with the menu and the bar before the menu opens.
                c.owner.handleEvent(4000131, 0, 0, 0, c.menu, c, null);
            }
            c.menu.open(c.owner);
        } else if ((c.flags & 1) != 0) {
            fire(c, c.leftId);
        }
    }

    /** Получатель клавиш и указателя: верхний диалог или экран. */
    private Host top() {
        Dialog d = topDialog();
        return d != null ? d : view;
    }

    private void key(int event, int keyCode) {
        synchronized (AppMidlet.lock) {
            int action = 0;
            try {
                // For key codes with no game action, getGameAction throws and action stays 0.
                action = getGameAction(keyCode);
            } catch (IllegalArgumentException e) {
            }
            CommandBar c = commands();
            if (event == 60001 && c != null && c.visible) {
                // Key codes -6 and -7 are treated as the left and right soft keys, and only on a
                // press while a bar is visible.
                if (keyCode == -6) {
                    leftSoftKey(c);
                    repaint();
                    return;
                }
                if (keyCode == -7) {
                    if ((c.flags & 2) != 0) {
                        fire(c, c.rightId);
                    }
                    repaint();
                    return;
                }
                if (action == FIRE && (c.flags & 4) != 0 && c.id != -1) {
                    fire(c, c.id);
                    repaint();
                    return;
                }
            }
            // Repeats and releases of the soft keys, and soft-key presses when no bar is visible,
            // go to no host.
            if (keyCode == -6 || keyCode == -7) {
                return;
            }
            Host host = top();
            if (host != null) {
                // Only repeats are multiplied by rate; presses and releases are delivered once.
                int n = event == 60002 ? rate : 1;
                for (int i = 0; i < n; i++) {
                    host.handleEvent(event, keyCode, action, 0, null, null, null);
                }
            }
            repaint();
        }
    }

    protected final void keyPressed(int keyCode) {
        key(60001, keyCode);
    }

    protected final void keyRepeated(int keyCode) {
        key(60002, keyCode);
    }

    protected final void keyReleased(int keyCode) {
        key(60003, keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        synchronized (AppMidlet.lock) {
            int barY = getHeight() - barHeight();
            pointerTarget = null;
            // Remembered so that drags and releases after a tap on the bar are ignored.
            pressOnBar = y >= barY;
            if (pressOnBar) {
                // левая треть - левая клавиша, правая - правая, середина - огонь
                CommandBar c = commands();
                int w = getWidth();
                if (c != null && c.visible) {
                    // The bar is split into thirds: on a screen 240 wide, x below 80 is the left
                    // key, x of 160 or more is the right key, and the middle is the centre key.
                    if (x < w / 3) {
                        leftSoftKey(c);
                    } else if (x >= w - w / 3) {
                        if ((c.flags & 2) != 0) {
                            fire(c, c.rightId);
                        }
                    } else if ((c.flags & 4) != 0) {
                        if (c.id != -1) {
                            fire(c, c.id);
                        } else if (top() != null) {
                            // When the centre has no command id, the top host gets a synthetic
                            // FIRE press with key code -5.
                            top().handleEvent(60001, -5, FIRE, 0, null, null, null);
                        }
                    }
                }
                repaint();
                return;
            }
            Host host = top();
            if (host == null) {
                return;
            }
            // A tap outside the top dialog is ignored, while the view receives taps anywhere above
            // the bar.
            if (host != view && !host.bounds.contains(x, y)) {
                // нажатие вне диалога ничего не делает
                return;
            }
            pointerTarget = host;
            pressPoint = new Point();
            pressPoint.x = x - host.bounds.x;
            pressPoint.y = y - host.bounds.y;
            // The press point goes as both obj1 and obj2, since at the moment of the press the
            // start and the current point are the same.
            host.handleEvent(600010, 0, 0, 0, pressPoint, pressPoint, null);
            repaint();
        }
    }

    protected final void pointerDragged(int x, int y) {
        synchronized (AppMidlet.lock) {
            if (pointerTarget != null && !pressOnBar) {
                Point p = new Point();
                p.x = x - pointerTarget.bounds.x;
                p.y = y - pointerTarget.bounds.y;
                pointerTarget.handleEvent(600011, 0, 0, 0, pressPoint, p, null);
                repaint();
            }
        }
    }

    protected final void pointerReleased(int x, int y) {
        synchronized (AppMidlet.lock) {
            if (pointerTarget != null && !pressOnBar) {
                Host host = pointerTarget;
                // Cleared before dispatch, so each press ends in one release, even if the handler
                // opens or closes dialogs.
                pointerTarget = null;
                Point p = new Point();
                p.x = x - host.bounds.x;
                p.y = y - host.bounds.y;
                host.handleEvent(600012, 0, 0, 0, pressPoint, p, null);
                repaint();
            }
        }
    }
}
