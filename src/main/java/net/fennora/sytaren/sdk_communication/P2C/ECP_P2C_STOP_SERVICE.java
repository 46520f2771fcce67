package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

/**
 * Tells the car that the phone stops the link service (user exit).
 */
public class ECP_P2C_STOP_SERVICE extends SendCmdProcessor {
    public static final int CMD = 0x20010;

    public ECP_P2C_STOP_SERVICE(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
