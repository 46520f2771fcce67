package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * The car returns to the phone's main page.
 */
public class ECP_C2P_SWITCH_TO_MAIN_PAGE extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_SWITCH_TO_MAIN_PAGE.class.getSimpleName();
    public static final int CMD = 0x00010020;

    public ECP_C2P_SWITCH_TO_MAIN_PAGE(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        mPxcCallback.onReceiveSwitchToMainPage();
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
