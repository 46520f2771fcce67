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
 * The car lists its OTA resources. Payload {"resList": [{"sid", "vc"}]}.
 */
public class ECP_C2P_CHECK_OTA extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_CHECK_OTA.class.getSimpleName();
    public static final int CMD = 0x00010340;

    public ECP_C2P_CHECK_OTA(@NonNull IPxcCallback pxcCallback) {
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
            mPxcCallback.onReceiveCheckOTA(list);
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
