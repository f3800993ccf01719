package unnamed;

/**
 * <p>Структура данных ассинхронного сообщения.</p>
 *
 */
public class Message {
    /**
     * A null target marks a queue-level message: MessageWorker treats its code as a control code,
     * and dispatchMessage hands it to the filter.
     */
    public Element target;

    public int code;
    
    public int arg1;
    
    public int arg2;
    
    public int arg3;
    
    public Object obj1;
    
    public Object obj2;
    
    public Object obj3;
    
    /**
     * Set once handling ends; a sender on another thread waits on this message until it is true.
     */
    public boolean done;
    
    public int result;
    
    /**
     * True only while the message is on loan from the pool; deliver and release clear it before
     * recycling, so a message goes back only once.
     */
    boolean pooled;
    
    /**
     * Used bare for the queue's shared idle message.
     */
    public Message() {
    }

    /**
     * <p>Конструктор.</p>
     * 
     * @param code команда
     * @param arg1 аргумент самой простой
     * @param arg2 аргумент самой простой
     * @param arg3 не используется, всегда 0
     * @param obj1 объект, обычно данные
     * @param obj2 объект, обычно данные
     * @param obj3 не используется, всегда null
     */
    public Message(int code, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        this.code = code;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = 0;
        this.obj1 = obj1;
        this.obj2 = obj2;
        this.obj3 = null;
    }

    /**
     * <p>Конструктор.</p>
     * 
     * @param target цепь вызовов
     * @param code команда
     * @param arg1 аргумент самой простой
     * @param arg2 аргумент самой простой
     * @param arg3 аргумент самой простой
     * @param obj1 объект, обычно данные
     * @param obj2 объект, обычно данные
     * @param obj3 объек, обычно данные
     */
    public Message(Element target, int code, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        this.target = target;
        this.code = code;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.obj1 = obj1;
        this.obj2 = obj2;
        this.obj3 = obj3;
    }
    
    /**
     * <p>Заполнить все поля сообщения.</p>
     * 
     * @param target цс
     * @param code код команды
     * @param arg1 параметр
     * @param arg2 параметр
     * @param arg3 параметр
     * @param obj1 параметр
     * @param obj2 параметр
     * @param obj3 параметр
     */
    public final void reset(Element target, int code, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        this.target = target;
        this.code = code;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.obj1 = obj1;
        this.obj2 = obj2;
        this.obj3 = obj3;
    }
}
