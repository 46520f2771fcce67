package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car's Bluetooth profiles connected to this phone. Payload {"hfp", "a2dp", "avrcp", "service"}.
 */
public class ECP_C2P_BLUETOOTH_CONNECTED extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_BLUETOOTH_CONNECTED.class.getSimpleName();
    public static final int CMD = 0x000100C0;

    public ECP_C2P_BLUETOOTH_CONNECTED(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        try {
            JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
            mPxcCallback.onReceiveBluetoothConnected(json.optString("hfp", null), json.optString("a2dp", null), json.optString("avrcp", null), json.optString("service", null));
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
