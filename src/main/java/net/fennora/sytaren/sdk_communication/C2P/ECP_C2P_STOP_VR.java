package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * The car ends the phone's voice session.
 */
public class ECP_C2P_STOP_VR extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_STOP_VR.class.getSimpleName();
    public static final int CMD = 0x00010050;

    public ECP_C2P_STOP_VR(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        mPxcCallback.onReceiveStopVR();
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
