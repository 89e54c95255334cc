/*
 * Stand-in for the phone's Wireless Messaging API (JSR-120), which no registry serves: only what
 * the app uses.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * A connection, opened by Connector.open("sms://" + number), that creates and sends messages.
 */
public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
