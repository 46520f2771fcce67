/*
 * Sends a raw byte payload, given at construction, under a fixed command value with no JSON
 * encoding.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

public class ECP_P2C_PAGE_ICON_RESULT extends SendCmdProcessor {

    public static final int CMD = 131888;

    public static final String TAG = "ECP_P2C_PAGE_ICON_RESULT";

    @NonNull
    public byte[] data;


    public ECP_P2C_PAGE_ICON_RESULT(@NonNull Context context, @NonNull byte[] data) {
        super(context);
        this.data = data;
    }

    @Override
    public int preRequest() {
        // An empty array leaves the request body unset. Either way preRequest returns 0 and skips
        // the base implementation.
        if(data.length > 0){
            L.d(TAG, "dataLength: "+data.length);
            mCmdBaseReq.setByteData(data);
        }
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
