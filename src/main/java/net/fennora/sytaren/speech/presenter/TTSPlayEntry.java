package net.fennora.sytaren.speech.presenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.speech.tts.TTS_SPEAK_LEVEL;

/**
 * One text queued for speaking, with the callbacks of its playback.
 */
public abstract class TTSPlayEntry {
    /**
     * Start, then End, Interrupted or Removed.
     */
    public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
        return 0;
    }

    @Nullable
    private String ttsContent;

    public void setTTSContent(@Nullable String ttsContent) {
        this.ttsContent = ttsContent;
    }

    /**
     * The text to speak (set with setTTSContent unless overridden).
     */
    @Nullable
    public String ttsContentHead() {
        return ttsContent;
    }

    /**
     * Runs once the text has been spoken to its end.
     */
    public void executeSuccess() {
    }

    @NonNull
    public TTS_SPEAK_LEVEL playLevel() {
        return TTS_SPEAK_LEVEL.OTHER;
    }

    public void onEntryStartPlay() {
    }

    public boolean isVoiceStartEntry() {
        return false;
    }

    public boolean playEndWav() {
        return false;
    }

    @Nullable
    public Object getCustomObject() {
        return null;
    }

    public boolean replaceTTSNumber() {
        return false;
    }

    public boolean replaceTTSPinyinMistake() {
        return false;
    }
}
