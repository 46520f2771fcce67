package net.fennora.sytaren.speech.inter;

import androidx.annotation.Nullable;

import net.fennora.sytaren.speech.presenter.VoiceSlaver;

/**
 * A processor that answers wake-free words outside a voice session.
 */
public interface MvwForSlaverListener {
    @Nullable
    VoiceSlaver.ProcessResult dispatchMvw(String command);
}
