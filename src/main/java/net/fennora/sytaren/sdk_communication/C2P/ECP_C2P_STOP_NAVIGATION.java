package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * The car ends the phone's navigation.
 */
public class ECP_C2P_STOP_NAVIGATION extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_STOP_NAVIGATION.class.getSimpleName();
    public static final int CMD = 0x000100D0;

    public ECP_C2P_STOP_NAVIGATION(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        mPxcCallback.onReceiveStopNavigation();
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
