package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car opens or closes the app twin space. Payload {"openModeType", "closeTaskId"}.
 */
public class ECP_C2P_OPEN_ANDROID_APP_VIRTUAL_MACHINE extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_OPEN_ANDROID_APP_VIRTUAL_MACHINE.class.getSimpleName();
    public static final int CMD = 0x00010300;

    public ECP_C2P_OPEN_ANDROID_APP_VIRTUAL_MACHINE(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        try {
            JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
            mPxcCallback.onReceiveOpenAndroidAppVirtualMachine(json.optInt("openModeType"), json.optInt("closeTaskId"));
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
