/*
 * Sends one small-screen window action as JSON holding action, index and, when non-empty,
 * windowImage, and calls the optional callback as soon as any response arrives.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

import org.json.JSONObject;

/**
 * 小屏窗口操作
 */
public class ECP_P2C_SMALL_SCREEN_WINDOW_ACTION extends SendCmdProcessor {
    /**
     * Action codes meant for setAction, which stores any int without checking it.
     */
    public static final int SMALL_SCREEN_WINDOW_ACTION_UPLOAD = 1;
    public static final int SMALL_SCREEN_WINDOW_ACTION_DELETE = 2;
    public static final int SMALL_SCREEN_WINDOW_ACTION_SELECT = 4;

    public int mAction;
    public int mIndex;
    /**
     * Sent only when non-empty; a null or empty string leaves windowImage out.
     */
    public String mWindowImage;
    @Nullable
    public ICallback mCallback;

    public ECP_P2C_SMALL_SCREEN_WINDOW_ACTION(@NonNull Context context) {
        super(context);
    }

    public void setAction(int action) {
        this.mAction = action;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public void setWindowImage(String windowImage) {
        this.mWindowImage = windowImage;
    }

    public void setCallback(ICallback callback) {
        mCallback = callback;
    }

    @Override
    public int preRequest() throws Exception {
        JSONObject jsonData = new JSONObject();
        // A JSONException here is not caught and leaves preRequest through its throws clause.
        jsonData.put("action", mAction);
        jsonData.put("index", mIndex);
        if (!TextUtils.isEmpty(mWindowImage)) {
            jsonData.put("windowImage", mWindowImage);
        }

        mCmdBaseReq.setByteData(jsonData.toString().getBytes());
        return 0;
    }

    @Override
    public int onResponse() {
        // The response payload is ignored: the callback only signals that a reply came back, and
        // with no callback set nothing happens.
        if (mCallback != null) {
            mCallback.onResult();
        }
        return 0;
    }

    @Override
    public int getCMD() {
        return 132448;
    }

    public interface ICallback {
        void onResult();
    }
}
