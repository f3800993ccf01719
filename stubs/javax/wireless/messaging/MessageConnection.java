/*
 * Stand-in for the Wireless Messaging API (JSR 120) type of the same name, which no Maven
 * artifact serves. Only what the MIDlet calls is here.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** A connection that creates and sends messages. */
public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type, String address);

    void send(Message message) throws IOException;
}
