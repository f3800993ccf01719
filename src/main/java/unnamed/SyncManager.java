package unnamed;

/**
 * Runs sync tasks in the order they were queued ("sync.manager.high"). enqueue only queues;
 * flush starts the next tasks, and each finished task starts the ones after it.
 */
public final class SyncManager {
    private final ItemList queue = new ItemList();
    private final ItemList running = new ItemList();

    public SyncManager() {
        ServiceLocator.put("sync.manager.high", this);
    }

    public final synchronized void enqueue(SyncTask task) {
        for (int i = 0; i < queue.size(); i++) {
            if (((SyncTask) queue.elementAt(i)).requestCode == task.requestCode) {
                return;
            }
        }
        task.manager = this;
        queue.addElement(task);
    }

    public final void flush() {
        while (true) {
            SyncTask task;
            synchronized (this) {
                if (queue.isEmpty() || running.size() >= Math.max(1, ((SyncTask) queue.elementAt(0)).batchSize)) {
                    return;
                }
                task = (SyncTask) queue.elementAt(0);
                queue.removeElementAt(0);
                if (task.enabled == 0) {
                    continue;
                }
                running.addElement(task);
            }
            task.handler.sendSyncRequest(task);
        }
    }

    final void finished(SyncTask task) {
        synchronized (this) {
            running.removeElement(task);
        }
        flush();
    }
}
