/*
 * Sends a raw byte array of page icon data, unchanged, under command 0x1040012.
 */
package net.fennora.sytaren.sdk_communication.P2V;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

public class ECP_P2V_PAGE_ICON_RESULT extends SendCmdProcessor {
    public static final int CMD = 0x1040012;
    public static final String TAG = ECP_P2V_PAGE_ICON_RESULT.class.getSimpleName();
    /**
     * The array is kept by reference, so changes the caller makes before preRequest show up in
     * what is sent.
     */
    @NonNull
    public byte[] data;

    public ECP_P2V_PAGE_ICON_RESULT(@NonNull Context mContext, @NonNull byte[] data) {
        super(mContext);
        this.data = data;
    }

    @Override
    public int preRequest() {
        int dataLength = data.length;
        // An empty array sets no bytes, leaving the request data as it was, and 0 is still
        // returned.
        if (dataLength > 0) {
            L.d(TAG, "dataLength: " + dataLength);
            mCmdBaseReq.setByteData(data);
        }
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
