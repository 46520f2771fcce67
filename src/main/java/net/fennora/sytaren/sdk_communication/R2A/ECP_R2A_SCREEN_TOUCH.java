package net.fennora.sytaren.sdk_communication.R2A;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * A touch on the RV screen: x, y, event type, key value and slot as little-endian shorts; no reply.
 */
public class ECP_R2A_SCREEN_TOUCH extends ReceiveCmdProcessor {
    public static final int CMD = 0x00030040;

    public ECP_R2A_SCREEN_TOUCH(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        ByteBuffer data = getWrappedData(mCmdBaseReqWithData.getByteData(), mCmdBaseReqWithData.getByteDataLength()).order(ByteOrder.LITTLE_ENDIAN);
        if (data.remaining() < 10) {
            return Integer.MIN_VALUE + 1;
        }
        mPxcCallback.onReceiveRvScreenTouch(data.getShort(), data.getShort(), data.getShort(), data.getShort(), data.getShort());
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
