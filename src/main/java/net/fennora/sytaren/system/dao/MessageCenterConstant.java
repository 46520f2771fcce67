package net.fennora.sytaren.system.dao;

/**
 * Constants of the message center.
 */
public class MessageCenterConstant {
    /** The kind of news the message center asks the server for. */
    public static final String MESSAGE_CENTER_TYPE = "1";
}
