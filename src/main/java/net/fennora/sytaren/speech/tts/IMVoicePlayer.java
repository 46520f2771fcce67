package net.fennora.sytaren.speech.tts;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.speech.presenter.TTSPresenter;

/**
 * The messages read out to the driver (chat and group notices) through the TTS queue, as the music
 * side sees them: whether one is being spoken, going on after audio focus comes back, and the
 * volume they follow while music ducks.
 */
public class IMVoicePlayer {
    private static IMVoicePlayer sInstance;
    @NonNull
    private final Context context;
    private volatile float volume = 1f;

    @NonNull
    public static synchronized IMVoicePlayer getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new IMVoicePlayer(context.getApplicationContext());
        }
        return sInstance;
    }

    private IMVoicePlayer(@NonNull Context context) {
        this.context = context;
    }

    public boolean isSpeaking() {
        return TTSPresenter.getPresenter(context).isSpeaking();
    }

    /**
     * Speaks what was held while another app had the audio.
     */
    public void resume() {
        TTSPresenter.getPresenter(context).resumeSpeak();
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
