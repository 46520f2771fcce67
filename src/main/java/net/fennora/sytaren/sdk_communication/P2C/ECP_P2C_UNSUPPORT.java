package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

/**
 * Reply to a request whose command the phone does not handle; the link stays open.
 */
public class ECP_P2C_UNSUPPORT extends SendCmdProcessor {
    public static final int CMD = 0x80000010;

    public ECP_P2C_UNSUPPORT(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ResponseExecute getResponseProcessType() {
        return ResponseExecute.None;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
