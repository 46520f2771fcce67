/*
 * Wraps the AIDL interface of an external music app and keeps local playback state in step with
 * it. bindService starts the binding, conn stores the stub and sends a "hi" handshake, and
 * onConnect runs after a passing reply or a "callback_verify_notify" broadcast with ret "0".
 * onConnect marks the interface usable, pulls play state, mode, current song and play list,
 * registers for six remote events and then pauses playback. Commands go through executeSync or one
 * of the async request methods, and each has a response class that reads the reply's "code",
 * updates shared state or listeners, and on a RemoteException tears the connection down through
 * handleRemoteException. The static response classes reach the single instance again through
 * getInstance, and most listener calls are posted to the main-looper mHandler.
 */
package net.fennora.sytaren.music.qq;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.tencent.qqmusic.third.api.contract.CommonCmd;
import com.tencent.qqmusic.third.api.contract.Data;
import com.tencent.qqmusic.third.api.contract.IQQMusicApi;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.SoundMixTrack;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.constant.EventConstants;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.music.ui.mirror.layer.MusicPlayingLayer;
import net.fennora.sytaren.music.ui.mirror.layer.QQMusicFragmentLayer;
import net.fennora.sytaren.music.ui.normal.MusicPlayingFragment;
import net.fennora.sytaren.music.ui.normal.QQMusicBaseFragment;
import net.fennora.sytaren.music.utils.MusicStatUtils;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.tts.IMVoicePlayer;
import net.fennora.sytaren.utils.BluetoothUtil;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.MediaPlayerUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : QQ音乐API类
 * </pre>
 */

public class QQMusicApi {

    public static final String TAG = "QQMusicApi";
    /**
     * Wrapped by Collections.synchronizedList, so single add, remove and contains calls lock the
     * list, while iterating over it still needs a synchronized block on the list itself.
     */
    public static final List<String> mMusicLockList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Created lazily by getInstance. The static response classes look the object up again through
     * getInstance instead of holding a reference to it.
     */
    public static QQMusicApi mInstance;
    /**
     * Holds the application context passed in by getInstance. Every method that needs it checks
     * get() for null and returns early, and bindService returns false in that case.
     */
    @NonNull
    public final WeakReference<Context> mContextReference;
    /**
     * Built in the constructor around this instance. It receives play state numbers through
     * sendMusicState: 3 on start, 2 on pause, and 1 on stop or disconnect.
     */
    @NonNull
    public final QQMusicWithCar qqMusicWithCar;
    /**
     * 播放模式
     */
    public int mPlayMode;
    //--------------------------------------------------------------------------------------------------------
    /**
     * 歌曲播放的状态, 初始为未播放
     */
    public int mPlayState;

    /**
     * Remote stub, set in conn.onServiceConnected and set back to null as the last step of
     * onDisconnect. Nearly every request method returns early while it is null.
     */
    public IQQMusicApi iqqMusicApi;
    /**
     * True from onServiceConnected until onServiceDisconnected, handleRemoteException or
     * unbindService. unbindService calls Context.unbindService only while this is set.
     */
    public boolean mBindSuccess;
    /**
     * Set only by onConnect, after the handshake reply or the verify broadcast. isConnected needs
     * this and mBindSuccess, so executeSync refuses commands in the gap between binding and
     * handshake.
     */
    public boolean mInterfaceSuccess;
    /**
     * Connect callbacks are posted to mHandler, so listeners run on the main thread even when the
     * trigger comes from a binder thread.
     */
    @NonNull
    public final List<OnConnectListener> mConnectListenerList = new ArrayList<>();
    /**
     * Iterated inside mHandler posts, so every SongChangeListener call made by this class runs on
     * the main thread.
     */
    @NonNull
    public final List<SongChangeListener> mStateChangeListenerList = new ArrayList<>();
    /**
     * Filled by RequestAuthResponse after the sign check passes and cleared by UserListResponse on
     * codes 7 and 203. While both it and mOpenToken are non-empty, requestAuth reports success
     * without a remote call.
     */
    @Nullable
    public String mOpenId;
    /**
     * Sent as "openToken" with getUserList requests, and set and cleared together with mOpenId.
     */
    @Nullable
    public String mOpenToken;
    //--------------------------------------------------------------------------------------------------------
    public String mFrom;
    /**
     * Created once by registerReceiver and set to null by unregisterReceiver, so repeated
     * registerReceiver calls register only one receiver.
     */
    @Nullable
    public Receiver mReceiver;
    /**
     * Bound to the main looper. It moves listener calls off binder and worker threads.
     */
    @NonNull
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives the delayed message from startReconnectTimer. What happens on that message is
     * decided in QQMusicApiHandler.QQHandler.
     */
    @NonNull
    public final QQMusicApiHandler.QQHandler mQQHandler = new QQMusicApiHandler.QQHandler(this);


    /**
     * Loads saved song info through QQMusicApiHandler before QQMusicWithCar is built. The
     * constructor does not bind; that is left to bindService.
     */
    public QQMusicApi(Context context) {
        mContextReference = new WeakReference<>(context);
        QQMusicApiHandler.loadSongInfo(context);
        qqMusicWithCar = new QQMusicWithCar(this);
    }

    /**
     * The first call builds the instance with the application context, so the weak reference does
     * not point at an activity. Later calls ignore the argument and return the same object.
     */
    public static QQMusicApi getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new QQMusicApi(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Builds one log line of the form "aidl request url:<url>->key:value," with a trailing comma,
     * and a null bundle logs only the url. Example: url "hi" with sdkVersionCode 10000 and
     * platformType "phone" logs "aidl request url:hi->sdkVersionCode:10000,platformType:phone,",
     * with key order following the bundle.
     */
    public static void printRequestParams(@NonNull String url, @Nullable Bundle bundle) {
        StringBuilder sb = new StringBuilder("aidl request url:" + url);
        if (bundle != null) {
            sb.append("->");
            for (String key : bundle.keySet()) {
                sb.append(key).append(":").append(bundle.get(key)).append(",");
            }
        }
        L.d(TAG, sb.toString());
    }

    /**
     * Skips null and any listener already present by equals. Unlike addSingleConnectListener, it
     * keeps other listeners of the same class.
     */
    public void addConnectListener(OnConnectListener listener) {
        if (listener != null && !mConnectListenerList.contains(listener)) {
            mConnectListenerList.add(listener);
        }
    }

    /**
     * Removes every listener whose runtime class name matches the new one before adding it, so at
     * most one listener per class stays. The removal goes through the iterator, which avoids a
     * ConcurrentModificationException while looping.
     */
    public void addSingleConnectListener(OnConnectListener listener) {
        if (listener == null) {
            return;
        }
        Iterator<OnConnectListener> iterator = mConnectListenerList.iterator();
        while (iterator.hasNext()) {
            OnConnectListener itemListener = iterator.next();
            if (TextUtils.equals(itemListener.getClass().getName(), listener.getClass().getName())) {
                iterator.remove();
            }
        }
        mConnectListenerList.add(listener);
    }

    /**
     * Uses the same class-name replacement as addSingleConnectListener on the state list. Each
     * anonymous class has its own generated name, so two different anonymous listeners both stay.
     */
    public void addSingleStateChangeListener(SongChangeListener listener) {
        if (listener == null) {
            return;
        }
        Iterator<SongChangeListener> iterator = mStateChangeListenerList.iterator();
        while (iterator.hasNext()) {
            SongChangeListener changeListener = iterator.next();
            if (TextUtils.equals(changeListener.getClass().getName(), listener.getClass().getName())) {
                iterator.remove();
            }
        }
        mStateChangeListenerList.add(listener);
    }

    /**
     * Duplicate check by equals, so the same instance added twice is kept once, while other
     * instances of its class are kept too.
     */
    public void addStateChangeListener(SongChangeListener listener) {
        if (listener != null && !mStateChangeListenerList.contains(listener)) {
            mStateChangeListenerList.add(listener);
        }
    }

    /**
     * Binds by action and package with BIND_AUTO_CREATE, which lets the system start the remote
     * service if it is not running. It returns Context.bindService's result, which is false when
     * nothing matches or binding is refused. The stub itself arrives later, in
     * conn.onServiceConnected.
     */
    public boolean bindService() {
        Context context = mContextReference.get();
        if (context == null) {
            L.e(TAG, "context is null");
            return false;
        }
        Intent intent = new Intent("com.tencent.qqmusic.third.api.QQMusicApiService");
        intent.setPackage("com.tencent.qqmusic");
        return context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks MusicServiceManager first. When playing is refused, a toast appears only for the
     * sources BTN_CLICK, ECP_EVENT or BT_MESG (case-insensitive): promptFrom 2 uses MToast, 1 uses
     * CToast, and any other value shows nothing. Every refused path returns false.
     */
    public boolean checkCanPlay(String from, int promptFrom) {
        L.d(TAG, "checkCanPlay()   from  == " + from);
        L.d(TAG, "checkCanPlay()   promptFrom == " + promptFrom);

        if (MusicServiceManager.get().checkCanPlay()) {
            return true;
        }
        if ("BTN_CLICK".equalsIgnoreCase(from) || "ECP_EVENT".equalsIgnoreCase(from)
                || "BT_MESG".equalsIgnoreCase(from)) {
            if (promptFrom == 2) {
                MToast.show(R.string.music_error_play_toast);
            } else if (promptFrom == 1) {
                CToast.show(R.string.music_error_play_toast);
            }
        }
        return false;
    }

    /**
     * Checks transport commands before executeSync. The mFrom parameter shadows the field of the
     * same name. The field is updated for every source except "bc_when_speech_destroy", so a
     * resume from that source keeps the earlier label that the play-state event later passes to
     * setOriginalPlaying.
     */
    public void doPlayAction(@NonNull String url, String mFrom, int promptFrom) {
        L.d(TAG, "doPlayAction() url=== " + url);

        // Previous and next go through the same checkCanPlay gate as play and resume.
        if (TextUtils.equals(url, "playMusic") || TextUtils.equals(url, "resumeMusic")
                || TextUtils.equals(url, "skipToPrevious") || TextUtils.equals(url, "skipToNext")) {
            if (!checkCanPlay(mFrom, promptFrom)) {
                return;
            }
            // Only play and resume are short-circuited while playing; previous and next go on.
            // Example: mPlayState 4 with playMusic from BTN_CLICK returns here and sends nothing,
            // while the same call from "bc_when_speech_destroy" logs and goes on.
            if (isPlaying() && (TextUtils.equals(url, "playMusic") || TextUtils.equals(url, "resumeMusic"))) {
                if (!"bc_when_speech_destroy".equals(mFrom)) {
                    L.d(TAG, "qq music is playing");
                    return;
                }
                L.e(TAG, "resume qq music from voice destroy but QQMusic isPlaying");
            }

            // Records the start with its source through QQMusicApiHandler before the command is
            // sent.
            QQMusicApiHandler.setOriginalPlaying(true, mFrom);
        } else if (TextUtils.equals(url, "stopMusic") || TextUtils.equals(url, "pauseMusic")) {
            // While the car reports a short focus loss, pause and stop leave the original-playing
            // flag as it is.
            if (PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isShotFocusLoss()) {
                L.d(TAG, "skip setOriginPlaying by isShotFocusLoss");
            } else {
                QQMusicApiHandler.setOriginalPlaying(false, mFrom);
            }
        }

        if (!"bc_when_speech_destroy".equals(mFrom)) {
            this.mFrom = mFrom;
        }
        // Counts each transport action as connected or not connected, depending on whether
        // projection data is currently being received.
        MobclickAgent.onAction(NewMotion.GLOBAL_CONNECTED_USE_FUNCTION, "MUSIC-QQ" + (MediaProjectService.isDataReceiving() ? "-Connected" : "-NotConnected"));
        // promptFrom is passed on as the from value that ExecuteSyncResponse gives to commonOpen
        // and handleRemoteException.
        executeSync(url, null, null, promptFrom);
    }

    /**
     * Sends playMusic with no checkCanPlay, no isConnected check, no original-playing bookkeeping
     * and no response listener. Only a null stub stops it.
     */
    public void excutePlayQuiet() {
        if (iqqMusicApi == null) {
            return;
        }
        QQMusicRequest.doRequest(iqqMusicApi, "playMusic", null, null);
        L.d(TAG, "excutePlayQuiet");
    }

    /**
     * Needs both the stub and isConnected, so nothing is sent before the handshake finishes, and a
     * dropped command is only logged. It uses QQMusicRequest.doRequest, while list, search, auth
     * and favourite requests use doRequestAsync. Play-type urls call QQMusicController.readyToPlay
     * and stop or pause call stopPlay, both before the request is made.
     */
    public void executeSync(@NonNull String url, Bundle bundle, @Nullable ExecuteListener listener, int from) {
        if (iqqMusicApi == null) {
            L.w(TAG, "executeSync->" + url + ",iqqMusicApi is null");
            return;
        }
        if (!isConnected()) {
            L.w(TAG, "executeSync->" + url + ",iqqMusicApi not connected");
            return;
        }
        printRequestParams(url, bundle);
        if (TextUtils.equals(url, "playMusic") || TextUtils.equals(url, "resumeMusic")
                || TextUtils.equals(url, "skipToPrevious") || TextUtils.equals(url, "skipToNext")) {
            QQMusicController.readyToPlay();
        } else if (TextUtils.equals(url, "stopMusic") || TextUtils.equals(url, "pauseMusic")) {
            QQMusicController.stopPlay();
        }
        QQMusicRequest.doRequest(iqqMusicApi, url, bundle, new ExecuteSyncResponse(url, bundle, listener, from));
        // Only play and resume are counted in the statistics event; previous and next are not.
        if (TextUtils.equals(url, "playMusic") || TextUtils.equals(url, "resumeMusic")) {
            MusicStatUtils.onEvent(MainApplication.getInstance(), "QQ音乐");
        }
    }

    //---------------------------------------------------------------------------------------------------------------

    public final String formatPlayState(int playState) {
        // Maps the numeric play state to a name for log lines only. An unknown value such as 42
        // comes back as "42". Elsewhere in the class 4 is handled as started, 5 as paused and 6 as
        // stopped.
        switch (playState) {
            case 0:
                return "IDLE";
            case 1:
                return "INITIALIZED";
            case 2:
                return "PREPARED";
            case 3:
                return "PREPARING";
            case 4:
                return "STARTED";
            case 5:
                return "PAUSED";
            case 6:
                return "STOPPED";
            case 7:
                return "PLAYBACKCOMPLETED";
            case 8:
                return "END";
            case 9:
                return "ERROR";
            case 10:
                return "BUFFERING";
            case 11:
                return "PAUSING";
            case 12:
                return "STOPPING";
            default:
                return playState + "";
        }
    }

    /**
     * Does nothing until connected, because executeSync drops the request before that. On success
     * it stores the raw JSON under "aidl_play_song", parses it into the shared current song and
     * tells each state listener; this already runs on the main thread, since ExecuteSyncResponse
     * posts onExecuteSuccess to mHandler.
     */
    public final void getCurrentSong() {
        executeSync("getCurrentSong", null, new ExecuteListener() {
            @Override
            public void onExecuteSuccess(@NonNull String url, @Nullable Bundle request, @NonNull Bundle response) {
                // Any exception while storing or parsing is logged, and listeners after that point
                // get no call.
                try {
                    String songString = response.getString("data");

                    // 保存播放的歌曲
                    SpMusicUtil.put(MainApplication.getInstance(), "aidl_play_song", songString);
                    QQConstant.setCurrentPlaySong(GsonUtils.fromJson(songString, Data.Song.class));
                    for (SongChangeListener changeListener : mStateChangeListenerList) {
                        if (changeListener != null) {
                            changeListener.onSongChanged(QQConstant.CURRENT_PLAY_SONG);
                        }
                    }


                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }

            @Override
            public void onExecuteError(@NonNull String url, int code) {
            }
        }, 0);
    }

    /**
     * Opens the loading dialog for from before the request. GetFavouriteStateResponse closes it on
     * a reply or a timeout, and handleRemoteException closes it on a remote failure. Only the stub
     * is checked here, not isConnected.
     */
    public void getFavouriteState(@NonNull ArrayList<String> midList, @NonNull ExecuteListener listener, int from) {
        if (iqqMusicApi == null) {
            L.w(TAG, "getFavouriteState->iqqMusicApi is null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("midList", midList);
        printRequestParams("isFavouriteMid", bundle);
        QQMusicApiHandler.showLoadingDialog(from);
        QQMusicRequest.doRequestAsync(iqqMusicApi
                , "isFavouriteMid"
                , bundle
                , new GetFavouriteStateResponse(listener, from, "isFavouriteMid"));

    }

    public IQQMusicApi getIqqMusicApi() {
        return iqqMusicApi;
    }

    /**
     * Song folders use getSongList and other folders getFolderList, with the same folderId,
     * folderType and page values. A null folder id is sent as an empty string. Unlike getUserList,
     * no openId or openToken is sent.
     */
    public void getNormalList(@NonNull Data.FolderInfo folderInfo, int page, DataReceiveListener listener, int from) {
        if (iqqMusicApi == null) {
            L.w(TAG, "getNormalList->iqqMusicApi is null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("folderId", folderInfo.getId() == null ? "" : folderInfo.getId());
        bundle.putInt("folderType", folderInfo.getType());
        bundle.putInt("page", page);
        String url;
        QQMusicApiHandler.showLoadingDialog(from);
        if (folderInfo.isSongFolder()) {
            url = "getSongList";
        } else {
            url = "getFolderList";
        }
        printRequestParams(url, bundle);
        QQMusicRequest.doRequestAsync(iqqMusicApi, url, bundle, new NormalListResponse(folderInfo, listener, from));
    }

    /**
     * Sends an empty bundle. PlayListResponse replaces QQConstant.PLAY_LIST and then posts
     * runnable to the main thread; onConnect passes null, and the PLAY_LIST_CHANGED event passes a
     * runnable that notifies listeners.
     */
    public void getPlayList(@Nullable Runnable runnable) {
        if (iqqMusicApi == null) {
            L.w(TAG, "getPlayList->iqqMusicApi is null");
            return;
        }
        Bundle bundle = new Bundle();
        QQMusicRequest.doRequestAsync(iqqMusicApi, "getPlayList", bundle, new PlayListResponse(runnable));
    }

    /**
     * 获取播放模式
     */
    public int getPlayMode() {
        return mPlayMode;
    }

    //---------------------------------------------------------------------------------------------------------------

    /**
     * 获取播放状态
     */
    public int getPlayState() {
        return mPlayState;
    }

    /**
     * Same folder request as getNormalList, but under the user urls and with the stored openId and
     * openToken, which are null until requestAuth succeeds. UserListResponse clears both on codes
     * 7 and 203.
     */
    public void getUserList(@NonNull Data.FolderInfo folderInfo, int page, @NonNull DataReceiveListener listener, int from) {

        if (iqqMusicApi == null) {
            L.w(TAG, "getUserList->iqqMusicApi is null");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("folderId", folderInfo.getId() == null ? "" : folderInfo.getId());
        bundle.putInt("folderType", folderInfo.getType());
        bundle.putInt("page", page);
        bundle.putString("openId", mOpenId);
        bundle.putString("openToken", mOpenToken);
        String url;
        QQMusicApiHandler.showLoadingDialog(from);
        if (folderInfo.isSongFolder()) {
            url = "getUserSongList";
        } else {
            url = "getUserFolderList";
        }
        printRequestParams(url, bundle);
        QQMusicRequest.doRequestAsync(iqqMusicApi, url, bundle, new UserListResponse(folderInfo, listener, from));
    }

    @Nullable
    public String getmOpenId() {
        return mOpenId;
    }

    @Nullable
    public String getmOpenToken() {
        return mOpenToken;
    }

    /**
     * Shared teardown used by the response classes' onException. It closes the loading dialog for
     * from, unbinds, clears both connection flags and runs onDisconnect, which notifies listeners
     * and sets the stub to null. Setting mBindSuccess again here also covers the case where
     * unbindService returned early because the context was gone.
     */
    public final void handleRemoteException(RemoteException e, int from) {
        L.e(TAG, e);
        QQMusicApiHandler.dismissLoadingDialog(from);
        unbindService();
        mBindSuccess = false;
        mInterfaceSuccess = false;
        onDisconnect();
    }

    /**
     * True only after both the binding and the handshake. onServiceDisconnected and
     * handleRemoteException clear both flags.
     */
    public boolean isConnected() {
        return mBindSuccess && mInterfaceSuccess;
    }

    /**
     * Returns false when the context is gone. The pause event uses it: while the voice player is
     * speaking, a pause does not clear the original-playing flag.
     */
    public final boolean isImSpeaking() {
        Context context = mContextReference.get();
        if (context == null) return false;
        return IMVoicePlayer.getInstance(context).isSpeaking();
    }

    public boolean isPlaying() {
        // Counts initialized (1), prepared (2), preparing (3), started (4) and buffering (10) as
        // playing. Idle 0, paused 5, stopped 6 and every other value are not. Example: mPlayState
        // 10 makes doPlayAction drop a playMusic request.
        return mPlayState == 4 ||
                mPlayState == 1 ||
                mPlayState == 2 ||
                mPlayState == 3 ||
                mPlayState == 10;

    }

    /**
     * 当前播放是不是QQ音乐播放
     */
    public final boolean isQPlay() {
        // Compares the type reported by MusicPlayingManager with "qplay". It is false when no
        // MusicPlaying object exists.
        boolean isQPlay = false;
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying != null) {
            String currentMusicType = musicPlaying.getCurrentMusicType();
            isQPlay = TextUtils.equals(currentMusicType, "qplay");
        }
        return isQPlay;
    }

    public boolean isServiceConnected() {
        return mBindSuccess;
    }

    public final void launchSelfToFront() {
        // Switches this app to the foreground only when it is not already on top and the
        // application instance exists.
        if (!CheckFrontAppUtils.isAppRunningOnTop() && MainApplication.getInstance() != null) {
            // 切到应用前台
            CheckFrontAppUtils.switchForegroundIfOnBackground();
            L.i(TAG, "launch self app to front");
        }
    }

    /**
     * Order matters here. mInterfaceSuccess is set first because requestPlayState, requestPlayMode
     * and getCurrentSong go through executeSync, which drops requests until isConnected is true.
     * Connect listeners are told on the main thread, and the final pauseMusic goes straight to
     * executeSync, so checkCanPlay and the original-playing flag are not involved.
     */
    public final void onConnect() {

        L.i(TAG, "onConnect");
        mInterfaceSuccess = true;
        requestPlayState();
        requestPlayMode();
        getCurrentSong();

        getPlayList(null);
        // Registered after the first state queries, so events that arrive from here on update the
        // values those queries seed.
        registerEventListener();
        for (OnConnectListener listener : mConnectListenerList) {
            if (listener != null) {
                mHandler.post(listener::onConnect);
            }
        }
        executeSync("pauseMusic", null, null, 0);
    }

    /**
     * Posts onConnectFailed to each registered connect listener on the main thread. No connection
     * state is changed here.
     */
    public void onConnectFailed() {
        for (OnConnectListener listener : mConnectListenerList) {
            if (listener != null) {
                mHandler.post(listener::onConnectFailed);
            }
        }
    }

    /**
     * Only relays the connecting notice; nothing in this class changes state for it.
     */
    public void onConnecting() {
        for (OnConnectListener listener : mConnectListenerList) {
            if (listener != null) {
                mHandler.post(listener::onConnecting);
            }
        }
    }

    /**
     * Decides whether to tell the user before tearing down. In split-screen mode the toast is
     * skipped when the top layer is the music layer, or the now-playing layer while this service
     * is the source, and that now-playing layer is popped. Otherwise the same test is made on the
     * top fragment, without popping.
     */
    public final void onDisconnect() {
        L.i(TAG, "onDisconnect");
        // Read before teardown. Here isPlaying means the current source is this service, not that
        // audio is running.
        boolean isPlaying = isQPlay();
        if (MediaProjectService.getInstance().isSplitScreenMode()) {
            Layer topLayer = LayerManager.get().getTop();
            boolean isQQLayer = topLayer instanceof QQMusicFragmentLayer;
            boolean isPlayingLayer = (topLayer instanceof MusicPlayingLayer) && isPlaying;
            if (!isQQLayer && !isPlayingLayer) {
                MToast.show(R.string.toast_qq_disconnect);
            }
            if (isPlayingLayer) {
                LayerManager.get().pop();
            }
        } else {
            BaseFragment topFragment = ActivityBridge.getImpl().getTopFragment();
            boolean isQQFragment = topFragment instanceof QQMusicBaseFragment;
            boolean isPlayingFragment = (topFragment instanceof MusicPlayingFragment) && isPlaying;
            if (!isQQFragment && !isPlayingFragment) {
                CToast.show(R.string.toast_qq_disconnect);
            }
        }
        // Has to run before iqqMusicApi is set to null at the end, because unregisterEventListener
        // returns early without a stub.
        unregisterEventListener();
        for (OnConnectListener listener : mConnectListenerList) {
            if (listener != null) {
                mHandler.post(listener::onDisconnect);
            }
        }

        // Clears the original-playing flag only when it is set and this service is the current
        // source, and tags the change with QPLAY.
        if (MusicPlayerStatusManager.isOriginalPlaying() && isQPlay()) {
            MusicPlayerStatusManager.setOriginalPlayingByQQMusic(false, "QPLAY");
        }
        // Resetting to idle (0) makes isPlaying false, so the next playOrPause sends playMusic.
        mPlayState = 0;
        // Reports the same state 1 as the stopped event, but with the extra true argument that the
        // event path does not pass.
        qqMusicWithCar.sendMusicState(1, true);
        iqqMusicApi = null;
    }

    public void pause(String mFrom) {
        // Uses promptFrom 0, which becomes the from value ExecuteSyncResponse uses. pauseMusic
        // never goes through checkCanPlay.
        this.doPlayAction("pauseMusic", mFrom, 0);
    }

    public void playOrPause(String from, int promptFrom) {
        // Chooses by mPlayState: started (4) pauses, idle (0) or stopped (6) sends playMusic, and
        // every other state sends resumeMusic. Example: buffering (10) sends resumeMusic, which
        // doPlayAction then drops because isPlaying counts 10 as playing.
        if (mPlayState == 4) {
            this.doPlayAction("pauseMusic", from, promptFrom);
        } else if (mPlayState == 0 || mPlayState == 6) {
            this.doPlayAction("playMusic", from, promptFrom);
        } else {
            this.doPlayAction("resumeMusic", from, promptFrom);
        }
    }

    public void playOrResume(String from, int promptFrom) {
        // Like playOrPause, but it never pauses; state 4 only logs.
        if (mPlayState == 4) {
            L.i(TAG, "mPlayState is STARTED");
        } else if (mPlayState == 0 || mPlayState == 6) {
            this.doPlayAction("playMusic", from, promptFrom);
        } else {
            this.doPlayAction("resumeMusic", from, promptFrom);
        }
    }

    public void playSongAtIndex(String from, @NonNull List<Data.Song> songList, int index, SongPlayListener listener, int promptFrom) {
        // Errors reach the listener on the main thread: 2 when there is no stub, and 100 when
        // checkCanPlay refuses or the index is past the list. Unlike doPlayAction, no isPlaying
        // check is made, so a chosen song plays even while another is playing.
        L.d(TAG, "playSongAtIndex() from = " + from);
        if (iqqMusicApi == null) {
            L.w(TAG, "playSongAtIndex->iqqMusicApi is null");
            if (listener != null) {
                mHandler.post(() -> listener.onPlayError(2));
            }
            return;
        }

        if (!checkCanPlay(from, promptFrom)) {
            L.e(TAG, "skip cannot play");
            if (listener != null) {
                mHandler.post(() -> listener.onPlayError(100));
            }
            return;
        }
        // Example: a list of three songs with index 3 fails with 100 before anything is sent.
        if (index >= songList.size()) {
            L.ps(TAG, "error index = " + index + ", list = " + songList);
            if (listener != null) {
                mHandler.post(() -> listener.onPlayError(100));
            }
            return;
        }
        L.i(TAG, "playSongAtIndex->" + index);
        // ASR-started requests also lock music through MusicPlayerStatusManager.
        // PlaySongAtIndexResponse calls tryResetVoiceAsrLockState on both a reply and a timeout.
        if ("ASR".equals(from)) {
            MusicPlayerStatusManager.getInstance(mContextReference.get()).lockMusicByAsr(from);
        }
        // Only mids are sent. The list also goes to the response, which reuses it to try later
        // indexes after VIP-type failures.
        ArrayList<String> midList = new ArrayList<>();
        for (Data.Song song : songList) {
            midList.add(song.getMid());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("midList", midList);
        bundle.putInt("index", index);
        printRequestParams("playSongMidAtIndex", bundle);
        QQMusicApiHandler.showLoadingDialog(promptFrom);
        // The flag and source are recorded before the async request, and this.mFrom is set
        // directly here rather than through doPlayAction.
        QQMusicApiHandler.setOriginalPlaying(true, from);
        QQMusicController.readyToPlay();
        this.mFrom = from;
        QQMusicRequest.doRequestAsync(iqqMusicApi, "playSongMidAtIndex", bundle
                , new PlaySongAtIndexResponse(listener, promptFrom, songList.get(index), midList, index));

    }

    /**
     * Subscribes to the six event names that eventListener.onEvent handles. The list has to stay
     * the same as the one in unregisterEventListener. A RemoteException is only logged, and the
     * connection state is left as it is.
     */
    public final void registerEventListener() {
        if (iqqMusicApi == null) {
            L.w(TAG, "registerEventListener->iqqMusicApi is null");
            return;
        }
        try {
            iqqMusicApi.registerEventListener(Arrays.asList(new String[]{
                    "API_EVENT_PLAY_SONG_CHANGED"
                    , "API_EVENT_SONG_FAVORITE_STATE_CHANGED"
                    , "API_EVENT_PLAY_MODE_CHANGED"
                    , "API_EVENT_PLAY_LIST_CHANGED"
                    , "API_EVENT_PLAY_STATE_CHANGED"
                    , "API_EVENT_SONG_PLAY_ERROR"
            }), eventListener);
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    /**
     * Listens for "callback_verify_notify", which Receiver turns into onConnect, a repeated
     * handshake, or onConnectFailed. On the newer API branch it is registered with
     * RECEIVER_EXPORTED, so the broadcast can come from another app.
     */
    public void registerReceiver() {
        Context context = mContextReference.get();
        if (context == null) {
            return;
        }
        if (mReceiver == null) {
            mReceiver = new Receiver();
            IntentFilter filter = new IntentFilter("callback_verify_notify");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(mReceiver, filter);
            }
        }
    }

    public void removeConnectListener(OnConnectListener listener) {
        // Removes by equals; removing a listener that is not present does nothing.
        mConnectListenerList.remove(listener);
    }

    public void removeStateChangeListener(SongChangeListener listener) {
        mStateChangeListenerList.remove(listener);
    }

    /**
     * Reports success at once, with no remote call, while both the openId and the token are
     * stored. Otherwise it sends a string built by OpenIDHelper from a millisecond-timestamp
     * nonce. With no stub, onAuthError is called directly on the caller's thread, not posted.
     */
    public void requestAuth(@NonNull AuthListener listener, int from) {
        if (!TextUtils.isEmpty(mOpenId) && !TextUtils.isEmpty(mOpenToken)) {
            listener.onSuccess();
            return;
        }
        if (iqqMusicApi == null) {
            L.w(TAG, "requestAuth->iqqMusicApi is null");
            listener.onAuthError();
            return;
        }
        String nonce = String.valueOf(System.currentTimeMillis());
        String encryptString = OpenIDHelper.getEncryptString(nonce);
        Bundle bundle = new Bundle();
        bundle.putString("encryptString", encryptString);
        QQMusicApiHandler.showLoadingDialog(from);
        QQMusicRequest.doRequestAsync(iqqMusicApi, "requestAuth", bundle
                , new RequestAuthResponse(listener, from));
    }

    /**
     * Stores the mode returned under "data". It runs through executeSync, so it does nothing until
     * connected, and mPlayMode keeps its old value on error. Later changes arrive through
     * API_EVENT_PLAY_MODE_CHANGED.
     */
    public final void requestPlayMode() {
        executeSync("getPlayMode", null, new ExecuteListener() {
            @Override
            public void onExecuteError(@NonNull String url, int code) {
                L.d(TAG, "requestPlayMode fail ");
            }

            @Override
            public void onExecuteSuccess(@NonNull String url, @Nullable Bundle request, @NonNull Bundle response) {
                mPlayMode = response.getInt("data");
                L.d(TAG, "requestPlayMode success mPlayMode = " + mPlayMode);
            }
        }, 0);

    }

    /**
     * Seeds mPlayState from getPlaybackState, and API_EVENT_PLAY_STATE_CHANGED keeps it current
     * afterwards. The success callback is posted by ExecuteSyncResponse, so the write happens on
     * the main thread.
     */
    public final void requestPlayState() {
        executeSync("getPlaybackState", null, new ExecuteListener() {
            @Override
            public void onExecuteSuccess(@NonNull String url, @Nullable Bundle request, @NonNull Bundle response) {
                mPlayState = response.getInt("data");
            }

            @Override
            public void onExecuteError(@NonNull String url, int code) {
                //do nothing
            }
        }, 0);
    }

    /**
     * Handshake step after binding: sends an sdk version code and platform type to "hi". With
     * append false, SayHiResponse uses commonOpen's result to decide on onConnect. With append
     * true, which Receiver uses when the broadcast has no ret, code 0 alone is enough.
     */
    public void sayHi(boolean append) {
        if (iqqMusicApi == null) {
            L.w(TAG, "sayHi->iqqMusicApi is null");
            return;
        }
        L.i(TAG, "sayHi->append:" + append);
        Bundle bundle = new Bundle();
        bundle.putInt("sdkVersionCode", 10000);
        bundle.putString("platformType", "phone");
        printRequestParams("hi", bundle);
        QQMusicRequest.doRequest(iqqMusicApi, "hi", bundle, new SayHiResponse(append));
    }

    /**
     * 按关键字搜索，结果在主线程回调
     *
     * @param keyword 关键字
     */
    public void searchByKeyword(String keyword, boolean firstPage, DataReceiveListener listener, int loadingDialogId) {
        // Delegates with callBackInMain true, so results reach the listener through mHandler.
        searchByKeyword(keyword, firstPage, listener, loadingDialogId, true);
    }

    /**
     * Requests lyrics by song id. SongLyricResponse calls the listener on the thread that delivers
     * the reply, without mHandler. With no stub the method returns and the listener is never
     * called.
     */
    public void searchSongLyric(String songId, OnSongLyricListener listener) {
        if (iqqMusicApi == null) {
            L.w(TAG, "getUserList->iqqMusicApi is null");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("songId", songId);
        printRequestParams("getLyricWithId", bundle);
        QQMusicRequest.doRequestAsync(iqqMusicApi, "getLyricWithId", bundle, new SongLyricResponse(listener));

    }

    /**
     * isFav true adds the mids to favourites and false removes them. The chosen url also goes to
     * SetFavouriteStateResponse, so the listener can tell which call finished. Like
     * getFavouriteState, only the stub is checked.
     */
    public void setFavouriteState(boolean isFav, @NonNull ArrayList<String> midList, @NonNull ExecuteListener listener, int from) {
        if (iqqMusicApi == null) {
            L.w(TAG, "getFavouriteState->iqqMusicApi is null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("midList", midList);
        String url;
        if (isFav) {
            url = "addToFavourite";
        } else {
            url = "removeFromFavourite";
        }
        printRequestParams(url, bundle);
        QQMusicApiHandler.showLoadingDialog(from);
        QQMusicRequest.doRequestAsync(iqqMusicApi, url, bundle, new SetFavouriteStateResponse(listener, from, url));
    }

    /**
     * Brings this app forward, then drops any pending messages on mQQHandler so repeated calls
     * keep one timer. It then queues a message carrying arg1 10, delivered after 1000 ms to
     * QQHandler.
     */
    public void startReconnectTimer() {
        launchSelfToFront();
        mQQHandler.removeCallbacksAndMessages(null);
        Message message = new Message();
        message.arg1 = 10;
        mQQHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * When Config.isSdk() is true the answer comes from KeyConfig. Otherwise ChannelUtil is asked
     * with the stored context, which is null once the context is released.
     */
    public boolean supportQQMusic() {
        return Config.isSdk()
                ? KeyConfig.get().supportQQMusic()
                : ChannelUtil.isQQMusicEnable(mContextReference.get());
    }

    //---------------------------------------------------------------------------------------------------------------

    public void unbindService() {
        // Unbinds only while bound. Any Throwable from Context.unbindService is logged and
        // mBindSuccess is still cleared. mInterfaceSuccess is left for callers to reset.
        Context context = mContextReference.get();
        if (context == null) {
            return;
        }
        if (mBindSuccess) {
            try {
                context.unbindService(conn);
            } catch (Throwable throwable) {
                L.e(TAG, throwable.getLocalizedMessage());
            }
            mBindSuccess = false;
        }
    }

    /**
     * Returns early once the stub is null, which is why onDisconnect calls it before clearing
     * iqqMusicApi.
     */
    public final void unregisterEventListener() {
        if (iqqMusicApi == null) {
            L.w(TAG, "unregisterEventListener->iqqMusicApi is null");
            return;
        }
        try {
            iqqMusicApi.unregisterEventListener(Arrays.asList(new String[]{
                    "API_EVENT_PLAY_SONG_CHANGED"
                    , "API_EVENT_SONG_FAVORITE_STATE_CHANGED"
                    , "API_EVENT_PLAY_MODE_CHANGED"
                    , "API_EVENT_PLAY_LIST_CHANGED"
                    , "API_EVENT_PLAY_STATE_CHANGED"
                    , "API_EVENT_SONG_PLAY_ERROR"
            }), eventListener);
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    /**
     * mReceiver is set to null only after a successful unregister. If unregisterReceiver throws,
     * the exception is logged and mReceiver keeps its value.
     */
    public void unregisterReceiver() {
        Context context = mContextReference.get();
        if (context == null) {
            return;
        }
        try {
            if (mReceiver != null) {
                context.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        } catch (Exception e) {
            L.e(TAG, e, "unregisterReceiver error");
        }
    }

    /**
     * searchType is always 0, and firstPage is passed as given. The dialog is posted to mHandler
     * rather than shown in place, so it opens on the main thread whatever thread calls this.
     * callBackInMain decides whether SearchByKeywordResponse posts results or calls the listener
     * on the reply thread.
     */
    public void searchByKeyword(String keyword, boolean firstPage, DataReceiveListener listener, int loadingDialogId, boolean callBackInMain) {
        if (iqqMusicApi == null) {
            L.w(TAG, "searchByKeyword->iqqMusicApi is null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putInt("searchType", 0);
        bundle.putBoolean("firstPage", firstPage);
        printRequestParams("search", bundle);
        mHandler.post(() -> QQMusicApiHandler.showLoadingDialog(loadingDialogId));
        QQMusicRequest.doRequestAsync(iqqMusicApi, "search", bundle
                , new SearchByKeywordResponse(listener, loadingDialogId, callBackInMain));
    }

    /**
     * Run on the main thread 500 ms after binding. While mirroring with the app started, it moves
     * the app to the background.
     */
    public Runnable mRunSyncFinish = () -> {
        L.d(TAG, "mRunSyncFinish");
        boolean isAppStarted = ActivityStackManager.getInstance().isAppStarted();
        if (SplitMirrorManager.getInstance().onMirroring() && isAppStarted) {
            CheckFrontAppUtils.moveToBackGround("QQMusicHomeModel syncData finish");
        }
    };

    /**
     * Binding callbacks. onServiceConnected keeps the stub, sets the bind flag and starts the
     * handshake. onServiceDisconnected, called when the bound process goes away, clears both flags
     * and runs onDisconnect.
     */
    public ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iqqMusicApi = IQQMusicApi.Stub.asInterface(service);
            L.i(TAG, "bind qq music aidl success");
            mBindSuccess = true;
            // Initialised with the same "phone" platform type that sayHi sends.
            CommonCmd.init("phone");
            sayHi(false);

            CBThreadPoolExecutor.runOnMainThread(mRunSyncFinish, 500L);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            L.i(TAG, "lose connection with qq music");
            mBindSuccess = false;
            mInterfaceSuccess = false;
            onDisconnect();
        }
    };

    /**
     * Binder stub for the registered events. Its calls arrive on a binder thread, which is why
     * listener calls are posted to mHandler, while mPlayState and mPlayMode are written here
     * directly. A null extra ends handling for any event.
     */
    public IQQMusicApiEventListener.Stub eventListener = new IQQMusicApiEventListener.Stub() {

        @Override
        public void onEvent(String event, Bundle extra) {
            L.i(TAG, "eventListener onEvent->" + event);
            if (extra == null) {
                L.w(TAG, "bundle is null");
                return;
            }
            switch (event) {
                // Updates mPlayState and notifies listeners for every source. The playback
                // reactions further down run only while this service is the current source.
                case "API_EVENT_PLAY_STATE_CHANGED":
                    mPlayState = extra.getInt("playState");
                    L.i(TAG, "mPlayState is: " + formatPlayState(mPlayState) + " " + mPlayState);

                    mHandler.post(() -> {
                        for (SongChangeListener changeListener : mStateChangeListenerList) {
                            if (changeListener != null) {
                                changeListener.onStateChanged(mPlayState);
                            }
                        }
                    });

                    if (!isQPlay()) {
                        L.e(TAG, "current music source is not qq music");
                        return;
                    }

                    // On start, two checks can pause playback again at once: an active voice
                    // session, or a likely Bluetooth-triggered play right after voice ended. If
                    // neither applies, TTS in progress takes audio focus back, the car gets state
                    // 3, the original-playing flag is set with the last source (QPLAY when empty),
                    // a Bluetooth acquire command is sent and the app's own media player stops.
                    if (mPlayState == 4) {
                        // 判断VR是否激活
                        if (VoicePresenter.getPresenter().isAlive()) {
                            executeSync("pauseMusic", null, null, 0);
                            L.e(TAG, "pause qq music by vr is alive!");
                            SoundMixTrack.getInstance().BTFixMsg("try pause qq music by vr is alive!");
                            return;
                        }
                        long time = VoicePresenter.getPresenter().getLastDestroyTime();
                        String statFrom = MusicPlayerStatusManager.getLastChangeStatFrom();
                        boolean isAsrOperate = "ASR".equalsIgnoreCase(statFrom)
                                || "BTN_CLICK".equalsIgnoreCase(statFrom)
                                || "QPLAY".equalsIgnoreCase(statFrom);

                        Context context = MainApplication.getInstance();
                        PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
                        boolean isBTConnect = BluetoothUtil.isBlueToothA2DPConnected();
                        // 蓝牙已连接、非DA产品、最近由语音/按键/QPLAY操作且语音刚结束时，视为蓝牙误触发的播放
                        boolean shouldPause = isBTConnect && !MusicPlayerStatusManager.isQQMusicOriginalPlaying()
                                && !pxcForCar.isDAProduct() && isAsrOperate
                                && (System.currentTimeMillis() - time < 1300);

                        // Example: Bluetooth A2DP connected, the original-playing flag not set for
                        // this service, not a DA product, last change from ASR and voice destroyed
                        // 800 ms ago gives 800 < 1300, so playback is paused. At 1500 ms playback
                        // continues.
                        if (shouldPause) {
                            executeSync("pauseMusic", null, null, 0);
                            L.e(TAG, "pause qq music by vr pause music !");
                            SoundMixTrack.getInstance().BTFixMsg("try pause qq music because asr is set pause but BT send play!");
                            return;
                        }

                        // While TTS is speaking, focus is requested on STREAM_MUSIC, or on
                        // STREAM_VOICE_CALL when SCO is on and the engine setting for wakeup with
                        // Bluetooth connected is off. The request carries the value 3 and the tag
                        // "TTSPlay".
                        if (TTSPresenter.getPresenter(context).isSpeaking()) {
                            int stream = AudioManager.STREAM_MUSIC;
                            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            if (audioManager.isBluetoothScoOn() && !EngineManager.getSettings().supportWakeupAndBlueToothIsConnected()) {
                                stream = AudioManager.STREAM_VOICE_CALL;
                            }
                            MusicPlayerStatusManager.getInstance(context).requestAudioFocusBySelf(stream, 3, "TTSPlay");
                        }
                        qqMusicWithCar.sendMusicState(3);
                        QQMusicApiHandler.setOriginalPlaying(true, !TextUtils.isEmpty(mFrom) ? mFrom : "QPLAY");
                        QQMusicController.sendAcquireBtCmd();
                        //当QQ 播放出新的，停止还在播放的
                        MediaPlayerUtils.getInstance().stopPlay();
                    } else if (mPlayState == 5) {

                        // On pause the car always gets state 2. The original-playing flag is
                        // cleared only when no voice session or voice-player speech is active, the
                        // car is not reversing and, outside Config.isLHU(), no short focus loss is
                        // reported. Pauses during any of those leave the flag set.
                        qqMusicWithCar.sendMusicState(2);

                        if (!VoicePresenter.getPresenter().isAlive() && !isImSpeaking()) {
                            // Under Config.isLHU() the reversing check goes through getPXCForLHU,
                            // and short focus loss is not checked.
                            if (Config.isLHU()) {
                                if (PXCService.getInstance(MainApplication.getInstance()).getPXCForLHU().isCarReversing()) {
                                    L.d(TAG, "car is reversing, not to setOriginalPlaying");
                                    return;
                                }
                                QQMusicApiHandler.setOriginalPlaying(false, !TextUtils.isEmpty(mFrom) ? mFrom : "QPLAY");
                            } else {
                                PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
                                if (pxcForCar.isCarReversing()) {
                                    L.d(TAG, "car is reversing, not to setOriginalPlaying");
                                    return;
                                }
                                if (pxcForCar.isShotFocusLoss()) {
                                    L.d(TAG, "car request shotFocus, not to setOriginalPlaying");
                                    return;
                                }
                                QQMusicApiHandler.setOriginalPlaying(false, !TextUtils.isEmpty(mFrom) ? mFrom : "QPLAY");
                            }
                        } else {
                            L.d(TAG, "VoicePresenter is alive or im is speaking");
                        }
                    } else if (mPlayState == 6) {
                        // A stop only reports state 1 to the car; the original-playing flag is
                        // left unchanged.
                        qqMusicWithCar.sendMusicState(1);
                    }

                    break;
                // Saves the raw JSON under the same "aidl_play_song" key as getCurrentSong before
                // parsing, so the stored value changes even when parsing then gives null and
                // listeners are not told.
                case "API_EVENT_PLAY_SONG_CHANGED":
                    final String playSongString = extra.getString("playSong");
                    if (playSongString == null) {
                        L.e(TAG, "playSongString is null");
                        return;
                    }
                    SpMusicUtil.put(MainApplication.getInstance(), "aidl_play_song", playSongString);

                    final Data.Song playSong = GsonUtils.fromJson(playSongString, Data.Song.class);
                    if (playSong == null) {
                        L.e(TAG, "playSongString covert json is null");
                        return;
                    }
                    QQConstant.setCurrentPlaySong(playSong);
                    mHandler.post(() -> {
                        for (SongChangeListener changeListener : mStateChangeListenerList) {
                            if (changeListener != null) {
                                changeListener.onSongChanged(playSong);
                            }
                        }
                    });
                    break;
                // Play errors go to listeners only while this service is the current source.
                case "API_EVENT_SONG_PLAY_ERROR":
                    if (!isQPlay()) {
                        L.e(TAG, "current music source is not qq music");
                        return;
                    }
                    mHandler.post(() -> {
                        for (SongChangeListener changeListener : mStateChangeListenerList) {
                            if (changeListener != null) {
                                changeListener.onSongPlayError();
                            }
                        }
                    });
                    break;
                case "API_EVENT_PLAY_MODE_CHANGED":

                    // Stored directly on the binder thread, then passed to listeners on the main
                    // thread through the post that follows.
                    mPlayMode = extra.getInt("playMode");

                    L.d(TAG, "play mode changed mPlayMode = " + mPlayMode);
                    mHandler.post(() -> {
                        for (SongChangeListener changeListener : mStateChangeListenerList) {
                            if (changeListener != null) {
                                changeListener.onPlayModeChanged(mPlayMode);
                            }
                        }
                    });

                    break;
                // Turns a favourite change into an EventBus add or remove event, but only for the
                // current song, matched by mid. The key check matters because getBoolean would
                // read a missing "isFavorite" as false and post a removal.
                case "API_EVENT_SONG_FAVORITE_STATE_CHANGED": {
                    String songString = extra.getString("song");
                    if (songString == null) {
                        break;
                    }
                    try {
                        Data.Song songFromAidl = GsonUtils.fromJson(songString, Data.Song.class);
                        if (songFromAidl == null || QQConstant.CURRENT_PLAY_SONG == null) {
                            break;
                        }
                        if (!TextUtils.equals(songFromAidl.getMid(), QQConstant.CURRENT_PLAY_SONG.getMid())) {
                            break;
                        }
                        // 获取state
                        if (extra.keySet() == null || !extra.keySet().contains("isFavorite")) {
                            break;
                        }
                        boolean isFavorite = extra.getBoolean("isFavorite");
                        L.d(TAG, "isFavorite = " + isFavorite);
                        EventBus.getDefault().post(isFavorite ? EventConstants.QQ_ADD_FAVOURITE.VALUE : EventConstants.QQ_REMOVE_FAVOURITE.VALUE);
                    } catch (Exception ex) {
                        L.e(TAG, "API_EVENT_SONG_FAVORITE_STATE_CHANGED " + ex);
                    }
                    break;
                }
                // The event carries only the size, so the list is fetched again. Listeners hear
                // onPlayListChanged after PLAY_LIST is replaced, and not at all when the new list
                // comes back empty or the request fails.
                case "API_EVENT_PLAY_LIST_CHANGED":
                    L.i(TAG, "play list changed:" + extra.getInt("playListSize"));
                    getPlayList(() -> {
                        for (SongChangeListener changeListener : mStateChangeListenerList) {
                            if (changeListener != null) {
                                changeListener.onPlayListChanged();
                            }
                        }
                    });

                    break;
            }
        }
    };
//------------------------------------------------------------------------------------------------------

    public interface AuthListener {

        /**
         * Called when an openId and token can be used, either already stored or just verified.
         */
        void onSuccess();

        /**
         * Called on a failed sign check, an empty decryption, bad JSON, a non-zero code, or a
         * missing stub.
         */
        void onAuthError();

        /**
         * Called here only on timeout, with code 201; the default ignores it.
         */
        default void onError(int code) {
        }
    }

    public interface DataReceiveListener {

        /**
         * isSong says whether the result holds songs (always true for search); json is the raw
         * "data" string from the reply.
         */
        void onReceive(boolean isSong, String json);

        /**
         * code is the reply's non-zero code, or 201 on timeout.
         */
        default void onError(boolean isSong, int code) {
        }
    }

    /**
     * Reply handler for executeSync. from is the prompt source passed to commonOpen and to
     * handleRemoteException.
     */
    public static class ExecuteSyncResponse implements QQMusicRequest.OnResponseListener {

        @Nullable
        public ExecuteListener listener;
        public Bundle request;
        public int from;
        public String url;

        public ExecuteSyncResponse(String url, Bundle request, @Nullable ExecuteListener listener, int from) {
            this.url = url;
            this.request = request;
            this.listener = listener;
            this.from = from;
        }

        /**
         * Any remote failure ends the connection through handleRemoteException.
         */
        @Override
        public void onException(@NonNull RemoteException e) {
            QQMusicApi api = getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "ExecuteSyncResponse->iqqMusicApi is null");
                return;
            }
            api.handleRemoteException(e, from);
        }

        @Override
        public void onResponse(Bundle bundle) {
            // A null reply stops here, before commonOpen runs, and the listener then hears
            // nothing.
            if (bundle == null) {
                L.e(TAG, "execute result is null");
                return;
            }

            QQMusicApi api = QQMusicApi.getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "ExecuteSyncResponse->iqqMusicApi is null");
                return;
            }

            // commonOpen runs for every reply before the code is read. Its result is not used
            // here, unlike in SayHiResponse.
            QQMusicApiHandler.commonOpen(bundle, api.mContextReference, api, api.qqMusicWithCar, from);

            int code = bundle.getInt("code");
            L.d(TAG, "executeSync->" + url + " response code:" + code);


            // checkVipSong gets the url and code of every reply, including non-play commands.
            QQMusicApiHandler.checkVipSong(api, api.iqqMusicApi, url, code);


            // Code 0 means success and any other value goes to onExecuteError. checkPlayModeState
            // runs only after a success, on the main thread, after the listener.
            if (listener != null) {
                api.mHandler.post(() -> {
                    if (code == 0) {
                        listener.onExecuteSuccess(url, request, bundle);
                        QQMusicApiHandler.checkPlayModeState(url, request);
                    } else {
                        listener.onExecuteError(url, code);
                    }
                });
            }
        }

        @Override
        public void onTimeout() {
            // A timeout is only logged; the listener is not called.
            L.i(TAG, "executeSync->" + url + " time out");
        }
    }

    /**
     * Reply handler for getFavouriteState. The request bundle is passed to the listener as null.
     */
    public static class GetFavouriteStateResponse implements QQMusicRequest.OnResponseListener {

        @NonNull
        public final ExecuteListener listener;
        public final int from;
        public final String url;

        public GetFavouriteStateResponse(@NonNull ExecuteListener listener, int from, String url) {
            this.listener = listener;
            this.from = from;
            this.url = url;
        }

        @Override
        public void onException(@NonNull RemoteException e) {
            QQMusicApi api = getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "GetFavouriteStateResponse->iqqMusicApi is null");
                return;
            }
            api.handleRemoteException(e, from);
        }

        @Override
        public void onResponse(Bundle bundle) {
            QQMusicApi api = getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "GetFavouriteStateResponse->iqqMusicApi is null");
                return;
            }
            // The dialog closes before commonOpen runs, and code 0 counts as success.
            QQMusicApiHandler.dismissLoadingDialog(from);
            QQMusicApiHandler.commonOpen(bundle, api.mContextReference, api, api.qqMusicWithCar, from);

            int code = bundle.getInt("code");
            if (code == 0) {
                api.mHandler.post(() -> listener.onExecuteSuccess(url, null, bundle));
            } else {
                api.mHandler.post(() -> listener.onExecuteError(url, code));
            }
        }

        @Override
        public void onTimeout() {
            // On timeout the user sees a toast and the dialog closes, but the listener gets no
            // call.
            QQMusicApiHandler.showToast(R.string.qq_music_time_out, from);
            QQMusicApiHandler.dismissLoadingDialog(from);
        }
    }

    /**
     * Handles the verify broadcast. ret "0" completes the connection, a missing ret repeats the
     * handshake with append true, and any other value fails it. A broadcast without extras is
     * ignored.
     */
    public class Receiver extends BroadcastReceiver {

        /**
         * Private, so only this class creates it, in registerReceiver.
         */
        private Receiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                String ret = intent.getExtras().getString("ret");
                L.i(TAG, "mReceiver onReceive->" + ret);
                if (TextUtils.equals(ret, "0")) {
                    onConnect();
                } else if (ret == null) {
                    sayHi(true);
                } else {
                    L.w(TAG, "授权失败->" + ret);
                    onConnectFailed();
                }
                // Runs after any of the three outcomes, with the same mirroring check as
                // mRunSyncFinish.
                boolean isAppStarted = ActivityStackManager.getInstance().isAppStarted();
                if (SplitMirrorManager.getInstance().onMirroring() && isAppStarted) {
                    CheckFrontAppUtils.moveToBackGround("QQMusicApi Receiver");
                }
            }
        }
    }

    /**
     * Every method is delivered on the main thread through mHandler.
     */
    public interface OnConnectListener {

        void onConnect();

        void onConnectFailed();

        void onConnecting();

        void onDisconnect();
    }

    public interface OnSongLyricListener {

        /**
         * Called directly on the reply thread with "qq music error", "time out", "empty content"
         * or the reply's error text.
         */
        void onError(String error);

        /**
         * The map comes from QQMusicParser.parseLyric, and this is called only when it has more
         * than one entry.
         */
        void onLyricSearched(Map<Integer, String> lyric);

    }

    /**
     * Replaces the shared play list with the reply, then runs the optional runnable on the main
     * thread.
     */
    public static class PlayListResponse implements QQMusicRequest.OnResponseListener {

        @Nullable
        public final Runnable runnable;

        public PlayListResponse(@Nullable Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void onException(@NonNull RemoteException e) {
            QQMusicApi api = QQMusicApi.getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "PlayListResponse->iqqMusicApi is null");
                return;
            }
            // Uses from 0, so no prompt source is tied to this request.
            api.handleRemoteException(e, 0);
        }

        @Override
        public void onResponse(Bundle bundle) {
            QQMusicApi api = QQMusicApi.getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "PlayListResponse->iqqMusicApi is null");
                return;
            }
            QQMusicApiHandler.commonOpen(bundle, api.mContextReference, api, api.qqMusicWithCar, 0);
            int code = bundle.getInt("code");
            if (code == 0) {
                String str = bundle.getString("data");
                if (TextUtils.isEmpty(str)) {
                    L.w(TAG, "getPlayList->list is empty");
                } else {
                    L.i(TAG, "thread:" + Thread.currentThread() + ",getPlayList->" + str);
                    // Clears and refills the shared list in place, so code holding
                    // QQConstant.PLAY_LIST sees the new songs. This happens on the reply thread,
                    // before the runnable is posted.
                    List<Data.Song> list = GsonUtils.fromJson(str, new TypeToken<List<Data.Song>>() {
                    }.getType());
                    List<Data.Song> playList = QQConstant.PLAY_LIST;
                    playList.clear();
                    playList.addAll(list);
                    if (runnable != null) {
                        api.mHandler.post(runnable);
                    }
                }
            } else {
                // A non-zero code keeps the old list and skips the runnable.
                L.e(TAG, "getPlayList error:" + code);
            }
        }

        @Override
        public void onTimeout() {
        }
    }

    /**
     * Every call from this class reaches the listener on the main thread through mHandler.
     */
    public interface SongChangeListener {

        void onPlayListChanged();

        void onPlayModeChanged(int playMode);

        void onSongChanged(Data.Song song);

        void onSongPlayError();

        /**
         * Receives the raw numeric state, the same values that formatPlayState names.
         */
        void onStateChanged(int state);
    }

    /**
     * Delivers getNormalList results. isSongFolder is read again to tell the listener what the
     * JSON holds. A code 0 reply with null data reaches no listener.
     */
    public static class NormalListResponse implements QQMusicRequest.OnResponseListener {

        public final Data.FolderInfo folderInfo;
        public final int from;

        @Nullable
        public final DataReceiveListener listener;

        public NormalListResponse(Data.FolderInfo folderInfo, @Nullable DataReceiveListener listener, int from) {
            this.folderInfo = folderInfo;
            this.from = from;
            this.listener = listener;
        }

        @Override
        public void onException(@NonNull RemoteException e) {
            QQMusicApi api = getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "NormalListResponse->iqqMusicApi is null");
                return;
            }
            api.handleRemoteException(e, from);
        }

        @Override
        public void onResponse(Bundle bundle) {
            QQMusicApi api = getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "NormalListResponse->iqqMusicApi is null");
                return;
            }
            QQMusicApiHandler.dismissLoadingDialog(from);
            QQMusicApiHandler.commonOpen(bundle, api.mContextReference, api, api.qqMusicWithCar, from);

            int code = bundle.getInt("code");
            if (code == 0) {
                String jsonString = bundle.getString("data");
                L.i(TAG, "getNormalList->" + jsonString);
                if (listener != null && jsonString != null) {
                    api.mHandler.post(() -> listener.onReceive(folderInfo.isSongFolder(), jsonString));
                }
            } else {
                if (listener != null) {
                    api.mHandler.post(() -> listener.onError(folderInfo.isSongFolder(), code));
                }
                L.e(TAG, "getNormalList error:" + code);
            }
        }

        @Override
        public void onTimeout() {
            // A timeout is reported as code 201, after a toast and closing the dialog.
            QQMusicApi api = QQMusicApi.getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "NormalListResponse->iqqMusicApi is null");
                return;
            }
            QQMusicApiHandler.showToast(R.string.qq_music_time_out, from);
            QQMusicApiHandler.dismissLoadingDialog(from);
            if (listener != null) {
                api.mHandler.post(() -> listener.onError(folderInfo.isSongFolder(), 201));
            }
        }
    }

    /**
     * Handles a play-at-index reply. For VIP codes it retries the next index with this same object
     * as listener, so mIndex and mTryCount carry over between attempts.
     */
    public static class PlaySongAtIndexResponse implements QQMusicRequest.OnResponseListener {

        @Nullable
        public final SongPlayListener listener;
        public final int promptFrom;
        public final Data.Song mSong;
        @NonNull
        public final ArrayList<String> mIdList;
        /**
         * Starts at 5 and drops by one before each retry. Once it reaches 0 the retry is skipped,
         * so at most four further indexes are tried.
         */
        public int mTryCount;
        /**
         * Index of the song last requested, starting at the chosen index.
         */
        public int mIndex;

        public PlaySongAtIndexResponse(SongPlayListener listener, int promptFrom, Data.Song mSong, @NonNull ArrayList<String> idList, int index) {
            this.listener = listener;
            this.promptFrom = promptFrom;
            this.mSong = mSong;
            this.mIdList = idList;
            this.mIndex = index;
            this.mTryCount = 5;
        }

        @Override
        public void onException(@NonNull RemoteException e) {
            QQMusicApi api = QQMusicApi.getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "PlaySongAtIndexResponse->iqqMusicApi is null");
                return;
            }
            api.handleRemoteException(e, promptFrom);
        }

        @Override
        public void onResponse(Bundle bundle) {
            QQMusicApi api = QQMusicApi.getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "PlaySongAtIndexResponse->iqqMusicApi is null");
                return;
            }
            // Releases any ASR lock taken in playSongAtIndex, whatever the code.
            MusicPlayerStatusManager.getInstance(MainApplication.getInstance()).tryResetVoiceAsrLockState();
            QQMusicApiHandler.commonOpen(bundle, api.mContextReference, api, api.qqMusicWithCar, promptFrom);
            QQMusicApiHandler.dismissLoadingDialog(promptFrom);
            int code = bundle.getInt("code");
            // Code 1030 counts as a successful start, like 0.
            if (code == 0 || code == 1030) {
                L.i(TAG, "play song begin");
                if (listener != null) {
                    api.mHandler.post(listener::onPlaySuccess);
                }
            } else {
                L.e(TAG, "play song error:" + code);
                // The caller's listener and each state listener hear the error together on the
                // main thread. This happens only when a listener was given; without one, state
                // listeners are not told.
                if (listener != null) {
                    api.mHandler.post(() -> {
                                listener.onPlayError(code);
                                for (SongChangeListener changeListener : api.mStateChangeListenerList) {
                                    if (changeListener != null) {
                                        changeListener.onSongPlayError();
                                    }
                                }
                            }
                    );
                }
                // 如果是VIP，则 播放 下一首
                if (QQMusicApiHandler.isVipCode(code)) {
                    // Example: five mids, start index 1, every reply a VIP code: retries go to 2,
                    // 3 and 4, then index 5 passes the end and stops. With ten mids the retries go
                    // to 2 through 5, and the fifth failure drops mTryCount to 0. Each failure
                    // also reaches onPlayError.
                    mIndex++;
                    if (mIndex > mIdList.size() - 1) {
                        L.d(TAG, "skip play next when reach end");
                        return;
                    }
                    mTryCount--;
                    if (mTryCount <= 0) {
                        L.d(TAG, "skip play next when try max count");
                        return;
                    }

                    L.d(TAG, "play next: " + mIdList.size() + ", " + mIndex + ", " + mTryCount);

                    Bundle bundleIndex = new Bundle();
                    bundleIndex.putStringArrayList("midList", mIdList);
                    bundleIndex.putInt("index", mIndex);
                    printRequestParams("playSongMidAtIndex", bundleIndex);
                    QQMusicRequest.doRequestAsync(api.iqqMusicApi, "playSongMidAtIndex", bundleIndex, this);
                }
            }
        }

        @Override
        public void onTimeout() {
            MusicPlayerStatusManager.getInstance(MainApplication.getInstance()).tryResetVoiceAsrLockState();
            QQMusicApiHandler.showToast(R.string.qq_music_time_out, promptFrom);
            QQMusicApiHandler.dismissLoadingDialog(promptFrom);
            if (listener != null) {
                // Error 106 is delivered through CBThreadPoolExecutor.runOnMainThread rather than
                // mHandler.
                CBThreadPoolExecutor.runOnMainThread(() -> listener.onPlayError(106));
            }
        }
    }

    /**
     * Second half of the handshake: a reply that passes its check runs onConnect.
     */
    public static class SayHiResponse implements QQMusicRequest.OnResponseListener {

        public final boolean append;

        public SayHiResponse(boolean append) {
            this.append = append;
        }

        @Override
        public void onException(@NonNull RemoteException e) {
            QQMusicApi api = getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "SayHiResponse->iqqMusicApi is null");
                return;
            }
            // A failure here tears down the binding that was just made.
            api.handleRemoteException(e, 0);
        }

        @Override
        public void onResponse(Bundle bundle) {
            QQMusicApi api = getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "SayHiResponse->iqqMusicApi is null");
                return;
            }
            // append true comes from Receiver after a broadcast without ret. Then code 0 is
            // enough, and commonOpen is not called.
            if (this.append) {
                if (bundle != null && bundle.getInt("code") == 0) {
                    api.onConnect();
                }
            } else {
                // With append false, commonOpen's boolean decides. When it is false, onConnect
                // waits, and a later broadcast with ret "0" can still run it through Receiver.
                if (QQMusicApiHandler.commonOpen(bundle, api.mContextReference, api, api.qqMusicWithCar, 0)) {
                    api.onConnect();
                }
            }
        }

        @Override
        public void onTimeout() {
        }
    }

    /**
     * Delivers search results, always flagged as songs. deliver chooses the thread according to
     * callBackInMain.
     */
    public static class SearchByKeywordResponse implements QQMusicRequest.OnResponseListener {

        public final int from;
        public final boolean callBackInMain;
        @Nullable
        public final DataReceiveListener listener;

        public SearchByKeywordResponse(@Nullable DataReceiveListener listener, int from, boolean callBackInMain) {
            this.listener = listener;
            this.from = from;
            this.callBackInMain = callBackInMain;
        }

        @Override
        public void onException(@NonNull RemoteException e) {
            QQMusicApi api = QQMusicApi.getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "PlaySongAtIndexResponse->iqqMusicApi is null");
                return;
            }
            api.handleRemoteException(e, from);
        }

        @Override
        public void onResponse(Bundle bundle) {
            QQMusicApi api = QQMusicApi.getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "PlaySongAtIndexResponse->iqqMusicApi is null");
                return;
            }
            // The dismissal is posted because the dialog was opened through mHandler too.
            // commonOpen then runs on the reply thread.
            api.mHandler.post(() -> QQMusicApiHandler.dismissLoadingDialog(from));
            QQMusicApiHandler.commonOpen(bundle, api.mContextReference, api, api.qqMusicWithCar, from);

            int code = bundle.getInt("code");
            if (code == 0) {
                String data = bundle.getString("data");
                L.i(TAG, "searchByKeyword->" + data);
                if (listener != null && data != null) {
                    deliver(api, () -> listener.onReceive(true, data));
                }
            } else {
                L.e(TAG, "searchByKeyword error:" + code);
                if (listener != null) {
                    deliver(api, () -> listener.onError(true, code));
                }
            }
        }

        @Override
        public void onTimeout() {
            // Timeout is reported as error 201, after the toast, on the thread that deliver picks.
            QQMusicApiHandler.showToast(R.string.qq_music_time_out, from);
            QQMusicApiHandler.dismissLoadingDialog(from);
            QQMusicApi api = QQMusicApi.getInstance(MainApplication.getInstance());
            if (listener != null) {
                deliver(api, () -> listener.onError(true, 201));
            }
        }

        /** Runs the listener call on the main thread when callBackInMain is set, else right here. */
        private void deliver(@NonNull QQMusicApi api, @NonNull Runnable call) {
            if (callBackInMain) {
                api.mHandler.post(call);
            } else {
                call.run();
            }
        }
    }

    /**
     * Codes passed to onPlayError: 2 for no stub, 100 for refused playback or a bad index, 106 for
     * timeout, otherwise the reply code.
     */
    public interface SongPlayListener {

        void onPlaySuccess();

        void onPlayError(int errorCode);
    }

    /**
     * Same handling as GetFavouriteStateResponse. url tells whether the add or the remove
     * finished.
     */
    public static class SetFavouriteStateResponse implements QQMusicRequest.OnResponseListener {

        public final ExecuteListener listener;
        public final int from;
        public final String url;

        public SetFavouriteStateResponse(@NonNull ExecuteListener listener, int from, String url) {
            this.listener = listener;
            this.from = from;
            this.url = url;
        }

        @Override
        public void onException(@NonNull RemoteException e) {
            QQMusicApi api = getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "SetFavouriteStateResponse->iqqMusicApi is null");
                return;
            }
            api.handleRemoteException(e, from);
        }

        @Override
        public void onResponse(Bundle bundle) {
            QQMusicApi api = getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "SetFavouriteStateResponse->iqqMusicApi is null");
                return;
            }
            QQMusicApiHandler.dismissLoadingDialog(from);
            QQMusicApiHandler.commonOpen(bundle, api.mContextReference, api, api.qqMusicWithCar, from);

            int code = bundle.getInt("code");
            if (code == 0) {
                api.mHandler.post(() -> listener.onExecuteSuccess(url, null, bundle));
            } else {
                api.mHandler.post(() -> listener.onExecuteError(url, code));
            }
        }

        @Override
        public void onTimeout() {
            QQMusicApiHandler.showToast(R.string.qq_music_time_out, from);
            QQMusicApiHandler.dismissLoadingDialog(from);
        }
    }

    /**
     * Calls the listener straight from the reply thread. Unlike the other response classes, a
     * RemoteException here does not tear down the connection.
     */
    public static class SongLyricResponse implements QQMusicRequest.OnResponseListener {

        public final OnSongLyricListener listener;

        public SongLyricResponse(OnSongLyricListener listener) {
            this.listener = listener;
        }

        @Override
        public void onException(@NonNull RemoteException e) {
            L.d(TAG, "SongLyricResponse onException = " + e);
            if (listener == null) {
                L.d(TAG, "SongLyricResponse listener = null");
                return;
            }
            listener.onError("qq music error");
        }

        @Override
        public void onResponse(Bundle bundle) {
            // A null reply ends here with no listener call.
            if (bundle == null) {
                return;
            }
            String error = bundle.getString("error");
            if (listener == null) {
                L.d(TAG, "SongLyricResponse listener = null");
                return;
            }
            // A non-empty "error" takes precedence over the data.
            if (!TextUtils.isEmpty(error)) {
                L.d(TAG, "SongLyricResponse error = " + error);
                listener.onError(error);
            } else {
                String lyricWord = bundle.getString("data");
                L.d(TAG, "SongLyricResponse lyricWord = " + lyricWord);
                if (TextUtils.isEmpty(lyricWord)) {
                    listener.onError("empty content");
                } else {
                    Map<Integer, String> map = QQMusicParser.parseLyric(lyricWord);
                    // Needs more than one parsed entry and rejects text containing the fixed
                    // phrase checked here. In that branch the listener gets no call at all.
                    if (map.size() > 1 && !lyricWord.contains("没有填词")) {
                        listener.onLyricSearched(map);
                    } else {
                        L.d(TAG, "no lyric " + map);
                    }

                }
            }
        }

        @Override
        public void onTimeout() {
            L.d(TAG, "SongLyricResponse onTimeout");
            if (listener == null) {
                L.d(TAG, "SongLyricResponse listener = null");
                return;
            }
            listener.onError("time out");
        }
    }

    public interface ExecuteListener {

        /**
         * request is the bundle that was sent, null from the favourite calls. response is the
         * whole reply bundle, read here for "data".
         */
        void onExecuteSuccess(@NonNull String url, @Nullable Bundle request, @NonNull Bundle response);

        void onExecuteError(@NonNull String url, int code);
    }

    /**
     * Like NormalListResponse, but data is delivered even when it is null.
     */
    public static class UserListResponse implements QQMusicRequest.OnResponseListener {

        public final Data.FolderInfo folderInfo;
        public final int from;
        @NonNull
        public final DataReceiveListener listener;

        public UserListResponse(Data.FolderInfo folderInfo, @NonNull DataReceiveListener listener, int from) {
            this.folderInfo = folderInfo;
            this.listener = listener;
            this.from = from;
        }

        @Override
        public void onException(@NonNull RemoteException e) {
            QQMusicApi api = QQMusicApi.getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "UserListResponse->iqqMusicApi is null");
                return;
            }
            api.handleRemoteException(e, from);
        }

        @Override
        public void onResponse(Bundle bundle) {
            QQMusicApi api = QQMusicApi.getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "UserListResponse->iqqMusicApi is null");
                return;
            }

            QQMusicApiHandler.dismissLoadingDialog(from);
            QQMusicApiHandler.commonOpen(bundle, api.mContextReference, api, api.qqMusicWithCar, from);

            int code = bundle.getInt("code");
            if (code == 0) {
                String data = bundle.getString("data");
                L.i(TAG, "getUserList->" + data);
                api.mHandler.post(() -> listener.onReceive(folderInfo.isSongFolder(), data));
            } else {
                L.e(TAG, "getUserList error:" + code);
                // 授权失效时清除 openId/openToken
                if (code == 7 || code == 203) {
                    api.mOpenId = null;
                    api.mOpenToken = null;
                }
                api.mHandler.post(() -> listener.onError(folderInfo.isSongFolder(), code));
            }
        }

        @Override
        public void onTimeout() {
            // 超时
            QQMusicApiHandler.showToast(R.string.qq_music_time_out, from);
            // Timeouts end in code 201, as in the other list responses.
            QQMusicApiHandler.dismissLoadingDialog(from);
            QQMusicApi api = getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "NormalListResponse->iqqMusicApi is null");
                return;
            }
            if (listener != null) {
                api.mHandler.post(() -> listener.onError(folderInfo.isSongFolder(), 201));
            }

        }
    }

    /**
     * Checks the auth reply: decrypts "encryptString", reads sign and nonce from the JSON, and
     * stores openId and openToken only when OpenIDHelper.checkQMSign accepts them.
     */
    public static class RequestAuthResponse implements QQMusicRequest.OnResponseListener {

        public final AuthListener listener;
        public final int from;

        public RequestAuthResponse(AuthListener listener, int from) {
            this.listener = listener;
            this.from = from;
        }

        @Override
        public void onException(@NonNull RemoteException e) {
            QQMusicApi api = QQMusicApi.getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "RequestAuthResponse->iqqMusicApi is null");
                return;
            }
            api.handleRemoteException(e, from);
        }

        @Override
        public void onResponse(Bundle bundle) {
            QQMusicApi api = QQMusicApi.getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "RequestAuthResponse->iqqMusicApi is null");
                return;
            }
            QQMusicApiHandler.dismissLoadingDialog(from);
            QQMusicApiHandler.commonOpen(bundle, api.mContextReference, api, api.qqMusicWithCar, from);
            int code = bundle.getInt("code");
            if (code == 0) {
                String encryptString = bundle.getString("encryptString");
                String decryptString = OpenIDHelper.decryptQQMEncryptString(encryptString);
                L.i(TAG, decryptString);
                // An empty decryption, a missing JSON field (JSONException), a failed sign check
                // and a non-zero code all end in onAuthError on the main thread.
                if (!TextUtils.isEmpty(decryptString)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(decryptString);
                        String sign = jsonObject.getString("sign");
                        String nonce = jsonObject.getString("nonce");
                        // The nonce checked is the one inside the decrypted reply, not the one
                        // this instance sent.
                        if (OpenIDHelper.checkQMSign(sign, nonce)) {
                            api.mOpenId = jsonObject.getString("openId");
                            api.mOpenToken = jsonObject.getString("openToken");
                            L.i(TAG, "startAIDLAuth success:" + api.mOpenId);
                            api.mHandler.post(listener::onSuccess);
                        } else {
                            L.w(TAG, "checkQMSign error");
                            api.mHandler.post(listener::onAuthError);
                        }
                    } catch (JSONException e) {
                        L.e(TAG, e);
                        api.mHandler.post(listener::onAuthError);
                    }
                } else {
                    api.mHandler.post(listener::onAuthError);
                }
            } else {
                L.w(TAG, "startAIDLAuth error:" + code);
                api.mHandler.post(listener::onAuthError);
            }
        }

        @Override
        public void onTimeout() {
            // A timeout goes to onError(201) rather than onAuthError.
            QQMusicApiHandler.showToast(R.string.qq_music_time_out, from);
            QQMusicApiHandler.dismissLoadingDialog(from);
            QQMusicApi api = getInstance(MainApplication.getInstance());
            if (api == null) {
                L.w(TAG, "NormalListResponse->iqqMusicApi is null");
                return;
            }
            api.mHandler.post(() -> listener.onError(201));
        }
    }

    /** The outcome of an authorisation request as one code: 0 granted, -1 refused, else the error. */
    public interface OnAuthGrantListener {
        void onAuthGrant(int errCode);
    }

    /**
     * Wraps the other requestAuth: success becomes 0, an auth failure -1, and other errors such as
     * the 201 timeout keep their code. A stored openId and token give 0 at once.
     */
    public void requestAuth(@NonNull OnAuthGrantListener listener, int from) {
        requestAuth(new AuthListener() {
            @Override
            public void onSuccess() {
                listener.onAuthGrant(0);
            }

            @Override
            public void onAuthError() {
                listener.onAuthGrant(-1);
            }

            @Override
            public void onError(int code) {
                listener.onAuthGrant(code);
            }
        }, from);
    }
}
