package net.fennora.sytaren.sdk_communication.R2A;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * The RV client's version and control type, two little-endian ints.
 */
public class ECP_R2A_RVINFO extends ReceiveCmdProcessor {
    public static final int CMD = 0x00030010;

    public ECP_R2A_RVINFO(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        ByteBuffer data = getWrappedData(mCmdBaseReqWithData.getByteData(), mCmdBaseReqWithData.getByteDataLength()).order(ByteOrder.LITTLE_ENDIAN);
        if (data.remaining() < 8) {
            return Integer.MIN_VALUE + 1;
        }
        mPxcCallback.onReceiveRvInfo(data.getInt(), data.getInt());
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
