package unnamed;

/**
 * Object of this class collects the log messages broadcast by other
 * components into an in-memory buffer. Once the buffer grows past its limit,
 * the oldest lines are dropped.
 */
public final class LogBufferListener implements Element {

    TextBuffer logBuffer = new TextBuffer();

    /**
     * Creates an instance of LogBufferListener and registers it as the log
     * context.
     */

    public LogBufferListener() {
        // LogController reads this buffer through the same "log.context" key.
        ServiceLocator.put("log.context", this);
    }

    /**
     * Appends the message to a buffer.
     * 
     * @param msg
     *            a message to be logged
     */
    private void appendLog(String msg) {
        XmlReader.append(logBuffer, msg + "\n");
        // Trimming starts once the buffer exceeds 102400 chars. The cut falls at the first '\n' at
        // or after index 1024. With count 102500 and a newline at 1100, 1100 chars are dropped and
        // 101400 remain, starting with that '\n'.
        if (logBuffer.count > 1024 * 100) {
            int start = 0;
            // find the first '\n' after the initial pos
            final int START_POS = 1024;
            for (int i = START_POS; i < Math.max(logBuffer.count, 1024 * 100) - 1; i++) {
                if (logBuffer.chars[i] == '\n') {
                    start = i;
                    break;
                }
            }
            // If no newline is found, start stays 0 and nothing is dropped.
            System.arraycopy(logBuffer.chars, start, logBuffer.chars, 0, logBuffer.count - start);
            logBuffer.count -= start;
        }
    }

    /**
     * Listens for events that are to be logged and appends their tag and
     * message to the buffer.
     */
    public final int handleEvent(int level, int eventType, int marker, int sequence, Object tag,
            Object message, Object timestamp) {
        // Only the tag and message are kept. Level, type, marker, sequence and timestamp are not
        // logged.
        appendLog(tag + ", " + message);
        return 0;
    }
}
