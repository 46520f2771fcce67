package net.fennora.sytaren.sdk_communication.R2A;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * The RV client starts mirroring at width x height (two little-endian ints); no reply.
 */
public class ECP_R2A_MIRROR_START extends ReceiveCmdProcessor {
    public static final int CMD = 0x00030020;

    public ECP_R2A_MIRROR_START(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        ByteBuffer data = getWrappedData(mCmdBaseReqWithData.getByteData(), mCmdBaseReqWithData.getByteDataLength()).order(ByteOrder.LITTLE_ENDIAN);
        if (data.remaining() < 8) {
            return Integer.MIN_VALUE + 1;
        }
        mPxcCallback.onReceiveRvMirrorStart(data.getInt(), data.getInt());
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
