package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * The car asks the phone to stop the link service.
 */
public class ECP_C2P_REQUEST_STOP_SERVICE extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_REQUEST_STOP_SERVICE.class.getSimpleName();
    public static final int CMD = 0x000102C0;

    public ECP_C2P_REQUEST_STOP_SERVICE(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        mPxcCallback.onReceiveStopService();
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
