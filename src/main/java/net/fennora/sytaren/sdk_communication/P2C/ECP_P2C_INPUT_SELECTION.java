/*
 * Sends a start and stop pair as a JSON body. Both values are clamped at zero by their setters
 * before preRequest serializes them, logs the result and stores it in the base request.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;
import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_INPUT_SELECTION extends SendCmdProcessor {
    public final static String TAG = ECP_P2C_INPUT_SELECTION.class.getSimpleName();
    public static final int CMD = 1879048240;

    public ECP_AUDIO_TYPE mAudioType;

    /**
     * These fields are public, so direct writes bypass the non-negative clamp applied by setStart
     * and setmStop.
     */
    public int mStart;
    public int mStop;

    public ECP_P2C_INPUT_SELECTION(@NonNull Context context) {
        super(context);
    }


    public void setAudioType(ECP_AUDIO_TYPE audioType) {
        mAudioType = audioType;
    }

    public ECP_AUDIO_TYPE getAudioType() {
        return mAudioType;
    }


    public int getStart() {
        return mStart;
    }

    /**
     * Negative values are stored as 0.
     *
     * @param mStart mStart
     */
    public void setStart(int mStart) {
        if (mStart >= 0) {
            this.mStart = mStart;
        } else {
            this.mStart = 0;
        }
    }

    public int getStop() {
        return mStop;
    }

    /**
     * Negative values are stored as 0.
     *
     * @param mStop mStop
     */
    public void setmStop(int mStop) {
        if (mStop >= 0) {
            this.mStop = mStop;
        } else {
            this.mStop = 0;
        }
    }

    @Override
    public int preRequest() {
        // With setStart(3) and setmStop(-5), the body is {"start":3,"stop":0}. Unset values
        // default to 0.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start", mStart);
            jsonObject.put("stop", mStop);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        L.d(TAG, "send:" + jsonObject);
        mCmdBaseReq.setByteData(jsonObject.toString().getBytes());
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }

}
