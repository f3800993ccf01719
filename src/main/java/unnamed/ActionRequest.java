package unnamed;

/**
 * Класс, представляющий действие.
 */
public final class ActionRequest {

    /** Код действия. */
    public int code;
    /** Аргументы действия. */
    public int[] intArgs;
    /** Аргументы действия. */
    public Object[] objArgs;

    /**
     * Конструктор.
     * 
     * @param code код действия
     */
    public ActionRequest(int code, Object arg) {
        // Only objArgs is filled; intArgs stays null for commands built this way.
        this(code, null, new Object[] {arg});
    }

    /**
     * Конструктор.
     * 
     * @param code код действия
     */
    public ActionRequest(int code, Object arg1, Object arg2) {
        this(code, null, new Object[] {arg1, arg2});
    }

    /**
     * Конструктор.
     * 
     * @param code код действия
     */
    public ActionRequest(int code, int arg1, Object arg2) {
        // intArgs holds arg1, and objArgs holds arg2.
        this(code, new int[] {arg1}, new Object[] {arg2});
    }
    
    /**
     * Конструктор.
     * 
     * @param code код действия
     * @param intArgs аргументы действия
     * @param objArgs аргументы действия
     */
    public ActionRequest(int code, int[] intArgs, Object[] objArgs) {
        // The arrays are stored as given, not copied, so later changes by the caller show through.
        this.code = code;
        this.intArgs = intArgs;
        this.objArgs = objArgs;
    }
}
