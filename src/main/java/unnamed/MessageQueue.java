package unnamed;

/**
 * Класс представляющий потокобезопасную очередь сообщений, в которую
 * можно сообщения класть и прочитывать.
 */
public final class MessageQueue {
    /** Сообщение простоя, возвращаемое при пустой очереди. */
    private Message idle;
    
    /** Очередь сообщений. */
    private FifoQueue queue = new FifoQueue();

    /** Включение пула сообщений. */
    private boolean pooled;

    /** Текущее сообщение. */
    private Message current;
    
    /** Поток владельца. */
    private Thread owner;

    /** Фильтр сообщений. */
    public MessageFilter filter;
    
    /** Пул. */
    private ObjectPool messagePool;

    /**
     * Конструктор.
     */
    public MessageQueue() {
        this(false);
    }

    /**
     * <p>Конструктор.</p>
     * 
     * @param pooled использовать пул сообщений
     */
    public MessageQueue(boolean pooled) {
        // One shared idle message with code MAX_VALUE is returned whenever the queue is empty, so
        // takeNext never returns null and never blocks.
        this.idle = new Message();
        idle.code = Integer.MAX_VALUE;
        
        String v = Utils.getProperty("mq.pool", "");
        this.pooled = pooled || (Utils.parseBoolean(v));
        this.pooled = false;
        
        if (this.pooled) {
            this.messagePool = new ObjectPool(2);
        }
    }
    
    /**
     * <p>Получить следующее сообщение.</p>
     * 
     * @return сообщение
     */
    public final Message takeNext() {
        Message m;
        
        // The thread that last called takeNext becomes owner; dispatchMessage handles messages
        // inline only on that thread.
        owner = Thread.currentThread();
        
        synchronized (queue) {
            if (!queue.isEmpty()) {
                synchronized (queue) {
                    m = (Message) queue.get();
                }
                
                
            }
            else {
                m = idle;
            }
        }
        
        // done is reset on every take, including on the shared idle message.
        m.done = false;
        current = m;
        return m;
    }
    
    /**
     * <p>Получить текущее сообщение.</p>
     * 
     * @return сообщение
     */
    public final Message getCurrent() {
        return current;
    }
    
    /**
     * <p>Обработать сообщение синхронно или асинхронно. Поведение метода
     * зависит от принадлежности вызывающего метод потока и текущего потока.
     * Если текущий поток и поток владельца не совпадают, сообщение
     * отправляется в очередь и вызывающий поток ожидает результат отработки.</p>
     * 
     * @param m сообщение
     * @param time не используется
     * @return результат отработки
     */
    public final int dispatchMessage(Message m, int time) {
        // On the owner thread the message is handled inline, since waiting for the queue would
        // block the very thread that drains it. Null-target messages go to filter, which must then
        // be set.
        if (owner == Thread.currentThread()) {
            if (m.target == null) {
                filter.accept(m);
            }
            else {
                deliver(m);
            }

            m.done = true;
            return m.result;
        }
        else {
            // From any other thread: enqueue, then wait on m until deliver or release sets done.
            // done is checked inside m's monitor, so a notify that came first is not missed, and
            // again after each wake, so a spurious wakeup or an interrupt waits on.
            enqueue(m);

            synchronized (m) {
                while (m.done == false) {
                    Utils.waitOn(m, 0L);
                }
            }

            // If the handler threw, result keeps its initial 0 and the caller is woken by the
            // worker's release.
            return m.result;
        }
    }
    
    /**
     * <p>Послать сообщение в целевую цепь. Применение и поведение данного
     * метода аналагичны {@link #dispatchMessage(Message, int)}.</p>
     * 
     * @param target целевая цепь
     * @param command команда
     * @param arg1 параметр
     * @param arg2 параметр
     * @param arg3 параметр
     * @param obj1 параметр
     * @param obj2 параметр
     * @param obj3 параметр
     * @return результат отработки
     */
    public final int sendMessage(Element target, int command, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        Message m;
        
        if (pooled) {
            m = (Message) messagePool.obtain(Message.class);
            m.done = false;
            m.pooled = true;
            m.reset(target, command, arg1, arg2, arg3, obj1, obj2, obj3);
        }
        else {
            m = new Message(target, command, arg1, arg2, arg3, obj1, obj2, obj3);
        }
        
        return dispatchMessage(m, 0);
    }
    
    /**
     * <p>Отправить сообщение в целевую цепь.</p>
     * 
     * @param target целевая цепь
     * @param command команда
     * @param arg1 параметр
     * @param arg2 параметр
     * @param arg3 параметр
     * @param obj1 параметр
     * @param obj2 параметр
     * @param obj3 параметр
     */
    public final void postMessage(Element target, int command, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        Message msg;
        
        if (pooled) {
            msg = (Message) messagePool.obtain(Message.class);
            msg.done = false;
            msg.pooled = true;
            msg.reset(target, command, arg1, arg2, arg3, obj1, obj2, obj3);
        }
        else {
            msg = new Message(target, command, arg1, arg2, arg3, obj1, obj2, obj3);
        }
        
        enqueue(msg);
    }
    
    /**
     * <p>Отправить сообщение в собственный обработчик сообщений.</p>
     * 
     * @param command команда
     * @param arg1 параметр
     * @param arg2 параметр
     * @param arg3 параметр
     * @param obj1 параметр
     * @param obj2 параметр
     * @param obj3 параметр
     */
    public final void postLocal(int command, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        // The target is always null, and the arg3 and obj3 arguments are dropped in favour of 0
        // and null.
        postMessage(null, command, arg1, arg2, 0, obj1, obj2, null);
    }
    
    /**
     * <p>Добавить сообщение в очередь сообщений.</p>
     * 
     * @param m сообщение
     */
    public final void enqueue(Message m) {
        // notifyAll wakes a worker blocked in waitForMessage.
        synchronized (queue) {
            queue.add(m);
            queue.notifyAll();
        }
    }
    
    /**
     * <p>Ожидать сообщения в течении указанного времени, если очередь пуста.</p>
     * 
     * @param time время ожидания
     */
    public final void waitForMessage(long time) {
        synchronized (queue) {
            // Waits only on an empty queue; enqueue's notifyAll ends the wait early.
            if (queue.isEmpty()) {
                Utils.waitOn(queue, time);
            }
        }
    }
    
    /**
     * <p>Доставить сообщение текущему потоку. Устанавливает текущее
     * сообщение, сохраняя прежнее, вызывает обработчик, восстанавливает
     * сообщение, записывает результат обработки, оповещает все потоки,
     * ожидающие возвращение вызова. Возвращает сообщение в пул.
     * Обрабатывает исключение.</p>
     * 
     * @param m сообщение
     */
    public final void deliver(Message m) {
        // current is saved and restored, so a nested inline delivery from a handler on the owner
        // thread leaves getCurrent pointing at the outer message.
        Message oldMessage = current;
        current = m;

        try {
            m.result = m.target.handleEvent(m.code, m.arg1, m.arg2, m.arg3, m.obj1, m.obj2, m.obj3);
            
            synchronized (m) {
                m.done = true;
                m.notifyAll();
            }
            
            if (pooled) {
                if (m.pooled) {
                    m.pooled = false;
                    messagePool.recycle(m);
                }
            }
        }
        catch (Exception e) {
            // Handler exceptions are printed, not rethrown; done is then left for release to set.
            e.printStackTrace();
        }
        finally {
            current = oldMessage;
        }
    }
    
    /**
     * <p>Освободить сообщение.</p>
     * 
     * @param m сообщение
     */
    public final void release(Message m) {
        // done is set under m's monitor to pair with the wait in dispatchMessage.
        synchronized (m) {
            m.done = true;
            m.notifyAll();
        }
        
        if (pooled) {
            if (m.pooled) {
                m.pooled = false;
                messagePool.recycle(m);
            }
        }
    }
    
    /**
     * <p>Проверить наличие сообщений в очереди.</p>
     * 
     * @return признак наличия положительный, если очередь не пуста
     */
    public final boolean hasPending() {
        synchronized (queue) {
            return !queue.isEmpty();
        }
    }
}
