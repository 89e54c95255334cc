/*
 * Stand-in for the phone's SMS radio. MicroEmulator's Connector creates this class for the sms
 * scheme and opens it with the url. Sending writes one line with the address and the text to
 * standard output instead of a radio.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) throws IOException {
        System.out.println(new StringBuffer().append("SMS to ").append(address).append(": ")
                .append(((Text) msg).text).toString());
    }

    public void close() {
        // No radio to release.
    }

    private static final class Text implements TextMessage {

        private String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
