package unnamed;

import java.io.IOException;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class WmaSmsSender implements SmsSenderApi {
    public final void sendMessage(String destination, String message) throws IOException {
        String addr = "sms://" + destination;
        MessageConnection connection = (MessageConnection)Connector.open(addr);
        try {
            // The message takes the same address as the connection.
            TextMessage textMessage = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE, addr);
            textMessage.setPayloadText(message);
            connection.send(textMessage);
        } finally {
            connection.close();
        }
    }
}
