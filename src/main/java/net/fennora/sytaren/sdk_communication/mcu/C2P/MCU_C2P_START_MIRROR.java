package net.fennora.sytaren.sdk_communication.mcu.C2P;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * The MCU-Lite unit is ready for the mirror: mirroring is allowed from now on.
 */
public class MCU_C2P_START_MIRROR extends ReceiveCmdProcessor {

    public MCU_C2P_START_MIRROR(@NonNull IPxcCallback pxc) {
        super(pxc);
    }

    @Override
    public int process() {
        mPxcCallback.setAllowMirror(true);
        return 0;
    }

    @Override
    public int getCMD() {
        return 17301536;
    }
}
