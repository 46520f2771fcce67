/*
 * Builds a state-change notification whose body is a JSON object holding the integer state and
 * reason plus a message string, sent under command 0x204B0. setParams must run before preRequest,
 * because preRequest only copies requestBody into the request bytes when it is non-null.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 虚拟仪表状态变化通知
 */
public class ECP_P2C_VIRTUAL_INST_STATE_CHANGED extends SendCmdProcessor {
    public static final int CMD = 0x204B0;

    public static final String TAG = ECP_P2C_VIRTUAL_INST_STATE_CHANGED.class.getSimpleName();

    public JSONObject requestBody;

    public ECP_P2C_VIRTUAL_INST_STATE_CHANGED(@NonNull Context mContext) {
        super(mContext);
    }

    /**
     * Each call replaces any earlier body with a fresh object. A null msg makes JSONObject.put
     * drop that key, so the body then holds only state and reason.
     */
    public void setParams(int state, int reason, String msg) {
        try {
            requestBody = new JSONObject();
            requestBody.put("state", state);
            requestBody.put("reason", reason);
            requestBody.put("msg", msg);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    @Override
    public int preRequest() {
        // With no setParams call, the request bytes are left untouched and 0 is still returned.
        if (requestBody != null) {
            mCmdBaseReq.setByteData(requestBody.toString().getBytes());
        }
        return 0;
    }
}
