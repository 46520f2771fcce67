package net.fennora.sytaren.sdk_communication.R2A;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * The RV client stops mirroring; no reply.
 */
public class ECP_R2A_MIRROR_STOP extends ReceiveCmdProcessor {
    public static final int CMD = 0x00030030;

    public ECP_R2A_MIRROR_STOP(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        mPxcCallback.onReceiveRvMirrorStop();
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
