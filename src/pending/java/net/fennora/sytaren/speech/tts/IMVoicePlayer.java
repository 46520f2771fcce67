package net.fennora.sytaren.speech.tts;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The player of talkie (IM) voice messages: whether one is being spoken, its volume while music
 * ducks, and going on with one that a voice session interrupted.
 */
public class IMVoicePlayer {
    private static IMVoicePlayer sInstance;
    @Nullable
    private MediaPlayer player;
    private boolean interrupted;
    private float volume = 1f;

    private IMVoicePlayer() {
    }

    @NonNull
    public static synchronized IMVoicePlayer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IMVoicePlayer();
        }
        return sInstance;
    }

    public synchronized boolean isSpeaking() {
        return player != null && player.isPlaying();
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    /**
     * Goes on with a message that was interrupted.
     */
    public synchronized void resume() {
        if (player != null && interrupted) {
            interrupted = false;
            player.setVolume(volume, volume);
            player.start();
        }
    }
}
