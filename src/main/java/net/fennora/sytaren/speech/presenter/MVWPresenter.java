package net.fennora.sytaren.speech.presenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.voice.record.RecordManager;
import net.fennora.sytaren.speech.MvWDispatcher;
import net.fennora.sytaren.speech.SpeechSource;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.engine.EngineSettings;
import net.fennora.sytaren.speech.engine.IEngineMVW;
import net.fennora.sytaren.speech.inter.IMVWPresenter;
import net.fennora.sytaren.speech.mvw.IFlytekMVW;
import net.fennora.sytaren.speech.mvw.MVWListener;
import net.fennora.sytaren.speech.mvw.MvwThresholdWord;
import net.fennora.sytaren.speech.txz.TxzMVW;
import net.fennora.sytaren.utils.L;

/**
 * The app's wake words on the engine: the wake word (and the assistant's nickname) opens a voice
 * session; any other word heard is a wake-free command for the listeners (MvWDispatcher). The
 * global words are the wake words and the user's custom words; the page words come from the
 * page shown.
 */
public class MVWPresenter implements IMVWPresenter {
    private static final String TAG = "MVWPresenter";
    private static MVWPresenter instance;

    private final Context context;
    private final IEngineMVW engineMVW;
    private final List<OnMVMCommandListener> listeners = new CopyOnWriteArrayList<>();
    private final List<String> customWords = new ArrayList<>();
    private int pauseMask;

    public static synchronized MVWPresenter getInstance() {
        if (instance == null) {
            instance = new MVWPresenter(MainApplication.getInstance());
        }
        return instance;
    }

    private MVWPresenter(@NonNull Context context) {
        this.context = context.getApplicationContext();
        if (EngineManager.isTxz()) {
            engineMVW = TxzMVW.getInstance();
        } else {
            IFlytekMVW mvw = new IFlytekMVW(EngineManager.getEngine(),
                    (id, word) -> CBThreadPoolExecutor.runOnMainThread(() -> onWakeup(word)));
            RecordManager.getManager().addMVMCallBack(mvw);
            engineMVW = mvw;
        }
        engineMVW.initMVW(globalWords());
        if (EngineManager.getSettings().isSpeechWakeup()) {
            engineMVW.startMVW();
            RecordManager.getManager().setMVMStatus(true);
        }
    }

    @NonNull
    private static List<String> wakeWords() {
        EngineSettings settings = EngineManager.getSettings();
        List<String> words = new ArrayList<>();
        if (settings.wakeupKeywords != null) {
            words.addAll(Arrays.asList(settings.wakeupKeywords));
        }
        if (!TextUtils.isEmpty(settings.nickname)) {
            words.add(settings.nickname);
        }
        return words;
    }

    @NonNull
    private List<MvwThresholdWord> globalWords() {
        List<MvwThresholdWord> list = new ArrayList<>();
        for (String w : wakeWords()) {
            list.add(new MvwThresholdWord(w));
        }
        synchronized (customWords) {
            for (String w : customWords) {
                list.add(new MvwThresholdWord(w));
            }
        }
        return list;
    }

    /**
     * A word was heard: the wake word opens a voice session, any other word is a command.
     */
    void onWakeup(String word) {
        L.d(TAG, "heard " + word);
        if (wakeWords().contains(word)) {
            VoicePresenter presenter = VoicePresenter.getPresenter();
            if (!presenter.isAlive()) {
                presenter.init(context, VoiceStateProxy.get(), SpeechSource.GLOBAL, 0);
            }
            return;
        }
        for (OnMVMCommandListener l : listeners) {
            if (l.onMVMCommand(word)) {
                return;
            }
        }
    }

    @Override
    public void addMVMCommandListener(OnMVMCommandListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The page shown has new words (its list changed, or another page came up).
     */
    @Override
    public void updatePageDomain() {
        Layer top = LayerManager.get().getTopExcludeSpeech();
        if (!(top instanceof MVWListener)) {
            engineMVW.resetPageMvw();
            return;
        }
        MVWListener page = (MVWListener) top;
        List<MvwThresholdWord> words = new ArrayList<>();
        List<String> pageWords = page.getMvwWords();
        if (pageWords != null) {
            for (String w : pageWords) {
                words.add(new MvwThresholdWord(w));
            }
        }
        engineMVW.setCarPageMvwDomain(page.getBizTypes());
        engineMVW.setCurrentPageMVWWords(words);
        L.d(TAG, "page words " + words.size() + ", see-can-say " + MvWDispatcher.get().isSeeCanBeSay());
    }

    /**
     * The user's custom wake-free words, separated by commas or spaces.
     */
    @Override
    public void setGlobalWord(String keywords) {
        synchronized (customWords) {
            customWords.clear();
            if (!TextUtils.isEmpty(keywords)) {
                for (String w : keywords.split("[,，;；\\s]+")) {
                    if (!w.isEmpty()) customWords.add(w);
                }
            }
        }
        engineMVW.setGlobalWord(globalWords());
    }

    @Override
    public int getGlobalMVMStatus() {
        return pauseMask;
    }

    @Override
    public synchronized void pauseGlobalMVW(PauseType type) {
        if (pauseMask == 0) {
            engineMVW.stopMVW();
        }
        pauseMask |= 1 << type.ordinal();
    }

    @Override
    public synchronized void resumeGlobalMVW(PauseType type) {
        pauseMask &= ~(1 << type.ordinal());
        if (pauseMask == 0 && EngineManager.getSettings().isSpeechWakeup()) {
            engineMVW.startMVW();
        }
    }
}
