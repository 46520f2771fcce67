package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * The car asks for voice tips (answered by ECP_P2C_VR_TIPS_RESULT).
 */
public class ECP_C2P_QUERY_VR_TIPS extends ReceiveCmdProcessor {
    public static final int CMD = 0x00010250;

    public ECP_C2P_QUERY_VR_TIPS(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        mPxcCallback.onReceiveQueryVrTips();
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
