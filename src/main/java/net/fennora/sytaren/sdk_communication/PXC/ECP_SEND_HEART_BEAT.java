package net.fennora.sytaren.sdk_communication.PXC;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

/**
 * Heartbeat the phone sends on an idle P2C channel; the car answers with cmd + 1.
 */
public class ECP_SEND_HEART_BEAT extends SendCmdProcessor {
    public static final int CMD = 0x70000000;

    public ECP_SEND_HEART_BEAT(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
