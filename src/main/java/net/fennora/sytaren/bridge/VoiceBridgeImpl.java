package net.fennora.sytaren.bridge;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.inter.SpeechChoiceActionListener;
import net.fennora.sytaren.speech.SpeechFragment;
import net.fennora.sytaren.speech.SpeechSource;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.presenter.VoiceStateProxy;
import net.fennora.sytaren.speech.tts.TTS_SPEAK_LEVEL;

/**
 * The speech module's side of VoiceBridge (loaded by name): spoken texts go to the TTS queue, the
 * voice page opens a session on the phone (page 2) or the car, and choice pages receive the
 * session's lists.
 */
public class VoiceBridgeImpl implements VoiceBridgeInterface {
    public static final int PAGE_PHONE = 2;

    private static Context context() {
        return MainApplication.getInstance();
    }

    /**
     * Type 0 speaks at once, cutting what other pages were saying; 1 waits its turn.
     */
    @Override
    public void tts(int type, String text) {
        TTSPresenter tts = TTSPresenter.getPresenter(context());
        if (type == 0) {
            tts.stopSpeakByLevel(TTS_SPEAK_LEVEL.OTHER);
        }
        tts.directionSpeak(text);
    }

    @Override
    public void tts(int type, int textResId) {
        tts(type, context().getString(textResId));
    }

    @Override
    public void ttsDirection(String text) {
        TTSPresenter.getPresenter(context()).directionSpeak(text);
    }

    @Override
    public boolean isSpeechAlive() {
        return VoicePresenter.getPresenter().isAlive();
    }

    /**
     * On the phone the voice page opens with the extras as its arguments; on the car the session
     * opens with the car's speech pages as its view (the voice helper registered the processors
     * when the app came to the front with the car connected).
     */
    @Override
    public void showSpeechDialog(int from, int page, @Nullable Bundle extras) {
        if (page == PAGE_PHONE) {
            Bundle args = extras == null ? new Bundle() : new Bundle(extras);
            if (!args.containsKey("speechFrom")) {
                args.putInt("speechFrom", from);
            }
            ActivityBridge.getImpl().addFragment(new SpeechFragment(), args);
            return;
        }
        VoicePresenter presenter = VoicePresenter.getPresenter();
        if (!presenter.isAlive()) {
            presenter.init(context(), VoiceStateProxy.get(), SpeechSource.GLOBAL, from);
        }
    }

    @Override
    public void dismissSpeechDialog() {
        VoiceStateProxy.get().destroyVoice();
        EngineManager.dismissAllSpeech();
    }

    @Override
    public void registerSpeechChoiceAction(SpeechChoiceActionListener listener) {
        if (listener != null) {
            VoiceStateProxy.get().addChoiceView(listener);
        }
    }

    @Override
    public void unRegisterMulSpeechChoiceAction(SpeechChoiceActionListener listener) {
        if (listener != null) {
            VoiceStateProxy.get().removeChoiceView(listener);
        }
    }
}
