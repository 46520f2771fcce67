/*
 * Holds shared state for QPlay playback: registered IQPlay views, auto-play and auto-request
 * flags, a search keyword, a login flag and a static error budget. getInstance lazily creates one
 * shared instance from the first context it is given. tryPlayNext spends one unit of the budget
 * per call, shows a toast and, 400 ms later on the main looper, asks the current MusicPlaying to
 * play the next track. resetErrorCnt refills the budget.
 */
package net.fennora.sytaren.music.qplay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.model.QQMusicLoginModel;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.view.IQPlay;

public class QQMusicListener {

    public static final String TAG = "QPlay";

    @NonNull
    public Handler handler = new Handler(Looper.getMainLooper());
    @NonNull
    public List<IQPlay> iqPlayList = new ArrayList<>();
    public Context context;
    public String keyWord;

    @Nullable
    public MusicPlaying mMusicPlaying;

    public static QQMusicListener sInstance;
    public boolean mAutoPLay = false;
    public boolean mAutoReqList = false;
    public boolean isLogin = true;
    /**
     * Remaining automatic skips, shared by all instances. It starts at 5, and only resetErrorCnt
     * raises it again.
     */
    public static int mMaxErrorCnt = 5;

    public QQMusicListener(Context context) {
        this.context = context;
        mMusicPlaying = MusicPlayingManager.get().getMusicPlaying();
    }

    /**
     * Later calls return the first instance and ignore their context.
     */
    public synchronized static QQMusicListener getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QQMusicListener(context);
        }
        return sInstance;
    }

    public static void resetErrorCnt() {
        mMaxErrorCnt = 5;
    }

    public void setAutoPLay(boolean autoPlay) {
        this.mAutoPLay = autoPlay;
    }

    public void setmAutoReqList(boolean mAutoReqList) {
        this.mAutoReqList = mAutoReqList;
    }

    public void setCommandListener(OnVoiceCommandListener commandListener) {
        this.commandListener = commandListener;
    }

    public void setQplay(IQPlay iQPlay) {
        // Null and already-registered views are ignored, so each view appears at most once.
        if (!iqPlayList.contains(iQPlay) && iQPlay != null) {
            iqPlayList.add(iQPlay);
        }
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void removeQplay(IQPlay iQPlay) {
        iqPlayList.remove(iQPlay);
    }

    public boolean isQQMusicLogin() {
        // True only while the flag is set and the API reports a connection; the flag starts true.
        return isLogin && QQMusicApi.getInstance(MainApplication.getInstance()).isConnected();
    }

    public final void fetchLoginState() {
        // The callback only sets isLogin to false; nothing in this class sets it back to true.
        new QQMusicLoginModel()
                .requestLogin(() -> isLogin = false);
    }

    public final void showToast(@StringRes int text) {
        // Split-screen mode uses the mirror toast; otherwise the common toast is used.
        if (MediaProjectService.getInstance().isSplitScreenMode()) {
            MToast.show(text);
        } else {
            CToast.show(text);
        }
    }

    public final void tryPlayNext(@StringRes int text) {
        // After five calls without a reset, this returns at once with no toast and no skip, which
        // ends a run of repeated automatic skips.
        if (mMaxErrorCnt <= 0) {
            return;
        }
        mMaxErrorCnt--;
        showToast(text);
        // 400 ms 后播放下一首
        handler.postDelayed(() -> {
            // The player is looked up again when the delay ends, since it may have changed in the
            // meantime.
            MusicPlaying musicPlaying =  MusicPlayingManager.get().getMusicPlaying();
            if (musicPlaying != null) {
                musicPlaying.playNext("qplay");
            }
        }, 400);
    }

    public interface OnVoiceCommandListener {

        void onPlayListLoad();
    }

    public OnVoiceCommandListener commandListener;
}
