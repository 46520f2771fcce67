package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

/**
 * Asks the car to bring the phone's screen to the front.
 */
public class ECP_P2C_SWITCH_FRONT extends SendCmdProcessor {
    public static final int CMD = 0x20060;

    public ECP_P2C_SWITCH_FRONT(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
