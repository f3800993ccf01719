package unnamed;

/**
 * Marks the prompts that stand between a feature and the server (ValidationPrompt).
 */
public interface MessageHandler {
}
