package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * A line of the car's running log (UTF-8 body); it gets no reply.
 */
public class ECP_C2P_NOTIFY_RUNNING_LOG extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_NOTIFY_RUNNING_LOG.class.getSimpleName();
    public static final int CMD = 0x000102B0;

    public ECP_C2P_NOTIFY_RUNNING_LOG(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        mPxcCallback.onReceiveNotifyRunningLog(text);
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
