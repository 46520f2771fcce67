package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * The car asks for the phone's page list (answered by ECP_P2C_PAGE_LIST_RESULT).
 */
public class ECP_C2P_GET_PAGE_LIST extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_GET_PAGE_LIST.class.getSimpleName();
    public static final int CMD = 0x00010200;

    public ECP_C2P_GET_PAGE_LIST(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        mPxcCallback.onReceiveGetPageList();
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
