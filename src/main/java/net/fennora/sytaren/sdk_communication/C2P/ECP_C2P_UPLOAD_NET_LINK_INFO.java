package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State of the car's network link. Payload {"isLinked", "linkType"}.
 */
public class ECP_C2P_UPLOAD_NET_LINK_INFO extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_UPLOAD_NET_LINK_INFO.class.getSimpleName();
    public static final int CMD = 0x000102D0;

    public ECP_C2P_UPLOAD_NET_LINK_INFO(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        try {
            JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
            mPxcCallback.onReceiveUploadNetLinkInfo(json.optBoolean("isLinked"), json.optInt("linkType"));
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
