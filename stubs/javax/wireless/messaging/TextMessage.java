/*
 * Stand-in for the Wireless Messaging API (JSR 120) type of the same name, which no Maven
 * artifact serves. Only what the MIDlet calls is here.
 */
package javax.wireless.messaging;

/** A message whose payload is text. */
public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
