/*
 * Stand-in for the phone's SMS: MicroEmulator opens "sms://" connections through this class.
 * Nothing leaves the machine; each message sent is recorded, destination and text, on the
 * console and appended to the file named by the system property "sms.log" (default sms.log).
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    public javax.microedition.io.Connection open(String name) throws IOException {
        return new Connection();
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("unsupported message type " + type);
        }
        return new Text(address);
    }

    public void send(Message message) throws IOException {
        String to = message.getAddress();
        if (to.startsWith("sms://")) {
            to = to.substring(6);
        }
        String line = to + "\t" + ((TextMessage) message).getPayloadText();
        System.out.println("SMS sent to " + line);
        Writer out = new OutputStreamWriter(new FileOutputStream(System.getProperty("sms.log", "sms.log"), true), "UTF-8");
        try {
            out.write(line.replace('\n', ' ') + "\n");
        } finally {
            out.close();
        }
    }

    public void close() {
    }

    static final class Text implements TextMessage {
        private final String address;
        private String text;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
