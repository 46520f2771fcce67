package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;
import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car finished playing one phone audio stream. Payload {"type"} as ECP_AUDIO_TYPE.val().
 */
public class ECP_C2P_AUDIO_PLAY_END extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_AUDIO_PLAY_END.class.getSimpleName();
    public static final int CMD = 0x000100E0;

    public ECP_C2P_AUDIO_PLAY_END(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        try {
            JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
            mPxcCallback.onReceiveAudioPlayEnd(ECP_AUDIO_TYPE.convert(json.optInt("type")));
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
