package unnamed;

/**
 * <p>Целевая цс, отправляющая сообщение с указанной цей в UI-поток.</p>
 *
 */
final class ForwardingTarget implements Element {
    /** Целевая цс. */
    private Element target;
    
    /**
     * <p>Конструктор.</p>
     * 
     * @param target цс куда ведет переданный в нее вызов
     */
    public ForwardingTarget(Element target) {
        this.target = target;
    }
    
    /**
     * <p>Послать вызов асинхронно задача.</p>
     * 
     * @param command команда
     * @param arg1 int-параметр, обычно результат
     * @param arg2 int-параметр, обычно код ошибки
     * @param arg3 int-параметр
     * @param obj1 объектный параметр
     * @param obj2 объектный параметр
     * @param obj3 объектный параметр
     */
    public final int handleEvent(int command, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        // Returns 0 at once. The target runs later on the UI thread, so its own result never
        // reaches the caller. AppMidlet.getInstance() must already be set.
        AppMidlet.getInstance().postToUi(target, command, arg1, arg2, arg3, obj1, obj2, obj3);
        return 0;
    }
}
