package unnamed;

/**
 * One sync of a history data set, queued on a SyncManager: the handler asks the server for the
 * rows of dataType (2 calls, 3 SMS) and calls finish() once they are stored. requestCode tells the
 * tasks apart (a task already queued under the same code is not queued twice); batchSize is how
 * many tasks may run at once when this one starts; a task with enabled 0 is skipped.
 */
public final class SyncTask {
    public int batchSize;
    public int requestCode;
    public int dataType;
    public int enabled;
    final CallSyncHandler handler;
    SyncManager manager;

    public SyncTask(CallSyncHandler handler) {
        this.handler = handler;
    }

    public final void finish() {
        if (manager != null) {
            manager.finished(this);
        }
    }
}
