/*
 * Tells the other side whether navigation is running. setNaviStatus stores the flag, and
 * preRequest sends it under the status key of a JSON payload and logs the body it built.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_NAVI_STATUS extends SendCmdProcessor {
    public static final String TAG = ECP_P2C_NAVI_STATUS.class.getSimpleName();
    public static final int CMD = 131552;
    public boolean isNaving;

    public ECP_P2C_NAVI_STATUS(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    public void setNaviStatus(boolean naving){
        isNaving = naving;
    }

    @Override
    public int preRequest() {
        JSONObject body = new JSONObject();
        try {
            // Written as a JSON true or false, not as a number; false is sent if setNaviStatus was
            // never called.
            body.put("status", isNaving);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        mCmdBaseReq.setByteData(body.toString().getBytes());
        L.d(TAG, body.toString());
        return 0;
    }
}
