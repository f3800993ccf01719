package unnamed;

import java.util.Vector;

/**
 * <p>Рассылает сообщение всем подписанным элементам.</p>
 */
public final class Dispatcher implements Element {
    private Vector listeners = new Vector();

    public final synchronized void addListener(Element listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public final synchronized void removeListener(Element listener) {
        listeners.removeElement(listener);
    }

    /**
     * <p>Разослать сообщение подписчикам в порядке подписки.</p>
     * 
     * @return последний ненулевой результат подписчика или 0
     */
    public final int dispatch(int command, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        Element[] copy;

        // Copied so a listener may unsubscribe while handling the message.
        synchronized (this) {
            copy = new Element[listeners.size()];
            listeners.copyInto(copy);
        }

        int result = 0;

        for (int i = 0; i < copy.length; i++) {
            int r = copy[i].handleEvent(command, arg1, arg2, arg3, obj1, obj2, obj3);

            if (r != 0) {
                result = r;
            }
        }

        return result;
    }

    /**
     * <p>Разослать сообщение подписчикам, как {@link #dispatch}.</p>
     */
    public final int handleEvent(int command, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        return dispatch(command, arg1, arg2, arg3, obj1, obj2, obj3);
    }
}
