package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * Text the car copied, for the phone's clipboard (UTF-8 body).
 */
public class ECP_C2P_SEND_CLIPBOARD_DATA extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_SEND_CLIPBOARD_DATA.class.getSimpleName();
    public static final int CMD = 0x00010210;

    public ECP_C2P_SEND_CLIPBOARD_DATA(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        mPxcCallback.onReceiveSendClipboardData(text);
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
