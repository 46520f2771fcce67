package net.fennora.sytaren.speech.slaver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.speech.presenter.VoiceSlaver;

/**
 * A processor's answer: its code, what to say, whether the session ends, and the action run once
 * it is said.
 */
public class SimpleResult extends VoiceSlaver.ProcessResult {
    @NonNull
    private final VoiceSlaver.ProcessResultCode code;
    @Nullable
    private final String tts;
    private final boolean exit;
    @Nullable
    private final Runnable action;

    public SimpleResult(@NonNull VoiceSlaver.ProcessResultCode code, @Nullable String tts, boolean exit, @Nullable Runnable action) {
        this.code = code;
        this.tts = tts;
        this.exit = exit;
        this.action = action;
    }

    @NonNull
    @Override
    public VoiceSlaver.ProcessResultCode getResult() {
        return code;
    }

    @Nullable
    @Override
    public String getTTS() {
        return tts;
    }

    @Override
    public boolean isExit() {
        return exit;
    }

    @Override
    public void doAction() {
        if (action != null) {
            action.run();
        }
        super.doAction();
    }
}
