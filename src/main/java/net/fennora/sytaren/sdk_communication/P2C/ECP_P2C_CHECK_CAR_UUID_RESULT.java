/*
 * Reports the result of a car UUID check back to the peer as a JSON body. Callers fill the
 * outcome, error details, hardware id and the client_set string through the setters and setInfo.
 * preRequest then serializes them under the wire key names.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_CHECK_CAR_UUID_RESULT extends SendCmdProcessor {
    public static final String TAG = ECP_P2C_CHECK_CAR_UUID_RESULT.class.getSimpleName();
    public static final int CMD = 131456;
    public boolean isOK;
    public int errCode;
    public String hardwareId;
    public String errMessage;
    /**
     * Filled only through setInfo and sent under the key client_set.
     */
    public String mClientSet;

    public void setOK(boolean OK) {
        isOK = OK;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public void setErrMessage(String errMessage) {
        this.errMessage = errMessage;
    }

    public ECP_P2C_CHECK_CAR_UUID_RESULT(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    @Override
    public int preRequest() {
        // The wire keys differ from the field names: isOK becomes isOk, errMessage becomes errMsg,
        // hardwareId becomes id and mClientSet becomes client_set. Null strings drop their keys,
        // while empty strings are still sent.
        JSONObject rootJson = new JSONObject();
        try {
            rootJson.put("isOk", isOK);
            rootJson.put("errCode", errCode);
            rootJson.put("errMsg", errMessage);
            rootJson.put("id", hardwareId);
            rootJson.put("client_set", mClientSet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCmdBaseReq.setByteData(rootJson.toString().getBytes());
        return 0;
    }

    public void setInfo(String info) {
        mClientSet = info;
    }
}
