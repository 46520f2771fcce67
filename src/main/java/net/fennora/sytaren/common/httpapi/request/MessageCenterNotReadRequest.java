package net.fennora.sytaren.common.httpapi.request;

/**
 * Asks which messages are new since the last check: the same fields as a message-center page request.
 */
public class MessageCenterNotReadRequest extends MessageCenterRequest {
}
