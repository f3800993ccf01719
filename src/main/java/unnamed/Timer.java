package unnamed;

import java.util.Hashtable;
import java.util.TimerTask;

/**
 * <p>Хранитель времени ("time-keeper"): в заданный момент кладет в очередь
 * сообщение 90007 для цели (arg1 = код, obj1 = данные). Каждое задание
 * срабатывает один раз.</p>
 */
public final class Timer {
    private java.util.Timer timer = new java.util.Timer();
    /** Задания, еще не сработавшие, по идентификатору. */
    private Hashtable tasks = new Hashtable();
    private int nextId = 1;

    /**
     * <p>Запланировать сообщение.</p>
     * 
     * @param at время срабатывания, мс от эпохи
     * @param target цель
     * @param code код, приходит в arg1
     * @param queue очередь, через которую доставляется сообщение
     * @param data данные, приходят в obj1
     * @return идентификатор задания
     */
    public final synchronized int schedule(long at, final Element target, final int code, final MessageQueue queue, final Object data) {
        final Integer id = new Integer(nextId++);

        TimerTask task = new TimerTask() {
            public void run() {
                synchronized (Timer.this) {
                    tasks.remove(id);
                }

                queue.postMessage(target, 90007, code, 0, 0, data, null, null);
            }
        };

        tasks.put(id, task);
        timer.schedule(task, Math.max(0, at - System.currentTimeMillis()));
        return id.intValue();
    }

    /**
     * <p>Отменить задание.</p>
     * 
     * @param id идентификатор задания
     * @return true, если задание еще не сработало и отменено
     */
    public final synchronized boolean cancel(int id) {
        TimerTask task = (TimerTask) tasks.remove(new Integer(id));

        return task != null && task.cancel();
    }

    /**
     * <p>Отменить задание; время, на которое его хотят перенести, не используется.</p>
     */
    public final boolean cancel(int id, long time) {
        return cancel(id);
    }
}
