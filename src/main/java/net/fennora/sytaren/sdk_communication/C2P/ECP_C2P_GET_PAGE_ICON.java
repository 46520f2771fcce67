package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car asks for page icons (answered by ECP_P2C_PAGE_ICON_RESULT). Payload {"pages": [ids]}.
 */
public class ECP_C2P_GET_PAGE_ICON extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_GET_PAGE_ICON.class.getSimpleName();
    public static final int CMD = 0x00010220;

    public ECP_C2P_GET_PAGE_ICON(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        try {
            JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
            JSONArray pages = json.optJSONArray("pages");
            int[] ids = new int[pages == null ? 0 : pages.length()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = pages.optInt(i);
            }
            mPxcCallback.onReceiveGetPageIcon(ids);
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
