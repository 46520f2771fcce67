/*
 * Result of a command-header read, each with a fixed integer code. The control thread handles a
 * command only on OK and ends the connection on any other value.
 */
package net.fennora.sytaren.sdk_communication;

public enum Status {
    OK(0),
    /**
     * 连接超时
     */
    TimeOut(-1),
    /**
     * 读取头错误
     */
    ReadHeadError(-2),

    /**
     * magic错误
     */
    MagicError(-3),
    /**
     * 读取data错误
     */
    ReadDataError(-4),
    /**
     * 长度错误
     */
    LengthError(-5),
    /**
     * InputStream 为null
     */
    NullReference(-6);

    Status(int value) {
        mVal = value;
    }

    int mVal;

    public int getValue() {
        return mVal;
    }
}
