/*
 * Wraps one ExoPlayer as a BaseAudioPlayer for a single player type, turning play, pause, seek and
 * volume requests into work posted to updateHandler, and turning player callbacks into
 * PlayerEvents calls and PlayerStates changes. Most requests first pass isTheSameType, so only the
 * instance whose type matches the stored last-played type acts. Local paths are read directly;
 * every other type streams over HTTP through a read-only SimpleCache kept in a per-type folder.
 * Message 65543 on updateHandler is the periodic update: updateEvents reschedules it every second,
 * and callbacks, pause, stop and reset cancel or restart it.
 */
package net.fennora.sytaren.music.player;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.net.carman.C;
import com.google.android.exoplayer2.net.carman.CarbitRenderersFactory;
import com.google.android.exoplayer2.net.carman.ExoPlayer;
import com.google.android.exoplayer2.net.carman.MediaItem;
import com.google.android.exoplayer2.net.carman.PlaybackException;
import com.google.android.exoplayer2.net.carman.PlaybackParameters;
import com.google.android.exoplayer2.net.carman.Player;
import com.google.android.exoplayer2.net.carman.audio.CarbitUsbAndAudioSink;
import com.google.android.exoplayer2.net.carman.database.DatabaseProvider;
import com.google.android.exoplayer2.net.carman.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.net.carman.source.MediaSource;
import com.google.android.exoplayer2.net.carman.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.net.carman.source.dash.DashMediaSource;
import com.google.android.exoplayer2.net.carman.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.net.carman.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.net.carman.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.net.carman.upstream.DataSource;
import com.google.android.exoplayer2.net.carman.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.net.carman.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.net.carman.upstream.HttpDataSource;
import com.google.android.exoplayer2.net.carman.upstream.cache.Cache;
import com.google.android.exoplayer2.net.carman.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.net.carman.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.net.carman.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.net.carman.util.Util;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.music.utils.MusicUtils;
import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;
import net.fennora.sytaren.utils.FileStorageManager;
import net.fennora.sytaren.utils.L;

/**
 * exo player
 */
public class ExoAudioPlayer extends BaseAudioPlayer implements Player.Listener {
    public static final String TAG = "ExoAudioPlayer";

    public static boolean mUsbPlayingState;

    /**
     * Prefix of the cache folder name; the player type is appended directly, so type "radio" gives
     * the folder "exo_downloadsradio" under the download directory.
     */
    public static final String DOWNLOAD_CONTENT_DIRECTORY = "exo_downloads";

    /**
     * Receives every error, progress and state notification; when null, state changes still happen
     * but nothing is reported.
     */
    @Nullable
    public PlayerEvents events = null;
    /**
     * Shared status read by pause, seek, seekTo and setVolume (all return early on ERROR) and by
     * resume; several methods set it on the calling thread before their posted player work has
     * run.
     */
    @NonNull
    public PlayerStates state = new PlayerStates();
    /**
     * MIDETO
     */
    public CarbitRenderersFactory mRenderersFactory;

    /**
     * Last path handed to play; reset sets it to "" rather than null, and resume uses it to
     * prepare the source again when the player is idle or in error.
     */
    @Nullable
    public String sourcePath = null;

    //进度条冻结次数，超过3次就说明可能卡了
    public int freezeCount = 0;

    //播放进度阈值(记录上一次进度条的点，与当前点对比，判断暂停还是卡了)
    public long lastPosition = 0;

    //true代表卡了(缓冲中)
    public boolean isLoading = false;
    /**
     * volume change rate.
     */
    public float mVolumeChangeRate = 1F;

    /**
     * Compared with the stored last-played type on every gated call; "local" and "radio" also
     * select the data source chain, and "radio" changes how pause and errors stop the player.
     */
    public String mPlayerType = "";

    /**
     * Also serves as the result slot that the lambda posted by getDuration writes into.
     */
    public long duration = 0L;

    public ExoPlayer player;
    public MediaSource mediaSource;
    public DataSource.Factory dataSourceFactory;
    /**
     * Both flags make onStart and onPlay fire once per prepared source; play and reset clear them
     * so the next STATE_READY reports again.
     */
    public boolean onPrepared = false;
    public boolean onPlayed = false;

    /**
     * Created lazily by getDownloadCache and shared by every data source this instance builds;
     * release frees it.
     */
    public Cache downloadCache;
    public DatabaseProvider databaseProvider;

    /**
     * Initialization is posted to the main thread, so player, dataSourceFactory and
     * mRenderersFactory stay null until that runnable runs.
     */
    public ExoAudioPlayer(ECP_AUDIO_TYPE type, String playerType) {
        L.d(TAG, "create exoPlayer:" + type);
        this.mPlayerType = playerType;
        CBThreadPoolExecutor.runOnMainThread(() -> initExoPlayer(MainApplication.getInstance(), type, playerType));
    }

    /**
     * A null write sink makes the cache read-only: cached spans are served, but nothing downloaded
     * is stored. FLAG_IGNORE_CACHE_ON_ERROR makes the source fall back to upstream after a cache
     * read error.
     */
    public static CacheDataSource.Factory buildReadOnlyCacheDataSource(
            DataSource.Factory upstreamFactory, Cache cache) {
        return new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    /**
     * The player is read only on updateHandler's looper. Calls from another thread post the read
     * and wait at most 500 ms; if the read has not run by then, the AtomicLong's initial 0 is
     * returned.
     */
    @Override
    public long getCurrentPosition() {
        final CountDownLatch waitLatch = new CountDownLatch(1);
        if (updateHandler.getLooper() != Looper.myLooper()) {
            final AtomicLong currentPosition = new AtomicLong();
            long startTime = System.currentTimeMillis();
            updateHandler.post(() -> {
                currentPosition.set(player.getCurrentPosition());
                waitLatch.countDown();
            });
            synchronized (waitLatch) {
                try {
                    waitLatch.await(500, TimeUnit.MILLISECONDS);
                    long costTime = System.currentTimeMillis() - startTime;
                    L.d(TAG, "cost:" + costTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return currentPosition.get();
        }
        return player.getCurrentPosition();
    }

    /**
     * Both "radio" and every other non-local type build the same chain: an HTTP-backed default
     * factory wrapped in a read-only cache. "local" skips both the HTTP factory and the cache.
     */
    @NonNull
    public final DataSource.Factory buildDataSourceFactory(@NonNull Context context, String playerType) {
        if ("local".equals(playerType)) {
            return new DefaultDataSourceFactory(context, context.getPackageName());
        } else {
            if ("radio".equals(playerType)) {
                final DataSource.Factory defaultDataSourceFactory = new DefaultDataSourceFactory(context,
                        buildHttpDataSourceFactory(context));
                return buildReadOnlyCacheDataSource(defaultDataSourceFactory, getDownloadCache(context, playerType));
            } else {
                // 其他在线音频播放也通过cache
                final DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,
                        buildHttpDataSourceFactory(context));
                return buildReadOnlyCacheDataSource(dataSourceFactory, getDownloadCache(context, playerType));
            }
        }
    }

    /**
     * Lazily created and kept for the cache's index. Its only caller here, getDownloadCache, is
     * synchronized, so that call path builds it once.
     */
    public final DatabaseProvider getDatabaseProvider(@NonNull Context context) {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(context);
        }
        return databaseProvider;
    }

    /**
     * Synchronized so one SimpleCache exists per instance; the folder comes from the playerType of
     * the first call. A SimpleCache cannot open a folder that another instance still holds, so a
     * locked folder is first unlocked by calling SimpleCache's private static unlockFolder through
     * reflection. Any reflection failure is logged, and construction is still tried.
     */
    public final synchronized Cache getDownloadCache(@NonNull Context context, String playerType) {
        if (downloadCache == null) {
            final File cacheFolder = new File(FileStorageManager.getDownloadDir(),
                    DOWNLOAD_CONTENT_DIRECTORY + playerType);
            boolean locked = SimpleCache.isCacheFolderLocked(cacheFolder);
            if (locked) {
                try {
                    Method method = SimpleCache.class.getDeclaredMethod("unlockFolder", File.class);
                    if (method != null) {
                        method.setAccessible(true);
                        method.invoke(null, cacheFolder);
                        L.d(TAG, "unlockFolder() cacheFolder: " + cacheFolder.getAbsolutePath());
                    }
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }
            downloadCache = new SimpleCache(cacheFolder, new NoOpCacheEvictor(), getDatabaseProvider(context));
        }
        return downloadCache;
    }

    /**
     * The user agent is built from the app's package name, and it is sent on every HTTP request
     * for non-local playback.
     */
    @NonNull
    public final HttpDataSource.Factory buildHttpDataSourceFactory(@NonNull Context context) {
        final DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
        factory.setUserAgent(Util.getUserAgent(context, context.getPackageName()));
        return factory;
    }

    /**
     * Uses the same cross-thread handoff as getCurrentPosition, with a 200 ms limit. The field is
     * cleared first, so a timeout or a null player returns 0. C.TIME_UNSET passes through
     * unchanged when the player does not yet know the length.
     */
    @Override
    public long getDuration() {
        duration = 0L;
        if (Looper.myLooper() != updateHandler.getLooper()) {
            final CountDownLatch latch = new CountDownLatch(1);
            updateHandler.post(() -> {
                if (player != null) {
                    duration = player.getDuration();
                }
                latch.countDown();
            });
            try {
                synchronized (latch) {
                    latch.await(200, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (player != null) {
            return player.getDuration();
        }
        return duration;
    }

    @Override
    @NonNull
    public PlayerStates getStates() {
        return state;
    }

    /**
     * Must run on the thread whose looper the player will use; the constructor posts it to the
     * main thread. The renderers factory is keyed by the audio type, and registering this as
     * listener routes all callbacks below to this instance.
     */
    public final void initExoPlayer(@NonNull Context context, ECP_AUDIO_TYPE type, String playerType) {
        dataSourceFactory = buildDataSourceFactory(context, playerType);
        mRenderersFactory = new CarbitRenderersFactory(context, type);
        player = new ExoPlayer.Builder(context, mRenderersFactory).build();
        TrackSelectionParameters trackSelectionParameters =
                new TrackSelectionParameters.Builder(MainApplication.getInstance()).build();
        player.setTrackSelectionParameters(trackSelectionParameters);
        player.addListener(this);
    }

    /**
     * Compares mPlayerType with the type stored under "SP_MUSIC_PLAYED_TYPE" (default ""), so
     * while "radio" is stored, an instance created for "local" ignores gated calls.
     */
    public final boolean isTheSameType(String state) {
        String type = SpMusicUtil.getString(MainApplication.getInstance(), "SP_MUSIC_PLAYED_TYPE", "");
        L.v(TAG, "isTheSameType : currentType = " + type + ", mPlayerType = " + mPlayerType + " " + state);
        if (!mPlayerType.equals(type)) {
            return false;
        }
        return true;
    }

    /**
     * When loading stops and no update is already queued, an update is sent at once so progress
     * resumes without waiting for the next one-second tick.
     */
    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        if (!isTheSameType("onLoadingChanged-->isLoading:" + isLoading)) {
            return;
        }
        if (!isLoading && !updateHandler.hasMessages(65543)) {
            updateHandler.sendEmptyMessage(65543);
            L.d(TAG, "sendEmptyMessage(MSG_PLAY_UPDATE)! ");
        }
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        if (!isTheSameType("onPlayerError-->error:" + error.getMessage())) {
            return;
        }
        updateHandler.removeMessages(65543);
        if (events != null) {
            L.e(TAG, error, "error.getCause():" + error.getCause());
            if (error.getCause() != null) {
                if (mPlayerType.equals("radio")) {
                    player.stop(true);
                    state.set(PlayerStates.STOPPED);
                    events.onError(-9998);
                    return;
                }
                if (error.getCause() instanceof HttpDataSource.HttpDataSourceException) {
                    events.onError(-4);
                } else if (error.getCause() != null) {
                    events.onError(-3);
                }
            } else {
                events.onError(-9999);
            }
        }
        state.set(PlayerStates.ERROR);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * STATE_READY can arrive many times. onStart and onPlay are guarded by their flags, while the
     * PLAYING/onResume branch runs on each ready callback that has playWhenReady and passes the
     * status-manager checks, restarting updates after 200 ms. With playWhenReady true but those
     * checks failing, the state is left unchanged.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (!isTheSameType(
                "onPlayerStateChanged-->playWhenReady:" + playWhenReady + ",playbackState:" + playbackState)) {
            return;
        }
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                state.set(PlayerStates.BUFFERING);
                break;
            case Player.STATE_ENDED:
                updateHandler.removeMessages(65543);
                // Stopped after the end so the update loop and the player both rest. The values
                // passed to onCompletion are read after the stop call.
                player.stop();
                if (events != null) {
                    events.onCompletion(player.getCurrentPosition(), player.getDuration());
                }
                break;
            case Player.STATE_IDLE:
                break;
            case Player.STATE_READY:
                if (!onPrepared) {
                    if (events != null) {
                        events.onStart(player.getDuration());
                    }
                    onPrepared = true;
                }
                if (!onPlayed && playWhenReady) {
                    if (events != null) {
                        events.onPlay();
                    }
                    onPlayed = true;
                }
                if (playWhenReady && !MusicPlayerStatusManager.isLocked()
                        && MusicPlayerStatusManager.isOriginalPlaying()
                        && MusicPlayerStatusManager.getInstance(MainApplication.getInstance()).isHoldMusicLongFocus()) {
                    player.setPlayWhenReady(true);
                    state.set(PlayerStates.PLAYING);
                    if (events != null) {
                        events.onResume();
                    }
                    updateHandler.removeMessages(65543);
                    updateHandler.sendEmptyMessageDelayed(65543, 200);
                } else if (!playWhenReady) {
                    L.d(TAG, "change state playWhenReady false");
                    state.set(PlayerStates.PAUSED);
                }
                break;
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public synchronized void pause() {
        if (!isTheSameType("pause")) {
            return;
        }
        if (state.get() == PlayerStates.ERROR) {
            return;
        }
        updateHandler.removeMessages(65543);
        final long start = System.currentTimeMillis();
        final CountDownLatch pauseLatch = new CountDownLatch(1);
        updateHandler.post(() -> {
            if (mPlayerType.equals("radio")) {
                player.stop(true);
            } else {
                player.setPlayWhenReady(false);
            }
            state.set(PlayerStates.PAUSED);
            pauseLatch.countDown();
        });
        if (updateHandler.getLooper() != Looper.myLooper()) {
            synchronized (pauseLatch) {
                try {
                    pauseLatch.await(1500, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (events != null) {
            updateHandler.post(() -> events.onPause(mPlayerType));
        }
        final long costTime = System.currentTimeMillis() - start;
        L.d(TAG, "pause cost:" + costTime);
    }

    @Override
    public void play(@NonNull AudioInfo audioInfo) {
        if (!isTheSameType("play")) {
            return;
        }
        MobclickAgent.onAction(NewMotion.GLOBAL_CONNECTED_USE_FUNCTION,
                ("MUSIC-" + mPlayerType) + (MediaProjectService.isDataReceiving() ? "-Connected" : "-NotConnected"));
        updateHandler.post(() -> player.setPlayWhenReady(true));
        updateHandler.removeMessages(65543);
        if (TextUtils.isEmpty(audioInfo.getPlay_url())) {
            if (events != null) {
                events.onError(-2);
            }
            state.set(PlayerStates.ERROR);
            return;
        }
        if (MusicUtils.isHttpUrl(audioInfo.getPlay_url())) {
            updateHandler.post(() -> play(audioInfo.getPlay_url(), player.getPlayWhenReady()));
        } else if (!new File(audioInfo.getPlay_url()).exists()) {
            L.d(TAG, "Local audio file not exist!");
            if (events != null) {
                events.onError(-1);
            }
            state.set(PlayerStates.ERROR);
            return;
        } else {
            updateHandler.post(() -> play(audioInfo.getPlay_url(), true));
        }
    }

    private synchronized void play(String sourcePath, boolean playWhenReady) {
        play(sourcePath, 0L, playWhenReady);
    }

    /**
     * Everything runs in one posted runnable: the source is built, attached at the given start
     * position and prepared. If buildMediaSource throws, for example for an unsupported content
     * type, the error is only logged, and sourcePath has already been updated.
     */
    public final synchronized void play(String path, long position, boolean playWhenReady) {
        L.ps(TAG, "play url：" + path + ",playWhenReady=" + playWhenReady);
        if (!isTheSameType("play url")) {
            return;
        }
        updateHandler.post(() -> {
            try {
                sourcePath = path;
                mediaSource = buildMediaSource(Uri.parse(path));
                L.d("TAG", "player.setPlayWhenReady()" + playWhenReady);
                player.setPlayWhenReady(playWhenReady);
                player.setMediaSource(mediaSource, position);
                player.prepare();
                onPrepared = false;
                onPlayed = false;
                state.set(PlayerStates.BUFFERING);
            } catch (Exception e) {
                L.e(TAG, e);
            }
        });
    }

    @Override
    public void prepare(@NonNull AudioInfo audioInfo) {
        if (!isTheSameType("prepare: " + audioInfo)) {
            return;
        }
        reset();
        updateHandler.removeMessages(65543);
        if (TextUtils.isEmpty(audioInfo.getPlay_url())) {
            if (events != null) {
                events.onError(-2);
            }
            state.set(PlayerStates.ERROR);
            return;
        }
        if (MusicUtils.isHttpUrl(audioInfo.getPlay_url())) {
            updateHandler.post(() -> play(audioInfo.getPlay_url(), player.getPlayWhenReady()));
        } else if (!new File(audioInfo.getPlay_url()).exists()) {
            L.d(TAG, "Local audio file not exist!");
            if (events != null) {
                events.onError(-1);
            }
            state.set(PlayerStates.ERROR);
            return;
        } else {
            updateHandler.post(() -> play(audioInfo.getPlay_url(), false));
        }
    }

    @Override
    public void release() {
        L.d(TAG, "release!");
        updateHandler.post(() -> {
            updateHandler.removeMessages(65543);
            if (player != null) {
                player.release();
            }
            state.set(PlayerStates.RELEASED);
            if (downloadCache != null) {
                downloadCache.release();
            }
        });
    }

    @Override
    public void reset() {
        if (!isTheSameType("reset")) {
            return;
        }
        sourcePath = "";
        updateHandler.removeMessages(65543);
        updateHandler.post(() -> {
            player.stop();
            player.setPlayWhenReady(false);
        });
        state.set(PlayerStates.STOPPED);
        onPrepared = false;
        onPlayed = false;
        freezeCount = 0;
        lastPosition = 0;
        isLoading = false;
    }

    @Override
    public void resume() {
        if (!isTheSameType("resume : " + sourcePath)) {
            return;
        }
        if (!TextUtils.isEmpty(sourcePath) && !MusicUtils.isHttpUrl(sourcePath)) {
            if (!new File(sourcePath).exists()) {
                L.d(TAG, "Local audio file not exist!");
                if (events != null) {
                    events.onError(-1);
                }
                return;
            }
        }
        if (!MusicServiceManager.get().checkCanPlay()) {
            return;
        }
        if (state.get() == PlayerStates.PAUSED) {
            state.set(PlayerStates.PLAYING);
        }
        updateHandler.post(() -> {
            if (state.get() == PlayerStates.ERROR
                    || (player.getPlaybackState() == Player.STATE_IDLE && sourcePath != null && sourcePath.length() > 0)) {
                L.d(TAG, "post resume play :" + sourcePath);
                play(sourcePath, true);
            } else {
                L.e(TAG, "post state:" + state.get() + ",sourcePath:" + sourcePath);
                updateHandler.sendEmptyMessageDelayed(65543, 200);
                player.setPlayWhenReady(true);
            }
        });
    }

    @Override
    public void seek(int process) {
        if (!isTheSameType("seek :" + process)) {
            return;
        }
        if (state.get() == PlayerStates.ERROR) {
            return;
        }
        updateHandler.post(() -> {
            if (player.getPlaybackState() == Player.STATE_IDLE) {
                long duration = player.getDuration();
                long currentPosition = duration != C.TIME_UNSET ? process * duration / 100 : 0L;
                if (events != null && duration != C.TIME_UNSET) {
                    events.onPlayUpdate(sourcePath, process, currentPosition, duration);
                    L.d(TAG, "seek-->process:" + currentPosition + ",percent:" + process + ",duration:"
                            + duration);
                }
                // When idle, listeners get the computed target and the source is prepared again
                // paused at that target.
                play(sourcePath, currentPosition, false);
            } else {
                long duration = player.getDuration();
                long currentPosition = process * duration / 100;
                player.seekTo(currentPosition);
                L.d(TAG,
                        "seek-->process:" + currentPosition + ",percent:" + process + ",duration:" + duration);
            }
        });
    }

    @Override
    public void seekTo(long msec) {
        if (!isTheSameType("seekto :" + msec + ",state:" + state.get())) {
            return;
        }
        if (state.get() == PlayerStates.ERROR) {
            return;
        }
        updateHandler.post(() -> player.seekTo(msec));
    }

    @Override
    public void setEventsListener(PlayerEvents playerEvents) {
        events = playerEvents;
    }

    /**
     * The applied level is volume times mVolumeChangeRate; for example 0.8 with rate 0.5 gives
     * 0.4. It goes both to the player and to the USB sink when the renderers factory has one.
     */
    @Override
    public void setVolume(float volume) {
        if (!isTheSameType("setVolume:" + volume)) {
            return;
        }
        if (state.get() == PlayerStates.ERROR) {
            return;
        }
        updateHandler.post(() -> {
            player.setVolume(mVolumeChangeRate * volume);
            CarbitUsbAndAudioSink usbSink = mRenderersFactory.getMidetoUsbAndAudioSink();
            if (usbSink != null) {
                usbSink.setVolume(volume * mVolumeChangeRate);
            }
        });
    }

    @Override
    public void setVolumeChangeRate(float rate) {
        if (!isTheSameType("setVolumeChangeRate " + rate)) {
            return;
        }
        this.mVolumeChangeRate = rate;
    }

    @Override
    public void stop() {
        if (!isTheSameType("stop")) {
            return;
        }
        updateHandler.removeMessages(65543);
        updateHandler.post(() -> {
            player.stop();
            player.setPlayWhenReady(false);
        });
        state.set(PlayerStates.STOPPED);
        if (events != null) {
            events.onStop();
        }
    }

    @Override
    public void updateEvents() {
        if (!isTheSameType("updateEvents")) {
            return;
        }
        long duration = player.getDuration();
        if (duration == C.TIME_UNSET) {
            duration = player.getBufferedPosition();
        }
        long currentPosition = player.getCurrentPosition();
        int percent;
        if (duration == 0) {
            percent = 0;
        } else {
            percent = (int) (currentPosition * 100 / duration);
        }
        if (events != null) {
            events.onPlayUpdate(sourcePath, percent, currentPosition, duration);
        } else {
            L.e(TAG, "events is null");
        }
        int percentage;
        if (MusicUtils.isHttpUrl(sourcePath)) {
            percentage = player.getBufferedPercentage();
        } else {
            percentage = 100;
        }
        if (events != null) {
            events.onBuffering(percentage);
        } else {
            L.e(TAG, "events is null");
        }
        //count 3次以上说明进度条冻结
        if (lastPosition == currentPosition) {
            freezeCount++;
        } else {
            //正常播放时，刷新冻结次数
            freezeCount = 0;
        }
        if (freezeCount >= 3 && !isLoading && player.getPlaybackState() == Player.STATE_BUFFERING) {
            if (events != null) {
                events.onLoading(true);
            }
            isLoading = true;
        } else if (freezeCount == 0 && isLoading && player.getPlaybackState() != Player.STATE_BUFFERING) {
            if (events != null) {
                events.onLoading(false);
            }
            isLoading = false;
        }

        lastPosition = currentPosition;
        // Resumes automatically when the status manager reports original playback, no lock, and a
        // state that is ready to play.
        if (!MusicPlayerStatusManager.isLocked() && MusicPlayerStatusManager.isOriginalPlaying()
                && state.isReadyToPlay()) {
            resume();
        }
        // Reschedules the periodic update one second later; removing message 65543 elsewhere ends
        // the loop.
        updateHandler.sendEmptyMessageDelayed(65543, 1000);
    }

    @NonNull
    public final MediaSource buildMediaSource(@NonNull Uri uri) {
        @C.ContentType final int type = Util.inferContentType(uri);
        final MediaItem mediaItem = new MediaItem.Builder().setUri(uri).build();
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }
}
