/*
 * Sends the phone signal level as a one-key JSON payload under CMD. setPhoneSignal must run before
 * preRequest; otherwise phoneSignal is still null, org.json leaves the key out, and {} is sent.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_JSON_STRING extends SendCmdProcessor {
    public static final String TAG = ECP_P2C_JSON_STRING.class.getSimpleName();
    public static final int CMD = 131424;
    public String phoneSignal;

    public ECP_P2C_JSON_STRING(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    @Override
    public int preRequest() throws Exception {
        JSONObject body = new JSONObject();
        try {
            body.put("phoneSignal", phoneSignal);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        mCmdBaseReq.setByteData(body.toString().getBytes());
        return 0;
    }

    @Override
    public String toString() {
        return super.toString() + " {phoneSignal:" + phoneSignal + "}";
    }

    /**
     * Joins both levels with a comma, e.g. current 3 and max 5 give "3,5"; the two values are not
     * checked against each other.
     */
    public void setPhoneSignal(int current, int max) {
        phoneSignal = current + "," + max;
    }
}
