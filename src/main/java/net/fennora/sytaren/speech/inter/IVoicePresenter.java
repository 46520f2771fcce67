package net.fennora.sytaren.speech.inter;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.speech.SpeechSource;

/**
 * A voice session: started from a source with its view, listening, speaking and ended.
 */
public interface IVoicePresenter {
    void init(@NonNull Context context, IVoiceView voiceActionView, @NonNull SpeechSource id, int speechFrom);

    boolean isAlive();

    void startASR();

    void endASR();

    void stopSpeak();

    void setContinueListening(boolean continueListening);

    void reset();

    void destroy(boolean isExpTTS);
}
