package net.fennora.sytaren.speech.engine;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.SpeechBaseLayer;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.navi.presenter.inter.callback.NavigationTtsCallback;
import net.fennora.sytaren.navi.utils.NaviRingPlayUtil;
import net.fennora.sytaren.speech.asr.EngineASR;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.speech.tts.TTS_SPEAK_LEVEL;
import net.fennora.sytaren.speech.txz.TxzDialogInterceptor;
import net.fennora.sytaren.speech.txz.TxzPlayerBuilder;
import net.fennora.sytaren.utils.L;

import standin.speech.SpeechEngineStandIn;

/**
 * The speech engine of the app and what hangs on it: which engine the car asks for (TXZ or
 * iFlytek, from the client info), the engine itself with its recognizer, the engine settings, the
 * registered voice processors, and the speech pages shown in the phone, car and virtual-map
 * containers.
 */
public class EngineManager {
    private static final String TAG = "EngineManager";
    private static final EngineManager INSTANCE = new EngineManager();

    @Nullable
    private SpeechEngine engine;
    @Nullable
    private EngineASR asr;
    @Nullable
    private EngineSettings settings;
    private boolean engineInitSuccess;
    private boolean slaverFistInit;
    @NonNull
    private final List<VoiceSlaver> slavers = new ArrayList<>();
    @Nullable
    private TxzDialogInterceptor dialogInterceptor;
    @Nullable
    private ViewGroup phoneSpeechContainer;
    @Nullable
    private ViewGroup carSpeechContainer;
    @Nullable
    private ViewGroup virtualMapContainer;
    /**
     * Speech pages shown, the newest last.
     */
    @NonNull
    private final List<SpeechBaseLayer> speechLayers = new ArrayList<>();

    @NonNull
    public final TxzPlayerBuilder playerBuilder = new TxzPlayerBuilder();

    /** The speech side speaks the navigation's words and plays its prompt sounds. */
    private EngineManager() {
        NaviDataManager.get().setNavigationTtsCallback(new NavigationTtsCallback() {
            @Override
            public void onPlayTts(int type, String text) {
                TTSPresenter.getPresenter(MainApplication.getInstance()).naviSpeak(text);
            }

            @Override
            public void onBroadcastMute() {
                TTSPresenter.getPresenter(MainApplication.getInstance()).stopSpeakByLevel(TTS_SPEAK_LEVEL.NAVI);
            }

            @Override
            public void onNavigationStop() {
                onBroadcastMute();
            }

            @Override
            public void onPlayRing(NaviRingPlayUtil.RingData ringData) {
                getEngine();
                playerBuilder.playPCMData(ringData.data);
            }
        });
    }

    @NonNull
    public static EngineManager getInstance() {
        return INSTANCE;
    }

    @Nullable
    private static ECP_C2P_CLIENT_INFO clientInfo() {
        return PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().getClientInfo();
    }

    private static int engineType() {
        ECP_C2P_CLIENT_INFO info = clientInfo();
        return info == null ? ECP_C2P_CLIENT_INFO.ECP_SPEECH_ENGINE_IFY : info.getSupportSpeechEngine();
    }

    public static boolean isTxz() {
        return engineType() == ECP_C2P_CLIENT_INFO.ECP_SPEECH_ENGINE_TXZ;
    }

    public static boolean isIFlytek() {
        int type = engineType();
        return type == ECP_C2P_CLIENT_INFO.ECP_SPEECH_ENGINE_IFY
                || type == ECP_C2P_CLIENT_INFO.ECP_SPEECH_ENGINE_IFY_ADVANCED
                || type == ECP_C2P_CLIENT_INFO.ECP_SPEECH_ENGINE_IFY_PRO;
    }

    /**
     * Speech is on when the car names an engine this app has.
     */
    public static boolean enableEngine() {
        return isTxz() || isIFlytek();
    }

    public static boolean isDisableVR() {
        ECP_C2P_CLIENT_INFO info = clientInfo();
        return info != null && isDisableVR(info);
    }

    public static boolean isDisableVR(@NonNull ECP_C2P_CLIENT_INFO client) {
        return client.isDisableVR();
    }

    /**
     * The engine, created and initialised on first use; it writes its speech through the app's
     * player builder (to the car or the phone's AudioTrack).
     */
    @NonNull
    public static synchronized SpeechEngine getEngine() {
        EngineManager m = INSTANCE;
        if (m.engine == null) {
            SpeechEngine e = new SpeechEngineStandIn();
            e.adapterManager().setPlayerBuilder(m.playerBuilder);
            e.initManager().doInitialize(new byte[0]);
            m.engine = e;
            m.engineInitSuccess = true;
            L.d(TAG, "engine ready, txz=" + isTxz());
        }
        return m.engine;
    }

    public static boolean isEngineInitSuccess() {
        return INSTANCE.engineInitSuccess;
    }

    @NonNull
    public static synchronized EngineASR getASR() {
        if (INSTANCE.asr == null) {
            INSTANCE.asr = new EngineASR(getEngine());
        }
        return INSTANCE.asr;
    }

    @NonNull
    public static synchronized EngineSettings getSettings() {
        if (INSTANCE.settings == null) {
            INSTANCE.settings = new EngineSettings(MainApplication.getInstance());
        }
        return INSTANCE.settings;
    }

    @NonNull
    public static EngineSupportSettings getSupportSettings() {
        return getSettings().getSupportSettings();
    }

    public boolean isSlaverFistInit() {
        return slaverFistInit;
    }

    public void setSlaverFistInit(boolean init) {
        slaverFistInit = init;
    }

    /**
     * The processors that SpeechBridge registers; each voice session asks them in turn.
     */
    public synchronized void initVoiceSlaver(@NonNull List<VoiceSlaver> list) {
        slavers.clear();
        slavers.addAll(list);
        for (VoiceSlaver slaver : list) {
            slaver.initSlaverTools();
        }
        L.d(TAG, "voice slavers: " + slavers.size());
    }

    /**
     * Wake word on/off, wake words during recognition ("what you see you can say"), and global
     * wake-free words, applied to the engine.
     */
    public void setMvwState(boolean wakeup, boolean wakeupAsr, boolean wakeupGlobal) {
        EngineSettings s = getSettings();
        s.enableWakeup(wakeup);
        s.enableWakeupAsr(wakeupAsr);
        s.enableWakeupGlobal(wakeupGlobal);
    }

    /**
     * The recognizer was released with its session; the next session makes a new one.
     */
    public synchronized void onASRDestroy() {
        asr = null;
    }

    public void setDialogInterceptor(@Nullable TxzDialogInterceptor interceptor) {
        dialogInterceptor = interceptor;
    }

    @Nullable
    public TxzDialogInterceptor getDialogInterceptor() {
        return dialogInterceptor;
    }

    public static void setPhoneSpeechContainer(@Nullable ViewGroup container) {
        INSTANCE.phoneSpeechContainer = container;
    }

    public static void setCarSpeechContainer(@Nullable ViewGroup container) {
        INSTANCE.carSpeechContainer = container;
    }

    public static void setVirtualMapContainer(@Nullable ViewGroup container) {
        INSTANCE.virtualMapContainer = container;
    }

    /**
     * A speech page shown in one of the containers (the newest is the top).
     */
    public static synchronized void addSpeech(@NonNull SpeechBaseLayer layer) {
        INSTANCE.speechLayers.remove(layer);
        INSTANCE.speechLayers.add(layer);
    }

    public static synchronized void removeSpeech(@NonNull SpeechBaseLayer layer) {
        INSTANCE.speechLayers.remove(layer);
    }

    @Nullable
    public static synchronized SpeechBaseLayer getTop() {
        List<SpeechBaseLayer> list = INSTANCE.speechLayers;
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static void dismissAllSpeech() {
        List<SpeechBaseLayer> shown;
        synchronized (EngineManager.class) {
            shown = new ArrayList<>(INSTANCE.speechLayers);
            INSTANCE.speechLayers.clear();
        }
        for (int i = shown.size() - 1; i >= 0; i--) {
            shown.get(i).finish();
        }
    }

    /**
     * Back closes the top speech page first.
     */
    public static boolean onBackPressed() {
        SpeechBaseLayer top = getTop();
        if (top == null) {
            return false;
        }
        if (!top.onBackPressed()) {
            removeSpeech(top);
            top.finish();
        }
        return true;
    }

    public static void destroyByPhone() {
        INSTANCE.phoneSpeechContainer = null;
        dismissAllSpeech();
    }

    public static void destroyByCar() {
        INSTANCE.carSpeechContainer = null;
        dismissAllSpeech();
    }

    public static void destroyByVirtualMap() {
        INSTANCE.virtualMapContainer = null;
        dismissAllSpeech();
    }
}
