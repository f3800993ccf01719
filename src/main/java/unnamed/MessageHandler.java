package unnamed;

/**
 * Handler under another name: the prompts that stand between a feature and the server.
 */
public interface MessageHandler extends Handler {
}
