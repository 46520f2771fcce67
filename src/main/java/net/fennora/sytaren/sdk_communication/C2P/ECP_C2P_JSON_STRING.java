package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * A JSON text from the car, handed on as it came.
 */
public class ECP_C2P_JSON_STRING extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_JSON_STRING.class.getSimpleName();
    public static final int CMD = 0x00010360;

    public ECP_C2P_JSON_STRING(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        mPxcCallback.onReceiveCarJsonString(text);
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
