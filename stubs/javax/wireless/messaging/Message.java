/*
 * Stand-in for the phone's Wireless Messaging API (JSR-120), which no registry serves: only what
 * the app uses.
 */
package javax.wireless.messaging;

/**
 * A message that a MessageConnection creates and sends.
 */
public interface Message {
}
