/*
 * Sends one boolean setting to the peer as a one-key JSON body. The setter returns the command so
 * it can be chained before sending.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否允许自动开启投屏设置
 */
public class ECP_P2C_AUTO_START_SETTING extends SendCmdProcessor{
    public final static String TAG = ECP_P2C_AUTO_START_SETTING.class.getSimpleName();
    public static final int CMD = 131648;

    public boolean mStatus;

    public ECP_P2C_AUTO_START_SETTING(@NonNull Context context) {
        super(context);
    }

    /**
     * Returns this, so a caller can write new
     * ECP_P2C_AUTO_START_SETTING(ctx).setSettingStatus(true) in one expression.
     */
    public ECP_P2C_AUTO_START_SETTING setSettingStatus(boolean status) {
        this.mStatus = status;
        return this;
    }

    @Override
    public int preRequest() {
        // The body is {"status":true} or {"status":false}. If the setter was never called, mStatus
        // keeps its default of false.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", mStatus);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        mCmdBaseReq.setByteData(jsonObject.toString().getBytes());
        return  0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
