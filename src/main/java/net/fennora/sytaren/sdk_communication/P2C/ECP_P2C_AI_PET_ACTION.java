/*
 * Builds a command request describing an action on a pet entry, then notifies an optional callback
 * when the response is handled. The body is JSON with the action code, the index and optional pet
 * and image strings. Callers fill the fields through the setters before the request is built:
 * preRequest reads those fields, and onResponse reads only the callback.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

import org.json.JSONObject;

public class ECP_P2C_AI_PET_ACTION extends SendCmdProcessor {
    private static final int CMD = 0x20580;
    /**
     * Values intended for setAction. preRequest sends whatever int was set, without checking it
     * against these constants.
     */
    public static final int AI_PET_ACTION_UPLOAD = 1;
    public static final int AI_PET_ACTION_DELETE = 2;
    public static final int AI_PET_ACTION_SELECT = 4;

    public interface ICallback {
        void onResult();
    }

    public int mAction;
    public int mIndex;
    public String mPet;
    public String mPetImage;
    @Nullable
    public ICallback mCallback;

    public ECP_P2C_AI_PET_ACTION(@NonNull Context context) {
        super(context);
    }

    public void setAction(int action) {
        mAction = action;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setPet(String pet) {
        mPet = pet;
    }

    public void setPetImage(String petImage) {
        mPetImage = petImage;
    }

    public void setCallback(ICallback callback) {
        mCallback = callback;
    }

    @Override
    public int preRequest() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", mAction);
        jsonObject.put("index", mIndex);
        // Null or empty strings are left out of the JSON entirely. For example, with only action 2
        // and index 0 set, the body is {"action":2,"index":0}.
        if (!TextUtils.isEmpty(mPet)) {
            jsonObject.put("pet", mPet);
        }
        if (!TextUtils.isEmpty(mPetImage)) {
            jsonObject.put("petImage", mPetImage);
        }
        mCmdBaseReq.setByteData(jsonObject.toString().getBytes());

        return 0;
    }

    @Override
    public int onResponse() {
        // Copied to a local so that a concurrent setCallback(null) between the null check and the
        // call cannot cause a NullPointerException.
        ICallback callback = mCallback;
        if (callback != null) {
            callback.onResult();
        }
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
