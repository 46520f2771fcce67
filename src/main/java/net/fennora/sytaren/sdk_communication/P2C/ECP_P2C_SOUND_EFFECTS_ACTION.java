/*
 * Sends one sound-effect action as JSON holding the action, a type index and a content index, plus
 * the effect string when it is non-empty. On any response it calls the optional callback without
 * reading the payload.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

import org.json.JSONObject;

public class ECP_P2C_SOUND_EFFECTS_ACTION extends SendCmdProcessor {
    public static final String TAG = "ECP_P2C_SOUND_EFFECTS_ACTION";
    /**
     * Action codes 0 to 3 for setAction, which stores any int without checking it.
     */
    public static final int SOUND_EFFECTS_ACTION_UPLOAD = 0;
    public static final int SOUND_EFFECTS_ACTION_DELETE = 1;
    public static final int SOUND_EFFECTS_ACTION_LISTEN = 2;
    public static final int SOUND_EFFECTS_ACTION_SELECT = 3;

    public int mAction;
    public int mTypeIndex;
    public int mContentIndex;
    @Nullable
    public String mSoundEffects;
    @Nullable
    public ICallback mCallback;

    public ECP_P2C_SOUND_EFFECTS_ACTION(@NonNull Context context) {
        super(context);
    }

    public void setCallback(ICallback callback) {
        this.mCallback = callback;
    }

    public void setAction(int action) {
        this.mAction = action;
    }

    /**
     * Both indexes are always sent, so if they were never set they go out as 0 and 0.
     */
    public void setIndex(int typeIndex, int contentIndex) {
        this.mTypeIndex = typeIndex;
        this.mContentIndex = contentIndex;
    }

    public void setSoundEffects(String soundEffects) {
        this.mSoundEffects = soundEffects;
    }

    @Override
    public int preRequest() throws Exception {
        final JSONObject jsonData = new JSONObject();
        // JSON errors are not caught here and propagate out of preRequest.
        jsonData.put("action", mAction);
        jsonData.put("typeIndex", mTypeIndex);
        jsonData.put("contentIndex", mContentIndex);
        // A null or empty mSoundEffects leaves soundEffects out of the payload.
        if (!TextUtils.isEmpty(mSoundEffects)) {
            jsonData.put("soundEffects", mSoundEffects);
        }

        mCmdBaseReq.setByteData(jsonData.toString().getBytes());
        return 0;
    }

    @Override
    public int onResponse() {
        // With no callback set, the reply is dropped silently.
        if (mCallback != null) {
            mCallback.onResult();
        }
        return 0;
    }

    @Override
    public int getCMD() {
        return 132352;
    }

    public interface ICallback {
        void onResult();
    }
}
