package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car asks whether the app can share its network; reply {"capability"}.
 */
public class ECP_C2P_CHECK_APP_NETWORKING_CAPABILITY extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_CHECK_APP_NETWORKING_CAPABILITY.class.getSimpleName();
    public static final int CMD = 0x00010150;

    public ECP_C2P_CHECK_APP_NETWORKING_CAPABILITY(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        JSONObject json = new JSONObject();
        try {
            json.put("capability", mPxcCallback.onReceiveCheckAppNetworkingCapability());
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        mCmdResp.setByteData(json.toString().getBytes(StandardCharsets.UTF_8));
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
