/*
 * Reports the result of a serial number check to the peer as a JSON body. It uses the same key
 * layout as the car UUID result, except that the serial number fills the id key. Callers set the
 * fields, then preRequest serializes them into the base request.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_CHECK_SN_RESULT extends SendCmdProcessor {
    public static final String TAG = ECP_P2C_CHECK_SN_RESULT.class.getSimpleName();
    public static final int CMD = 131520;

    public boolean isOK;
    public int errCode;
    public String errMessage;
    public String sn;
    public String client_set;

    public void setOK(boolean OK) {
        isOK = OK;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrMessage(String errMessage) {
        this.errMessage = errMessage;
    }

    public void setSN(String sn) {
        this.sn = sn;
    }

    public ECP_P2C_CHECK_SN_RESULT(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    @Override
    public int preRequest() {
        // The serial number goes out under id, not sn. Null errMessage, sn or client_set values
        // drop their keys, but errCode and isOk are always present, defaulting to 0 and false.
        JSONObject rootJson = new JSONObject();
        try {
            rootJson.put("isOk", isOK);
            rootJson.put("errCode", errCode);
            rootJson.put("errMsg", errMessage);
            rootJson.put("id", sn);
            rootJson.put("client_set", client_set);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCmdBaseReq.setByteData(rootJson.toString().getBytes());
        return 0;
    }

    public void setInfo(String info) {
        client_set = info;
    }
}
