package unnamed;

/**
 * <p>Элемент цепочки сообщений: получает команду с тремя int- и тремя
 * объектными параметрами и возвращает результат.</p>
 */
public interface Element {
    /** Элемент, который ничего не делает и возвращает 0. */
    public static final Element DEFAULT = new Element() {
        public int handleEvent(int command, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
            return 0;
        }
    };

    /**
     * <p>Обработать сообщение.</p>
     * 
     * @param command команда
     * @param arg1 int-параметр
     * @param arg2 int-параметр
     * @param arg3 int-параметр
     * @param obj1 объектный параметр
     * @param obj2 объектный параметр
     * @param obj3 объектный параметр
     * @return результат обработки
     */
    public int handleEvent(int command, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3);
}
