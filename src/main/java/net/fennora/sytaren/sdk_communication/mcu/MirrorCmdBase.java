/*
 * Builds and writes one mirror frame to an output stream: a 21-byte little-endian header followed
 * by an optional payload. The header array is wrapped by mByteBuffer, so setCmdType and setLength
 * write straight into the bytes that write() sends.
 */
package net.fennora.sytaren.sdk_communication.mcu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MirrorCmdBase {
    public final static byte MCU_MIRROR_DATA_TYPE_VIDEO = 0x00;
    public final static byte MCU_MIRROR_DATA_TYPE_WEATHER = 0x01;
    public final static byte MCU_MIRROR_DATA_TYPE_GPS = 0x02;

    /**
     * Header layout: byte 0 is the command type, and bytes 1 to 4 hold the total frame length as a
     * little-endian int; the rest is left zero here.
     */
    public final byte[] mRealByteBuffer = new byte[21];
    public final ByteBuffer mByteBuffer = ByteBuffer.wrap(mRealByteBuffer).order(ByteOrder.LITTLE_ENDIAN);

    public OutputStream mOutputStream;
    @Nullable
    public byte[] mByteData;
    public int mByteDataLength;


    public final int getCmdType() {
        // Masking makes the type read as 0 to 255 instead of a signed byte.
        return mByteBuffer.get(0) & 0xFF;
    }

    public void setCmdType(byte type) {
        mByteBuffer.put(0, type);
    }

    public final void setLength(int len) {
        mByteBuffer.putInt(1, len);
    }

    public void setOutputStream(@NonNull OutputStream outputStream) {
        mOutputStream = outputStream;
    }

    /**
     * The array is kept as given, not copied; a null array sets the length to 0.
     */
    public void setByteData(@Nullable byte[] data) {
        this.mByteData = data;
        if (mByteData != null) {
            mByteDataLength = data.length;
        } else {
            mByteDataLength = 0;
        }
    }

    public void write() throws IOException {
        if (mByteData != null && mByteDataLength > 0) {
            // The length counts the header too; for example a 100-byte payload gives 121.
            setLength(mByteDataLength + 21);
        } else {
            setLength(21);
        }
        // setOutputStream must have been called first; the header goes out before the payload,
        // then the stream is flushed.
        mOutputStream.write(mRealByteBuffer);
        if (mByteData != null && mByteData.length > 0)
            mOutputStream.write(mByteData, 0, mByteDataLength);
        mOutputStream.flush();
    }

    @NonNull
    @Override
    public String toString() {
        return "MirrorCmdBase:" + "0x" + Integer.toHexString(getCmdType());
    }
}
