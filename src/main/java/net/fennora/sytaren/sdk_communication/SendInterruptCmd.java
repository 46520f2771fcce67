package net.fennora.sytaren.sdk_communication;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Queued by ReverseServerCtrlExecuteConnection.quit() to wake the send loop; its command code -1
 * ends the loop without anything being sent.
 */
public class SendInterruptCmd extends SendCmdProcessor {

    public SendInterruptCmd(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return -1;
    }
}
