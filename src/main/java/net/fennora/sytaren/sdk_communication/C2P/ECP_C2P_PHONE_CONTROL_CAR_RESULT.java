package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.EcSdkManager;
import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * The car's JSON answer to ECP_P2C_PHONE_CONTROL_CAR, handed to PhoneControlCarManager.
 */
public class ECP_C2P_PHONE_CONTROL_CAR_RESULT extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_PHONE_CONTROL_CAR_RESULT.class.getSimpleName();
    public static final int CMD = 0x00010290;

    public ECP_C2P_PHONE_CONTROL_CAR_RESULT(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        EcSdkManager.getPhoneControlCarManager().onReceiveResp(text);
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
