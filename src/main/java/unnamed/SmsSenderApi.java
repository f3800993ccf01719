package unnamed;

import java.io.IOException;

/**
 * Sends a text message by the phone's SMS. Loaded by class name, so builds without messaging
 * support leave the implementation (WmaSmsSender) out.
 */
public interface SmsSenderApi {
    void sendMessage(String destination, String message) throws IOException;
}
