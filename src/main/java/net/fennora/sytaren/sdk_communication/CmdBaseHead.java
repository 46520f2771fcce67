package net.fennora.sytaren.sdk_communication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import net.fennora.sytaren.utils.L;

public class CmdBaseHead {
    public static final String TAG = CmdBaseHead.class.getSimpleName();

    public final byte[] mRealByteBuffer = new byte[16];
    public final ByteBuffer mByteBuffer = ByteBuffer.wrap(mRealByteBuffer).order(ByteOrder.LITTLE_ENDIAN);

    @Nullable
    public byte[] mByteData;
    public int mByteDataLength;
    protected InputStream mInputStream;//不会被关闭
    protected OutputStream mOutputStream;//不会被关闭

    public int getCmdType() {
        return mByteBuffer.getInt(0);
    }

    public void setCmdType(int cmdType) {
        mByteBuffer.putInt(0, cmdType);
    }

    public int getLength() {
        return mByteBuffer.getInt(4);
    }

    public void setLength(int length) {
        mByteBuffer.putInt(4, length);
    }

    public int getMagic() {
        return mByteBuffer.getInt(8);
    }

    @Nullable
    public byte[] getByteData() {
        return mByteData;
    }

    public int getByteDataLength() {
        return mByteDataLength;
    }

    public void setInputStream(@NonNull InputStream inputStream) {
        this.mInputStream = inputStream;
    }

    public void setOutputStream(@NonNull OutputStream outputStream) {
        this.mOutputStream = new BufferedOutputStream(outputStream);
    }

    @NonNull
    public Status read() {
        try {
            if (!receiveByteArray(mInputStream, 16, mRealByteBuffer)) {
                return Status.ReadHeadError;
            }
        } catch (SocketTimeoutException e) {
            return Status.TimeOut;
        } catch (IOException e) {
            L.e(TAG, e);
            return Status.ReadHeadError;
        }
        if ((getLength() ^ getCmdType()) != getMagic()) {
            return Status.MagicError;
        }
        mByteDataLength = getLength() - 16;
        if (mByteDataLength < 0) {
            return Status.LengthError;
        }
        if (mByteData == null || mByteData.length < mByteDataLength) {
            mByteData = new byte[mByteDataLength];
        }
        try {
            if (!receiveByteArray(mInputStream, mByteDataLength, mByteData)) {
                return Status.ReadDataError;
            }
        } catch (IOException e) {
            L.e(TAG, e);
            return Status.ReadDataError;
        }
        return Status.OK;
    }

    public void write() throws IOException {
        if (mByteData != null && mByteDataLength > 0) {
            setLength(mByteDataLength + 16);
        } else {
            setLength(16);
        }
        mByteBuffer.putInt(8, getLength() ^ getCmdType());
        mOutputStream.write(mRealByteBuffer);
        if (mByteData != null && mByteData.length > 0) {
            mOutputStream.write(mByteData, 0, mByteDataLength);
        }
        mOutputStream.flush();
    }

    public void setByteData(@Nullable byte[] byte_data) {
        this.mByteData = byte_data;
        if (mByteData != null) {
            this.mByteDataLength = byte_data.length;
        } else {
            this.mByteDataLength = 0;
        }
    }

    public void setByteData(byte[] byte_data, int byte_data_length) {
        this.mByteData = byte_data;
        this.mByteDataLength = byte_data_length;
    }

    /**
     * 每次最多读取8k
     *
     * @param bis            输入流
     * @param rcv_byte_count 一共需要收多少数据
     * @param byte_data      数组，要保证容量大于rcv_byte_count
     * @return 是否收满
     * @throws IOException IO异常
     */
    public static boolean receiveByteArray(@NonNull InputStream bis, final int rcv_byte_count, @NonNull byte[] byte_data) throws IOException {
        int readed;
        int total_readed = 0;
        int rcv_bytes_ctn = 8192;
        while (total_readed < rcv_byte_count) {
            if (rcv_byte_count - total_readed > 8192) {
                rcv_bytes_ctn = 8192;
            } else {
                rcv_bytes_ctn = rcv_byte_count - total_readed;
            }
            readed = bis.read(byte_data, total_readed, rcv_bytes_ctn);
            if (readed <= 0) {
                throw new IOException(bis + " readed " + readed);
            }
            total_readed += readed;
        }
        return true;
    }

    public void cloneTo(@NonNull CmdBaseHead mCmdResp) {
        System.arraycopy(this.mRealByteBuffer, 0, mCmdResp.mRealByteBuffer, 0, 16);
        if (getByteDataLength() > 0 && getByteData() != null) {
            mCmdResp.setByteData(Arrays.copyOf(getByteData(), this.getByteDataLength()));
        } else {
            mCmdResp.setByteData(null);
        }
    }

    public void clean() {
        mByteData = null;
        mByteDataLength = 0;
    }

    @Override
    @NonNull
    public String toString() {
        return getClass().getSimpleName() + ":0x" + Integer.toHexString(getCmdType());
    }
}
