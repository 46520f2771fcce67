package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

/**
 * Opens the car's Bluetooth phone page.
 */
public class ECP_P2C_OPEN_BLUETOOTH_PHONE extends SendCmdProcessor {
    public static final int CMD = 0x20270;

    public ECP_P2C_OPEN_BLUETOOTH_PHONE(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
