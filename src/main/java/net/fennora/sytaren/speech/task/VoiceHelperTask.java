package net.fennora.sytaren.speech.task;

import android.content.Context;

import net.fennora.sytaren.SpeechBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.voice.record.RecordManager;
import net.fennora.sytaren.speech.SpeechSource;
import net.fennora.sytaren.speech.presenter.MVWPresenter;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.presenter.VoiceStateProxy;
import net.fennora.sytaren.utils.L;

/**
 * Starts the voice helper once the app is in front with the car connected and the microphone
 * allowed: the voice processors are registered (SpeechBridge), the wake words go on, and the
 * phone's microphone listens for them; optionally a voice session opens at once.
 */
public class VoiceHelperTask {
    private static final String TAG = "VoiceHelperTask";
    private static final VoiceHelperTask INSTANCE = new VoiceHelperTask();
    private boolean restart;

    /**
     * restart: stop the phone's microphone first, so that listening starts afresh.
     */
    public static VoiceHelperTask getInstance(boolean restart) {
        INSTANCE.restart = restart;
        return INSTANCE;
    }

    public void execute(boolean listen, boolean openSession) {
        Context context = MainApplication.getInstance();
        SpeechBridge.initSlaver(context);
        MVWPresenter mvw = MVWPresenter.getInstance();
        L.d(TAG, "execute listen=" + listen + " session=" + openSession + " restart=" + restart);
        if (restart) {
            RecordManager.getManager().stopRecorder(false, "voice helper restart");
        }
        if (listen) {
            mvw.updatePageDomain();
            RecordManager.getManager().startRecorder(context);
        }
        if (openSession && !VoicePresenter.getPresenter().isAlive()) {
            VoicePresenter.getPresenter().init(context, VoiceStateProxy.get(), SpeechSource.GLOBAL, 0);
        }
    }
}
