/*
 * Builds the reply that reports how a car UUID registration went: callers fill the public fields
 * through the setters and setInfo, then preRequest writes them as JSON into the request bytes sent
 * under CMD.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_REGISTER_CAR_UUID_RESULT extends SendCmdProcessor {
    public static final int CMD = 0x000201A0;
    public static final String TAG = "ECP_P2C_REGISTER_CAR_UUID_RESULT";
    public int errCode;
    public String errMessage;
    public String license;
    public String hardwareId;
    public boolean isOK;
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

    public void setLicense(String license) {
        this.license = license;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public ECP_P2C_REGISTER_CAR_UUID_RESULT(@NonNull Context context) {
        super(context);
    }

    @Override
    public int preRequest() {
        JSONObject jsonData = new JSONObject();
        try {
            // isOk, errCode and id are always written, but a null hardwareId leaves id out because
            // org.json's put removes a key whose value is null.
            jsonData.put("isOk", isOK);
            jsonData.put("errCode", errCode);
            jsonData.put("id", hardwareId);
            // errMsg, license and client_set are sent only when non-empty, so the receiver has to
            // treat each of them as optional.
            if (!TextUtils.isEmpty(errMessage)) {
                jsonData.put("errMsg", errMessage);
            }
            if (!TextUtils.isEmpty(license)) {
                jsonData.put("license", license);
            }
            if (!TextUtils.isEmpty(client_set)) {
                jsonData.put("client_set", client_set);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCmdBaseReq.setByteData(jsonData.toString().getBytes());
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    /**
     * Supplies the client_set value; a null or empty string keeps client_set out of the payload.
     */
    public void setInfo(String setInfo) {
        this.client_set = setInfo;
    }
}
