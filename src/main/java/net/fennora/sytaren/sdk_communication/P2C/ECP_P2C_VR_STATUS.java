/*
 * Reports whether VR is open, and which side the change came from, as JSON {status, source} under
 * command 0x201F0. setStatus records the value on the instance and also in the static sVRStatus.
 * getCurrentVRStatus therefore returns the last status set by any instance, whether or not that
 * instance was sent. setSource maps the enum to the string written into the body.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_VR_STATUS extends SendCmdProcessor {
    public static final int CMD = 0x201F0;
    public static final String TAG = ECP_P2C_VR_STATUS.class.getSimpleName();
    /**
     * Shared by all instances; it is false until some instance calls setStatus.
     */
    public static boolean sVRStatus;//当前VR状态
    public String source;
    public boolean mVRStatus;//VR是否打开

    public static boolean getCurrentVRStatus() {
        return sVRStatus;
    }

    public ECP_P2C_VR_STATUS(@NonNull Context mContext) {
        super(mContext);
    }

    /**
     * 设置Vr的状态
     *
     * @param mVRStatus true vr打开，false vr关闭
     */
    public void setStatus(boolean mVRStatus) {
        this.mVRStatus = mVRStatus;
        this.sVRStatus = mVRStatus;
    }

    /**
     * A null source matches neither branch and keeps the earlier string. With no call the field
     * stays null, and JSONObject.put then leaves the source key out.
     */
    public void setSource(VR_STATUS_SOURCE source) {
        if (source == VR_STATUS_SOURCE.VR) {
            this.source = "VR";
        } else if (source == VR_STATUS_SOURCE.IM) {
            this.source = "IM";
        }
    }

    @Override
    public int preRequest() {
        // The body is rebuilt from the current fields on every call; e.g. status true with source
        // VR gives {"status":true,"source":"VR"}.
        JSONObject json = new JSONObject();
        try {
            json.put("status", mVRStatus);
            json.put("source", source);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        mCmdBaseReq.setByteData(json.toString().getBytes());
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString() + "," + source + ",status:" + mVRStatus;
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    public enum VR_STATUS_SOURCE {IM, VR}
}
