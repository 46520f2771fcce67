package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An editor action in the car's input box. Payload {"action", "enterKeyType"}.
 */
public class ECP_C2P_INPUT_TEXT_ACTION extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_INPUT_TEXT_ACTION.class.getSimpleName();
    public static final int CMD = 0x000101E0;

    public ECP_C2P_INPUT_TEXT_ACTION(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        try {
            JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
            mPxcCallback.onReceiveInputTextAction(json.optInt("action"), json.optInt("enterKeyType"));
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
