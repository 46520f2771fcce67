package net.fennora.sytaren.speech.controller;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.voice.record.RecordManager;
import net.fennora.sytaren.common.voice.record.Recorder;
import net.fennora.sytaren.speech.presenter.TTSPlayEntry;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.utils.L;

/**
 * Voice outside a voice session: spoken prompts, and the push-to-talk record of the group talk
 * (the phone's microphone to the talk's record callback, 16 kHz for high-frequency groups, else
 * 8 kHz; wake-word listening pauses meanwhile).
 */
public class VoiceController {
    private static final String TAG = "VoiceController";
    private static final VoiceController INSTANCE = new VoiceController();
    private boolean mvwPausedByRecord;

    public static VoiceController getController() {
        return INSTANCE;
    }

    public void startPlay(@NonNull Context context, @NonNull TTSPlayEntry entry) {
        TTSPresenter.getPresenter(context).addEntry(entry);
    }

    /**
     * Speaks text; type 1 is a tip to the driver.
     */
    public void startPlay(@NonNull Context context, int type, String text) {
        L.d(TAG, "startPlay " + type + " " + text);
        TTSPresenter.getPresenter(context).directionSpeak(text);
    }

    public void startIMRecord(@NonNull Context context, boolean reserve, boolean highFrequency, int mode, boolean speechWakeup) {
        L.d(TAG, "startIMRecord reserve=" + reserve + " high=" + highFrequency + " mode=" + mode);
        if (speechWakeup) {
            RecordManager.getManager().setMVMStatus(false);
            mvwPausedByRecord = true;
        }
        Recorder.getRecorder().startIMRecorder(highFrequency ? 16000 : 8000);
    }

    public void endRecord(@NonNull Context context) {
        Recorder.getRecorder().stopIMRecorder();
        if (mvwPausedByRecord) {
            mvwPausedByRecord = false;
            RecordManager.getManager().setMVMStatus(true);
        }
    }
}
