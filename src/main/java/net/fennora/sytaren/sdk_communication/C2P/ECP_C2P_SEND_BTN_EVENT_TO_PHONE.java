package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A car key (steering wheel or panel) for the phone. Payload {"keyCode", "eventType"}.
 */
public class ECP_C2P_SEND_BTN_EVENT_TO_PHONE extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_SEND_BTN_EVENT_TO_PHONE.class.getSimpleName();
    public static final int CMD = 0x00010040;

    public ECP_C2P_SEND_BTN_EVENT_TO_PHONE(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        try {
            JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
            mPxcCallback.onReceiveSendBtnEventToPhone(json.optInt("keyCode"), json.optInt("eventType"));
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
