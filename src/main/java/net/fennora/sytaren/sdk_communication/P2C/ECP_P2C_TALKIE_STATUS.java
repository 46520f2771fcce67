/*
 * Tells the peer the phone's talk state by sending the mute and login flags as JSON under CMD.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机对讲的状态通知
 */
public class ECP_P2C_TALKIE_STATUS extends SendCmdProcessor {
    public static final int CMD = 0x00020310;
    public static final String TAG = "ECP_P2C_TALKIE_STATUS";

    /**
     * Both flags start as false, so a flag not set before sending goes out as false.
     */
    public boolean ismute;// 是否静音
    public boolean isLogin;// 是否登陆

    public boolean isMute() {
        return ismute;
    }

    public void setIsMute(boolean ismute) {
        this.ismute = ismute;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public ECP_P2C_TALKIE_STATUS(@NonNull Context context) {
        super(context);
    }

    @Override
    public int preRequest() {
        JSONObject jsonData = new JSONObject();
        try {
            // The keys are all lowercase, ismute and islogin, whatever the field names are.
            jsonData.put("ismute", ismute);
            jsonData.put("islogin", isLogin);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        mCmdBaseReq.setByteData(jsonData.toString().getBytes());
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Adds both flags to the base description for logging.
        return super.toString()
                + ",ismute:" + ismute
                + ",isLogin:" + isLogin;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
