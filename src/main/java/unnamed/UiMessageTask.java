package unnamed;

/**
 * <p>Сообщение, несущее задачу.</p>
 *
 */
public final class UiMessageTask extends Message implements Runnable {
    public UiMessageTask(Element target, int command, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        super(target, command, arg1, arg2, arg3, obj1, obj2, obj3);
    }
    
    /**
     * <p>Доставить сообщение целевому элементу.</p>
     */
    public final void run() {
        // Runs on the UI thread under AppMidlet.lock. handlingUiMessage is true only while the
        // target handles the message, and the screen is then invalidated.
        synchronized (AppMidlet.lock) {
            DialogManager.getInstance().handlingUiMessage = true;
            target.handleEvent(code, arg1, arg2, arg3, obj1, obj2, obj3);
            DialogManager.getInstance().handlingUiMessage = false;
            DialogManager.getInstance().invalidate();
        }
    }
}
