package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

/**
 * Stops the car microphone recording started by ECP_P2C_START_CAR_MICRECORD.
 */
public class ECP_P2C_STOP_CAR_MICRECORD extends SendCmdProcessor {
    public static final int CMD = 0x00020100;

    public static ECP_P2C_STOP_CAR_MICRECORD sInstance;

    public static synchronized ECP_P2C_STOP_CAR_MICRECORD getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new ECP_P2C_STOP_CAR_MICRECORD(context);
        }
        return sInstance;
    }

    public ECP_P2C_STOP_CAR_MICRECORD(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
