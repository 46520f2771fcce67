package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car asks whether the phone has network; reply {"network"}.
 */
public class ECP_C2P_CHECK_NETWORK extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_CHECK_NETWORK.class.getSimpleName();
    public static final int CMD = 0x00010140;

    public ECP_C2P_CHECK_NETWORK(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        JSONObject json = new JSONObject();
        try {
            json.put("network", mPxcCallback.onReceiveCheckNetwork());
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
