package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

/**
 * Releases the car's Bluetooth A2DP audio taken by ECP_P2C_ACQUIRE_BT_A2DP.
 */
public class ECP_P2C_RELEASE_BT_A2DP extends SendCmdProcessor {
    public static final int CMD = 0x20220;

    public ECP_P2C_RELEASE_BT_A2DP(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
