/*
 * Builds a command that announces an audio interruption for one audio type, sending the type's
 * numeric value as {"type":n} in the request body. The type is fixed at construction and is also
 * included in toString for logging.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;
import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_AUDIO_INTERRUPT extends SendCmdProcessor {
    public static final String TAG = ECP_P2C_AUDIO_INTERRUPT.class.getSimpleName();

    public static final int CMD = 0x200E0;


    public ECP_AUDIO_TYPE mAudioType;

    public ECP_P2C_AUDIO_INTERRUPT(@NonNull Context context, ECP_AUDIO_TYPE audioType) {
        super(context);
        mAudioType = audioType;
    }

    @Override
    public int preRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            // mAudioType must be non-null. A null type from the constructor throws a
            // NullPointerException here, which the JSONException handler does not catch.
            jsonObject.put("type", mAudioType.val());
        } catch (JSONException e) {
            L.e(TAG, e);
        }

        mCmdBaseReq.setByteData(jsonObject.toString().getBytes());
        return 0;
    }

    @Override
    public @NonNull String toString() {
        return super.toString() + " send " + mAudioType;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
