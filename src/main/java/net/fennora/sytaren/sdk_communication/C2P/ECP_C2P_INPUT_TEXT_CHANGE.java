package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * The text of the car's input box (UTF-8 body).
 */
public class ECP_C2P_INPUT_TEXT_CHANGE extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_INPUT_TEXT_CHANGE.class.getSimpleName();
    public static final int CMD = 0x000101F0;

    public ECP_C2P_INPUT_TEXT_CHANGE(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        mPxcCallback.onReceiveInputTextChange(text);
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
