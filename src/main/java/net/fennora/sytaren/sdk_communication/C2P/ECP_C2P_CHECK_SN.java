/*
 * Handles the command with code 0x000103E0. process() decodes the request payload as UTF-8 JSON,
 * reads the client_set and sn fields and passes them to the ICarActivateCallBack given at
 * construction.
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
import net.fennora.sytaren.utils.L;

import org.json.JSONObject;

/**
 * 车机检查手机的sn
 */
public class ECP_C2P_CHECK_SN extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_CHECK_SN.class.getSimpleName();
    @NonNull
    public final ICarActivateCallBack activateCallBack;
    public static final int CMD = 0x000103E0;

    /**
     * @param pxcCallback 执行回调
     */
    public ECP_C2P_CHECK_SN(@NonNull IPxcCallback pxcCallback, @NonNull ICarActivateCallBack activateCallBack) {
        super(pxcCallback);
        this.activateCallBack = activateCallBack;
    }

    @Override
    public int process() {
        String result = "";
        // Only the first getByteDataLength() bytes are decoded. A null or empty payload leaves
        // result empty, so process() returns 0 without calling the callback.
        if (null != mCmdBaseReqWithData.getByteData() && mCmdBaseReqWithData.getByteDataLength() > 0) {
            result = new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8);
        }
        L.d(TAG, "receive:" + result);
        if (result.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String client_set = jsonObject.optString("client_set");
                // optString gives "" for a missing key, and a JSON null can appear as the text
                // "null". Both are folded to "", so the callback never sees that literal.
                if (TextUtils.isEmpty(client_set) || "null".equalsIgnoreCase(client_set)) {
                    client_set = "";
                }
                String sn = jsonObject.optString("sn");
                if (TextUtils.isEmpty(sn) || "null".equalsIgnoreCase(sn)) {
                    sn = "";
                }
                activateCallBack.onReceiveCheckSn(client_set, sn);
            } catch (Exception e) {
                L.e(TAG, e);
                mProcessException = e;
                MobclickAgent.onAction(NewMotion.ECP_C2P_SAE_LICENSE, "CHECK_SN-" + e.getMessage());
                // Any exception lands here, whether from parsing or from the callback. It is
                // stored in mProcessException, reported with a CHECK_SN- prefix, and returned as
                // Integer.MIN_VALUE + 1, so it can be told apart from the 0 of a handled or empty
                // payload.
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
