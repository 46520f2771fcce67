/*
 * Handles command 0x000103C0. process() decodes the payload as UTF-8 JSON holding channel, uuid,
 * password, client_set, version_name and sn, normalises the optional fields, and forwards all six
 * to onReceiveDownloadCarUuidLicense. Errors from parsing or the callback are kept in
 * mProcessException, reported with a DOWNLOAD- prefix, and returned as Integer.MIN_VALUE + 1. An
 * empty or null payload returns 0 without a callback.
 */
package net.fennora.sytaren.sdk_communication.C2P;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.sdk_communication.ICarActivateCallBack;
import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.sdk_communication.SAELicenseHelper;
import net.fennora.sytaren.utils.L;

import org.json.JSONObject;

/**
 * 下发Json（channel、UUID、client_set）
 */
public class ECP_C2P_DOWNLOAD_CAR_UUID_LICENSE extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_DOWNLOAD_CAR_UUID_LICENSE.class.getSimpleName();
    @NonNull
    public final ICarActivateCallBack activateCallBack;
    public static final int CMD = 0x000103C0;

    /**
     * @param pxcCallback 执行回调
     */
    public ECP_C2P_DOWNLOAD_CAR_UUID_LICENSE(@NonNull IPxcCallback pxcCallback, @NonNull ICarActivateCallBack activateCallBack) {
        super(pxcCallback);
        this.activateCallBack = activateCallBack;
    }

    @Override
    public int process() {
        String result = "";
        if (null != mCmdBaseReqWithData.getByteData() && mCmdBaseReqWithData.getByteDataLength() > 0) {
            result = new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8);
        }
        L.d(TAG, "receive:" + result);
        if (result.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // channel and uuid are passed on exactly as optString returns them. A missing key
                // arrives as "", and they get none of the null-text folding applied below.
                String channel = jsonObject.optString("channel");
                String uuid = jsonObject.optString("uuid");
                String password = jsonObject.optString("password");
                // A missing, empty or "null" password is replaced by the fixed value returned from
                // SAELicenseHelper.B64.dec. The callback therefore gets that fallback instead of
                // an empty password.
                if (TextUtils.isEmpty(password) || "null".equalsIgnoreCase(password)) {
                    password = SAELicenseHelper.B64.dec("Ch4oEFaSsPw0ldfq+EXMiI==");
                }
                String client_set = jsonObject.optString("client_set");
                // client_set, version_name and sn fall back to "" under the same test, so an
                // absent field never reaches the callback as the text "null".
                if (TextUtils.isEmpty(client_set) || "null".equalsIgnoreCase(client_set)) {
                    client_set = "";
                }
                String version_name = jsonObject.optString("version_name");
                if (TextUtils.isEmpty(version_name) || "null".equalsIgnoreCase(version_name)) {
                    version_name = "";
                }
                String sn = jsonObject.optString("sn");
                if (TextUtils.isEmpty(sn) || "null".equalsIgnoreCase(sn)) {
                    sn = "";
                }
                activateCallBack.onReceiveDownloadCarUuidLicense(channel, uuid, password, client_set, version_name, sn);
            } catch (Exception e) {
                L.e(TAG, e);
                mProcessException = e;
                MobclickAgent.onAction(NewMotion.ECP_C2P_SAE_LICENSE, "DOWNLOAD-" + e.getMessage());
                return Integer.MIN_VALUE + 1;
            }
        }
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
