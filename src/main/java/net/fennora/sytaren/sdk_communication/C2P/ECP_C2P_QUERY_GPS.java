package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car asks for the phone's location; the reply body is the JSON of what the callback returns (empty without a fix).
 */
public class ECP_C2P_QUERY_GPS extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_QUERY_GPS.class.getSimpleName();
    public static final int CMD = 0x000100F0;

    public ECP_C2P_QUERY_GPS(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        JSONObject json = new JSONObject();
        try {
            Map<String, Object> gps = mPxcCallback.onReceiveQueryGps();
            if (gps != null) {
                for (Map.Entry<String, Object> entry : gps.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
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
