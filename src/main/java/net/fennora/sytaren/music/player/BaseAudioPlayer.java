/*
 * Defines the common contract for an audio player (play, pause, seek, volume, state and duration
 * queries, event listener) and gives every subclass a shared UpdateHandler. Once a MSG_PLAY_UPDATE
 * message is sent to that handler, it calls the subclass's updateEvents about once a second and
 * keeps rescheduling itself, so subclasses only supply the per-tick work.
 */
package net.fennora.sytaren.music.player;

import android.os.Message;

import androidx.annotation.NonNull;

import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.WeakReferenceHandler;

public abstract class BaseAudioPlayer {

    public static final String TAG = "BaseAudioPlayer";

    public static final int BASE_MSG = 0x20000;
    public static final int MSG_PLAY_UPDATE = 0x10007;
    public static final int MSG_PLAY_DELAY_TIME = 1000;

    /**
     * Created with the instance and bound to it weakly, so a pending tick does not keep a
     * discarded player alive.
     */
    protected UpdateHandler updateHandler = new UpdateHandler(this);

    public abstract void updateEvents();

    public abstract void play(AudioInfo info);

    public abstract void resume();

    public abstract void pause();

    public abstract void seek(int progress);

    public abstract void seekTo(long progress);

    public abstract void stop();

    public abstract void release();

    public abstract void setVolume(float volume);

    public abstract void prepare(AudioInfo info);

    public abstract void setEventsListener(PlayerEvents mPlayerEvents);

    @NonNull
    public abstract PlayerStates getStates();

    public abstract long getCurrentPosition();

    public abstract void reset();

    public abstract long getDuration();

    public void setVolumeChangeRate(float percent){}

    /**
     * Default answer is yes; subclasses can override it to report that the player is not ready to
     * change item.
     */
    public boolean isReadyChangeItem() {
        return true;
    }

    /**
     * 状态更新等
     */
    public static class UpdateHandler extends WeakReferenceHandler<BaseAudioPlayer> {

        public UpdateHandler(BaseAudioPlayer reference) {
            super(reference);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_PLAY_UPDATE) {
                // Drops any other queued tick first, so repeated sends still leave a single loop
                // running.
                removeMessages(MSG_PLAY_UPDATE);
                BaseAudioPlayer player = mWeakReferenceInstance.get();
                if (player != null) {
                    try {
                        player.updateEvents();
                    } catch (Throwable e) {
                        // Any failure in updateEvents is only logged, so one bad tick does not
                        // stop the loop.
                        L.e(TAG, e);
                    }
                }
                // Rescheduled even when the weak reference has been cleared, so the loop keeps
                // running until someone removes MSG_PLAY_UPDATE.
                sendEmptyMessageDelayed(MSG_PLAY_UPDATE, MSG_PLAY_DELAY_TIME);
            }
        }
    }
}
