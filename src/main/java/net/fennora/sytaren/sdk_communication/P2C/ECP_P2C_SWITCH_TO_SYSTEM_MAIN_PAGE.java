package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

/**
 * Asks the car to show its own system main page.
 */
public class ECP_P2C_SWITCH_TO_SYSTEM_MAIN_PAGE extends SendCmdProcessor {
    public static final int CMD = 0x20040;

    public static ECP_P2C_SWITCH_TO_SYSTEM_MAIN_PAGE sInstance;

    public static synchronized ECP_P2C_SWITCH_TO_SYSTEM_MAIN_PAGE getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new ECP_P2C_SWITCH_TO_SYSTEM_MAIN_PAGE(context);
        }
        return sInstance;
    }

    public ECP_P2C_SWITCH_TO_SYSTEM_MAIN_PAGE(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
