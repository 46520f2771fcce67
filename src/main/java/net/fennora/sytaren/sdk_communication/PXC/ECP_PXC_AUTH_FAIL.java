/*
 * Declares command 0x80000030, which signals that application authorisation failed. It adds no
 * body of its own and overrides getResponseProcessType to return ResponseExecute.None, so the
 * command is defined by its code alone.
 */
package net.fennora.sytaren.sdk_communication.PXC;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

/**
 * PXC 应用授权失败.
 */
public class ECP_PXC_AUTH_FAIL extends SendCmdProcessor {
    public static final int CMD = 0x80000030;
    public static final String TAG = ECP_PXC_AUTH_FAIL.class.getSimpleName();
    public int mErrorCnt = 0;

    public ECP_PXC_AUTH_FAIL(@NonNull Context mContext) {
        super(mContext);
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
