package net.fennora.sytaren.common.httpapi;

/**
 * Turns a server error code and message into the text the listener gets; null or empty keeps the
 * server's message.
 */
public interface MessageConvert {
    String convertMessage(int code, String message);
}
