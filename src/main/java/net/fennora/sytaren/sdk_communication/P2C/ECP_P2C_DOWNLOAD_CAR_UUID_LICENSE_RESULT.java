/*
 * Reports the result of a car UUID license download to the peer as a JSON body. Callers fill the
 * outcome, error details, license, hardware id and client_set, and preRequest serializes them.
 * Unlike the check-result commands, the optional strings are sent only when they are non-empty.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_DOWNLOAD_CAR_UUID_LICENSE_RESULT extends SendCmdProcessor {
    public static final String TAG = ECP_P2C_DOWNLOAD_CAR_UUID_LICENSE_RESULT.class.getSimpleName();
    public static final int CMD = 131472;

    public boolean isOK;
    public int errCode;
    public String license;
    public String hardwareId;
    public String errMessage;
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

    public ECP_P2C_DOWNLOAD_CAR_UUID_LICENSE_RESULT(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    @Override
    public int preRequest() {
        JSONObject rootJson = new JSONObject();
        try {
            // isOk, errCode and id are always attempted, although a null hardwareId still drops id
            // because put removes null values.
            rootJson.put("isOk", isOK);
            rootJson.put("errCode", errCode);
            rootJson.put("id", hardwareId);
            // TextUtils.isEmpty skips both null and "". So an empty license, error message or
            // client_set is omitted, not sent as an empty string.
            if (!TextUtils.isEmpty(errMessage)) {
                rootJson.put("errMsg", errMessage);
            }
            if (!TextUtils.isEmpty(license)) {
                rootJson.put("license", license);
            }
            if (!TextUtils.isEmpty(client_set)) {
                rootJson.put("client_set", client_set);
            }
            // The byte data is set inside the try, so it is assigned only if every put succeeded.
            mCmdBaseReq.setByteData(rootJson.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public void setInfo(String info) {
        client_set = info;
    }
}
