package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * The car wants the phone's GPS info uploaded.
 */
public class ECP_C2P_UPLOAD_GPS_INFO extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_UPLOAD_GPS_INFO.class.getSimpleName();
    public static final int CMD = 0x00010270;

    public ECP_C2P_UPLOAD_GPS_INFO(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        mPxcCallback.onReceiveUploadGpsInfo();
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
