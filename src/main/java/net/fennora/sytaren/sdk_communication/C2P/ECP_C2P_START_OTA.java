package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car starts an OTA transfer. Payload {"resList": [{"sid", "vc"}], "splitSize", "time"}.
 */
public class ECP_C2P_START_OTA extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_START_OTA.class.getSimpleName();
    public static final int CMD = 0x00010350;

    public ECP_C2P_START_OTA(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        try {
            JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
            List<JSONObject> list = new ArrayList<>();
            JSONArray resList = json.optJSONArray("resList");
            for (int i = 0; resList != null && i < resList.length(); i++) {
                list.add(resList.getJSONObject(i));
            }
            mPxcCallback.onReceiveStartOTA(list, json.optInt("splitSize"), json.optLong("time"));
        } catch (JSONException e) {
            L.e(TAG, e);
            mProcessException = e;
            return Integer.MIN_VALUE + 1;
        }
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
