package net.fennora.sytaren.speech.presenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.common.inter.SpeechChoiceActionListener;
import net.fennora.sytaren.common.base.mirror.SpeechBaseLayer;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.inter.IVoiceView;

/**
 * The voice view that outlives a session: it hands each view call to the speech page on top
 * (EngineManager.getTop(), when that page is a view), and lets any screen end the session or
 * close its list.
 */
public class VoiceStateProxy implements IVoiceView {
    private static final VoiceStateProxy INSTANCE = new VoiceStateProxy();
    /**
     * Set while a result waits for its page (layer) to be shown on the car before it is acted on.
     */
    private volatile boolean waitToAddLayer;

    public static VoiceStateProxy get() {
        return INSTANCE;
    }

    /**
     * Pages that show a spoken choice themselves (the map's choice view), newest last.
     */
    private final List<SpeechChoiceActionListener> choiceViews = new CopyOnWriteArrayList<>();

    /**
     * The speech page on top, else the newest registered choice page that is a voice view.
     */
    @Nullable
    private static IVoiceView view() {
        SpeechBaseLayer top = EngineManager.getTop();
        if (top instanceof IVoiceView) {
            return (IVoiceView) top;
        }
        List<SpeechChoiceActionListener> views = INSTANCE.choiceViews;
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i) instanceof IVoiceView) {
                return (IVoiceView) views.get(i);
            }
        }
        return null;
    }

    public void addChoiceView(@NonNull SpeechChoiceActionListener listener) {
        choiceViews.remove(listener);
        choiceViews.add(listener);
    }

    public void removeChoiceView(@NonNull SpeechChoiceActionListener listener) {
        choiceViews.remove(listener);
    }

    public boolean isWaitToLayer() {
        return waitToAddLayer;
    }

    public void setWaitToAddLayer(boolean wait) {
        waitToAddLayer = wait;
    }

    /**
     * Ends the voice session and closes its pages.
     */
    public void destroyVoice() {
        VoicePresenter presenter = VoicePresenter.getPresenter();
        if (presenter.isAlive()) {
            presenter.destroy(true);
        }
        EngineManager.dismissAllSpeech();
    }

    /**
     * Closes a multi-select list; with destroy the session ends too.
     */
    public void exitSpeechMultiPage(boolean destroy) {
        if (!VoicePresenter.getPresenter().isMultiSelect()) {
            return;
        }
        speechSelect(-2);
        if (destroy) {
            destroyVoice();
        }
    }

    @Override
    public int getPageVoiceType() {
        IVoiceView v = view();
        return v == null ? 0 : v.getPageVoiceType();
    }

    @Override
    public void onInit() {
        IVoiceView v = view();
        if (v != null) v.onInit();
    }

    @Override
    public void onDestroy() {
        waitToAddLayer = false;
        IVoiceView v = view();
        if (v != null) v.onDestroy();
    }

    @Override
    public void monitoring(int volume) {
        IVoiceView v = view();
        if (v != null) v.monitoring(volume);
    }

    @Override
    public void monitorSelect(boolean select) {
        IVoiceView v = view();
        if (v != null) v.monitorSelect(select);
    }

    @Override
    public void recognizing() {
        IVoiceView v = view();
        if (v != null) v.recognizing();
    }

    @Override
    public void recognizedSuccess(String text) {
        IVoiceView v = view();
        if (v != null) v.recognizedSuccess(text);
    }

    @Override
    public void recognized(String text, int code) {
        IVoiceView v = view();
        if (v != null) v.recognized(text, code);
    }

    @Override
    public void onlyReadAction(String tts) {
        IVoiceView v = view();
        if (v != null) v.onlyReadAction(tts);
    }

    @Override
    public void supportAction(String rawText, String tts, Object customItem, List entries, int refreshPage, int selectedIndex) {
        IVoiceView v = view();
        if (v != null) v.supportAction(rawText, tts, customItem, entries, refreshPage, selectedIndex);
    }

    @Override
    public void unsupportAction(String rawText, String tts, int code, String tip) {
        IVoiceView v = view();
        if (v != null) v.unsupportAction(rawText, tts, code, tip);
    }

    @Override
    public int refreshMultiDialog(int page, int offset) {
        IVoiceView v = view();
        return v == null ? -1 : v.refreshMultiDialog(page, offset);
    }

    @Override
    public void resetMultiDialog() {
        IVoiceView v = view();
        if (v != null) v.resetMultiDialog();
    }

    @Override
    public void speechSelect(int index) {
        IVoiceView v = view();
        if (v != null) v.speechSelect(index);
    }

    @Override
    public void hiddenSpeechImage() {
        IVoiceView v = view();
        if (v != null) v.hiddenSpeechImage();
    }

    @Override
    public void dismissMyDialog() {
        IVoiceView v = view();
        if (v != null) v.dismissMyDialog();
    }

    /**
     * With no page showing the session, a completed action ends the session here.
     */
    @Override
    public void actionComplete(boolean complete) {
        IVoiceView v = view();
        if (v != null) {
            v.actionComplete(complete);
        } else if (complete) {
            destroyVoice();
        }
    }
}
