package unnamed;

import java.util.Vector;

/**
 * <p>Стек открытых активити.</p>
 */
public final class ActivityStack extends Vector {
    /**
     * <p>Снять верхнюю активити со стека.</p>
     * 
     * @return верхняя активити или null, если стек пуст
     */
    public final Object pop() {
        if (isEmpty()) {
            return null;
        }

        Object top = lastElement();
        removeElementAt(size() - 1);
        return top;
    }
}
