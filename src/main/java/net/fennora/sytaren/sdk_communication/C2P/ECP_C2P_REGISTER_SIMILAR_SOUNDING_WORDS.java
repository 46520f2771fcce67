package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * Words the car's speech engine should treat as alike (UTF-8 body).
 */
public class ECP_C2P_REGISTER_SIMILAR_SOUNDING_WORDS extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_REGISTER_SIMILAR_SOUNDING_WORDS.class.getSimpleName();
    public static final int CMD = 0x00010280;

    public ECP_C2P_REGISTER_SIMILAR_SOUNDING_WORDS(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        mPxcCallback.onReceiveSimilarSoundingWords(text);
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
