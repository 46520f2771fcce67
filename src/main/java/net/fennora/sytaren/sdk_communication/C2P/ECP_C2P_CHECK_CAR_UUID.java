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
 * 车机检查其 uuid 的授权状态. Payload {"channel", "uuid", "password", "client_set"}; the answer is
 * ECP_P2C_CHECK_CAR_UUID_RESULT.
 */
public class ECP_C2P_CHECK_CAR_UUID extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_CHECK_CAR_UUID.class.getSimpleName();
    public static final int CMD = 0x000103B0;
    @NonNull
    public final ICarActivateCallBack activateCallBack;

    public ECP_C2P_CHECK_CAR_UUID(@NonNull IPxcCallback pxcCallback, @NonNull ICarActivateCallBack activateCallBack) {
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
                String channel = jsonObject.optString("channel");
                String uuid = jsonObject.optString("uuid");
                String password = jsonObject.optString("password");
                if (TextUtils.isEmpty(password) || "null".equalsIgnoreCase(password)) {
                    password = SAELicenseHelper.B64.dec("Ch8eBKkJyIa9evbg+SUCoK==");
                }
                String client_set = jsonObject.optString("client_set");
                if (TextUtils.isEmpty(client_set) || "null".equalsIgnoreCase(client_set)) {
                    client_set = "";
                }
                activateCallBack.onReceiveCheckCarUuid(channel, uuid, password, client_set);
            } catch (Exception e) {
                L.e(TAG, e);
                mProcessException = e;
                MobclickAgent.onAction(NewMotion.ECP_C2P_SAE_LICENSE, "CHECK-" + e.getMessage());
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
