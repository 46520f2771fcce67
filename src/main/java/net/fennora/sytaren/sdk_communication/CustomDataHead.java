package net.fennora.sytaren.sdk_communication;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CustomDataHead {
    public ByteBuffer mByteBuffer;
    public static final int HEAD_SIZE = 4 * 4;

    public int getCmdType() {
        return mByteBuffer.getInt(0);
    }

    public void setCmdType(int cmdType) {
        mByteBuffer.putInt(0, cmdType);
    }

    public void setChannel(int channel) {
        mByteBuffer.putInt(4, channel);
    }

    public int getSendReq() {
        return mByteBuffer.getInt(8);
    }

    public void setSendReq(int sendReq) {
        mByteBuffer.putInt(8, sendReq);
    }

    public int getResponseSeq() {
        return mByteBuffer.getInt(12);
    }

    public void setResponseSeq(int responseSeq) {
        mByteBuffer.putInt(12, responseSeq);
    }

    public CustomDataHead(byte[] data) {
        if (data == null) {
            throw new NullPointerException("data is null！");
        }
        if (data.length < HEAD_SIZE) {
            throw new IndexOutOfBoundsException("data size is not enough！" + data.length);
        }
        mByteBuffer = ByteBuffer.wrap(data, 0, HEAD_SIZE).order(ByteOrder.LITTLE_ENDIAN);
    }
}
