/*
 * Connects a play-bar view (IPlaying) to two playback back ends: the in-app MusicPlaying player
 * from MusicPlayingManager, and the external player reached through QQMusicApi and
 * QQMusicController. getViewMusicSource picks the back end; "qplay" means the external one. The
 * user commands check installation, network and connection, then either call the back end at once
 * or queue an IConnectedAction on the controller and start syncData, so the command runs after
 * connecting. Callbacks from both back ends return through the PlayingCallBack and QQMusicApi
 * listener methods and reach iPlaying mostly when the view's source matches. Registration is
 * paired: onAttachedToWindow with onDetachedFromWindow, and init with onDestroy.
 */
package net.fennora.sytaren.music.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qqmusic.third.api.contract.Data;

import java.util.List;
import java.util.Map;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorLoadingUtils;
import net.fennora.sytaren.common.eventbus.EventCenter;
import net.fennora.sytaren.common.utils.SytarenDialogUtil;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.source.local.QPlayController;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.music.qq.IConnectedAction;
import net.fennora.sytaren.music.qq.QQConstant;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.qq.QQMusicController;
import net.fennora.sytaren.music.ui.mirror.layer.MusicPlayingLayer;
import net.fennora.sytaren.music.ui.mirror.layer.QQMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.layer.QQMusicHomeLayer;
import net.fennora.sytaren.music.utils.MusicUtils;
import net.fennora.sytaren.music.view.IPlaying;
import net.fennora.sytaren.music.view.PlayingCallBack;
import net.fennora.sytaren.utils.BacKMirrorTools;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.WeakReferenceHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The presenter passes itself as the listener to executeSync, so every query result returns in
 * onExecuteSuccess, where the command name selects the branch.
 */
public class MirrorPlayBarPresenter implements PlayingCallBack, QQMusicApi.SongChangeListener, QQMusicApi.ExecuteListener, QQMusicApi.OnConnectListener {
    public static final String TAG = "MirrorPlayBarPresenter";

    /**
     * The view that receives all updates; it may be null, so most forwarding methods test it
     * before calling.
     */
    public IPlaying iPlaying;
    @NonNull
    public final QQMusicApi mQQMusicApi;
    @NonNull
    public final QQMusicController qqMusicController;
    public Context mContext;
    public Handler mTimerHandler;
    public static final long DELAY_TIME = 1000;
    /**
     * Static, so all presenters share one lyric map keyed by millisecond offset. getLyricForQQMuic
     * replaces the whole map when a search succeeds; a failed search leaves the previous map in
     * place.
     */
    public static Map<Integer, String> lyric;

    /**
     * The source this bar shows; when it is null or empty, getViewMusicSource falls back to
     * whatever the player is currently playing.
     */
    @Nullable
    public String mMusicSource;
    /**
     * Gates the getCurrTime and getTotalTime queries; the source-taking constructor always passes
     * true.
     */
    public final boolean hasProgress;

    /**
     * mMusicSource is set only after the delegated constructor returns, so the other constructor
     * leaves it null.
     */
    public MirrorPlayBarPresenter(@NonNull Context context, IPlaying iPlaying, @Nullable String musicSource) {
        this(context, iPlaying, true);
        mMusicSource = musicSource;
    }

    /**
     * Toggles playback. On the qplay path, a missing app stops with a toast. With no network the
     * toggle still goes through while something is playing, so it can pause; otherwise it is
     * blocked. The other path needs a player, then proceeds when the source is local, the service
     * is playing, or checkNetwork passes.
     */
    public void pauseOrResume(@NonNull String source) {
        if (isQQMusicPlay()) {
            if (!QPlayController.isQQMusicInstalled(mContext)){
                MToast.show(R.string.please_install_qq_music_app_on_phone);
                return ;
            }
            if (!NetUtils.isOpenNetWork(mContext) && !mQQMusicApi.isPlaying()) {
                MToast.show(R.string.stander_network_avoid);
            } else {
                if (isConnected()) {
                    playOrPauseQQMusic(source);
                } else {
                    MToast.show(R.string.qq_music_sync_ing);
                    /**
                     * 当QQ音乐还没连接的时候，先连接，再播放
                     */
                    IConnectedAction action = () -> playOrPauseQQMusic(source);
                    qqMusicController.setConnectedAction(action);
                    syncQQMusic();
                }
            }
        } else {
            final MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            if (musicPlaying != null) {
                if ("local".equals(getViewMusicSource()) || MusicServiceManager.get().isPlaying() || MusicUtils.checkNetwork(mContext, true)) {
                    if (!TextUtils.isEmpty(getViewMusicSource())) {
                        // Aligns the player's music type with the view's source before toggling;
                        // it is skipped when the view has no source, so the player keeps its own
                        // type.
                        musicPlaying.checkAndSetMusicType(getViewMusicSource());
                    }
                    musicPlaying.playPauseOrResume(source);
                }
            }
        }
    }

    @Override
    public void clearAllPlayingStatus() {
        if (iPlaying != null) {
            iPlaying.clearAllStatus();
        }
    }

    /**
     * Reports the player's current music type, or null when no player exists yet.
     */
    @Nullable
    public final String getCurrentPlayingSource() {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (null != musicPlaying) {
            return musicPlaying.getCurrentMusicType();
        }
        return null;
    }

    public void getCurrentSong() {
        // The reply arrives in onExecuteSuccess as "getCurrentSong", which parses the song, caches
        // it in QQConstant and calls onSongChanged.
        mQQMusicApi.executeSync("getCurrentSong", null, this, 2);
    }

    public void getCurrentTime() {
        if (hasProgress) {
            // The reply reaches iPlaying.onCurrentTimeGet through onExecuteSuccess; TimerHandler
            // calls this once per second while the state is 4.
            mQQMusicApi.executeSync("getCurrTime", null, this, 2);
        }
    }

    /**
     * Returns early without a cached song id. The search only runs for the qplay source, and its
     * result arrives asynchronously, so getLyricFromTime may still see the old map right after
     * this call.
     */
    public void getLyricForQQMuic() {
        if ((QQConstant.CURRENT_PLAY_SONG == null) || (QQConstant.CURRENT_PLAY_SONG.getId() == null)) {
            return;
        }
        if (isQQMusicPlay()) {
            QQMusicApi.getInstance(mContext).searchSongLyric(QQConstant.CURRENT_PLAY_SONG.getId(), new QQMusicApi.OnSongLyricListener() {
                @Override
                public void onError(String msg) {
                    L.d(TAG, "onError = " + msg);
                }

                @Override
                public void onLyricSearched(Map<Integer, String> ly) {
                    L.d(TAG, "lyric = " + ly);
                    lyric = ly;
                }
            });
        }
    }

    /**
     * Walks down one millisecond at a time to the nearest earlier key. Example: keys {0:"a",
     * 5000:"b"} and time 7300 step down to 5000 and return "b". A time before every key steps down
     * to -1 and returns whatever the map holds there. A null or empty map returns null at once.
     */
    public String getLyricFromTime(int MillisecondTime) {
        if (lyric != null && lyric.size() > 0) {
            int millisecondTime = MillisecondTime;
            String lyricString = lyric.get(millisecondTime);
            while (lyricString == null && millisecondTime >= 0) {//向下查找歌词
                millisecondTime--;
                lyricString = lyric.get(millisecondTime);
            }

            return lyricString;
        }

        return null;
    }

    public void getPlayState() {
        // The reply becomes an onStateChanged call through the "getPlaybackState" branch of
        // onExecuteSuccess.
        mQQMusicApi.executeSync("getPlaybackState", null, this, 0);
    }

    public void getQPlayList() {
        // Passes a null listener, so no callback is registered here for the returned list.
        mQQMusicApi.getPlayList(null);
    }

    public void getTotalTime() {
        if (hasProgress) {
            mQQMusicApi.executeSync("getTotalTime", null, this, 2);
        }
    }

    /**
     * mMusicSource takes precedence. Example: with "local" stored, this returns "local" even while
     * the player's type is "qplay". With null or "", it returns the player's type.
     */
    @Nullable
    public final String getViewMusicSource() {
        if (!TextUtils.isEmpty(mMusicSource)) {
            return mMusicSource;
        }
        return getCurrentPlayingSource();
    }

    /**
     * The player callback is registered only if a player exists. initSuccess is still sent to the
     * view when none exists.
     */
    public void init() {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying != null) {
            musicPlaying.registerPlayingCallBack(this);

            // Chooses between the two title paths by the same test as isQQMusicPlay.
            if ("qplay".equals(getViewMusicSource())) {
                initQQTitle();
            } else {
                initTitle(false);
            }
        }
        if (iPlaying != null) {
            iPlaying.initSuccess();
        }
    }

    /**
     * Uses the cached current song when there is one. Otherwise it asks for it, and the reply
     * reaches onSongChanged through onExecuteSuccess.
     */
    public final void initQQTitle() {
        if (isQQMusicPlay() && QPlayController.isQQMusicInstalled(mContext)) {
            if (null != QQConstant.CURRENT_PLAY_SONG) {
                onSongChanged(QQConstant.CURRENT_PLAY_SONG);
            } else {
                getCurrentSong();
            }
        }
    }

    /**
     * isBegin is true only from playingBegin; init and refreshPlayInfo pass false.
     */
    public final void initTitle(boolean isBegin) {
        if (iPlaying != null && !isQQMusicPlay()) {
            iPlaying.playingInfo(isBegin);
        }
    }

    public boolean isConnected() {
        return qqMusicController.isConnected();
    }

    public final boolean isMirror() {
        return MediaProjectService.getInstance().isSplitScreenMode();
    }

    public boolean isQQInstalled() {
        return QQMusicController.isAppInstalled();
    }

    public boolean isQQMusicPlay() {
        return "qplay".equals(getViewMusicSource());
    }

    /**
     * Also true when both are null.
     */
    public boolean isViewAndPlayingSourceSame() {
        return TextUtils.equals(getViewMusicSource(), getCurrentPlayingSource());
    }

    /**
     * Unlike pauseOrResume, the qplay path needs a network even while playing. The other path
     * checks the network before it looks up the player.
     */
    public void next(@NonNull String source) {
        if (isQQMusicPlay()) {
            if (!QPlayController.isQQMusicInstalled(mContext)) {
                MToast.show(R.string.please_install_qq_music_app_on_phone);
                return;
            }
            if (!NetUtils.isOpenNetWork(mContext)) {
                MToast.show(R.string.stander_network_avoid);
            } else {
                if (isConnected()) {
                    nextQQMusic(source);
                } else {
                    MToast.show(R.string.qq_music_sync_ing);
                    /**
                     * 当QQ音乐还没连接的时候，先连接，再播放
                     */
                    IConnectedAction action = () -> nextQQMusic(source);
                    qqMusicController.setConnectedAction(action);
                    syncQQMusic();
                }
            }
        } else if ("local".equals(getViewMusicSource()) || MusicUtils.checkNetwork(mContext, true)) {
            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            if (musicPlaying != null) {
                if (!TextUtils.isEmpty(getViewMusicSource())) {
                    musicPlaying.checkAndSetMusicType(getViewMusicSource());
                }
                musicPlaying.playNext(source);
            }
        }
    }

    public final void nextQQMusic(String source) {
        qqMusicController.playNext(source);
    }

    /**
     * The isRegistered check matters because EventBus throws when the same subscriber registers
     * twice.
     */
    public void onAttachedToWindow() {
        mQQMusicApi.addStateChangeListener(this);
        mQQMusicApi.addConnectListener(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Once connected, fetches the current song so the bar shows it.
     */
    @Override
    public void onConnect() {
        getCurrentSong();
    }
    @Override
    public void onConnectFailed() {
    }
    @Override
    public void onConnecting() {
    }
    /**
     * Stops the progress-polling chain and drops the player callback; the QQMusicApi listeners and
     * EventBus are released separately in onDetachedFromWindow.
     */
    public void onDestroy() {
        mTimerHandler.removeMessages(0);
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying != null) {
            musicPlaying.unRegisterPlayingCallBack(this);
        }
    }

    public void onDetachedFromWindow() {
        mQQMusicApi.removeStateChangeListener(this);
        mQQMusicApi.removeConnectListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDisconnect() {
        if (iPlaying != null) {
            iPlaying.onDisconnect();
        }
    }

    /**
     * Re-runs init only for event code 1602, and only when ChannelUtil.isQQMusicEnable returns
     * false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter<Integer> eventCenter) {
        if (null != eventCenter && eventCenter.getEventCode() == 1602
                && !ChannelUtil.isQQMusicEnable(mContext)) {
            init();
        }
    }

    @Override
    public void onExecuteError(String cmd, int errorCode) {
    }

    /**
     * Ignored unless a view exists and the source is qplay. The times arrive as longs and are
     * narrowed to int. A song that fails to parse is only logged, so the cached song and the view
     * stay unchanged.
     */
    @Override
    public void onExecuteSuccess(String cmd, @Nullable Bundle param, @NonNull Bundle result) {
        if (iPlaying != null && isQQMusicPlay()) {
            if (TextUtils.equals(cmd, "getTotalTime")) {
                iPlaying.onTotalTimeGet((int) result.getLong("data"));
            } else if (TextUtils.equals(cmd, "getCurrTime")) {
                iPlaying.onCurrentTimeGet((int) result.getLong("data"));
            } else if (TextUtils.equals(cmd, "getCurrentSong")) {
                String data = result.getString("data");
                try {
                    Data.Song currentSong = GsonUtils.fromJson(data, Data.Song.class);
                    // The song is stored first, and the stored value is then passed on to
                    // onSongChanged.
                    QQConstant.setCurrentPlaySong(currentSong);
                    onSongChanged(QQConstant.CURRENT_PLAY_SONG);
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            } else if (TextUtils.equals(cmd, "getPlaybackState")) {
                onStateChanged(result.getInt("data"));
            }
        }
    }

    @Override
    public void onHlsException() {
        if (iPlaying != null) {
            iPlaying.onHlsException();
        }
    }

    @Override
    public void onPlayListChanged() {
    }

    @Override
    public void onPlayModeChanged(int mode) {
        iPlaying.onPlayModeChanged(mode);
    }

    /**
     * Order matters here. The view is reset and given the song, then the state is read, which may
     * start polling when it is 4. Total and current time are requested only for a non-null song.
     */
    @Override
    public void onSongChanged(@Nullable Data.Song song) {
        final boolean isQPlay = isQQMusicPlay();
        L.d(TAG, "onSongChanged, isQPlay = "+isQPlay +" song: "+song);
        if (isQPlay) {
            iPlaying.onPlayNewSong();
            iPlaying.onSongChanged(song);
            onStateChanged(mQQMusicApi.getPlayState());
            if (null != song) {
                getTotalTime();
                getCurrentTime();
            }
        }
    }

    /**
     * Re-derives the title from the cached song, or requests it when none is cached.
     */
    @Override
    public void onSongPlayError() {
        initQQTitle();
    }

    /**
     * Outside the qplay source this only logs.
     */
    @Override
    public void onStateChanged(int state) {
        L.d(TAG, "onStateChanged : state = " + state + ", isQPlay = " + isQQMusicPlay());
        if (isQQMusicPlay()) {
            iPlaying.onStateChanged(state);
            // state 4: playing, poll the current time
            if (state == 4) {
                // Clearing before sending keeps at most one polling chain when the playing state
                // is reported repeatedly.
                mTimerHandler.removeMessages(0);
                mTimerHandler.sendEmptyMessage(0);
                // The total time is requested again each time the playing state is reported, not
                // only on a song change.
                getTotalTime();
            } else {
                mTimerHandler.removeMessages(0);
            }
        }
    }

    @Override
    public void onlyRefreshList(List<AudioInfo> audioInfoList) {
        if (iPlaying != null) {
            iPlaying.onlyRefreshList(audioInfoList);
        }
    }

    /**
     * Pauses the external player first when it is playing, whatever this bar's source. Otherwise
     * it pauses the in-app player only when the service reports playing.
     */
    public void pausePlayingMusic(String source) {
        if (QQMusicApi.getInstance(MainApplication.getInstance()).isPlaying()) {
            mQQMusicApi.pause(source);
        } else {
            if (MusicServiceManager.get().isPlaying()) {
                MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                if (null != musicPlaying) {
                    musicPlaying.playPause(source);
                }
            }
        }
    }

    @Override
    public void playMaxDeep(String sourceId, String source) {
        if (iPlaying != null) {
            iPlaying.playMaxDeep(sourceId, source);
        }
    }

    /**
     * Sends a toggle, not a resume; playOrResumeQQMusic sends the resume form with the same
     * trailing argument.
     */
    public final void playOrPauseQQMusic(String source) {
        mQQMusicApi.playOrPause(source, 2);
    }

    /**
     * Unlike pauseOrResume, this does not check whether QQ music is installed, and it resumes QQ
     * music's playback, at once or once connected, instead of toggling it.
     */
    public void playOrResume(@NonNull String source) {
        if (isQQMusicPlay()) {
            if (!NetUtils.isOpenNetWork(mContext) && !mQQMusicApi.isPlaying()) {
                MToast.show(R.string.stander_network_avoid);
            } else {
                if (isConnected()) {
                    playOrResumeQQMusic(source);
                } else {
                    MToast.show(R.string.qq_music_sync_ing);
                    /**
                     * 当QQ音乐还没连接的时候，先连接，再播放
                     */
                    IConnectedAction action = () -> playOrResumeQQMusic(source);
                    qqMusicController.setConnectedAction(action);
                    syncQQMusic();
                }
            }
        } else {
            final MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            if (null != musicPlaying) {
                if (MusicServiceManager.get().isPlaying()) {
                    // Compares the raw mMusicSource, not getViewMusicSource. Example: with
                    // mMusicSource null and the player on "local", the values differ, so the
                    // method goes on to playResume with curMusicSource "local".
                    if (TextUtils.equals(mMusicSource, getCurrentPlayingSource())) {
                        L.e(TAG, "playOrResume() return because music playing source same");
                        return;
                    }
                }
                String curMusicSource = getViewMusicSource();
                // Local playback needs no network check; other sources must pass checkNetwork
                // before resuming.
                if ("local".equals(curMusicSource) || MusicUtils.checkNetwork(mContext, true)) {
                    if (!TextUtils.isEmpty(curMusicSource)) {
                        musicPlaying.checkAndSetMusicType(curMusicSource);
                    }
                    musicPlaying.playResume(source);
                }
            }
        }
    }

    public final void playOrResumeQQMusic(String source) {
        mQQMusicApi.playOrResume(source, 2);
    }

    /**
     * Passes true so the view can treat this as the start of a track.
     */
    @Override
    public void playingBegin(AudioAlbum album, AudioInfo audioInfo) {
        L.d(TAG, "playingBegin :" + audioInfo);
        initTitle(true);
    }

    @Override
    public void playingBufferProgress(int index) {
        if (iPlaying != null && !isQQMusicPlay()) {
            iPlaying.playingBufferProgress(index);
        }
    }

    @Override
    public void playingLastLength(long lastLength) {
        // Forwarded only when the view's source matches the player's current source, like the
        // other player callbacks that compare sources.
        if (TextUtils.equals(getCurrentPlayingSource(), getViewMusicSource())) {
            iPlaying.playingTotalLength(lastLength);
        }
    }

    /**
     * Restores a saved position for the in-app player. The view is marked paused with a flag that
     * is true only when original playback is on and the status is locked. The progress is set
     * afterwards.
     */
    @Override
    public void playingLastProgress(long progress, int buffer) {
        if (!isQQMusicPlay() && TextUtils.equals(getCurrentPlayingSource(), getViewMusicSource())) {

            boolean isOriginalPlaying = MusicPlayerStatusManager.isOriginalPlaying();
            boolean isLock = MusicPlayerStatusManager.isLocked();
            iPlaying.pause(isOriginalPlaying && isLock);
            iPlaying.playingProgress(progress, buffer);
        }
    }

    @Override
    public void playingLength(long maxLength) {
        if (iPlaying != null) {
            if (TextUtils.equals(getCurrentPlayingSource(), getViewMusicSource())) {
                iPlaying.playingTotalLength(maxLength);
            }
        }
    }

    @Override
    public void playingModel(MusicPlaying.MusicPlayModel model, String source) {
        if (iPlaying != null) {
            if (TextUtils.equals(getCurrentPlayingSource(), getViewMusicSource())) {
                iPlaying.playingModel(model, source);
            }
        }
    }

    @Override
    public void playingPause(boolean isUser) {
        if (iPlaying != null) {
            iPlaying.pause(isUser);
        }
    }

    @Override
    public void playingPosition(int index) {
        if (iPlaying != null) {
            if (TextUtils.equals(getCurrentPlayingSource(), getViewMusicSource())) {
                iPlaying.playingPosition(index);
            }
        }
    }

    /**
     * In-app progress events cancel any pending poll message, so the one-second timer does not run
     * alongside the player's own progress updates.
     */
    @Override
    public void playingProgress(long progress, int buffer) {
        if (iPlaying != null && !isQQMusicPlay()) {
            if (mTimerHandler.hasMessages(0)) {
                mTimerHandler.removeMessages(0);
            }
            if (TextUtils.equals(getCurrentPlayingSource(), getViewMusicSource())) {
                iPlaying.playingProgress(progress, buffer);
            }
        }
    }

    /**
     * While MusicPlayerStatusManager reports locked, the resume is not shown.
     */
    @Override
    public void playingResume() {
        boolean isLock = MusicPlayerStatusManager.isLocked();
        if (iPlaying != null && !isLock) {
            if (TextUtils.equals(getCurrentPlayingSource(), getViewMusicSource())) {
                iPlaying.resume();
            }
        }
    }

    /**
     * Same checks and order as next, but steps to the previous track.
     */
    public void prevous(@NonNull String source) {
        if (isQQMusicPlay()) {
            if (!QPlayController.isQQMusicInstalled(mContext)) {
                MToast.show(R.string.please_install_qq_music_app_on_phone);
                return;
            }
            if (!NetUtils.isOpenNetWork(mContext)) {
                MToast.show(R.string.stander_network_avoid);
            } else {
                if (isConnected()) {
                    prevousQQMusic(source);
                } else {
                    MToast.show(R.string.qq_music_sync_ing);
                    /**
                     * 当QQ音乐还没连接的时候，先连接，再播放
                     */
                    IConnectedAction action = () -> prevousQQMusic(source);
                    qqMusicController.setConnectedAction(action);
                    syncQQMusic();
                }
            }
        } else if ("local".equals(getViewMusicSource()) || MusicUtils.checkNetwork(mContext, true)) {
            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            if (musicPlaying != null) {
                if (!TextUtils.isEmpty(getViewMusicSource())) {
                    musicPlaying.checkAndSetMusicType(getViewMusicSource());
                }
                musicPlaying.playPrev(source);
            }
        }
    }

    public final void prevousQQMusic(String source) {
        qqMusicController.playPrevious(source);
    }

    /**
     * Same branching as init, but without registering the callback or sending initSuccess.
     */
    public void refreshPlayInfo() {
        if ("qplay".equals(getViewMusicSource())) {
            initQQTitle();
        } else {
            initTitle(false);
        }
    }

    /**
     * The loading indicator depends on the mode: the mirror one in split-screen mode, the phone
     * dialog otherwise.
     */
    @Override
    public void requestAlbum(String albumId) {
        if (MediaProjectService.getInstance().isSplitScreenMode()) {
            MirrorLoadingUtils.show(mContext);
        } else {
            SytarenDialogUtil.show();
        }
    }

    public void syncQQMusic() {
        qqMusicController.syncData();
    }

    /**
     * When not connected, this opens QQMusicFragmentLayer, unless QQMusicHomeLayer is already on
     * top. Unlike the playback commands, it queues no action and starts no sync.
     */
    public void toPlayHome() {
        if (isQQMusicPlay()) {
            if (!QPlayController.isQQMusicInstalled(mContext)) {
                MToast.show(R.string.please_install_qq_music_app_on_phone);
                return;
            }
            if (!NetUtils.isOpenNetWork(mContext)) {
                MToast.show(R.string.stander_network_avoid);
            } else {
                if (isConnected()) {
                    toPlayLayer();
                } else {
                    if (LayerManager.get().getTop() instanceof QQMusicHomeLayer) {
                        L.d(TAG, "already in qq home layer");
                    } else {
                        LayerManager.get().add(new QQMusicFragmentLayer());
                    }
                }
            }
        } else {
            toPlayLayer();
        }
    }

    /**
     * Position -1 and the view's source go to MusicPlayingLayer. With an Activity context and a
     * phone layer manager, the layer goes there, and the return keeps it from being added a second
     * time to the default manager.
     */
    public final void toPlayLayer() {
        BacKMirrorTools.Companion.stopSafeDriveOverlay();
        Bundle bundle = new Bundle();
        bundle.putInt("position", -1);
        bundle.putString("source", getViewMusicSource());
        if (mContext instanceof Activity) {
            LayerManagerImpl phoneImpl = LayerManager.get().getPhoneImpl();
            if (null != phoneImpl) {
                phoneImpl.add(new MusicPlayingLayer(), bundle);
                return;
            }
        }
        LayerManager.get().add(new MusicPlayingLayer(), bundle);
    }

    /**
     * Both QQMusicApi and QQMusicController come from getInstance, so presenters built from the
     * same context work against the same objects.
     */
    public MirrorPlayBarPresenter(@NonNull Context context, IPlaying iPlaying, boolean hasProgress) {
        mContext = context;
        this.iPlaying = iPlaying;
        this.hasProgress = hasProgress;
        mQQMusicApi = QQMusicApi.getInstance(context);
        qqMusicController = QQMusicController.getInstance(context);
        mTimerHandler = new TimerHandler(this);
    }

    /**
     * Holds the presenter only weakly, so queued messages do not keep it alive. Each message
     * clears any other pending message 0, so only one poll chain runs. It then re-posts itself
     * every DELAY_TIME (1000 ms). The chain stops when the presenter calls removeMessages(0) or has
     * been collected.
     */
    public static class TimerHandler extends WeakReferenceHandler<MirrorPlayBarPresenter> {
        public TimerHandler(MirrorPlayBarPresenter reference) {
            super(reference);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Clearing first means a message sent while another is still queued does not start a
            // second chain.
            this.removeMessages(0);
            MirrorPlayBarPresenter playerPresenter = mWeakReferenceInstance.get();
            if (playerPresenter != null) {
                playerPresenter.getCurrentTime();
                // Re-posts only while the presenter can still be reached, so a collected presenter
                // ends the chain.
                sendEmptyMessageDelayed(0, DELAY_TIME);
            }
        }
    }
}
