package net.fennora.sytaren.music.qq;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.tencent.qqmusic.third.api.contract.Data;
import com.tencent.qqmusic.third.api.contract.IQQMusicApi;

import java.lang.ref.WeakReference;

import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorLoadingUtils;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.common.utils.SytarenDialogUtil;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;

/**
 * What every QQ Music API answer shares: loading and toasts on the screen that asked (promptFrom 2
 * the car, 1 the phone, 0 none), the common answer codes, the playing state it sets, and the
 * reconnect timer.
 */
public class QQMusicApiHandler {
    private static final String TAG = "QQMusicApiHandler";
    public static final int CODE_OK = 0;
    /** The user has not allowed this app in QQ Music. */
    public static final int CODE_NEED_AUTH = 7;
    /** A song only QQ Music's VIP users may play. */
    public static final int CODE_NEED_VIP = 10;

    /**
     * Restores the last song QQ Music reported.
     */
    public static void loadSongInfo(Context context) {
        String json = SpMusicUtil.getString(context, QQConstant.SP_KEY_SONG, "");
        if (!TextUtils.isEmpty(json) && QQConstant.CURRENT_PLAY_SONG == null) {
            try {
                QQConstant.CURRENT_PLAY_SONG = GsonUtils.fromJson(json, Data.Song.class);
            } catch (Exception e) {
                L.e(TAG, e);
            }
        }
    }

    public static void setOriginalPlaying(boolean playing, String from) {
        MusicPlayerStatusManager.setOriginalPlayingByQQMusic(playing, from);
    }

    public static void showLoadingDialog(int from) {
        if (from == 2) {
            MirrorLoadingUtils.show(QQMusicApi.mInstance == null ? null : QQMusicApi.mInstance.mContextReference.get());
        } else if (from == 1) {
            SytarenDialogUtil.show();
        }
    }

    public static void dismissLoadingDialog(int from) {
        if (from == 2) {
            MirrorLoadingUtils.dismiss();
        } else if (from == 1) {
            SytarenDialogUtil.dismiss();
        }
    }

    public static void showToast(@StringRes int res, int from) {
        if (from == 2) {
            MToast.show(res);
        } else if (from == 1) {
            CToast.show(res);
        }
    }

    /**
     * Checks an answer's code: true when it is OK; a missing authorisation is told to the screen
     * that asked.
     */
    public static boolean commonOpen(@Nullable Bundle bundle, @NonNull WeakReference<Context> context, @NonNull QQMusicApi api,
                                     @NonNull QQMusicWithCar car, int from) {
        if (bundle == null) {
            return false;
        }
        int code = bundle.getInt("code");
        if (code == CODE_NEED_AUTH) {
            L.w(TAG, "QQ Music needs the user's authorisation");
            showToast(R.string.music_qq_need_auth, from);
        }
        return code == CODE_OK;
    }

    public static boolean isVipCode(int code) {
        return code == CODE_NEED_VIP;
    }

    /**
     * A VIP song refused on play or skip moves on to the next one.
     */
    public static void checkVipSong(@NonNull QQMusicApi api, @Nullable IQQMusicApi iqqMusicApi, String url, int code) {
        if (iqqMusicApi != null && isVipCode(code)
                && (QQConstant.URL_PLAY.equals(url) || QQConstant.URL_NEXT.equals(url) || QQConstant.URL_PREVIOUS.equals(url))) {
            L.d(TAG, url + " refused a VIP song, skip to next");
            api.executeSync(QQConstant.URL_NEXT, null, null, 0);
        }
    }

    /**
     * A play mode that was set is QQ Music's mode now.
     */
    public static void checkPlayModeState(String url, @Nullable Bundle request) {
        if (QQConstant.URL_SET_MODE.equals(url) && request != null && QQMusicApi.mInstance != null) {
            QQMusicApi.mInstance.mPlayMode = request.getInt("playMode");
        }
    }

    /**
     * Binds QQ Music's service again, once a second, arg1 more times, until connected.
     */
    public static class QQHandler extends Handler {
        private final WeakReference<QQMusicApi> api;

        public QQHandler(QQMusicApi api) {
            super(Looper.getMainLooper());
            this.api = new WeakReference<>(api);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            QQMusicApi qqMusicApi = api.get();
            if (qqMusicApi == null || qqMusicApi.isConnected() || msg.arg1 <= 0) {
                return;
            }
            qqMusicApi.bindService();
            Message next = obtainMessage();
            next.arg1 = msg.arg1 - 1;
            sendMessageDelayed(next, 1000);
        }
    }
}
