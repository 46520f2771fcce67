/*
 * Plays an audio preview from a URL through one shared MediaPlayer and reports to a single
 * OnPlayerListener. startUrlPlay resets the player, prepares it asynchronously and starts a
 * once-per-second timer. handlePrepared starts playback, cancels that timer and begins a
 * once-per-second progress poll. If preparation is still pending when the timer reaches 15 ticks,
 * the timer reports an error and resets the player. Completion releases the player and clears the
 * callback fields, so the next startUrlPlay creates and registers fresh ones. All runnables run on
 * the main looper.
 */
package net.fennora.sytaren.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import net.fennora.sytaren.bridge.VoiceBridge;

public class MediaPlayerUtils {

    public MediaPlayer player;
    public static MediaPlayerUtils instance = null;
    public OnPlayerListener listener;
    /**
     * Number of preparation-timer ticks so far; resetTimer sets it back to 0.
     */
    public int seconds = 0;

    @SuppressWarnings("FieldCanBeLocal")
    public MediaPlayer.OnErrorListener errorListener;
    public MediaPlayer.OnPreparedListener preparedListener;
    public MediaPlayer.OnCompletionListener completionListener;

    public final Handler timerHandler = new Handler(Looper.getMainLooper());
    public final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            L.d("MediaPlayerUtils", "seconds == " + seconds);
            // The timer re-posts itself before the check. On the timeout path, resetTimer removes
            // that pending post, which ends the loop.
            timerHandler.postDelayed(this, 1000);
            // Example: the first run sees 0 and then increments. The run about 15 seconds after
            // the start sees 15 and reports the timeout.
            if (seconds >= 15) {
                listener.onError("\u8bd5\u542c\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                resetTimer();
                resetPlayer();
                return;
            }

            seconds++;
        }
    };
    public final Handler progressHandler = new Handler(Looper.getMainLooper());
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            L.d("MediaPlayerUtils", " mMediaPlayer.getDuration() === " + player.getDuration());
            // While no duration is available, an error is reported every second and the poll keeps
            // running.
            if (player == null || player.getDuration() <= 0) {
                listener.onError("\u83b7\u53d6\u8fdb\u5ea6\u5931\u8d25");
            } else {
                if (listener != null) {
                    // Computed in float to avoid int overflow, then truncated. Example: position
                    // 30000 ms of 120000 ms gives 25.
                    int progress = (int) (100.0f * player.getCurrentPosition() / player.getDuration());
                    listener.onProgress(progress);
                }
            }
            // Re-posts on every run; only stopProgressTimer ends the poll.
            progressHandler.postDelayed(this, 1000);
        }
    };

    public interface OnPlayerListener {
        void onPrepared();
        void onProgress(int progress);
        void onError(String errorInfo);
        void onCompletion();
    }

    public MediaPlayerUtils() {
    }

    public static synchronized MediaPlayerUtils getInstance() {
        if (instance == null) {
            instance = new MediaPlayerUtils();
        }
        return instance;
    }

    public void startUrlPlay(String url) {
        // A player is created on first use and again after release has cleared it.
        if (player == null) {
            player = new MediaPlayer();
        }

        if (player != null) {
            // stop and reset bring a reused player back to idle, so setDataSource is accepted
            // again. Stopping the progress poll first keeps it from reading a player that is being
            // reset.
            stopProgressTimer();
            player.stop();
            player.reset();
        }

        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            player.setDataSource(url);
            player.prepareAsync();
            resetTimer();
            // Starts the preparation timeout. It is only reached when setDataSource and
            // prepareAsync did not throw.
            timerHandler.post(timerRunnable);
        } catch (IOException e) {
            L.e("MediaPlayerUtils", "e == " + e.getMessage());
            listener.onError("\u8bd5\u542c\u6587\u4ef6\u64ad\u653e\u5931\u8d25");
            e.printStackTrace();
        }

        // These fields are null only before first use and after release, which is also when the
        // player is new. So each player gets its callbacks registered once.
        if (preparedListener == null) {
            preparedListener = this::handlePrepared;
            player.setOnPreparedListener(preparedListener);
        }
        if (completionListener == null) {
            completionListener = this::handleCompletion;
            player.setOnCompletionListener(completionListener);
        }

        if (errorListener == null) {
            errorListener = this::handleError;
            player.setOnErrorListener(errorListener);
        }

    }

    public final void handlePrepared(MediaPlayer mp) {
        L.d("MediaPlayerUtils", "Listener onPrepared()");
        if (listener != null) {
            listener.onPrepared();
        }

        player.start();

        // Cancels the preparation timeout now that preparation has finished.
        resetTimer();
        progressHandler.post(progressRunnable);
    }

    public final boolean handleError(MediaPlayer mp, int what, int extra) {
        L.d("MediaPlayerUtils", "Listener onError() what = " + what + ", extra = " + extra);

        // While speech is alive, the error is not passed to the listener.
        if (VoiceBridge.getImpl().isSpeechAlive()){
            L.d("MediaPlayerUtils", "skip show toast when speech isAlive ");
            // Returning false from an error listener makes MediaPlayer then call the completion
            // listener, so handleCompletion runs next in both paths.
            return false;
        }

        if (listener != null) {
            listener.onError("\u8bd5\u542c\u6587\u4ef6\u64ad\u653e\u5931\u8d25");
        }
        return false;
    }

    public final void handleCompletion(MediaPlayer mp) {
        L.d("MediaPlayerUtils", "Listener onCompletion()");
        // The player is released before the listener is told, so the listener never sees a live
        // player.
        release();
        if (listener != null) {
            listener.onCompletion();
        }
    }

    public void setPlayerListener(OnPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Frees the player, cancels both runnables and nulls the callback fields, so the next
     * startUrlPlay builds and wires a new player.
     */
    public void release() {
        L.d("MediaPlayerUtils", "release()");
        if (player != null) {
            player.stop();
            player.release();
            resetTimer();
            stopProgressTimer();
            errorListener = null;
            completionListener = null;
            preparedListener = null;
            player = null;
        }
    }

    /**
     * Stops playback but keeps the player and its callbacks. The next startUrlPlay resets it
     * before reuse.
     */
    public void stopPlay() {
        if (player != null) {
            stopProgressTimer();
            player.stop();
            if (listener != null) {
                listener.onCompletion();
            }
        }
    }

    public final void stopProgressTimer() {
        progressHandler.removeCallbacks(progressRunnable);
    }

    public final void resetTimer() {
        this.seconds = 0;
        timerHandler.removeCallbacks(timerRunnable);
    }

    /**
     * Used only on the timeout path. It keeps the player object and callback fields, unlike
     * release.
     */
    private void resetPlayer() {
        if (player != null) {
            stopProgressTimer();
            player.stop();
            player.reset();
        }
    }
}
