/*
 * Runs one spoken-command round: it starts the speech recognizer and recording, speaks a welcome,
 * takes recognition results, and hands them to a VoiceSession that returns a
 * VoiceSlaver.ProcessResult. Each result becomes a queued TTS entry whose play-status callback
 * opens a layer, fragment or dialog, runs the result's action, reopens listening or ends the
 * round. A single status field, moved only through changeAsrStatus and guarded in the key places
 * by asrLock, decides which engine callbacks still count; Destroy makes most of them return early.
 * A round starts with init or initWithoutUI and ends with destroy, which releases the engine, ends
 * the recording session through a reference count and resumes paused music and TTS. Along the way
 * the recognizer state and text are mirrored to a connected car through PXCForCar, and the car
 * projection is switched to the front before acting when a result asks for it.
 */
package net.fennora.sytaren.speech.presenter;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.RunnableWithParameter;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.EcpEventBridge;
import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.bridge.VoiceBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MirrorBasePresentation;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.common.field.Motion;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.common.inter.SpeechChoiceActionListener;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.common.voice.record.RecordManager;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.sdk_communication.CarAudioPlayEndDispatcher;
import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;
import net.fennora.sytaren.sdk_communication.FennoRaRVHelper;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_INTERRUPT;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_MUSIC_DATA;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_TALKIE_DATA;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_TTS_DATA;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_VR_STATUS;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_VR_TTS_TEXT;
import net.fennora.sytaren.sdk_communication.PXCBasePair;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.R;
import net.fennora.sytaren.speech.SpeechSource;
import net.fennora.sytaren.speech.asr.ASRInitListener;
import net.fennora.sytaren.speech.asr.ASRListener;
import net.fennora.sytaren.speech.asr.IASREventListener;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.inter.ITTSListener;
import net.fennora.sytaren.speech.inter.IVoicePresenter;
import net.fennora.sytaren.speech.inter.IVoiceView;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.slaver.SlaverContentService;
import net.fennora.sytaren.speech.slaver.SlaverExit;
import net.fennora.sytaren.speech.tts.TTS_SPEAK_LEVEL;
import net.fennora.sytaren.speech.utils.EasyConnectListenerForVoice;
import net.fennora.sytaren.speech.utils.RandomStringUtils;
import net.fennora.sytaren.speech.utils.ScoStateManager;
import net.fennora.sytaren.speech.utils.SpeechUtils;
import net.fennora.sytaren.utils.BlueToothPhoneTools;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.ScreenBrightnessUtils;
import net.fennora.sytaren.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VoicePresenter，持有session
 */
public class VoicePresenter implements IVoicePresenter, ASRListener {

    /**
     * Init types passed to initAsr. INIT_TYPE_XF_ONE_SHOT comes from initWithoutUI, and
     * INIT_TYPE_XF or INIT_TYPE_TXZ from init, depending on EngineManager.isTxz(). Inside initAsr
     * only INIT_TYPE_TXZ changes behaviour: it enables the headset check and skips the car
     * recorder.
     */
    public static final int INIT_TYPE_XF = 1;
    public static final int INIT_TYPE_XF_ONE_SHOT = 2;
    public static final int INIT_TYPE_TXZ = 3;
    private static final String TAG = "VoicePresenter";
    /**
     * Lazily created by getPresenter. The constructor is public, so other code can still build
     * separate instances that do not share this state.
     */
    private static VoicePresenter instance;
    private Context context;
    /**
     * Sequence numbers for VR text sent to the car. decrementAndGet makes them count down from 0
     * (-1, -2, ...), and real-time partial text and final results share the one counter.
     */
    private final AtomicInteger sequence = new AtomicInteger();

    @Nullable
    private IVoiceView voiceView;
    @Nullable
    private SpeechSource speechSource;
    /**
     * Used only to log how long the welcome TTS took to start and then to end; it is reset at each
     * of those two points.
     */
    private long welcomeTime;
    private final PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
    // 4160: 车机麦克风打开, 4161: 车机麦克风关闭
    private int carMicStatus = 4160;

    /**
     * Counts the recording holders that endSession must release. resetInit sets it to 0,
     * startListening sets it to 1 when the phone records, and addReference sets it to 2.
     * endSession decrements it and tears down only at 0 or below, so after addReference the first
     * endSession (2 to 1) does nothing.
     */
    @NonNull
    private final AtomicInteger referenceCount = new AtomicInteger(0);
    private IASREventListener asrEventListener;
    /**
     * Run once and then cleared by destroy, after the engine and session are released.
     * addOnDestroy runs a task at once if the round is already destroyed.
     */
    private final CopyOnWriteArrayList<Runnable> onDestroyRunnables = new CopyOnWriteArrayList<>();
    /**
     * Run once and cleared at the very start of destroy, before the engine is released.
     */
    private final CopyOnWriteArrayList<Runnable> clearTasks = new CopyOnWriteArrayList<>();
    /**
     * Set by the error handlers that end the round. initWithoutUI skips the welcome runnable while
     * it is set. resetInit and destroy clear it.
     */
    private boolean startErrorFlag = false;

    private VoiceSession session;
    /**
     * Set by fakeAsrSuccess so that asrSuccessSync drops exactly one following engine result and
     * then clears it.
     */
    @Nullable
    private SRData fakeSrData;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock time at which the last destroy finished; exposed through getLastDestroyTime.
     */
    private long lastDestroyTime;

    /**
     * Posted 120 s after each accepted status change and removed at every change, so it only runs
     * once the status has stayed the same for two minutes.
     */
    private final Runnable monitorCheckRunnable = () -> monitorCheck();
    private boolean autoTesting;
    private boolean multiDialogFlag = true;
    /**
     * Set by fakeAsrSuccess. While it is set, asrSuccess drops any result that is not fake,
     * continueMonitorSelect does nothing, and an interrupted TTS entry no longer restarts
     * listening. resetInit clears it.
     */
    private boolean finished;
    /**
     * When this is false in multi-select mode, asrSuccess shows the recognised text but does not
     * pass it to the session.
     */
    private boolean continueListening = true;
    /**
     * True while the user is choosing from a list; it changes how results, errors and exit phrases
     * are handled. A ROUTE source starts with it set, and resetInit clears it.
     */
    private boolean multiSelect;

    private TTSPresenter ttsPresenter = TTSPresenter.getPresenter(MainApplication.getInstance());
    /**
     * Spoken and shown for error code 1002, and appended after the reboot error text.
     */
    private String exitText = MainApplication.getInstance().getString(R.string.speech_exit_1);

    /**
     * Origin of the round as given by the caller. 32 stops the welcome entry from restarting
     * listening, and 1 keeps multi-select running in handleExitResult even for exit results.
     */
    private int speechFrom = 0;

    /**
     * Current phase. Most callbacks read it without the lock, so destroy sets Destroy first and
     * late engine callbacks return early.
     */
    @NonNull
    private ASRStatue asrStatus = ASRStatue.Destroy;
    /**
     * Serialises status changes and result handling between engine callbacks, destroy and
     * startListening. In always-on mode asrSuccess uses tryLock, so a result that arrives while
     * another is being handled is dropped.
     */
    private final Lock asrLock = new ReentrantLock();

    @NonNull
    private final List<IOnInitCompleteEvent> initCompleteListeners = new ArrayList<>();
    @NonNull
    private final List<Runnable> resumeRunnables = new CopyOnWriteArrayList<>();
    /**
     * Records whether initAsr took transient audio focus, so that endSession abandons only focus
     * it actually requested.
     */
    private boolean audioFocusRequested = false;
    /**
     * True while a SlaverContentService joke result is being spoken; it is cleared 1 s after the
     * entry ends. In always-on mode, asrSuccess drops filler results while this holds and TTS is
     * speaking.
     */
    private boolean speakingContentService;
    /**
     * Set when the last handled command ends the round. In always-on mode, asrSuccess then drops
     * every further result until resetInit or breakAndContinueListening clears the flag.
     */
    private boolean lastOrderExit;
    /**
     * Start of the 15 s window in which always-on filler results are dropped: rc 10015 or 10006,
     * or "..." while TTS speaks. A value of 0 means no window has started yet.
     */
    private long firstAsrTime = 0;

    /**
     * Notified by init, initWithoutUI and initSession once the session exists or has been renewed,
     * with the source that started the round.
     */
    public interface IOnInitCompleteEvent {
        void onInitComplete(VoicePresenter voicePresenter, SpeechSource source);
    }

    public VoicePresenter() {
    }

    /**
     * Lazily creates the shared instance. It is synchronized so that concurrent first calls build
     * only one instance.
     */
    public static synchronized VoicePresenter getPresenter() {
        if (instance == null) {
            instance = new VoicePresenter();
        }
        return instance;
    }

    /**
     * Refreshes the TTS presenter reference and forwards every car audio play-end event to
     * EcpEventBridge as a VR speak end.
     */
    public void init() {
        L.d(TAG, "init() ->>>>>");
        ttsPresenter = TTSPresenter.getPresenter(MainApplication.getInstance());
        CarAudioPlayEndDispatcher.get().addListener(type -> {
            EcpEventBridge.getImpl().onVrSpeakEnd(type);
        });
    }

    public int getSpeechFrom() {
        return speechFrom;
    }

    public long getLastDestroyTime() {
        return lastDestroyTime;
    }

    /**
     * Decides the always-on mode that many methods check. It needs network access, a connected car
     * that supports its microphone, and echo cancellation on the car or via the phone. It also
     * needs KEY_SPEECH_ENGINE at 2001 or 2002 (the default of -1 fails) and the consecutive-talk
     * preference, which defaults to true. Example: network on, car connected with mic and echo
     * cancellation, engine 2002, preference unset gives true. The settings are re-read on every
     * call, so a change takes effect in the middle of a round.
     */
    public boolean enableAsrAllTime() {
        Application app = MainApplication.getInstance();
        if (!NetUtils.isOpenNetWork(app)) {
            return false;
        }
        if (pxcForCar.isConnecting() && !pxcForCar.isSupportMic()) {
            return false;
        }
        boolean isMulSearch = SpUtil.getBoolean(app, "key_consecutive_talk", true);
        int engine = SpUtil.getInt(app, "KEY_SPEECH_ENGINE", -1);
        return pxcForCar.isConnecting() && (pxcForCar.isSupportEchoCancellation() || pxcForCar.isSupportEchoCancellationViaPhone())
                && (engine == 2002 || engine == 2001) && isMulSearch;
    }

    /**
     * Starts a round entered by one-shot wakeup. It destroys any live round, completes a previous
     * non-proxy view, resets state, starts the engine with INIT_TYPE_XF_ONE_SHOT, prepares the
     * session, notifies init listeners and pauses other audio. Unlike init, it does not clear
     * cached VR text, set multiSelect for ROUTE, or mute the VM.
     */
    public void initWithoutUI(Context context, IVoiceView voiceView, @NonNull SpeechSource source, int speechFrom) {
        this.context = context;
        if (asrStatus != ASRStatue.Destroy) {
            destroy(true);
        }
        if (this.voiceView != null) {
            if (!(this.voiceView instanceof VoiceStateProxy)) {
                this.voiceView.actionComplete(true);
            }
        }
        resetInit();
        this.voiceView = voiceView;
        this.speechFrom = speechFrom;
        this.speechSource = source;
        initAsr(INIT_TYPE_XF_ONE_SHOT);
        L.d(TAG, "initASR result = " + true);
        // A new session is used as created. An existing one gets startNewSession before the
        // listeners run, which is the reverse of initSession's order.
        if (session == null) {
            session = new VoiceSession(this.context);
            for (IOnInitCompleteEvent in : initCompleteListeners) {
                in.onInitComplete(VoicePresenter.this, source);
            }
        } else {
            session.startNewSession();
            for (IOnInitCompleteEvent in : initCompleteListeners) {
                in.onInitComplete(VoicePresenter.this, source);
            }
        }
        pauseForSpeech();

        // If anything above has destroyed the round, nothing more is sent to the car or spoken.
        if (asrStatus == ASRStatue.Destroy) {
            L.e(TAG, "skip one-shot wakeup when voice Destroy");
            return;
        }

        // Tells the car that voice recognition is active; endSession later sends the same status
        // with false.
        ECP_P2C_VR_STATUS ecp_p2C_VR_Status = new ECP_P2C_VR_STATUS(context);
        ecp_p2C_VR_Status.setSource(ECP_P2C_VR_STATUS.VR_STATUS_SOURCE.VR);
        ecp_p2C_VR_Status.setStatus(true);
        pxcForCar.addSendCmdIfConnected(ecp_p2C_VR_Status);

        // The welcome runs through speechSourceRunnable. In always-on mode it is delayed 500 ms,
        // and asrSuccess and asrRealTimeTextSync remove it, so speech that arrives first cancels
        // the welcome.
        if (!startErrorFlag) {
            SpeechSource id = this.speechSource;
            speechSourceRunnable.setParameter(id);
            if (enableAsrAllTime()) {
                handler.postDelayed(speechSourceRunnable, 500);
            } else {
                speechSourceRunnable.run();
            }
        }
        L.d(TAG, "initWithoutUI isStartError:" + startErrorFlag);
        MobclickAgent.onAction(NewMotion.GLOBAL_CONNECTED_USE_FUNCTION, NewMotion.GLOBAL_SPEECH + (MediaProjectService.isDataReceiving() ? "-Connected" : "-NotConnected"));
        if (voiceView != null) {
            voiceView.onInit();
        }
        L.d(TAG, "initWithoutUI with:" + speechSource + ",Cnt:" + session.getAllProcessorSize());
    }

    /**
     * True in any status except Destroy, including Inited before the engine reports that it is
     * ready.
     */
    @Override
    public boolean isAlive() {
        return asrStatus != ASRStatue.Destroy;
    }

    @Nullable
    public SpeechSource getSpeechSource() {
        return speechSource;
    }

    /**
     * Stops the recognizer if it is recognising, and otherwise stops the current TTS instead. The
     * event listener hears onASREnd in both cases.
     */
    @Override
    public void endASR() {
        if (EngineManager.getASR().isASR()) {
            EngineManager.getASR().endASR();
            L.i(TAG, "---------endASR--------");
        } else {
            ttsPresenter.stopSpeak();
        }
        if (asrEventListener != null) {
            asrEventListener.onASREnd();
        }
    }

    /**
     * Injects a result as if it had been recognised. finished makes asrSuccess ignore real
     * results, and fakeSrData drops the next engine result in asrSuccessSync. Speech and
     * recognition are stopped, then the result is handled synchronously on the caller's thread. A
     * fake exit result goes to handleFakeExit, and the view is never told of a selection index.
     */
    public void fakeAsrSuccess(@NonNull SRData srData) {
        finished = true;
        fakeSrData = srData;
        srData.isFakeResult = true;
        L.d(TAG, "fakeAsrSuccess");
        stopSpeak();
        endASR();
        asrSuccess(srData);
    }

    public int getReferenceCount() {
        return referenceCount.get();
    }

    /**
     * Sets the count to 2 rather than adding one, so one extra endSession call is absorbed before
     * teardown.
     */
    public void addReference() {
        referenceCount.set(2);
    }

    /**
     * Open means exactly 4160; any other stored value reads as closed.
     */
    public boolean isCarMicOpen() {
        return carMicStatus == 4160;
    }

    /**
     * While this is set, startListening still changes status and starts recording but does not
     * start the recognizer.
     */
    public void setAutoTesting(boolean autoTesting) {
        this.autoTesting = autoTesting;
    }

    /**
     * Stores the car microphone state (4160 open, 4161 closed). With needProcess, closing destroys
     * a live round through VoiceStateProxy. Opening restarts the car recorder only if the car
     * supports its mic and speech wakeup is on. Any other value is only stored.
     */
    public void setCarMicStatus(int micStatus, boolean needProcess) {
        this.carMicStatus = micStatus;
        if (needProcess) {
            if (micStatus == 4161) {
                if (isAlive()) {
                    VoiceStateProxy.get().destroyVoice();
                } else {
                    L.d(TAG, "setCarMicStatus but speech is not alive");
                }
            } else if (micStatus == 4160) {
                boolean isSupportMic = pxcForCar.isSupportMic();
                boolean isWakeup = EngineManager.getSettings().isSpeechWakeup();
                L.d(TAG, "support mic = " + isSupportMic + ", speechWakeup = " + isWakeup);
                if (isSupportMic && isWakeup) {
                    RecordManager.getManager().startCarRecorder();
                }
            }
        }
    }

    @Override
    public void asrBegin() {
    }

    /**
     * Handles a recognizer error. The listener is told before the Destroy check, so it hears
     * errors even after destroy. In multi-select mode, 1003 and 2005 speak a message and then
     * cancel the selection, 2004 speaks a no-response message, and any other code keeps waiting
     * for a selection. Outside multi-select, the error goes to analytics when text came with it
     * and to handleAsrError on the main thread.
     */
    @Override
    public void asrError(int code, String randomRawText) {
        L.i(TAG, "-----asrError-----" + randomRawText + "----" + code);
        if (asrEventListener != null) {
            asrEventListener.onASRError();
        }
        if (asrStatus == ASRStatue.Destroy) {
            return;
        }
        if (multiSelect) {
            String ttsContent;
            if (code == 1003 || code == 2005) {
                // Example: 1003 speaks a random network-unavailable string, and 2005 speaks the
                // no-license text.
                ttsContent = (code == 1003) ? RandomStringUtils.getRandomNetUnavailableString(context) : MainApplication.getInstance().getString(R.string.error_for_no_license);
                String finalTtsContent = ttsContent;
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    onlyReadResult(finalTtsContent);
                });
                // Any non-Start status (end, interruption or removal) sends selection -2 and
                // completes the view. If the view is already gone, the round is destroyed instead.
                ttsPresenter.addEntry(new TTSPlayEntry() {
                    @Override
                    public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                        if (status != TTSPresenter.TTSPlayStatus.Start) {
                            CBThreadPoolExecutor.runOnMainThread(() -> {
                                if (getView() != null) {
                                    getView().speechSelect(-2);
                                    getView().actionComplete(true);
                                } else {
                                    L.e(TAG, "asrError:iVoiceView is null!");
                                    destroy(false);
                                }
                            });

                        }
                        return 0;
                    }

                    @Override
                    public @NonNull
                    TTS_SPEAK_LEVEL playLevel() {
                        return TTS_SPEAK_LEVEL.SELF;
                    }

                    @Override
                    public String ttsContentHead() {
                        return finalTtsContent;
                    }
                });
            } else if (code == 2004) {
                String finalTtsContent = ttsContent = RandomStringUtils.getRandomNotResponseString(context);
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    onlyReadNoResponse(finalTtsContent);
                });
                // After the no-response message, any non-Start status completes the view. Unlike
                // 1003 and 2005, no cancel index is sent.
                ttsPresenter.addEntry(new TTSPlayEntry() {
                    @Override
                    public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                        if (status != TTSPresenter.TTSPlayStatus.Start) {
                            CBThreadPoolExecutor.runOnMainThread(() -> {
                                if (getView() != null) {
                                    getView().actionComplete(true);
                                } else {
                                    L.e(TAG, "asrError2:iVoiceView is null!");
                                    destroy(false);
                                }
                            });
                        }
                        return 0;
                    }

                    @Override
                    public @NonNull
                    TTS_SPEAK_LEVEL playLevel() {
                        return TTS_SPEAK_LEVEL.SELF;
                    }

                    @Override
                    public @NonNull
                    String ttsContentHead() {
                        return finalTtsContent;
                    }
                });
            } else {
                // SpeakingTTS must be set first, through Processing because it is not accepted
                // from Listening. The completion in continueMonitorSelect then moves to Listening,
                // which is accepted only from Inited or SpeakingTTS.
                changeAsrStatus(ASRStatue.Processing);
                changeAsrStatus(ASRStatue.SpeakingTTS);
                continueMonitorSelect("", false);
            }
            return;
        }
        if (!TextUtils.isEmpty(randomRawText)) {
            MobclickAgent.onAction(NewMotion.GLOBAL_SPEECH, Motion.SPEECH_MAIN_INSTRUCT_ASR_ERROR.toString());
        }
        CBThreadPoolExecutor.runOnMainThread(() -> {
            handleAsrError(code, randomRawText);
        });
    }

    /**
     * Handles one final recognition result, either on a pool thread from asrSuccessSync or on the
     * caller's thread from fakeAsrSuccess. It filters out destroyed, finished and always-on filler
     * results. Then, under asrLock, it moves to Processing, stops TTS, shows and mirrors the text,
     * gets a ProcessResult from the session or from a multi-select phrase, and dispatches it
     * through handleSrResult.
     */
    @Override
    public void asrSuccess(@NonNull SRData srData) {
        L.d(TAG, "asrSuccess asrStatus = " + asrStatus + ", text = " + srData.getRawText());

        if (asrStatus == ASRStatue.Destroy) {
            L.d(TAG, "process is destroy " + asrStatus);
            return;
        }

        if (finished && !srData.isFakeResult) {
            L.d(TAG, "process IsFinished !");
            return;
        }

        // In always-on mode nothing is handled after an exit command. Every other result restarts
        // listening first, so the microphone stays open while the result is handled.
        boolean hasExitFlag = lastOrderExit;
        if (enableAsrAllTime()) {
            if (hasExitFlag) {
                L.d(TAG, "last order is exit !");
                return;
            }
            //每次有结果都刷新
            startListening();
        }
        // A result cancels a welcome that is still waiting out its 500 ms delay.
        handler.removeCallbacks(speechSourceRunnable);
        long currentTime = System.currentTimeMillis();
        boolean isJsonTts = false;
        // "..." while TTS speaks is treated like rc 10015 and 10006. Example: the first such
        // result at t=1000 sets firstAsrTime to 1000, and skipTime 0 is dropped. Another at
        // t=17000 gives 16000 and goes on, unless a joke is being spoken. Any other result resets
        // firstAsrTime to now.
        boolean isChechina = TTSPresenter.getPresenter(context).isSpeaking() && "...".equals(srData.getRawText());
        if (enableAsrAllTime() && (srData.getRc() == 10015 || srData.getRc() == 10006 || isChechina)) {
            if (firstAsrTime == 0) {
                firstAsrTime = currentTime;
            }
            int skipTime = (int)(currentTime - firstAsrTime);
            isJsonTts = isAlive() && TTSPresenter.getPresenter(context).isSpeaking() && speakingContentService;
            L.d(TAG, "timeSkip = " + skipTime + ", isSpeakContentService = " + isJsonTts);
            if (skipTime < 15 * 1000 || isJsonTts) {
                L.d(TAG, "skip asrSuccess when enableAsrAllTime");
                return;
            }
        } else {
            firstAsrTime = currentTime;
        }


        // Always-on mode can deliver overlapping results, so it uses tryLock and the later result
        // is dropped. Otherwise each result waits for the lock.
        boolean isConcurrent = enableAsrAllTime();
        boolean isLockSuccess;
        if (isConcurrent) {
            isLockSuccess = asrLock.tryLock();
        } else {
            asrLock.lock();
            isLockSuccess = true;
        }
        if (isLockSuccess) {
            try {
                // Processing is accepted only from Listening. From any other status the change is
                // only logged and the status keeps its value.
                changeAsrStatus(ASRStatue.Processing);
                ttsPresenter.stopSpeak();
                L.i(TAG, asrStatus + " asrSuccess---------" + srData.getRawText());
                // destroy sets Destroy before it takes asrLock, so a destroy that began while this
                // thread waited for the lock is seen here.
                if (asrStatus == ASRStatue.Destroy) {
                    return;
                }
                // Final text goes to the car with textFrom 2, while real-time text uses 1. When
                // setText returns false, nothing is sent and no sequence number is used.
                if (pxcForCar.isSupportSpeechVrShowText()) {
                    ECP_P2C_VR_TTS_TEXT vr_text = new ECP_P2C_VR_TTS_TEXT(context);
                    if (vr_text.setText(srData.getRealRawText())) {
                        vr_text.setSequence(sequence.decrementAndGet());
                        vr_text.setTextFrom(2);
                        pxcForCar.addSendCmdIfConnected(vr_text);
                    }
                }
                CBThreadPoolExecutor.runOnMainThread(() -> recognizedSuccess(srData));
                if (session == null) {
                    return;
                }
                // In multi-select with continueListening off, the text has already been shown but
                // is not processed.
                if ((multiSelect && !continueListening)) {
                    return;
                }
                VoiceSlaver.ProcessResult rst;
                // Deny-all and cancel phrases are matched before the session sees the text. On the
                // phone-route page the cancel phrase is not matched and reaches the session as
                // ordinary text. The cancel path uses exitResult, sends selection -2 to the view
                // and starts a new session.
                if (multiSelect && SpeechUtils.DENY_ALL.matcher(srData.getRawText()).matches()) {
                    rst = session.denyAll();
                } else if (multiSelect && SlaverExit.SPEECH_MULTI_CANCEL.matcher(srData.getRawText()).matches() && !isVoiceFromPhoneRoute()) {
                    rst = exitResult;
                    if (voiceView != null) {
                        voiceView.speechSelect(-2);
                    }
                    session.startNewSession();
                } else {
                    // A null result, or a round destroyed while the session worked, ends handling
                    // here with the status still at Processing.
                    rst = session.asrSuccess(srData, multiSelect);
                    if (rst == null || !isAlive()) {
                        return;
                    }
                }
                if (multiSelect) {
                    // -1 means the result picked no entry. A fake result never moves the view's
                    // selection.
                    if (rst.getSelectedIndexFromDialog() != -1) {
                        if (voiceView != null && !srData.isFakeResult) {
                            voiceView.speechSelect(rst.getSelectedIndexFromDialog());
                        }
                    }
                }

                // In multi-select, code None means the text chose nothing, so the result's prompt
                // is spoken and the list stays open.
                if (multiSelect && rst.getResult() == VoiceSlaver.ProcessResultCode.None) {
                    continueMonitorSelect(rst.getTTS(), true);
                    changeAsrStatus(ASRStatue.SpeakingTTS);
                    return;
                }

                changeAsrStatus(ASRStatue.SpeakingTTS);
                // The 15 s filler window is checked again after the session has run.
                if (enableAsrAllTime() && (srData.getRc() == 10015 || srData.getRc() == 10006) && (currentTime - firstAsrTime < 15 * 1000)) {
                    L.d(TAG, "skip srData:" + srData.getRealRawText());
                    return;
                }
                // prepareFrontSwitch must run first. It sets the VoiceStateProxy wait-to-layer flag,
                // and the handlers reached from handleSrResult read that flag to decide whether to
                // wait for the car projection.
                prepareFrontSwitch(rst);
                // asrLock is still held while handleSrResult queues entries and posts work to the
                // main thread. The finally block releases it on every return path.
                handleSrResult(srData, rst);
            } finally {
                asrLock.unlock();
            }
        } else {
            L.e(TAG, "try lock fail");
        }
    }

    /**
     * Entry point for the engine. It drops results after destroy and drops exactly one result
     * after fakeAsrSuccess. Any other result goes at once to a pool thread, so locking and session
     * work happen off the calling thread.
     */
    @Override
    public void asrSuccessSync(@NonNull SRData srData) {
        if (asrStatus == ASRStatue.Destroy) {
            L.d(TAG, "process is destroy!!");
            return;
        }
        if (fakeSrData != null) {
            fakeSrData = null;
            L.d(TAG, "drop :" + srData);
            return;
        }
        CBThreadPoolExecutor.getThreadPoolExecutor().executeImmediately(()-> {
            asrSuccessAsync(srData);
        });
    }

    private void asrSuccessAsync(SRData srData) {
        asrSuccess(srData);
    }

    /**
     * Interim text is shown on the main thread. Nothing is posted when no view is set at the time
     * of the call.
     */
    @Override
    public void asrRecognize(String data) {
        if (voiceView != null) {
            CBThreadPoolExecutor.runOnMainThread(() -> recognizedText(data));
        }
    }

    /**
     * Volume levels are dropped after destroy; otherwise the view shows them on the main thread.
     */
    @Override
    public void asrVolume(int volume) {
        if (asrStatus == ASRStatue.Destroy) {
            return;
        }
        CBThreadPoolExecutor.runOnMainThread(() -> showMonitoring(volume));
    }

    /**
     * End of speech input puts the view in its recognizing state, unless the round has been
     * destroyed.
     */
    @Override
    public void asrEnd() {
        L.i(TAG, "-----asrEnd-------");
        if (asrStatus == ASRStatue.Destroy) {
            return;
        }
        CBThreadPoolExecutor.runOnMainThread(this::showRecognizing);
    }

    /**
     * Builds the text by joining each word's "w" value under text.ws[].cw[]. Example: ws =
     * [{cw:[{w:"na"}]},{cw:[{w:"vi"}]}] gives "navi". A missing key or wrong type throws
     * JSONException, which drops the whole update. Non-empty text goes to the car with textFrom 1
     * and to the view.
     */
    @Override
    public void asrRealTimeTextSync(String json) {
        // Real-time text also cancels a delayed welcome, just as a final result does.
        handler.removeCallbacks(speechSourceRunnable);
        try {
            JSONObject voiceData = new JSONObject(json);
            if (voiceData.has("text")) {
                JSONObject object = voiceData.getJSONObject("text");
                if (object != null && object.has("ws")) {
                    JSONArray array = object.getJSONArray("ws");
                    if (array != null) {
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject idx = array.getJSONObject(i);
                            JSONArray item = idx.getJSONArray("cw");
                            for (int index = 0; index < item.length(); index++) {
                                JSONObject word = item.getJSONObject(index);
                                builder.append(word.getString("w"));
                            }
                        }
                        if (!TextUtils.isEmpty(builder.toString())) {
                            if (pxcForCar.isSupportSpeechVrShowText()) {
                                ECP_P2C_VR_TTS_TEXT vr_text = new ECP_P2C_VR_TTS_TEXT(context);
                                vr_text.setSequence(sequence.decrementAndGet());
                                vr_text.setTextFrom(1);
                                vr_text.setText(builder.toString());
                                pxcForCar.addSendCmdIfConnected(vr_text);
                            }
                            CBThreadPoolExecutor.runOnMainThread(() -> recognizedSuccessText(builder));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void recognizedSuccess(SRData result) {
        final IVoiceView iVoiceView = getView();
        if (iVoiceView != null) {
            iVoiceView.recognizedSuccess(result.getRealRawText());
        }
    }

    /**
     * Partial text is hidden when Bluetooth voice is supported; final text from recognizedSuccess
     * is shown either way.
     */
    private void recognizedSuccessText(StringBuilder builder) {
        final IVoiceView iVoiceView = getView();
        if (iVoiceView != null) {
            if (EngineManager.getSettings().supportBluetoothVoice()) {
                return;
            }
            iVoiceView.recognizedSuccess(builder.toString());
        }
    }

    @Override
    public void setContinueListening(boolean continueListening) {
        this.continueListening = continueListening;
    }

    /**
     * Has the same effect as setContinueListening.
     */
    public void setMultiContinueListening(boolean continueListening) {
        this.continueListening = continueListening;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public boolean isSpeaking() {
        return asrStatus == ASRStatue.SpeakingTTS;
    }

    /**
     * Runs each task once and logs any Throwable, so one failing task does not stop the others;
     * then the list is cleared. The loop iterates a snapshot, so a task added during the loop is
     * cleared without running.
     */
    private void notifyRunnables(List<Runnable> runnables) {
        for (Runnable run : runnables) {
            try {
                run.run();
            } catch (Throwable t) {
                L.e(TAG, t);
            }
        }
        L.d(TAG, "notifyRunnable runnableList.size = " + runnables.size());
        runnables.clear();
    }


    /**
     * Ends the round. Destroy is set first, so engine callbacks that arrive during teardown return
     * early. Clear tasks run, and the Bluetooth SCO state is reset when Bluetooth voice is used
     * outside the wakeup-and-connected mode. The engine is released and endSession runs under
     * asrLock. Then destroy listeners run, the recorder stops unless speech wakeup needs it, a
     * non-proxy view is dropped, resume tasks are discarded and the VM is unmuted. isExpTTS also
     * stops TTS at SELF level.
     */
    @Override
    public void destroy(boolean isExpTTS) {
        long t = System.currentTimeMillis();
        changeAsrStatus(ASRStatue.Destroy);
        L.ps(TAG, "-------destroy------" + t + " " + asrStatus + " refCnt:" + referenceCount.get() + " stopTTS " + isExpTTS);
        startErrorFlag = false;
        if (isExpTTS) {
            ttsPresenter.stopSpeakByLevel(TTS_SPEAK_LEVEL.SELF);
        }
        notifyRunnables(clearTasks);
        if (EngineManager.getSettings().supportBluetoothVoice() && !EngineManager.getSettings().supportWakeupAndBlueToothIsConnected()) {
            ScoStateManager.getInstance().resetBluetoothScoState(false);
        }
        asrLock.lock();
        try {
            speechSource = null;
            EngineManager.getASR().removeASRListener();
            EngineManager.getASR().release();
            EngineManager.getInstance().onASRDestroy();
            endSession();
        } finally {
            asrLock.unlock();
        }
        if (asrEventListener != null) {
            asrEventListener.onASRDestroy();
        }

        // Set again because the listeners and tasks above may have changed the status;
        // changeAsrStatus always accepts Destroy.
        changeAsrStatus(ASRStatue.Destroy);
        L.i(TAG, "-------destroy done------" + (System.currentTimeMillis() - t) + " " + asrStatus + " mOnDestroyRunnables " + onDestroyRunnables.size());
        notifyRunnables(onDestroyRunnables);
        if (!EngineManager.getSettings().isSpeechWakeup()) {
            RecordManager.getManager().stopRecorder(false, "VoicePresenter destroy");
        }
        // A VoiceStateProxy view survives destroy and receives onDestroy. Any other view is
        // dropped without that call.
        if (!(voiceView instanceof VoiceStateProxy)) {
            voiceView = null;
        }
        resumeRunnables.clear();
        lastDestroyTime = System.currentTimeMillis();
        if (voiceView != null) {
            voiceView.onDestroy();
        }
        // When a car is connected without microphone support, the app is moved to the background
        // if it is mirroring and already started.
        PXCForCar pxcBasePair = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        VMBridge.getImpl().setVmMute(false, "voice destroy");
        if (pxcBasePair.isConnecting() && !pxcBasePair.isSupportMic()) {
            boolean isStart = ActivityStackManager.getInstance().isAppStarted();
            if (SplitMirrorManager.getInstance().onMirroring() && isStart) {
                CheckFrontAppUtils.moveToBackGround("VoicePresenter destroy");
            }
        }
    }

    /**
     * A task that is already queued is ignored. Queued tasks run once, at the next destroy.
     */
    public void addClearTask(Runnable addClearTask) {
        if (clearTasks.contains(addClearTask)) {
            return;
        }
        clearTasks.add(addClearTask);
    }

    /**
     * A null task is ignored, and so is a task already queued. If the round is already destroyed,
     * the task runs immediately on the caller's thread.
     */
    public void addOnDestroy(final Runnable r) {
        if (r == null) {
            return;
        }
        if (isAlive()) {
            if (onDestroyRunnables.contains(r)) {
                return;
            }
            onDestroyRunnables.add(r);
        } else {
            r.run();
        }
    }

    /**
     * Queued tasks run once, at the next startListening that passes its checks. destroy discards
     * any still queued.
     */
    public void addOnResume(Runnable runnable) {
        if (resumeRunnables.contains(runnable)) {
            return;
        }
        resumeRunnables.add(runnable);
    }

    /**
     * Does nothing when no session exists yet, so processors passed before the first round are not
     * kept.
     */
    public void removeProcessor(@NonNull VoiceSlaver slave) {
        if (session != null) {
            session.removeProcessor(slave);
        }
    }

    public void addProcessor(@NonNull VoiceSlaver slave) {
        if (session != null) {
            session.addProcessor(slave);
        }
    }

    /**
     * Meaningful only during multi-select; it returns false otherwise or when there is no session.
     */
    public boolean isMultiSelectSlaver(@NonNull VoiceSlaver slave) {
        if (multiSelect && session != null) {
            return session.isMultiSelectSlaver(slave);
        }
        return false;
    }

    public void addOnInitComplete(IOnInitCompleteEvent completeEvent) {
        if (initCompleteListeners.contains(completeEvent)) {
            return;
        }
        initCompleteListeners.add(completeEvent);
    }

    public void removeOnDestroyRunnable(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        onDestroyRunnables.remove(runnable);
    }

    public void removeOnInitComplete(IOnInitCompleteEvent completeEvent) {
        initCompleteListeners.remove(completeEvent);
    }

    public void clearOnInitCompleteListener() {
        initCompleteListeners.clear();
    }

    /**
     * Runs the result's action on the main thread without speaking it; the TTS text is only
     * logged.
     */
    public void asrActionSkipTTs(@NonNull VoiceSlaver.ProcessResult rst) {
        L.d(TAG, "asrActionSkipTTs resultTTs = " + rst.getTTS());
        CBThreadPoolExecutor.runOnMainThread(() -> rst.doAction());
    }

    /**
     * Shared result used for the multi-select cancel phrase. It is a real exit (empty TTS, isExit
     * true) when the projection is connected in cover mode or the config shows POI selection on
     * Ni. Otherwise it speaks the cancel-and-continue text and is not an exit. isExit also counts
     * a missing context as an exit.
     */
    @NonNull
    private final VoiceSlaver.ProcessResult exitResult = new VoiceSlaver.ProcessResult() {

        @Override
        public @NonNull
        VoiceSlaver.ProcessResultCode getResult() {
            return VoiceSlaver.ProcessResultCode.Exit;
        }

        @Override
        public @NonNull
        String getTTS() {
            if ((isProjectionConnected() && PXCService.getInstance(context).getPXCForCar().isCoverMode())
                    || KeyConfig.sdkConfig().isShowPoiSelectOnNi()) {
                return "";
            }
            return context.getString(R.string.speech_multi_dialog_cancel)
                    + context.getString(R.string.speech_continue);
        }

        @Override
        public boolean isExit() {
            return context == null ? true : ((isProjectionConnected()
                    && PXCService.getInstance(context).getPXCForCar().isCoverMode())
                    || KeyConfig.sdkConfig().isShowPoiSelectOnNi());
        }

        @Nullable
        @Override
        public Object getObject() {
            return null;
        }
    };

    /**
     * Clears only the source; the status and the session are left unchanged.
     */
    @Override
    public void reset() {
        speechSource = null;
    }

    /**
     * Page voice type 2 marks the phone-route page. Without a view this returns false.
     */
    public boolean isVoiceFromPhoneRoute() {
        SpeechChoiceActionListener.VoicePageTypeListener choiceActionListener = getView();
        return choiceActionListener != null && choiceActionListener.getPageVoiceType() == 2;
    }

    /**
     * reset init.
     */
    private void resetInit() {
        // Prepares state for a new round. The status goes to Inited under asrLock, which also arms
        // the 120 s monitor check. The flags are cleared, the reference count returns to 0, and
        // the front-switch wait flag is turned off.
        L.d(TAG, "resetInit");
        multiSelect = false;
        startErrorFlag = false;
        asrLock.lock();
        try {
            changeAsrStatus(ASRStatue.Inited);
        } finally {
            asrLock.unlock();
        }
        finished = false;
        continueListening = true;
        speechSource = null;
        fakeSrData = null;
        firstAsrTime = 0;
        lastOrderExit = false;
        referenceCount.set(0);
        VoiceStateProxy.get().setWaitToAddLayer(false);
    }

    /**
     * Init asr.
     *
     * @param initType the init type
     * @return the boolean
     */
    private boolean initAsr(int initType) {
        // A TXZ init with a Bluetooth client and a connected car counts as a headset and takes no
        // audio focus. Every other init takes transient music focus and records that for
        // endSession. The method always returns true, and init failures are only logged.
        boolean isHeadSetConnect = BlueToothPhoneTools.isClientConnected() && pxcForCar.isConnecting() && initType == INIT_TYPE_TXZ;
        audioFocusRequested = false;
        L.d(TAG, "isHeadSet Connected = " + BlueToothPhoneTools.isClientConnected() + ",isConnecting = " + pxcForCar.isConnecting() + ", isProject = " + pxcForCar.isDAProduct());
        if (!isHeadSetConnect) {
            MusicPlayerStatusManager.getInstance(context).requestAudioFocusBySelf(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, "ASR");
            audioFocusRequested = true;
        }
        // Success is reported later by the engine. The status returns to Inited, which re-arms the
        // monitor, and in always-on mode listening starts at once without waiting for the welcome.
        EngineManager.getASR().initASR(context, new ASRInitListener() {
            @Override
            public void asrInitSuccess() {
                changeAsrStatus(ASRStatue.Inited);
                L.d(TAG, "mASRStatue:" + asrStatus);
                if (enableAsrAllTime()) {
                    startASR();
                }
            }

            @Override
            public void asrInitFail(int result) {
                L.e(TAG, "asrInitFail " + result);
            }
        });
        // The car recorder starts only when the car supports its mic and no recording reference is
        // held; TXZ inits leave it off.
        if (pxcForCar.isSupportMic() && referenceCount.get() == 0) {
            if (initType == INIT_TYPE_TXZ) {
                L.d(TAG, "skip startCarMICRecord for txz");
            } else {
                RecordManager.getManager().startCarRecorder(true);
            }
        }
        return true;
    }

    public void changeASRStateForTxz(ASRStatue status) {
        changeAsrStatus(status);
    }

    /**
     * Starts a normal round. It clears cached VR text, completes a previous non-proxy view,
     * destroys a live round, resets state and sets multiSelect for ROUTE. With TXZ the engine
     * starts listening at once. Otherwise the session is renewed, other audio is paused and the
     * welcome starts listening when it ends. Both paths tell the car that VR is active, pause
     * music, mute the VM (destroy unmutes it) and call onInit on the view.
     */
    @Override
    public void init(@NonNull Context context, IVoiceView voiceActionView, @NonNull SpeechSource id, int speechFrom) {
        // Only the local parameter is replaced here. this.context is assigned further down, so
        // destroy still sees the previous round's context.
        context = context.getApplicationContext();
        L.d(TAG, "initVoice is Txz = " + EngineManager.isTxz());
        ECP_P2C_VR_TTS_TEXT.clearCacheText();
        if (voiceView != null) {
            if (!(voiceView instanceof VoiceStateProxy)) {
                voiceView.actionComplete(true);
            }
        }
        this.speechFrom = speechFrom;
        if (asrStatus != ASRStatue.Destroy) {
            destroy(true);
        }
        this.context = context;
        voiceView = voiceActionView;
        resetInit();
        speechSource = id;
        if (speechSource == SpeechSource.ROUTE) {
            multiSelect = true;
        }
        startErrorFlag = false;
        if (EngineManager.isTxz()) {
            initAsr(INIT_TYPE_TXZ);
            L.d(TAG, "initASR result = " + true);
            ECP_P2C_VR_STATUS status = new ECP_P2C_VR_STATUS(context);
            status.setSource(ECP_P2C_VR_STATUS.VR_STATUS_SOURCE.VR);
            status.setStatus(true);
            pxcForCar.addSendCmdIfConnected(status);
            MusicPlayerStatusManager.getInstance(context).pausePlayByASR();
            initSession(id);
            startASR();
        } else {
            initAsr(INIT_TYPE_XF);
            L.d(TAG, "initASR result = " + true);
            initSession(id);
            pauseForSpeech();
            ECP_P2C_VR_STATUS status = new ECP_P2C_VR_STATUS(context);
            status.setSource(ECP_P2C_VR_STATUS.VR_STATUS_SOURCE.VR);
            status.setStatus(true);
            pxcForCar.addSendCmdIfConnected(status);
            initSpeechSource(context, id);
            MusicPlayerStatusManager.getInstance(context).pausePlayByASR();
        }
        VMBridge.getImpl().setVmMute(true, "initVoice");
        if (voiceActionView != null) {
            voiceActionView.onInit();
        }
        MobclickAgent.onAction(NewMotion.GLOBAL_CONNECTED_USE_FUNCTION, NewMotion.GLOBAL_SPEECH + (MediaProjectService.isDataReceiving() ? "-Connected" : "-NotConnected"));
        L.d(TAG, "init with:" + speechSource + ",Cnt:" + (session == null ? "0" : session.getAllProcessorSize()));
    }

    /**
     * The session is created once and then reused. Listeners are notified before startNewSession
     * runs.
     */
    private void initSession(@NonNull SpeechSource source) {
        if (session == null) {
            session = new VoiceSession(context);
        }
        for (IOnInitCompleteEvent in : initCompleteListeners) {
            in.onInitComplete(VoicePresenter.this, source);
        }
        session.startNewSession();
    }

    /**
     * Stop Speak
     */
    @Override
    public void stopSpeak() {
        ttsPresenter.stopSpeak();
    }

    /**
     * Stop Speak and cancel entry callback.
     */
    public void stopSpeakAndCancelEntryCallback() {
        ttsPresenter.stopSpeakAndCancelEntryCallback();
    }

    /**
     * 重新开始监听声音
     *
     * @see IVoicePresenter#stopSpeak()
     */
    @Override
    public void startASR() {
        // Posts startListening to the main thread, so its status checks run after any work already
        // queued there.
        CBThreadPoolExecutor.runOnMainThread(this::startListening);
    }

    /**
     * Runs startListening on the caller's thread, then passes the given slice of the buffer to the
     * engine through setMVWBuffer.
     */
    public void startASR(byte[] buffer, int offset, int length) {
        startListening();
        EngineManager.getASR().setMVWBuffer(buffer, offset, length);
    }

    @MainThread
    private void startListening() {
        // Under asrLock, listening is skipped after destroy. It is also skipped while Processing
        // or Listening, unless always-on mode allows a restart. The engine is restarted with this
        // presenter as its listener unless auto-testing is on. Without a car mic, the phone
        // recorder starts and the reference count becomes 1 for endSession.
        asrLock.lock();
        try {
            if (asrStatus == ASRStatue.Destroy) {
                L.e(TAG, "skip startASR by :" + asrStatus);
                return;
            }
            if (asrStatus == ASRStatue.Processing || asrStatus == ASRStatue.Listening) {
                if (!enableAsrAllTime()) {
                    L.e(TAG, "skip startASR by :" + asrStatus);
                    return;
                }
            }
            // Accepted only from Inited or SpeakingTTS. On an always-on restart from Processing or
            // Listening the status stays as it was, while the engine still restarts.
            changeAsrStatus(ASRStatue.Listening);
            if (!autoTesting) {
                EngineManager.getASR().setASRListenerAndStartASR(multiSelect, this);
            }
            L.d(TAG, "---------startASR--------" + System.currentTimeMillis() + " " + asrStatus + ",isAutoTesting " + autoTesting);
            if (!pxcForCar.isSupportMic()) {
                // 车机不支持麦克风时由手机录音
                if (asrEventListener != null) {
                    asrEventListener.onASRStart();
                }
                RecordManager.getManager().startRecorder(context);
                referenceCount.set(1);
            }
        } finally {
            asrLock.unlock();
        }
        // Resume tasks run after the lock is released. remove() succeeds for only one caller, so
        // each task runs at most once even if two restarts iterate at the same time.
        for (Runnable runnable : resumeRunnables) {
            if (!resumeRunnables.remove(runnable) || runnable == null) {
                continue;
            }
            runnable.run();
        }
    }

    /**
     * asr to tts.
     *
     * @param srData the result
     * @param rst    the rst
     */
    private void handleSrResult(@NonNull SRData srData, VoiceSlaver.ProcessResult rst) {
        // Dispatches on the ordinal of ProcessResultCode, not on named constants, so reordering
        // that enum changes which handler runs. Ordinals 1 and 13 speak and act, 2 and 11 are exit
        // entries, and 4 exits (or quietly exits for a fake result). 5 is a last exit, 6 a
        // fragment, 7 a layer, 8 a dialog, 9 a multi-select list, 10 a page refresh, and 12 a
        // last-order exit with a finish listener. Any other ordinal is only logged.
        switch (rst.getResult().ordinal()) {
            case 1:
            case 13:
                handleTtsResult(rst);
                break;
            case 2:
            case 11:
                handleExitEntry(rst);
                break;
            case 4:
                if (!srData.isFakeResult) {
                    handleExitResult(rst, false);
                } else {
                    handleFakeExit();
                }
                break;
            case 5:
                handleExitResult(rst, true);
                break;
            case 6:
                handleFragmentTts(rst);
                break;
            case 7:
                handleLayerTts(rst);
                break;
            case 8:
                handleDialogResult(rst);
                break;
            case 9:
                handleMultiSelectLayout(rst, srData);
                break;
            case 10:
                handleMultiRefresh(rst);
                break;
            case 12:
                handleLastExit(rst);
                break;
            default:
                L.e(TAG, "unsupport :" + rst.getResult());
                break;
        }
        // The engine's scene session is cleared after the handler has queued its work.
        if (rst.clearXFSession) {
            clearSceneSession();
        }
    }

    /**
     * Asks the session for the source's own welcome, except for GLOBAL or when there is no
     * session. Only the listed sources pass true, which lets that welcome be spoken and shown.
     * Other sources get an empty entry that still starts listening when it ends. With no source
     * welcome, a random welcome is used with true.
     */
    private void initSpeechSource(@NonNull Context context, SpeechSource id) {
        this.speechSource = id;
        String welcome = (id != SpeechSource.GLOBAL && session != null) ? session.switchContext(id) : null;
        if (!TextUtils.isEmpty(welcome)) {
            speakWelcome(welcome, speechSource == SpeechSource.SIMPLE_NAVI
                    || speechSource == SpeechSource.ROUTE
                    || speechSource == SpeechSource.WEIXIN
                    || speechSource == SpeechSource.WEIXIN_REPLY
                    || speechSource == SpeechSource.HOME_ADDRESS
                    || speechSource == SpeechSource.COMPANY_ADDRESS
                    || speechSource == SpeechSource.SEARCH_MUSIC
                    || speechSource == SpeechSource.SEARCH_XMLY);
        } else {
            speakWelcome(RandomStringUtils.getRandomWelcome(context), true);
        }
    }

    /**
     * Shared by the multi-select entries. Completion and interruption both restart listening and
     * ask the view to keep monitoring its selection.
     */
    @NonNull
    private final ITTSListener ttsListener = new ITTSListener() {
        @Override
        public void onTTSProgressReturn(int progress, int staticTxt) {

        }

        @Override
        public void onTTSPlayBegin() {

        }

        @Override
        public void onTTSPlayCompleted() {
            startASR();
            CBThreadPoolExecutor.runOnMainThread(this::monitorSelectAfterComplete);
        }

        @Override
        public void onTTSPlayInterrupted() {
            startASR();
            CBThreadPoolExecutor.runOnMainThread(this::monitorSelectAfterInterrupt);
        }

        private void monitorSelectAfterComplete() {
            if (getView() != null) {
                getView().monitorSelect(true);
            }
        }

        private void monitorSelectAfterInterrupt() {
            if (getView() != null) {
                getView().monitorSelect(true);
            }
        }
    };

    /**
     * Queues the welcome at SELF level as a voice-start entry. Text is spoken only when
     * isMultiSelect holds and the engine check in EngineManager passes; otherwise the entry
     * carries "". The start of the entry sets SpeakingTTS, and its end restarts listening.
     */
    private void speakWelcome(String welcome, boolean isMultiSelect) {
        welcomeTime = System.currentTimeMillis();
        String ttsWelcome = !isMultiSelect || !EngineManager.isIFlytek() ? "" : welcome;
        L.d(TAG, "initTTS welcome = " + welcome + ", sendToTTs = " + isMultiSelect);
        TTSPlayEntry entry = new TTSPlayEntry() {
            @Override
            public String ttsContentHead() {
                return ttsWelcome;
            }

            @Override
            public void onEntryStartPlay() {
                super.onEntryStartPlay();
                readWelcomeHead();
            }

            private void readWelcomeHead() {
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    onlyReadWelcome(ttsWelcome);
                });
            }

            private void onlyReadWelcome(String onlyTip) {
                if (voiceView != null && !TextUtils.isEmpty(onlyTip)) {
                    // Strips markers made of "[=", letters, one digit and "]" before display.
                    // Example: "Hi[=n2] there" becomes "Hi there".
                    voiceView.onlyReadAction(onlyTip.replaceAll("\\[=[a-zA-Z]+\\d\\]", ""));
                }
            }

            @Override
            public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                if (status == TTSPresenter.TTSPlayStatus.Start) {
                    L.i(TAG, "------welcome_time tts start =" + (System.currentTimeMillis() - welcomeTime));
                    welcomeTime = System.currentTimeMillis();
                    // Welcome start moves the status from Inited to SpeakingTTS, from which the
                    // following startASR can move to Listening.
                    changeAsrStatus(ASRStatue.SpeakingTTS);
                } else {
                    // Every non-Start status, interruption included, counts as the end of the
                    // welcome.
                    L.i(TAG, "------welcome_time end =" + (System.currentTimeMillis() - welcomeTime));
                    welcomeTime = System.currentTimeMillis();
                    // 32: 语音唤醒进入
                    if (speechFrom != 32) {
                        startASR();
                    }
                }
                return 0;
            }

            @Override
            public @NonNull
            TTS_SPEAK_LEVEL playLevel() {
                return TTS_SPEAK_LEVEL.SELF;
            }

            @Override
            public boolean isVoiceStartEntry() {
                return true;
            }

            @Override
            public boolean playEndWav() {
                // No end sound is played with TXZ.
                return EngineManager.isTxz() ? false : true;
            }
        };
        ttsPresenter.addEntry(entry);
    }

    public void clearSceneSession() {
        EngineManager.getASR().clearSceneSession();
    }

    /**
     * Releases one recording reference, and the teardown runs only when the count reaches 0 or
     * below. Example: phone recording set the count to 1, so one destroy tears down; after
     * addReference (2), the first call only lowers it to 1. Without a context nothing happens, so
     * a presenter that was never initialised skips this.
     */
    private void endSession() {
        if (context == null) {
            return;
        }
        if (referenceCount.decrementAndGet() <= 0) {
            boolean isSupportMic = pxcForCar.isSupportMic();
            if (isSupportMic) {
                boolean isWakeup = EngineManager.getSettings().isSpeechWakeup();
                // The car recorder is stopped, and the speech-wakeup setting is passed to
                // stopCarMICRecord.
                pxcForCar.stopCarMICRecord(isWakeup);
            }
            VoiceStateProxy.get().setWaitToAddLayer(false);
            final CountDownLatch latch = new CountDownLatch(1);
            ECP_P2C_VR_STATUS ecp_p2C_VR_Status = new ECP_P2C_VR_STATUS(context) {
                @Override
                public void onSendSuccess() {
                    super.onSendSuccess();
                    synchronized (latch) {
                        latch.countDown();
                        latch.notifyAll();
                    }
                }

                @Override
                public void onSendFailed() {
                    super.onSendFailed();
                    synchronized (latch) {
                        latch.countDown();
                        latch.notifyAll();
                    }
                }
            };
            ecp_p2C_VR_Status.setSource(ECP_P2C_VR_STATUS.VR_STATUS_SOURCE.VR);
            ecp_p2C_VR_Status.setStatus(false);
            // Waits only if the VR-off status was queued, the car is connected, isYKT_XX_Project
            // holds and original playback is running. The wait blocks the calling thread for up to
            // 1800 ms and then up to 200 ms more. The send callbacks count the latch down and notify
            // its monitor.
            // Music and TTS resume only after that.
            if (pxcForCar.addSendCmdIfConnected(ecp_p2C_VR_Status) && pxcForCar.isConnecting() && pxcForCar.isYKT_XX_Project() && MusicPlayerStatusManager.isOriginalPlaying()) {
                try {
                    latch.await(1800, TimeUnit.MILLISECONDS);
                    synchronized (latch) {
                        latch.wait(200);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            MusicPlayerStatusManager.getInstance(context).resumePlayByASR();
            MusicPlayerStatusManager.getInstance(context).resumePlayByTTS();
            TTSPresenter.getPresenter(context).resumeSpeak();
            // Focus is abandoned only if initAsr requested it in this round.
            if (audioFocusRequested) {
                MusicPlayerStatusManager.getInstance(context).abandonAudioFocusBySelf(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, "ASR");
            }
            boolean isSpeechWakeup = EngineManager.getSettings().isSpeechWakeup();
            // The recorder keeps running for wakeup only when speech wakeup is on and either a
            // BaseActivity is showing on top or wakeup by phone is supported; otherwise it stops.
            Activity activity = ActivityStackManager.getInstance().getTopActivity();
            boolean isActivityShowing = false;
            if (activity instanceof BaseActivity && !activity.isDestroyed()) {
                BaseActivity baseActivity = (BaseActivity) activity;
                isActivityShowing = baseActivity.isShowing();
            }
            boolean wake_by_phone = EngineManager.getSettings().supportWakeUpByPhone();
            // Reset to 0, so a later endSession with no new reference counts down to -1 and tears
            // down again.
            referenceCount.set(0);
            if (isSpeechWakeup && (isActivityShowing || wake_by_phone)) {
                RecordManager.getManager().startRecorder(context);
            } else {
                RecordManager.getManager().stopRecorder(false, "destroy");
            }
        }
    }

    /**
     * Turns the list page, after a projection switch when one is pending. The values read here are
     * only logged.
     */
    private void handleMultiRefresh(@NonNull VoiceSlaver.ProcessResult rst) {
        if (context != null) {
            final PXCBasePair pxcBasePair = PXCService.getInstance(context).getPXCForCar();
            final boolean isSwitchMulSelect = VoiceStateProxy.get().isWaitToLayer();
            final boolean isConnecting = pxcBasePair.isConnecting();
            final boolean isECConnected = MediaProjectService.getInstance().isProjectionConnected();
            final boolean isDAProduct = MediaProjectService.getInstance().isDAProduct();
            L.d(TAG, "isSwitchMulSelect = " + isSwitchMulSelect + ",isConnecting = " + isConnecting + ",isECConnected = " + isECConnected + ",isDAProduct = " + isDAProduct);
            runWhenEcConnecting(() -> refreshMultiDialog(rst));
        } else {
            L.e(TAG, "multiRefresh exception for null");
        }
    }

    /**
     * Shows the text on the main thread, which may close multi-select, and queues it at the
     * result's level. End or removal clears the joke flag after 1 s, runs the action and restarts
     * listening. The action waits for the projection when a switch is pending and the projection
     * is not up. Interruption restarts listening unless the round is destroyed or finished, and
     * does not run the action. The start of a joke result sets speakingContentService.
     */
    private void handleTtsResult(@NonNull VoiceSlaver.ProcessResult rst) {
        String data = rst.getTTS();
        CBThreadPoolExecutor.runOnMainThread(()->{
            handleCloseMultiSelect(data, rst);
        });
        ttsPresenter.addEntry(new TTSPlayEntry() {
            @Override
            public Object getCustomObject() {
                return rst.getCustomObject();
            }

            @Override
            public boolean playEndWav() {
                // An empty text also means no end sound.
                return TextUtils.isEmpty(data) ? false : true;
            }

            @Override
            public @NonNull
            TTS_SPEAK_LEVEL playLevel() {
                return rst.getTTSLevel();
            }

            @Override
            public @Nullable
            String ttsContentHead() {
                return data;
            }

            @Override
            public boolean replaceTTSNumber() {
                return true;
            }

            @Override
            public boolean replaceTTSPinyinMistake() {
                return true;
            }

            // Only joke results touch speakingContentService; it is cleared on the pool 1 s after
            // the entry ends or is interrupted.
            private void jokeCallback(VoiceSlaver.ProcessResult rst) {
                if (rst instanceof SlaverContentService.SlaverJokeResult) {
                    CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(() -> {
                        speakingContentService = false;
                    }, 1000);
                }
            }

            @Override
            public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                if (status == TTSPresenter.TTSPlayStatus.End || status == TTSPresenter.TTSPlayStatus.Removed) {
                    jokeCallback(rst);
                    final boolean waitToLayer = VoiceStateProxy.get().isWaitToLayer();
                    // The action waits for the projection when the car is connected, the
                    // projection is not connected and a front switch is pending. Otherwise it runs
                    // directly in this callback.
                    if (pxcForCar.isConnecting() && !isProjectionConnected() && waitToLayer) {
                        runWhenEcConnecting(rst::doAction);
                    } else {
                        rst.doAction();
                    }
                    startASR();
                } else if (status == TTSPresenter.TTSPlayStatus.Interrupted) {
                    jokeCallback(rst);
                    if (asrStatus == ASRStatue.Destroy) {
                        return 0;
                    }
                    if (!finished) {
                        startASR();
                    }
                } else if(status == TTSPresenter.TTSPlayStatus.Start){
                    if (rst instanceof SlaverContentService.SlaverJokeResult){
                        speakingContentService = true;
                    }
                }
                return 0;
            }
        });
    }

    /**
     * Multi-select is closed only when the result asks for it and it is open.
     * actionComplete(false) is the same call finishExit makes for results that do not end the
     * round.
     */
    private void handleCloseMultiSelect(String tip, VoiceSlaver.ProcessResult rst) {
        if (voiceView != null) {
            voiceView.onlyReadAction(tip);
        }
        if (rst.isCloseSpeechMulti() && multiSelect) {
            multiSelect = false;
            if (voiceView != null) {
                voiceView.actionComplete(false);
            }
        }
    }

    /**
     * The view reports where the page turn landed. -1, 1 and 3 speak the first-page, last-page and
     * only-page notices, and each resumes monitoring once spoken. 0 resumes monitoring without
     * speech, and any other value does nothing. Without a view the result stays 0.
     */
    private void refreshMultiDialog(VoiceSlaver.ProcessResult rst) {
        if (multiDialogFlag) {
            int result = 0;
            if (voiceView != null) {
                result = voiceView.refreshMultiDialog(rst.getRefreshPage(), 0);
            }
            if (result == -1) {
                handleMultiTts(context.getString(R.string.speech_multi_page_first));
            } else if (result == 1) {
                handleMultiTts(context.getString(R.string.speech_multi_page_last));
            } else if (result == 3){
                handleMultiTts(context.getString(R.string.speech_multi_page_only_one));
            } else if (result == 0) {
                continueMonitorSelect("", true);
            }
        } else {
            if (voiceView != null) {
                voiceView.refreshMultiDialog(rst.getRefreshPage(), 0);
            }
            continueMonitorSelect("", false);
        }
    }

    /**
     * Only the End status resumes monitoring; the notice is also shown on the main thread.
     */
    private void handleMultiTts(String ttsText) {
        ttsPresenter.addEntry(new TTSPlayEntry() {
            @Override
            public @NonNull
            TTS_SPEAK_LEVEL playLevel() {
                return TTS_SPEAK_LEVEL.SELF;
            }

            @Override
            public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                L.d(TAG, "handleMultiTTS OnPlayStatusChange" + status);
                if (status == TTSPresenter.TTSPlayStatus.End) {
                    continueMonitorSelect("", false);
                }
                return 0;
            }

            @Override
            public String ttsContentHead() {
                return ttsText;
            }

            @Override
            public Object getCustomObject() {
                return null;
            }


        });
        CBThreadPoolExecutor.runOnMainThread(()-> {
            onlyReadMultiTip(ttsText);
        });
    }

    /**
     * When a front switch is pending, true mirroring is turned off and any overlay is stopped. The
     * voice select page is marked if the projection is not up, the car projection is switched to
     * the front, and the task runs once the projection connects. Without a pending switch, the
     * task is simply posted to the main thread. A null context drops the task.
     */
    private void runWhenEcConnecting(Runnable runnable) {
        if (context != null) {
            final PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
            final boolean isTrueMirror;
            if (MediaProjectService.getInstance().isTrueMirror()) {
                isTrueMirror = true;
            } else {
                isTrueMirror = false;
            }
            final boolean isSwitchMulSelect = VoiceStateProxy.get().isWaitToLayer();
            if (isSwitchMulSelect) {
                if (isTrueMirror) {
                    MediaProjectService.getInstance().setTrueMirror(false);
                }
                if (MediaProjectService.getInstance().getControlType() > 0) {
                    FennoRaRVHelper.getInstance().stopOverLay(Integer.MAX_VALUE);
                }
                if (pxcForCar.isConnecting() && !MediaProjectService.getInstance().isProjectionConnected()) {
                    MirrorBasePresentation.setVoiceSelectPage(1);
                }
                pxcForCar.switchEc2Front(" runWhenEcConnecting: isSwitchMulSelect ");
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    runWhenEcConnected(pxcForCar, runnable);
                });
            } else {
                CBThreadPoolExecutor.runOnMainThread(runnable);
            }
        } else {
            L.e(TAG, "runWhenEcConnecting context exception for null");
        }
    }

    /**
     * If the projection is still not up, the task is parked with EasyConnectListenerForVoice to
     * run later; otherwise it is posted now.
     */
    private void runWhenEcConnected(PXCForCar pxcForCar, Runnable runnable) {
        if (pxcForCar.isConnecting() && !MediaProjectService.getInstance().isProjectionConnected()) {
            L.e(TAG, "runWhenEcConnecting need to switch front");
            EasyConnectListenerForVoice.getInstance().addOnEasyConnectedDelay(runnable);
        } else {
            CBThreadPoolExecutor.runOnMainThread(runnable);
        }
    }

    /**
     * On a DA car whose projection is not yet connected, the launch layer page is reset before the
     * list is handled.
     */
    private void handleMultiSelectLayout(@NonNull VoiceSlaver.ProcessResult rst, @NonNull SRData srData) {
        if (context != null) {
            final PXCForCar pxcSDK = PXCService.getInstance(context).getPXCForCar();
            L.d(TAG, "isSwitchMulSelect = " + VoiceStateProxy.get().isWaitToLayer() + ",isConnecting = " + pxcSDK.isConnecting() + ",isECConnected = " + MediaProjectService.getInstance().isProjectionConnected() + ",isDAProduct = " + pxcSDK.isDAProduct());
            if (pxcSDK.isConnecting() && !MediaProjectService.getInstance().isProjectionConnected() && pxcSDK.isDAProduct()) {
                MirrorBasePresentation.resetLaunchLayerPage();
            }
            runWhenEcConnecting(() -> handleMultiSelectResult(rst, srData));
        } else {
            L.e(TAG, "multiSelect exception for null");
        }
    }

    /**
     * The help text fills "###" with the entry count. Example: 3 entries turn "Found ### results"
     * into "Found 3 results", and a null list gives "0". The session's help tips are used when a
     * session exists; otherwise a string resource is used.
     */
    private void handleMultiSelectResult(@NonNull VoiceSlaver.ProcessResult rst, @NonNull SRData srData) {
        final List entries = (List) rst.getObject();
        String helpText = this.session != null ? this.session.getMulSelectHelpTips().replace("###", (entries == null ? "0" : entries.size()) + "") : context.getResources().getString(R.string.speech_multi_result_for_voice).replace("###", (entries == null ? "0" : entries.size()) + "");
        CBThreadPoolExecutor.runOnMainThread(()->{
            handleSupportAction(srData, rst, helpText, entries);
        });
        // Set on the calling thread before the entry is queued, so results that arrive while the
        // list prompt plays are already treated as selections.
        multiSelect = true;
        ttsPresenter.addEntry(new TTSPlayEntry() {
            @Override
            public Object getCustomObject() {
                return rst.getCustomObject();
            }

            @Override
            public @NonNull
            TTS_SPEAK_LEVEL playLevel() {
                return rst.getTTSLevel();
            }

            @Override
            public @Nullable
            String ttsContentHead() {
                // When the result has no TTS, the help text built above is spoken instead.
                return TextUtils.isEmpty(rst.getTTS()) ? helpText : rst.getTTS();
            }

            @Override
            public boolean playEndWav() {
                return true;
            }

            @Override
            public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                L.i(TAG, "--------" + status + "---" + this.toString());
                // End and interruption both restart listening through ttsListener; removal does
                // nothing.
                if (status == TTSPresenter.TTSPlayStatus.End) {
                    ttsListener.onTTSPlayCompleted();
                } else if (status == TTSPresenter.TTSPlayStatus.Interrupted) {
                    ttsListener.onTTSPlayInterrupted();
                }
                return 0;
            }
        });

    }

    /**
     * The view receives the raw text, the shown line, items, entries, page and preselected index.
     * The line is the result's TTS, or the help text when that is empty.
     */
    private void handleSupportAction(final SRData srData, final VoiceSlaver.ProcessResult rst, final String helpText, final List entries) {
        if (voiceView != null) {
            voiceView.supportAction(srData.getRawText(), TextUtils.isEmpty(rst.getTTS()) ? helpText : rst.getTTS(), rst.getCustomItem(), entries, rst.getRefreshPage(), rst.getSelectedIndexFromDialog());
            voiceView.onlyReadAction(!TextUtils.isEmpty(rst.getTTS()) ? rst.getTTS() : helpText);
        }
    }

    /**
     * Opens the result's layer. Without text, the view is completed and the layer added or
     * replaced at once. With text, the text is spoken first and the layer opens only on End, so an
     * interrupted or removed entry never opens it. Nothing happens without a layer or a context.
     */
    private void handleLayerTts(@NotNull final VoiceSlaver.ProcessResult rst) {
        final Layer layer = (Layer) rst.getObject();
        if (layer != null && context != null) {
            final String ttsText = rst.getTTS();
            if (TextUtils.isEmpty(ttsText)) {
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    handleLayerResult(rst, layer);
                });
            } else {
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    onlyReadNotice(ttsText);
                });
                ttsPresenter.addEntry(new TTSPlayEntry() {
                    @Override
                    public @NonNull
                    String ttsContentHead() {
                        return ttsText;
                    }

                    @Override
                    public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                        if (status == TTSPresenter.TTSPlayStatus.End) {
                            CBThreadPoolExecutor.runOnMainThread(() ->  {
                                handleLayer(rst, layer);
                            });
                        }
                        return 0;
                    }

                    @Override
                    public @NonNull
                    TTS_SPEAK_LEVEL playLevel() {
                        return rst.getTTSLevel();
                    }

                    @Override
                    public Object getCustomObject() {
                        return rst.getCustomObject();
                    }

                    private void handleLayer(VoiceSlaver.ProcessResult rst, Layer layer) {
                        if (getView() != null) {
                            getView().actionComplete(true);
                        } else {
                            L.e(TAG, "handleLayer2:iVoiceView is null!");
                            destroy(false);
                        }
                        if (rst.isReplaceLayer()) {
                            LayerManager.get().replace(layer, rst.getBundle());
                        } else {
                            LayerManager.get().add(layer, rst.getBundle());
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the result's fragment, with the same timing rules as handleLayerTts. The immediate
     * path passes no bundle; the spoken path passes the bundle when present.
     */
    private void handleFragmentTts(@NonNull final VoiceSlaver.ProcessResult rst) {
        final BaseFragment fragment = (BaseFragment) rst.getObject();
        if (fragment != null && context != null) {
            final String ttsText = rst.getTTS();
            if (TextUtils.isEmpty(ttsText)) {
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    handleFragmentResult(rst, fragment);
                });
            } else {
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    onlyReadMultiTip(ttsText);
                });
                ttsPresenter.addEntry(new TTSPlayEntry() {
                    @Override
                    public @NonNull
                    String ttsContentHead() {
                        return ttsText;
                    }

                    @Override
                    public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                        if (status == TTSPresenter.TTSPlayStatus.End) {
                            CBThreadPoolExecutor.runOnMainThread(()-> {
                                handleFragment(rst, fragment);
                            });
                        }
                        return 0;
                    }

                    @Override
                    public @NonNull
                    TTS_SPEAK_LEVEL playLevel() {
                        return rst.getTTSLevel();
                    }

                    @Override
                    public Object getCustomObject() {
                        return rst.getCustomObject();
                    }

                    private void handleFragment(VoiceSlaver.ProcessResult rst, BaseFragment fragment) {
                        if (getView() != null) {
                            getView().actionComplete(true);
                        } else {
                            L.e(TAG, "handleFragment2:iVoiceView is null!");
                            destroy(false);
                        }
                        // A bundle chooses the overloads that take one; isReplaceFragment chooses
                        // replace over add in both cases.
                        if (rst.getBundle() != null) {
                            if (rst.isReplaceFragment()) {
                                ActivityBridge.getImpl().replaceFragment(fragment, rst.getBundle());
                            } else {
                                ActivityBridge.getImpl().addFragment(fragment, rst.getBundle());
                            }
                        } else {
                            if (rst.isReplaceFragment()) {
                                ActivityBridge.getImpl().replaceFragment(fragment);
                            } else {
                                ActivityBridge.getImpl().addFragment(fragment);
                            }
                        }
                    }
                });
            }

        }
    }


    /**
     * Without text, the dialog shows if present. With text, End completes the view and then either
     * shows the dialog or, when there is none, runs the result's action.
     */
    private void handleDialogResult(@NonNull final VoiceSlaver.ProcessResult rst) {
        final String ttsText = rst.getTTS();
        if (TextUtils.isEmpty(ttsText)) {
            CBThreadPoolExecutor.runOnMainThread(()->{
                handleDialog(rst);
            });
        } else {
            CBThreadPoolExecutor.runOnMainThread(()-> {
                onlyReadHint(ttsText);
            });
            ttsPresenter.addEntry(new TTSPlayEntry() {
                @Override
                public @NonNull
                String ttsContentHead() {
                    return ttsText;
                }

                @Override
                public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                    if (status == TTSPresenter.TTSPlayStatus.End) {
                        CBThreadPoolExecutor.runOnMainThread(() -> {
                            if (getView() != null) {
                                getView().actionComplete(true);
                            } else {
                                L.e(TAG, "handleDialog2:iVoiceView is null!");
                                destroy(false);
                            }
                            Dialog dialog = (Dialog) rst.getObject();
                            if (dialog != null) {
                                dialog.show();
                            } else {
                                rst.doAction();
                            }
                        });
                    }
                    return 0;
                }

                @Override
                public @NonNull
                TTS_SPEAK_LEVEL playLevel() {
                    return rst.getTTSLevel();
                }

                @Override
                public Object getCustomObject() {
                    return rst.getCustomObject();
                }
            });
        }
    }

    /**
     * Speaks an exit-type result and reacts only once. The exit flag s is recomputed at each
     * callback as rst.isExit() or finished. Start stores it in lastOrderExit. The first non-Start
     * status posts finishExit, and later statuses are ignored through callbackSent.
     */
    private void handleExitEntry(@NonNull final VoiceSlaver.ProcessResult rst) {
        TTSPlayEntry entry = new TTSPlayEntry() {
            private boolean callbackSent = false;

            @Override
            public Object getCustomObject() {
                return rst.getCustomObject();
            }

            @Override
            public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                final boolean s = rst.isExit() || finished;
                if (status == TTSPresenter.TTSPlayStatus.Start) {
                    lastOrderExit = s;
                } else {
                    if (callbackSent) {
                        L.d(TAG, "skip call back status = " + status);
                        return 0;
                    }
                    L.d(TAG, "callback state = " + status);
                    callbackSent = true;
                    CBThreadPoolExecutor.runOnMainThread(() -> {
                        finishExit(rst, s);
                    });
                }
                return 0;
            }

            // Runs the action, after the projection comes up when a front switch is pending, and
            // completes the view with s. When s is false, it leaves multi-select, starts a new
            // session and speaks the continue prompt, which restarts listening. A missing view
            // leads to destroy only when s is true.
            private void finishExit(VoiceSlaver.ProcessResult rst, boolean s) {
                final boolean waitToLayer = VoiceStateProxy.get().isWaitToLayer();
                L.d(TAG, "isWaitToLayer = " + waitToLayer + ",isConnecting = " + pxcForCar.isConnecting());
                if (pxcForCar.isConnecting() && waitToLayer) {
                    runWhenEcConnecting(rst::doAction);
                } else {
                    rst.doAction();
                }
                if (getView() != null) {
                    getView().actionComplete(s);
                } else {
                    if (s) {
                        L.e(TAG, "iVoiceView is null!");
                        destroy(false);
                    }
                }
                if (!s) {
                    multiSelect = false;
                    session.startNewSession();
                    speakAndStartAsr(context.getString(R.string.speech_continue));
                }
            }

            @Override
            public boolean replaceTTSNumber() {
                return true;
            }

            @Override
            public boolean replaceTTSPinyinMistake() {
                return true;
            }

            @Override
            public @NonNull
            TTS_SPEAK_LEVEL playLevel() {
                return rst.getTTSLevel();
            }

            @Override
            public @Nullable
            String ttsContentHead() {
                return rst.getTTS();
            }
        };
        CBThreadPoolExecutor.runOnMainThread(() -> {
            readEntryText(entry);
        });
        ttsPresenter.addEntry(entry);
    }

    /**
     * Shows the text and then speaks it. Any non-Start status restarts listening.
     */
    private void speakAndStartAsr(String text) {
        TTSPlayEntry entry = new TTSPlayEntry() {
            @Override
            public String ttsContentHead() {
                return text;
            }

            @Override
            public Object getCustomObject() {
                return null;
            }

            @Override
            public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                if (status != TTSPresenter.TTSPlayStatus.Start) {
                    CBThreadPoolExecutor.runOnMainThread(() -> {
                        startASR();
                    });
                }
                return 0;
            }

            @Override
            public @NonNull
            TTS_SPEAK_LEVEL playLevel() {
                return TTS_SPEAK_LEVEL.SELF;
            }
        };
        CBThreadPoolExecutor.runOnMainThread(() -> {
            readEntryHead(entry);
        });

        ttsPresenter.addEntry(entry);
    }


    /**
     * Immediate layer path. It completes the view, or destroys the round when there is none,
     * before adding or replacing the layer.
     */
    private void handleLayerResult(final VoiceSlaver.ProcessResult rst, final Layer layer) {
        if (getView() != null) {
            getView().actionComplete(true);
        } else {
            L.e(TAG, "handleLayer:iVoiceView is null!");
            destroy(false);
        }
        if(rst.isReplaceLayer()){
            LayerManager.get().replace(layer, rst.getBundle());
        }else{
            LayerManager.get().add(layer, rst.getBundle());
        }
    }
    /**
     * Immediate fragment path. Like handleLayerResult, but no bundle is passed.
     */
    private void handleFragmentResult(final VoiceSlaver.ProcessResult rst, final BaseFragment fragment) {
        if (getView() != null) {
            getView().actionComplete(true);
        } else {
            L.e(TAG, "handleFragment:iVoiceView is null!");
            destroy(false);
        }
        if(rst.isReplaceFragment()){
            ActivityBridge.getImpl().replaceFragment(fragment);
        }else{
            ActivityBridge.getImpl().addFragment(fragment);
        }
    }

    /**
     * Completes the view, then shows the result's dialog if there is one. Unlike the spoken path,
     * nothing runs when the dialog is null.
     */
    private void handleDialog(final VoiceSlaver.ProcessResult rst) {
        if (getView() != null) {
            getView().actionComplete(true);
        } else {
            L.e(TAG, "handleDialog:iVoiceView is null!");
            destroy(false);
        }
        Dialog dialog = (Dialog) rst.getObject();
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * handle exit result.
     *
     * @param rst      the rst
     * @param lastExit the last exit
     */
    private void handleExitResult(@NonNull final VoiceSlaver.ProcessResult rst, boolean lastExit) {
        final String ttsText = rst.getTTS();
        // Multi-select stays open when this is not a last exit and either speechFrom is 1 or the
        // result is not an exit. Example: multiSelect true, lastExit false, speechFrom 0 and
        // isExit false gives stillRun true, so lastOrderExit is false and the end sound plays.
        // With isExit true it gives false, and the round ends.
        final boolean stillRun = multiSelect && !lastExit && (speechFrom == 1 || !rst.isExit());
        lastOrderExit = !stillRun;
        final boolean waitToPlay = stillRun;
        TTSPlayEntry exitDialog = new TTSPlayEntry() {
            @Override
            public @NonNull
            TTS_SPEAK_LEVEL playLevel() {
                return rst.getTTSLevel();
            }

            @Override
            public @Nullable
            String ttsContentHead() {
                // The text is blanked on the phone-route page while multi-select continues; a last
                // exit always speaks it.
                return lastExit ? ttsText : (waitToPlay && isVoiceFromPhoneRoute() ? "" : ttsText);
            }

            @Override
            public Object getCustomObject() {
                return rst.getCustomObject();
            }

            @Override
            public boolean replaceTTSPinyinMistake() {
                return true;
            }

            @Override
            public boolean playEndWav() {
                return waitToPlay;
            }

            @Override
            public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                // Callbacks are ignored after destroy or without a context.
                if (asrStatus == ASRStatue.Destroy) {
                    return 0;
                }
                if (context == null) {
                    return 0;
                }
                // Any non-Start status first hides the speech image and dialog if multi-select is
                // still open, then finishes in a second main-thread task.
                if (status != TTSPresenter.TTSPlayStatus.Start) {
                    CBThreadPoolExecutor.runOnMainThread(()->{
                        L.d(TAG, "isMultiSelect = " + multiSelect);
                        if (multiSelect) {
                            if (getView() != null) {
                                getView().hiddenSpeechImage();
                                getView().dismissMyDialog();
                            }
                        }
                    });

                    CBThreadPoolExecutor.runOnMainThread(()->{
                        finishWithResult(waitToPlay, rst);
                    });
                }
                return 0;
            }

            // If the list stays open, multi-select ends and listening restarts. Otherwise
            // continuous mode is tried, and the view completes the round only if it could not
            // start. Without a view, the round is destroyed unless continuous mode starts.
            private void finishWithResult(boolean waitToPlay, VoiceSlaver.ProcessResult rst) {
                if (waitToPlay) {
                    multiSelect = false;
                    startASR();
                } else if (getView() != null) {
                    boolean isStart = startContinuousMode();
                    getView().actionComplete(!isStart);
                    // If continuous mode did not start, the result has a bundle and the system
                    // virtual display is usable, the bundle's "text" goes to the system. Then the
                    // task moves to the back, true mirroring turns on and the car projection comes
                    // to the front. Any failure here is only logged.
                    if (!isStart && rst.getBundle() != null && MediaProjectService.getInstance().canUseSystemVirtualDisplay()) {
                        try {
                            MediaProjectService.getInstance().sendAsrTextToSystem(rst.getBundle().getString("text"));
                            ActivityBridge.getImpl().moveTaskToBack("jovi text", true);
                            MediaProjectService.getInstance().setTrueMirror(true);
                            if (!ActivityStackManager.getInstance().getTopActivity().isDestroyed()) {
                                ActivityBridge.getImpl().onProjectionTypeChanged(ProjectionType.TRUE_MIRROR);
                            }
                            pxcForCar.switchEc2Front("jovi");
                        } catch (Throwable t) {
                            L.e(TAG, t);
                        }
                    }
                } else {
                    L.e(TAG, "handleExit:iVoiceView is null!");
                    if (!startContinuousMode()) {
                        destroy(false);
                    }
                }
            }
        };
        CBThreadPoolExecutor.runOnMainThread(()->{
            readEntryTts(exitDialog);
        });
        ttsPresenter.addEntry(exitDialog);
    }

    /**
     * External entry with a ready result, not taken under asrLock. The state moves to SpeakingTTS
     * only when there is text. prepareFrontSwitch runs first so that runWhenEcConnecting sees the
     * front-switch flag. For MultiSelect on a DA car whose projection is not yet connected, the
     * launch layer page is reset.
     */
    public void asrTools(@NonNull final SRData srData, @NonNull final VoiceSlaver.ProcessResult rst) {
        if (!TextUtils.isEmpty(rst.getTTS())) {
            changeAsrStatus(ASRStatue.SpeakingTTS);
        }
        prepareFrontSwitch(rst);
        if (rst.getResult() == VoiceSlaver.ProcessResultCode.MultiSelect && context != null) {
            PXCForCar pxcSDK = PXCService.getInstance(context).getPXCForCar();
            if (pxcSDK.isConnecting() && !MediaProjectService.getInstance().isProjectionConnected() && pxcSDK.isDAProduct()) {
                MirrorBasePresentation.resetLaunchLayerPage();
            }
        } else if(context == null){
            L.e(TAG, "context = null");
        }
        // The result is handled only after any pending front switch, and then posted once more to
        // the main thread by handleResultAsync.
        runWhenEcConnecting(()->{
            handleResultAsync(rst, srData);
        });
    }

    private void handleResultAsync(VoiceSlaver.ProcessResult rst, SRData srData) {
        CBThreadPoolExecutor.runOnMainThread(()-> {
            dispatchResult(rst, srData);
        });
    }

    /**
     * Also dispatches on ordinals, for a subset of codes. 1 speaks at SELF level and restarts
     * listening. 2 completes the view and runs the action on End. 4 completes the view after any
     * non-Start status. 9 only opens the list in the view, without speech. 12 runs the action,
     * then completes the view. Any other ordinal does nothing.
     */
    private void dispatchResult(VoiceSlaver.ProcessResult rst, SRData srData) {
        L.d(TAG, "asrTools() result: " + rst.getResult());
        switch (rst.getResult().ordinal()) {
            case 1:
                String tts = rst.getTTS();
                ttsPresenter.addEntry(new TTSPlayEntry() {
                    @Override
                    public String ttsContentHead() {
                        return tts;
                    }

                    @Override
                    public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                        if (status != TTSPresenter.TTSPlayStatus.Start) {
                            startASR();
                        }
                        return 0;
                    }

                    @Override
                    public @NonNull
                    TTS_SPEAK_LEVEL playLevel() {
                        return TTS_SPEAK_LEVEL.SELF;
                    }
                });
                break;
            case 2:
                ttsPresenter.addEntry(new TTSPlayEntry() {
                    @Override
                    public String ttsContentHead() {
                        return rst.getTTS();
                    }

                    @Override
                    public Object getCustomObject() {
                        return rst.getCustomObject();
                    }

                    @Override
                    public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                        // Only End acts here, and it acts directly in the TTS callback rather than
                        // on the main thread.
                        if (status == TTSPresenter.TTSPlayStatus.End) {
                            if (getView() != null) {
                                getView().actionComplete(true);
                            } else {
                                L.e(TAG, "handleTTS2:iVoiceView is null!");
                                destroy(false);
                            }
                            rst.doAction();
                        }
                        return 0;
                    }

                    @Override
                    public @NonNull
                    TTS_SPEAK_LEVEL playLevel() {
                        return rst.getTTSLevel();
                    }
                });
                break;
            case 4:
                ttsPresenter.addEntry(new TTSPlayEntry() {
                    @Override
                    public String ttsContentHead() {
                        return rst.getTTS();
                    }

                    @Override
                    public Object getCustomObject() {
                        return rst.getCustomObject();
                    }

                    @Override
                    public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                        if (status != TTSPresenter.TTSPlayStatus.Start) {
                            CBThreadPoolExecutor.runOnMainThread(() -> {
                                if (getView() != null) {
                                    getView().actionComplete(true);
                                } else {
                                    L.e(TAG, "handleExit:iVoiceView is null!");
                                    destroy(false);
                                }
                            });
                        }
                        return 0;
                    }

                    @Override
                    public @NonNull
                    TTS_SPEAK_LEVEL playLevel() {
                        return rst.getTTSLevel();
                    }
                });
                break;
            // Multi-select is set and the list is shown without any speech, so listening is not
            // restarted from here.
            case 9:
                multiSelect = true;
                if (voiceView != null) {
                    voiceView.supportAction(srData.getRawText(), rst.getTTS(), rst.getCustomItem(), (List) rst.getObject(), rst.getRefreshPage(), rst.getSelectedIndexFromDialog());
                }
                break;
            case 12:
                ttsPresenter.addEntry(new TTSPlayEntry() {
                    @Override
                    public String ttsContentHead() {
                        return rst.getTTS();
                    }

                    @Override
                    public Object getCustomObject() {
                        return rst.getCustomObject();
                    }

                    @Override
                    public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                        if (status != TTSPresenter.TTSPlayStatus.Start) {
                            CBThreadPoolExecutor.runOnMainThread(() -> {
                                rst.doAction();
                                if (getView() != null) {
                                    getView().actionComplete(true);
                                }
                            });
                        }
                        return 0;
                    }

                    @Override
                    public @NonNull
                    TTS_SPEAK_LEVEL playLevel() {
                        return rst.getTTSLevel();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Closes the view's dialog, then completes the round; both calls are skipped when no view is
     * set.
     */
    private void dismissDialogs() {
        if (voiceView != null) {
            voiceView.dismissMyDialog();
        }
        if (voiceView != null) {
            voiceView.actionComplete(true);
        }
    }

    public void setASREventListener(IASREventListener asrEventListener) {
        this.asrEventListener = asrEventListener;
    }

    private boolean isProjectionConnected() {
        return MediaProjectService.getInstance().isProjectionConnected();
    }

    private IVoiceView getView() {
        return this.voiceView;
    }

    /**
     * Moves accepted by changeAsrStatus: any status can go to Destroy, ContinuousMode or Inited.
     * Inited or Processing can go to SpeakingTTS, Inited or SpeakingTTS can go to Listening, and
     * only Listening can go to Processing.
     */
    public enum ASRStatue {
        Inited,
        SpeakingTTS,//播报消息自己修改的这个状态
        Listening, //监听状态
        Processing, //语音到文字的处理状态
        ContinuousMode,//连续模式
        Destroy //destroy才会切换到destroy状态，一旦进行destroy，那么关联的变量几乎置空了
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface InitType {}

    /**
     * Runs when the status has not changed for 120 s, and does nothing after destroy. If TTS is
     * still speaking it checks again in 120 s. Otherwise it closes the speech dialog and speaks
     * the status-error text.
     */
    private void monitorCheck() {
        L.e(TAG, "mMonitorCheckRunnable is running!");
        if (!isAlive()) {
            return;
        }
        if (TTSPresenter.getPresenter(context).isSpeaking()) {
            handler.postDelayed(monitorCheckRunnable, 120 * 1000);
        } else {
            VoiceBridge.getImpl().dismissSpeechDialog();
            VoiceBridge.getImpl().tts(0, context.getString(R.string.speech_status_error));
        }
    }

    /**
     * Shows the entry's text without speaking it; does nothing when no view is set.
     */
    private void readEntryTts(final TTSPlayEntry entry) {
        if (getView() != null) {
            getView().onlyReadAction(entry.ttsContentHead());
        }
    }

    private void readEntryHead(final TTSPlayEntry entry) {
        if (getView() != null) {
            getView().onlyReadAction(entry.ttsContentHead());
        }
    }

    private void readExitEntry(final TTSPlayEntry entry) {
        if (getView() != null) {
            getView().onlyReadAction(entry.ttsContentHead());
        }
    }

    private void readEntryText(final TTSPlayEntry entry) {
        if (getView() != null) {
            getView().onlyReadAction(entry.ttsContentHead());
        }
    }

    /**
     * Pauses local TTS. With a car connected, it drops queued unsent music, TTS and talkie audio
     * packets and sends interrupts for music, IM and TTS.
     */
    private void pauseForSpeech() {
        ttsPresenter.pauseSpeak();
        if (pxcForCar.isConnecting()) {
            pxcForCar.removeNotSendFromQueue(ECP_P2C_AUDIO_MUSIC_DATA.class, ECP_P2C_AUDIO_TTS_DATA.class, ECP_P2C_AUDIO_TALKIE_DATA.class);
            pxcForCar.addSendCmdIfConnected(new ECP_P2C_AUDIO_INTERRUPT(context, ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_MUSIC));
            pxcForCar.addSendCmdIfConnected(new ECP_P2C_AUDIO_INTERRUPT(context, ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_IM));
            pxcForCar.addSendCmdIfConnected(new ECP_P2C_AUDIO_INTERRUPT(context, ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_TTS));
        }
    }

    /**
     * show failed hint.
     */
    private void showFailedHint() {
        if (getView() != null) {
            getView().onlyReadAction(context.getString(R.string.speech_action_failed1));
        }
    }

    private void showActionFailed() {
        if (getView() != null) {
            getView().onlyReadAction(context.getString(R.string.speech_action_failed2_other));
        }
    }

    private void showNoLocation(String text) {
        if (getView() != null) {
            getView().unsupportAction(text, context.getString(R.string.speech_understand_map_destination_no_location), 1002,
                    context.getString(R.string.speech_understand_map_destination_no_location));
        }
    }

    /**
     * Sets the VoiceStateProxy wait-to-layer flag from the result. It becomes true only when the
     * result asks for a front switch, the car is connected and the car is not a Ni product;
     * otherwise it becomes false. A switching result on a connected car also posts
     * CLOSE_WECHAT_SEND_LAYER and dismisses all factory dialogs, even on Ni. A null context or
     * result leaves the flag unchanged.
     */
    private void prepareFrontSwitch(VoiceSlaver.ProcessResult rst) {
        if (context == null || rst == null) {
            L.e(TAG, "handleResult context == null " + (context == null));
            return;
        }
        L.d(TAG, "handleResult() -->>>> rst.isExit: " + rst.isExit());
        final PXCForCar pxcBasePair = PXCService.getInstance(context).getPXCForCar();
        final boolean isTrueMirror;
        if (MediaProjectService.getInstance().isTrueMirror()) {
            isTrueMirror = true;
        } else {
            isTrueMirror = false;
        }
        L.d(TAG, "switchECFront = " + rst.switchECFront() + ",isConnecting = " + pxcBasePair.isConnecting() + ",isECConnected = " + MediaProjectService.getInstance().isProjectionConnected() +
                ",trueMirror = " + isTrueMirror);
        if (rst.switchECFront()) {
            if (pxcBasePair.isConnecting()) {
                EventBus.getDefault().post("CLOSE_WECHAT_SEND_LAYER");//销毁微信互传弹窗图层
                DialogFactory.dismissAll();
            }
        }
        if (rst.switchECFront() && pxcBasePair.isConnecting() && !pxcBasePair.isNiProduct()) { // 需要切换到车机
            L.e(TAG, "handleResult need to switch front");
            VoiceStateProxy.get().setWaitToAddLayer(true);
        } else {
            L.d(TAG, "isConnecting = " + pxcBasePair.isConnecting());
            VoiceStateProxy.get().setWaitToAddLayer(false);
        }
    }

    private void showRecognizing() {
        if (getView() != null) {
            getView().recognizing();
        }
    }

    /**
     * Shows "..." as the recognised text, then routes by code. 1002 speaks exitText and completes,
     * 1004 goes to the permission handler, 1005 to the generic failure and 1007 to the reboot
     * message. 1006 gives the no-location notice, which keeps listening. 2004 gives the
     * no-response message, and every other code goes to the license or network handler.
     */
    private void handleAsrError(final int code, String randomRawText) {
        if (getView() != null) {
            getView().recognizedSuccess("...");
        }
        if (code == 1002) {
            if (getView() != null) {
                getView().onlyReadAction(exitText);
            }
            ttsPresenter.addEntry(new TTSPlayEntry() {
                @Override
                public String ttsContentHead() {
                    return exitText;
                }

                @Override
                public @NonNull
                TTS_SPEAK_LEVEL playLevel() {
                    return TTS_SPEAK_LEVEL.SELF;
                }

                @Override
                public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                    if (status != TTSPresenter.TTSPlayStatus.Start) {
                        CBThreadPoolExecutor.runOnMainThread(() -> {
                            if (getView() != null) {
                                getView().actionComplete(true);
                            } else {
                                L.e(TAG, "asrError3:iVoiceView is null!");
                                destroy(false);
                            }
                        });
                    }
                    return 0;
                }
            });
        } else if (code == 1004) {
            handleAsrErrorForNoPermit();
        } else if (code == 1005) {
            handleAsrErrorForOther();
        } else if (code == 1007) {
            handleAsrErrorForReboot();
        } else if (code == 1006) {
            handleAsrErrorForNoLocation(randomRawText);
        } else if (code == 2004) {
            handleAsrErrorForNoResult();
        } else {
            handleAsrErrorForLicense(code);
        }
    }

    /**
     * 2005 speaks the no-license text and any other code a random network-unavailable string. The
     * view completes after any non-Start status, and startErrorFlag is set.
     */
    private void handleAsrErrorForLicense(final int code) {
        String noticeText = code == 2005 ? MainApplication.getInstance().getString(R.string.error_for_no_license) : RandomStringUtils.getRandomNetUnavailableString(context);
        startErrorFlag = true;
        CBThreadPoolExecutor.runOnMainThread(()-> {
            onlyReadLicense(noticeText);
        });
        ttsPresenter.addEntry(new TTSPlayEntry() {
            @Override
            public @NonNull
            String ttsContentHead() {
                return noticeText;
            }

            @Override
            public @NonNull
            TTS_SPEAK_LEVEL playLevel() {
                return TTS_SPEAK_LEVEL.SELF;
            }

            @Override
            public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                if (status != TTSPresenter.TTSPlayStatus.Start) {
                    CBThreadPoolExecutor.runOnMainThread(()-> {
                        if (getView() != null) {
                            getView().actionComplete(true);
                        } else {
                            L.e(TAG, "asrError7:iVoiceView is null!");
                            destroy(false);
                        }
                    });
                }
                return 0;
            }
        });
    }

    /**
     * Speaks a random no-response string, sets startErrorFlag and completes the view after any
     * non-Start status.
     */
    private void handleAsrErrorForNoResult() {
        startErrorFlag = true;
        String noResponse = RandomStringUtils.getRandomNotResponseString(context);
        CBThreadPoolExecutor.runOnMainThread(()-> {
            onlyReadPermission(noResponse);
        });
        ttsPresenter.addEntry(new TTSPlayEntry() {
            @Override
            public @NonNull
            String ttsContentHead() {
                return noResponse;
            }

            @Override
            public @NonNull
            TTS_SPEAK_LEVEL playLevel() {
                return TTS_SPEAK_LEVEL.SELF;
            }

            @Override
            public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                if (status != TTSPresenter.TTSPlayStatus.Start) {
                    CBThreadPoolExecutor.runOnMainThread(()-> {
                        if (getView() != null) {
                            getView().actionComplete(true);
                        } else {
                            L.e(TAG, "asrError6:iVoiceView is null!");
                            destroy(false);
                        }
                    });
                }
                return 0;
            }
        });
    }

    /**
     * Unlike the other error handlers, this one keeps the round going: listening restarts after
     * the notice, and startErrorFlag is not set.
     */
    private void handleAsrErrorForNoLocation(final String randomRawText) {
        ttsPresenter.addEntry(new TTSPlayEntry() {
            @Override
            public @NonNull
            String ttsContentHead() {
                return context.getString(R.string.speech_understand_map_destination_no_location);
            }

            @Override
            public @NonNull
            TTS_SPEAK_LEVEL playLevel() {
                return TTS_SPEAK_LEVEL.SELF;
            }

            // The end sound plays only when neither kind of echo cancellation is supported and MVW
            // debugging is off.
            @Override
            public boolean playEndWav() {
                return !pxcForCar.isSupportEchoCancellation()
                        && !pxcForCar.isSupportEchoCancellationViaPhone()
                        && !DebugManager.get().isEnableMVW();
            }

            @Override
            public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                if (status != TTSPresenter.TTSPlayStatus.Start) {
                    startASR();
                }
                return 0;
            }
        });
        CBThreadPoolExecutor.runOnMainThread(()-> {
            showNoLocation(randomRawText);
        });
    }

    /**
     * Speaks the generic failure, then reports it to the view with code 1005 and completes the
     * round.
     */
    private void handleAsrErrorForOther() {
        startErrorFlag = true;
        ttsPresenter.addEntry(new TTSPlayEntry() {
            @Override
            public @NonNull
            String ttsContentHead() {
                return context.getString(R.string.speech_action_failed2_other);
            }

            @Override
            public @NonNull
            TTS_SPEAK_LEVEL playLevel() {
                return TTS_SPEAK_LEVEL.SELF;
            }

            @Override
            public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                if (status != TTSPresenter.TTSPlayStatus.Start) {
                    CBThreadPoolExecutor.runOnMainThread(()-> {
                        if (getView() != null) {
                            getView().recognized(context.getString(R.string.speech_action_failed2_other), 1005);
                            getView().actionComplete(true);
                        } else {
                            L.e(TAG, "asrError5:iVoiceView is null!");
                            destroy(false);
                        }
                    });
                }
                return 0;
            }
        });
        CBThreadPoolExecutor.runOnMainThread(this::showActionFailed);
    }

    /**
     * Speaks the reboot message followed by exitText, then reports the reboot message to the view
     * with code 1004 and completes the round.
     */
    private void handleAsrErrorForReboot() {
        startErrorFlag = true;
        ttsPresenter.addEntry(new TTSPlayEntry() {
            @Override
            public @NonNull
            String ttsContentHead() {
                return context.getString(R.string.speech_action_failed2_reboot) + ";" + exitText;
            }

            @Override
            public @NonNull
            TTS_SPEAK_LEVEL playLevel() {
                return TTS_SPEAK_LEVEL.SELF;
            }

            @Override
            public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                if (status != TTSPresenter.TTSPlayStatus.Start) {
                    CBThreadPoolExecutor.runOnMainThread(()-> {
                        if (getView() != null) {
                            getView().recognized(context.getString(R.string.speech_action_failed2_reboot), 1004);
                            getView().actionComplete(true);
                        } else {
                            L.e(TAG, "asrError5:iVoiceView is null!");
                            destroy(false);
                        }
                    });
                }
                return 0;
            }
        });
        CBThreadPoolExecutor.runOnMainThread(this::showFailedHint);
    }

    /**
     * Picks the message. A locked or off screen asks the user to unlock. A granted RECORD_AUDIO
     * permission while the app is not started asks for the app in the foreground. Any other case
     * gets a generic failure, and after that message startCheckPermission(2) runs.
     */
    private void handleAsrErrorForNoPermit() {
        String permitTips;
        boolean hasPermit = false;
        if (ScreenBrightnessUtils.isScreenOffOrLocked()) {
            permitTips = MainApplication.getInstance().getString(R.string.not_support_operation_unlock_screen);
        } else if (PermissionCheck.checkPermissionGrant("android.permission.RECORD_AUDIO") && !ActivityStackManager.getInstance().isAppStarted()) {
            permitTips = MainApplication.getInstance().getString(R.string.speech_action_need_app_foreground);
        } else {
            hasPermit = true;
            permitTips = MainApplication.getInstance().getString(R.string.speech_action_failed);
        }
        startErrorFlag = true;
        String finalPermitTips = permitTips;
        boolean finalHasPermit = hasPermit;
        ttsPresenter.addEntry(new TTSPlayEntry() {
            @Override
            public @NonNull
            String ttsContentHead() {
                return finalPermitTips;
            }

            @Override
            public @NonNull
            TTS_SPEAK_LEVEL playLevel() {
                return TTS_SPEAK_LEVEL.SELF;
            }

            @Override
            public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                if (status != TTSPresenter.TTSPlayStatus.Start) {
                    CBThreadPoolExecutor.runOnMainThread(()-> {
                        if (getView() != null) {
                            getView().recognized(finalPermitTips, 1004);
                            getView().actionComplete(true);
                        } else {
                            L.e(TAG, "asrError4:iVoiceView is null!");
                            destroy(false);
                        }
                        if (finalHasPermit) {
                            PermissionCheck.startCheckPermission(2);
                        }
                    });
                }
                return 0;
            }
        });
        CBThreadPoolExecutor.runOnMainThread(()-> {
            onlyReadPermission(finalPermitTips);
        });
    }

    /**
     * A fake exit speaks nothing. It marks the last order as an exit, closes the dialog and
     * completes the view.
     */
    private void handleFakeExit() {
        lastOrderExit = true;
        L.d(TAG, "handleFakeExit");
        CBThreadPoolExecutor.runOnMainThread(()-> {
            dismissDialogs();
        });
    }

    /**
     * Marks the last order as an exit and speaks the result. After any non-Start status it runs
     * the result's action with a finish listener attached.
     */
    private void handleLastExit(@NonNull final VoiceSlaver.ProcessResult rst) {
        lastOrderExit = true;
        TTSPlayEntry exitDialog = new TTSPlayEntry() {

            @Override
            public Object getCustomObject() {
                return rst.getCustomObject();
            }

            @Override
            public @NonNull
            TTS_SPEAK_LEVEL playLevel() {
                return rst.getTTSLevel();
            }

            @Override
            public @Nullable
            String ttsContentHead() {
                return rst.getTTS();
            }

            @Override
            public boolean replaceTTSNumber() {
                return true;
            }

            @Override
            public boolean replaceTTSPinyinMistake() {
                return true;
            }

            @Override
            public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                if (status != TTSPresenter.TTSPlayStatus.Start) {
                    CBThreadPoolExecutor.runOnMainThread(()-> {
                        runResult(rst);
                    });
                }

                return 0;
            }

            // The listener is set before the action runs. A finished result with text is spoken as
            // a last exit through handleExitResult; one without text just completes the view.
            private void runResult(VoiceSlaver.ProcessResult rst) {
                final boolean waitToLayer = VoiceStateProxy.get().isWaitToLayer();
                rst.setFinishListener(rst1 -> {
                    if (!TextUtils.isEmpty(rst1.getTTS())) {
                        handleExitResult(rst1, true);
                    } else {
                        if (getView() != null) {
                            getView().actionComplete(true);
                        }
                    }
                });
                L.d(TAG, "isWaitToLayer = " + waitToLayer + ",isConnecting = " + pxcForCar.isConnecting());
                if (pxcForCar.isConnecting() && waitToLayer) {
                    runWhenEcConnecting(() -> rst.doAction());
                } else {
                    rst.doAction();
                }
            }
        };

        CBThreadPoolExecutor.runOnMainThread(()-> {
            readExitEntry(exitDialog);
        });
        ttsPresenter.addEntry(exitDialog);
    }

    /**
     * Keeps the selection list open. It sets multiSelect, shows and speaks the tip only when
     * asked, and queues an entry that plays the end sound even when the tip is empty. Nothing
     * happens once the round is finished. The view's list is reset on the calling thread, not the
     * main thread.
     */
    private void continueMonitorSelect(final String tip, final boolean showMultiSelectTip) {
        L.d(TAG, "continueMonitorSelect mIsFinished " + finished + ", text = " + tip + ", showMulSelectText = " + showMultiSelectTip);
        if (finished) {
            return;
        }
        multiSelect = true;
        if (showMultiSelectTip && getView() != null) {
            CBThreadPoolExecutor.runOnMainThread(()-> {
                voiceView.onlyReadAction(tip);
            });
        }
        ttsPresenter.addEntry(new TTSPlayEntry() {
            @Override
            public @NonNull
            TTS_SPEAK_LEVEL playLevel() {
                return TTS_SPEAK_LEVEL.SELF;
            }

            @Override
            public @NotNull
            String ttsContentHead() {
                return showMultiSelectTip ? tip : "";
            }

            @Override
            public Object getCustomObject() {
                return null;
            }

            @Override
            public boolean replaceTTSNumber() {
                return true;
            }

            @Override
            public boolean replaceTTSPinyinMistake() {
                return true;
            }

            @Override
            public boolean playEndWav() {
                return true;
            }

            // Start goes to a no-op in ttsListener. Every status other than Start and Interrupted,
            // removal included, counts as completion and restarts listening.
            @Override
            public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                if (ttsListener != null) {
                    if (status == TTSPresenter.TTSPlayStatus.Start) {
                        ttsListener.onTTSPlayBegin();
                    } else if (status == TTSPresenter.TTSPlayStatus.Interrupted) {
                        ttsListener.onTTSPlayInterrupted();
                    } else {
                        ttsListener.onTTSPlayCompleted();
                    }
                }

                return 0;
            }
        });
        if (getView() != null) {
            getView().resetMultiDialog();
        }
    }

    /**
     * Keeps its own copy of the source set by initWithoutUI, so the welcome uses the source from
     * posting time. It is skipped if the round was destroyed during the delay.
     */
    private final RunnableWithParameter<SpeechSource> speechSourceRunnable = new RunnableWithParameter<SpeechSource>() {
        private SpeechSource speechSource;
        @Override
        public void run() {
            L.d(TAG, "speechSource = " + speechSource);
            if (asrStatus == ASRStatue.Destroy) {
                L.e(TAG, "skip one-shot wakeup when voice Destroy");
                return;
            }
            initSpeechSource(context, speechSource);
        }

        @Override
        public SpeechSource getParameter() {
            return speechSource;
        }

        @Override
        public void setParameter(SpeechSource parameter) {
            speechSource = parameter;
        }
    };

    /**
     * Returns null when no session exists.
     */
    public List<String> getTips() {
        return session != null ? session.getTips() : null;
    }

    /**
     * Acts only when the engine allows continuous mode. Listening restarts and the status is
     * forced to ContinuousMode, which changeAsrStatus accepts from any status. The return value
     * tells whether the mode started.
     */
    public boolean startContinuousMode() {
        if (EngineManager.getASR().canStartContinuousMode()) {
            startListening();
            changeAsrStatus(ASRStatue.ContinuousMode);
            return true;
        }
        return false;
    }

    /**
     * Every call cancels the pending monitor check, and each accepted change to a non-Destroy
     * status posts it again 120 s later. A rejected change is logged and leaves the status as it
     * was. The return value is whether the status now equals the target, so a repeated target
     * returns true without re-arming the monitor. Example: Listening to Processing is accepted,
     * while Processing to Listening is rejected and returns false.
     */
    private boolean changeAsrStatus(ASRStatue target) {
        L.d(TAG, asrStatus + " changing to mASRStatue:" + target);
        handler.removeCallbacks(monitorCheckRunnable);
        if (target == ASRStatue.Destroy) {
            asrStatus = target;
            return true;
        }
        // Inited is accepted from any other status. Coming from a status other than Destroy is
        // only logged.
        if (target == ASRStatue.Inited) {
            if (asrStatus != target) {
                if (asrStatus != ASRStatue.Destroy) {
                    L.e(TAG, "init from not Destroy!");
                }
                asrStatus = target;
                handler.postDelayed(monitorCheckRunnable, 120 * 1000);
                return true;
            }
        }

        if (target == ASRStatue.SpeakingTTS) {
            if (asrStatus != target && (asrStatus == ASRStatue.Inited
                    || asrStatus == ASRStatue.Processing)) {
                asrStatus = target;
                handler.postDelayed(monitorCheckRunnable, 120 * 1000);
                return true;
            }
        }

        if (target == ASRStatue.Listening) {
            if (asrStatus != target && (asrStatus == ASRStatue.Inited
                    || asrStatus == ASRStatue.SpeakingTTS)) {
                asrStatus = target;
                handler.postDelayed(monitorCheckRunnable, 120 * 1000);
                return true;
            }
        }

        if (target == ASRStatue.Processing) {
            if (asrStatus != target && asrStatus == ASRStatue.Listening) {
                asrStatus = target;
                handler.postDelayed(monitorCheckRunnable, 120 * 1000);
                return true;
            }
        }

        if (target == ASRStatue.ContinuousMode) {
            if (asrStatus != target) {
                asrStatus = target;
                handler.postDelayed(monitorCheckRunnable, 120 * 1000);
                return true;
            }
        }

        if (asrStatus != target) {
            L.e(TAG, target + " init Illegal statue from :" + asrStatus);
        }
        return asrStatus == target;
    }


    private void showMonitoring(int volume) {
        if (getView() != null) {
            getView().monitoring(volume);
        }
    }

    private void onlyReadLicense(String noticeText) {
        if (getView() != null) {
            getView().onlyReadAction(noticeText);
        }
    }

    private void onlyReadMultiTip(String finalTtsContent) {
        if (getView() != null) {
            getView().onlyReadAction(finalTtsContent);
        }
    }

    /**
     * Checks the view again. asrRecognize checks the view before posting, but destroy can clear
     * it before this runs.
     */
    private void recognizedText(String data) {
        final IVoiceView iVoiceView = getView();
        if (iVoiceView != null) {
            iVoiceView.recognizedSuccess(data);
        }
    }

    private void onlyReadSpeechTip(String data) {
        if (getView() != null) {
            getView().onlyReadAction(data);
        }
    }

    private void onlyReadNotice(String data) {
        if (getView() != null) {
            getView().onlyReadAction(data);
        }
    }

    private void onlyReadPermission(String data) {
        if (getView() != null) {
            getView().onlyReadAction(data);
        }
    }

    private void onlyReadNoResponse(String data) {
        if (getView() != null) {
            getView().onlyReadAction(data);
        }
    }

    private void onlyReadHint(String data) {
        if (getView() != null) {
            getView().onlyReadAction(data);
        }
    }

    private void onlyReadResult(String data) {
        if (getView() != null) {
            getView().onlyReadAction(data);
        }
    }

    /**
     * Uses a random welcome as the prompt.
     */
    public void breakAndContinueListening() {
        breakAndContinueListening(RandomStringUtils.getRandomWelcome(context));
    }

    /**
     * Acts only while speaking in a live round. It clears the exit flag so always-on results count
     * again, stops speech and cancels its callbacks, and removes queued SELF entries. Then it
     * shows and speaks the prompt and restarts listening after any non-Start status.
     */
    public void breakAndContinueListening(String s) {
        if (isSpeaking() && isAlive()) {
            L.d(TAG, "breakAndContinueListening");
            lastOrderExit = false;
            stopSpeakAndCancelEntryCallback();
            ttsPresenter.removeAllEntry(TTS_SPEAK_LEVEL.SELF);
            CBThreadPoolExecutor.runOnMainThread(()->{
                onlyReadSpeechTip(s);
            });
            ttsPresenter.addEntry(new TTSPlayEntry() {

                @Override
                public boolean playEndWav() {
                    return true;
                }

                @Override
                public @Nullable
                String ttsContentHead() {
                    return s;
                }

                @Override
                public @NonNull
                TTS_SPEAK_LEVEL playLevel() {
                    return TTS_SPEAK_LEVEL.SELF;
                }

                @Override
                public int OnPlayStatusChange(TTSPresenter.TTSPlayStatus status) {
                    if (status != TTSPresenter.TTSPlayStatus.Start) {
                        startASR();
                    }
                    return 0;
                }
            });
        }
    }
}
