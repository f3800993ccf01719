/*
 * Runs an Element's event handler as a TimerTask or thread body: each run passes a fixed command
 * of 1000000, the stored level and argument, and zeros or nulls for the rest.
 */
package unnamed;

import java.util.TimerTask;

public final class TimedTask extends TimerTask {
    private Element task;
    private int command;
    private int level;
    private Object argument;

    // the timeout argument is ignored; a fixed value is always used
    public TimedTask(Element task, int timeout, int level, Object argument) {
    	this.task = task;
        this.command = 1000 * 1000;
        this.level = level;
        this.argument = argument;
    }

    public final void run() {
        try {
            task.handleEvent(command, level, 0, 0, argument, null, null);
        } catch (TaskException te) {
            throw te;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new TaskException((byte) 0);
        }
    }
}
