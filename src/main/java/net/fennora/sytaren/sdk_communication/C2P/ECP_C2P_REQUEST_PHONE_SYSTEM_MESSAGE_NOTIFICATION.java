package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the car wants the phone's notifications. Payload {"enable"}.
 */
public class ECP_C2P_REQUEST_PHONE_SYSTEM_MESSAGE_NOTIFICATION extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_REQUEST_PHONE_SYSTEM_MESSAGE_NOTIFICATION.class.getSimpleName();
    public static final int CMD = 0x00010310;

    public ECP_C2P_REQUEST_PHONE_SYSTEM_MESSAGE_NOTIFICATION(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        try {
            JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
            PXCService.getInstance(mContext).getPXCForCar().setEnabledPhoneMsg(json.optBoolean("enable"));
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
