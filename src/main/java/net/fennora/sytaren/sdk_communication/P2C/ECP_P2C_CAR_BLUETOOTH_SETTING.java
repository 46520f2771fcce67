package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

/**
 * Opens the car's Bluetooth settings page.
 */
public class ECP_P2C_CAR_BLUETOOTH_SETTING extends SendCmdProcessor {
    public static final int CMD = 0x20260;

    public ECP_P2C_CAR_BLUETOOTH_SETTING(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
