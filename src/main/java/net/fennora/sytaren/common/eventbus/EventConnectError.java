package net.fennora.sytaren.common.eventbus;

/**
 * A BLE connection failed, with its error code and message.
 */
public class EventConnectError {
    private final int errorCode;
    private final String msg;

    public EventConnectError(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }
}
