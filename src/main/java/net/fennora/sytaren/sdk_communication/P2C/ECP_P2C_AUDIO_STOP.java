/*
 * Builds the payload for a stop command aimed at one audio type. A caller stores the type with
 * setAudioType, and preRequest later turns it into a one-key JSON body in the base request, which
 * is sent under the fixed CMD code.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;
import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_AUDIO_STOP extends SendCmdProcessor {
    public final static String TAG = ECP_P2C_AUDIO_STOP.class.getSimpleName();
    public static final int CMD = 131280;

    private ECP_AUDIO_TYPE mAudioType;

    public ECP_P2C_AUDIO_STOP(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    public void setAudioType(ECP_AUDIO_TYPE audio_type) {
        this.mAudioType = audio_type;
    }

    public ECP_AUDIO_TYPE getAudioType() {
        return mAudioType;
    }

    @Override
    public int preRequest() {
        // setAudioType must be called before this, because mAudioType.val() is read here. The body
        // is {"type": val}, encoded with the platform default charset.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", mAudioType.val());
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        mCmdBaseReq.setByteData(jsonObject.toString().getBytes());
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Adds the chosen audio type to the base description, so log lines show which stream was
        // stopped.
        return super.toString() + " send " + mAudioType;
    }
}
