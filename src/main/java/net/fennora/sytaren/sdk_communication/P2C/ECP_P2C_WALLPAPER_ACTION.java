/*
 * Requests a wallpaper operation (upload, delete or select) as JSON carrying an action code, an
 * index, and optional wallpaper and preview strings. The setters fill fields that preRequest
 * reads, so they must run before it. onResponse then fires the optional callback, which receives
 * no result data.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

import org.json.JSONObject;

public class ECP_P2C_WALLPAPER_ACTION extends SendCmdProcessor {
    /**
     * The codes are 1, 2 and 4; mAction is written as given, so any int passes through.
     */
    public static final int WALLPAPER_ACTION_UPLOAD = 1; // 上传壁纸
    public static final int WALLPAPER_ACTION_DELETE = 2; // 删除壁纸
    public static final int WALLPAPER_ACTION_SELECT = 4; // 选中壁纸

    public int mAction;
    public int mIndex;
    public String mWallpaper;
    public String mPreview;

    public interface ICallback {
        void onResult();
    }

    public @Nullable ICallback mCallback;

    public ECP_P2C_WALLPAPER_ACTION(@NonNull Context mContext) {
        super(mContext);
    }

    public void setAction(int action) {
        this.mAction = action;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public void setWallpaper(String wallpaper, String preview) {
        this.mWallpaper = wallpaper;
        this.mPreview = preview;
    }

    public void setCallback(ICallback callback) {
        this.mCallback = callback;
    }

    @Override
    public int preRequest() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", mAction);
        jsonObject.put("index", mIndex);
        // Null or empty strings are left out of the body rather than sent empty; e.g. a delete of
        // index 3 sends only {"action":2,"index":3}.
        if (!TextUtils.isEmpty(mWallpaper)) {
            jsonObject.put("wallpaper", mWallpaper);
        }
        if (!TextUtils.isEmpty(mPreview)) {
            jsonObject.put("preview", mPreview);
        }
        mCmdBaseReq.setByteData(jsonObject.toString().getBytes());
        return 0;
    }

    @Override
    public int onResponse() {
        // With no callback set, nothing happens beyond returning 0.
        if (mCallback != null) {
            mCallback.onResult();
        }
        return 0;
    }

    @Override
    public int getCMD() {
        // The command is a decimal literal, 0x20520 in hex.
        return 132384;
    }
}
