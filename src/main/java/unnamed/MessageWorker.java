/*
 * Runs a message loop on the calling thread when handleEvent gets command 1000000. Each pass takes
 * the next message from the queue and delivers it if it has a target. A message with no target is
 * read as a control code: the idle message waits for new messages, Integer.MAX_VALUE - 1 ends the
 * loop, and Integer.MAX_VALUE - 2 sets the wait time.
 */
package unnamed;

/**
 * <p>Поток обработки сообщений.</p>
 *
 */
public final class MessageWorker implements Element {
    /** Очередь сообщений. */
    public MessageQueue queue;
    /** Слушатель. */
    private Dispatcher listener;
    /** Время ожидания нового сообщения. */
    private int tick;
    
    /** Имя потока. */
    public String name;
    /** Были ли доставлены сообщения с момента последнего опустошения очереди. */
    private boolean hasPending;

    /**
     * <p>Конструктор.</p>
     * 
     * @param name имя потока
     */
    public MessageWorker(String name) {
        this.queue = new MessageQueue();
        this.listener = new Dispatcher();
        this.name = name;
        this.tick = 0;
    }
    
    /**
     * <p>Поместить сообщение в очередь сообщений.</p>
     * 
     * @param m сообщение
     */
    public final void enqueue(Message m) {
        queue.enqueue(m);
    }

    /** {@inheritDoc} */
    public final int handleEvent(int command, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        switch (command) {
            case 1000000:
                Message m = null;
                
                try {
                    boolean run = true;
                    // arg2 of the start command sets how long each idle pass waits.
                    tick = arg2;
                    
                    while (run) {
                        // takeNext also records this thread as the queue owner, so dispatchMessage
                        // called from this thread runs the message inline instead of waiting.
                        m = queue.takeNext();
                        
                        if (m.target != null) {
                            queue.deliver(m);
                            hasPending = true;
                        }
                        else {
                            switch (m.code) {
                                case Integer.MAX_VALUE:
                                    Thread.yield();
                                    
                                    queue.waitForMessage(tick);
                                
                                    // Fires once per burst of messages. For example, three
                                    // deliveries followed by an empty queue send a single 900001,
                                    // and hasPending stays false until the next delivery.
                                    if (hasPending) {
                                        if (!queue.hasPending()) {
                                            hasPending = false;
                                            listener.dispatch(900001, Integer.MAX_VALUE, 0, 0, null, null, null);
                                        }
                                    }    
                                
                                    break;
                                    
                                case Integer.MAX_VALUE - 1:
                                    run = false;
                                    break;

                                case Integer.MAX_VALUE - 2:
                                    tick = m.arg1;
                                    break;
                            }
                        }
                        
                        // release sets done and notifies waiters, so a sender blocked in
                        // dispatchMessage wakes even for control messages.
                        queue.release(m);
                        m = null;
                    }
                }
                catch (Exception e) {
                    // Any exception ends the loop.
                    throw new TaskException((byte) 0);
                }
        }
        
        return 0;
    }
}
