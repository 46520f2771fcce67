package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car asks for the phone's time; reply {"time" (ms), "timezone"}.
 */
public class ECP_C2P_QUERY_TIME extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_QUERY_TIME.class.getSimpleName();
    public static final int CMD = 0x00010110;

    public ECP_C2P_QUERY_TIME(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        JSONObject json = new JSONObject();
        try {
            json.put("time", System.currentTimeMillis());
            json.put("timezone", TimeZone.getDefault().getID());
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
