/*
 * Wraps an ExoPlayer built on the UpdateHandler's looper thread, turns a source path into a DASH,
 * SmoothStreaming, HLS or progressive media source, and reports progress to a PlayerEvents
 * listener. Commands such as play, stop, reset, release and volume changes are posted or sent to
 * that handler so they run on the player's thread. ExoPlayer calls back through the
 * Player.Listener methods, which update the shared PlayerStates value. Once playback is READY with
 * playWhenReady, a once-a-second tick on the same handler reports position, buffering and stalls
 * until an error, the end of the media, stop, reset or release removes it.
 */
package net.fennora.sytaren.music.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.net.carman.C;
import com.google.android.exoplayer2.net.carman.CarbitRenderersFactory;
import com.google.android.exoplayer2.net.carman.ExoPlayer;
import com.google.android.exoplayer2.net.carman.MediaItem;
import com.google.android.exoplayer2.net.carman.PlaybackException;
import com.google.android.exoplayer2.net.carman.PlaybackParameters;
import com.google.android.exoplayer2.net.carman.Player;
import com.google.android.exoplayer2.net.carman.Timeline;
import com.google.android.exoplayer2.net.carman.source.MediaSource;
import com.google.android.exoplayer2.net.carman.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.net.carman.source.dash.DashMediaSource;
import com.google.android.exoplayer2.net.carman.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.net.carman.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.net.carman.upstream.DataSource;
import com.google.android.exoplayer2.net.carman.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.net.carman.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.net.carman.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.net.carman.upstream.HttpDataSource;
import com.google.android.exoplayer2.net.carman.util.Util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.music.utils.MusicUtils;
import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.WeakReferenceHandler;

public class ExoMp3Player implements Player.Listener {
    public static final String TAG = "ExoMp3Player";

    public static final int MSG_PLAY_UPDATE = 7;
    public static final int MSG_SET_VOLUME = 8;

    public static final int MSG_PLAY_DELAY_TIME = 1000;
    public static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * Serves both the progress tick and volume messages, and its looper is the thread that builds
     * and drives the ExoPlayer.
     */
    public UpdateHandler updateHandler;// 播放更新

    @Nullable
    public PlayerEvents events = null;

    @NonNull
    public PlayerStates state = new PlayerStates();
    @Nullable
    public String sourcePath = null;

    public int freezeCount = 0; // 无进展次数

    public long lastPosition = 0; // 最后一个播放的位置
    /**
     * True after onLoading(true) has been reported and until onLoading(false) follows, so each
     * transition is reported only once.
     */
    public boolean isLoading = false;

    /**
     * Ensures onStart fires once per prepared source; play and reset set it back to false.
     */
    public boolean onPrepared = false;
    /**
     * Ensures onPlay fires once per prepared source, on the first READY state that also has
     * playWhenReady.
     */
    public boolean onPlayed = false;

    @Nullable
    public ExoPlayer player;
    public Context mContext;
    public DataSource.Factory mediaDataSourceFactory;

    public ExoMp3Player(@NonNull Context context, ECP_AUDIO_TYPE type) {
        mContext = context;
        initExoPlayer(type);
    }

    /**
     * The ExoPlayer is built on the handler's thread and the caller waits at most 1000 ms for it.
     * After a timeout or an interrupt, player may still be null, which is why later calls check
     * it. If this runs on the handler's own thread, the player is built directly without waiting.
     */
    public final void initExoPlayer(final ECP_AUDIO_TYPE type) {
        updateHandler = new UpdateHandler(this);
        mediaDataSourceFactory = buildDataSourceFactory(true);
        final CarbitRenderersFactory factory = new CarbitRenderersFactory(mContext, type);
        final CountDownLatch latch = new CountDownLatch(1);
        final Runnable build = ()->{
            player = new ExoPlayer.Builder(mContext, factory).build();
            player.addListener(this);
            latch.countDown();
        };
        // On the handler's own thread, posting and then waiting would block the looper that has to
        // run the build, so the wait would always time out.
        if (Looper.myLooper() == updateHandler.getLooper()) {
            build.run();
            return;
        }
        updateHandler.post(build);
        synchronized(latch) {
            try {
                latch.await(1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    public final DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // True shares the one static bandwidth meter across all instances; false passes null, so
        // no bandwidth meter is attached.
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Returns a {@link DataSource.Factory} that will create {@link
     * DataSource} instances.
     *
     * @param bandwidthMeter The {@link DefaultBandwidthMeter}
     * @return A new DataSource factory.
     */
    @NonNull
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory serves local, asset and content URIs itself and hands http(s)
        // URIs to the HTTP factory built below.
        return new DefaultDataSourceFactory(mContext,
                bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Returns a {@link HttpDataSource.Factory} that will create {@link
     * HttpDataSource} instances.
     *
     * @param bandwidthMeter The {@link DefaultBandwidthMeter}
     * @return A new DataSource factory.
     */
    @NonNull
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
        // Every HTTP request carries a user agent derived from the context with the application
        // name "Sytaren".
        factory.setUserAgent(Util.getUserAgent(mContext, "Sytaren"));
        return factory;
    }


    @NonNull
    private MediaSource buildMediaSource(@NonNull Uri uri) {
        // Inferred from the URI, e.g. a path ending in .m3u8 gives TYPE_HLS and a plain .mp3 path
        // gives TYPE_OTHER, which is played progressively.
        @C.ContentType int type = Util.inferContentType(uri);

        MediaItem item = new MediaItem.Builder()
                .setUri(uri)
                .build();

        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(item);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(item);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(item);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(item);
            default:
                // Thrown inside play's try block, where it is only logged, so nothing is prepared
                // and the state is left as it was.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        L.d(TAG, "onPlaybackParametersChanged:" + playbackParameters);
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        L.e(TAG, error, "onPlayerError-->error:" + error.getMessage());
        // Stops the progress tick so no further updates follow the error.
        updateHandler.removeMessages(MSG_PLAY_UPDATE);
        if (events != null) {
            // The listener gets the fixed code -9999 rather than anything taken from the ExoPlayer
            // exception.
            events.onError(-9999);
        }
        // Once ERROR is set, setVolume ignores requests until some other call changes the state.
        state.set(PlayerStates.ERROR);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        L.d(TAG, "onPlayerStateChanged-->" +
                "playWhenReady:" + playWhenReady +
                ",playbackState:" + playbackState);

        // Only buffering, ready and ended are handled; other states such as idle leave the stored
        // state unchanged.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                state.set(PlayerStates.BUFFERING);
                break;
            case Player.STATE_READY:
                if (!onPrepared) {
                    if (events != null && player != null) {
                        // The duration is taken at the first READY, once the media is prepared.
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
                if (playWhenReady) {
                    if (player != null) {
                        player.setPlayWhenReady(true);
                    }
                    state.set(PlayerStates.PLAYING);
                    if (events != null) {
                        // Unlike onStart and onPlay, onResume fires on every READY with
                        // playWhenReady, including after buffering ends.
                        events.onResume();
                    }
                    // The first tick comes after 200 ms; later ticks follow at
                    // MSG_PLAY_DELAY_TIME, and removeMessages at each tick drops duplicate sends.
                    updateHandler.sendEmptyMessageDelayed(MSG_PLAY_UPDATE, 200);
                } else {
                    state.set(PlayerStates.PAUSED);
                }
                break;
            case Player.STATE_ENDED:
                updateHandler.removeMessages(MSG_PLAY_UPDATE);
                if (player != null) {
                    // Stopping here leaves the player idle after the last item, ready for a later
                    // play call to prepare a new source.
                    player.stop();
                }
                if (events != null && player != null) {
                    events.onCompletion(player.getCurrentPosition(), player.getDuration());
                }
                break;
        }
    }

    @Override
    public void onSeekProcessed() {
        L.d(TAG, "onSeekProcessed");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        L.d(TAG, "onLoadingChanged-->isLoading:" + isLoading);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        L.d(TAG, "onRepeatModeChanged:" + repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        L.d(TAG, "onShuffleModeEnabledChanged:" + shuffleModeEnabled);

    }

    public void onTimelineChanged(Timeline timeline, Object manifest) {
        L.d(TAG, "onTimelineChanged-->" +
                "timeline:" + timeline +
                ",manifest:" + manifest);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        L.d(TAG, "onPositionDiscontinuity:" + reason);
    }

    public void play(String sourcePath, final boolean playWhenReady) {
        try {
            // Stored before the source is built, so the tick reports and the http check in
            // updateEvents use the new path even if the build fails.
            this.sourcePath = sourcePath;
            Uri uri = Uri.parse(sourcePath);
            final MediaSource source = buildMediaSource(uri);
            // If the ExoPlayer was not built within the constructor's wait, play silently does
            // nothing.
            if (this.player != null) {
                updateHandler.post(()->{
                    player.setPlayWhenReady(playWhenReady);
                    player.prepare(source);
                    // The flags are cleared on the player thread after prepare, so the next READY
                    // callback fires onStart and onPlay again.
                    onPrepared = false;
                    onPlayed = false;
                    state.set(PlayerStates.BUFFERING);
                });
            }
        } catch (Exception ex) {
            L.e(TAG, ex);
        }
    }

    public void release() {
        // Releasing on the handler thread keeps the ExoPlayer calls on the thread that built it;
        // the state becomes STOPPED, not a separate released value.
        updateHandler.post(()->{
            updateHandler.removeMessages(MSG_PLAY_UPDATE);
            if (player != null) {
                player.release();
            }
            state.set(PlayerStates.STOPPED);
        });
    }

    public void reset() {
        // Removing the tick right away on the calling thread stops queued progress reports before
        // the posted reset below runs.
        updateHandler.removeMessages(MSG_PLAY_UPDATE);
        updateHandler.post(()->{
            if (player != null) {
                player.stop();
            }
            state.set(PlayerStates.STOPPED);

            onPrepared = false;
            onPlayed = false;

            // Clearing the stall counters makes the next source start stall detection from
            // position 0 with no loading state pending.
            freezeCount = 0;
            lastPosition = 0;
            isLoading = false;
        });
    }

    public void seekTo(long progress) {
        L.d(TAG, "seekTo:" + progress);
        if (player != null) {
            // The position is in milliseconds and is passed straight to ExoPlayer from the calling
            // thread.
            player.seekTo(progress);
        }
    }


    public void setEventsListener(PlayerEvents mPlayerEvents) {
        events = mPlayerEvents;
    }

    public void setVolume(float volume) {
        if (state.get() == PlayerStates.ERROR) {
            return;
        }
        // The float is boxed into msg.obj and cast back in handleMessage, where it is applied only
        // if the ExoPlayer exists.
        updateHandler.sendMessage(updateHandler.obtainMessage(MSG_SET_VOLUME, volume));
    }

    @NonNull
    public PlayerStates getStates() {
        return state;
    }

    public void stop() {
        // Like reset, but it notifies onStop and keeps the prepared, played and stall counters as
        // they are.
        updateHandler.post(()->{
            updateHandler.removeMessages(MSG_PLAY_UPDATE);
            if (player != null) {
                player.stop();
            }
            state.set(PlayerStates.STOPPED);
            if (events != null) {
                events.onStop();
            }
        });
    }

    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        // Returns 0 when the ExoPlayer was never built.
        return 0;
    }

    private void updateEvents() {
        int percent = 0;
        long dur = 0;
        long pos = 0;
        if (player != null) {
            dur = player.getDuration();
            pos = player.getCurrentPosition();
        }
        if (dur != 0) {
            // Percent played in whole numbers, e.g. pos 30000 and dur 120000 give 3000000 / 120000
            // = 25; a zero duration leaves it at 0.
            percent = (int) ((pos * 100) / dur);
        }
        if (events != null) {
            events.onPlayUpdate(sourcePath, percent, pos, dur);
        }

        // Sources that are not http URLs are treated as fully buffered; only http sources ask the
        // player for its buffered percentage.
        int bufferPercent = 100;
        if (MusicUtils.isHttpUrl(sourcePath)) {
            bufferPercent = player.getBufferedPercentage();
        }
        if (events != null) {
            events.onBuffering(bufferPercent);
        }

        // A position unchanged since the last tick counts as a stall tick. From lastPosition 4000,
        // ticks at 5000, 5000, 5000, 5000 give counts 0, 1, 2, 3, so loading is reported on the
        // fourth tick if the player is buffering.
        if (lastPosition == pos) {
            freezeCount++;
        } else {
            freezeCount = 0;
        }
        if (freezeCount >= 3 && !isLoading && player.getPlaybackState() == Player.STATE_BUFFERING) {
            if (events != null) {
                events.onLoading(true);
            }
            isLoading = true;
        } else if (freezeCount == 0 && isLoading && player.getPlaybackState() !=
                Player.STATE_BUFFERING) {
            if (events != null) {
                events.onLoading(false);
            }
            isLoading = false;
        }
        this.lastPosition = pos;
        // This second send is dropped by removeMessages at the start of the next tick, which keeps
        // a single tick loop.
        updateHandler.sendEmptyMessageDelayed(MSG_PLAY_UPDATE, MSG_PLAY_DELAY_TIME);
    }


    @NonNull
    public String getUserAgent(String appName) {
        String versionName;
        try {
            // Falls back to the application instance so the package lookup below still has a
            // context.
            if (mContext == null) {
                mContext = MainApplication.getInstance();
            }
            String packageName = mContext.getPackageName();
            PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package still yields a usable user agent, with "?" as the version.
            versionName = "?";
        }
        // Produces the form appName/version (Linux;Android release) followed by the fixed
        // ExoPlayer library token.
        return appName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") " + "ExoPlayerLib/2.18.0";
    }

    /**
     * 状态更新等
     */
    public static class UpdateHandler extends WeakReferenceHandler<ExoMp3Player> {

        public UpdateHandler(ExoMp3Player reference) {
            super(reference);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ExoMp3Player player = mWeakReferenceInstance.get();
            switch (msg.what) {
                case MSG_PLAY_UPDATE:
                    removeMessages(MSG_PLAY_UPDATE);
                    // Rescheduled before the work and whether or not the instance is still alive,
                    // so only removeMessages ends the loop.
                    sendEmptyMessageDelayed(MSG_PLAY_UPDATE, MSG_PLAY_DELAY_TIME);
                    if (player != null) {
                        player.updateEvents();
                    }
                    break;
                case MSG_SET_VOLUME:
                    if (player != null && player.player != null) {
                        // Volume is applied on the handler thread, which is the thread that built
                        // the ExoPlayer.
                        player.player.setVolume((float) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
