/*
 * Sends one theme action as JSON holding action and index, plus theme and themeImage when each is
 * non-empty, and calls the optional callback as soon as any response arrives, without reading it.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

import org.json.JSONObject;

/**
 * 主题操作
 *
 */
public class ECP_P2C_THEME_ACTION extends SendCmdProcessor {
    /**
     * Action codes for setAction, which stores any int without checking it.
     */
    public static final int THEME_ACTION_UPLOAD = 1;
    public static final int THEME_ACTION_DELETE = 2;
    public static final int THEME_ACTION_SELECT = 4;

    public int mAction;
    public int mIndex;
    public String mTheme;
    public String mThemeImage;
    @Nullable
    public ICallback mCallback;

    public ECP_P2C_THEME_ACTION(@NonNull Context context) {
        super(context);
    }

    public void setAction(int action) {
        this.mAction = action;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public void setTheme(String theme) {
        this.mTheme = theme;
    }

    public void setThemeImage(String themeImage) {
        this.mThemeImage = themeImage;
    }

    public void setCallback(ICallback callback) {
        mCallback = callback;
    }

    @Override
    public int preRequest() throws Exception {
        JSONObject jsonData = new JSONObject();
        // JSON errors are not caught here and leave preRequest through its throws clause.
        jsonData.put("action", mAction);
        jsonData.put("index", mIndex);
        // theme and themeImage are checked separately, so either one, both or neither may be sent.
        if (!TextUtils.isEmpty(mTheme)) {
            jsonData.put("theme", mTheme);
        }
        if (!TextUtils.isEmpty(mThemeImage)) {
            jsonData.put("themeImage", mThemeImage);
        }

        mCmdBaseReq.setByteData(jsonData.toString().getBytes());
        return 0;
    }

    @Override
    public int onResponse() {
        // The callback only marks that a reply arrived; with no callback set, the reply is
        // dropped.
        if (mCallback != null) {
            mCallback.onResult();
        }
        return 0;
    }

    @Override
    public int getCMD() {
        return 132416;
    }

    public interface ICallback {
        void onResult();
    }
}
