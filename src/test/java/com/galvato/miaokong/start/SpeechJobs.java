package com.galvato.miaokong.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.fennora.sytaren.SpeechBridge;
import net.fennora.sytaren.TalkSdkBrige;
import net.fennora.sytaren.common.RecordCallBack;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.SpeechContainer;
import net.fennora.sytaren.common.voice.record.RecordManager;
import net.fennora.sytaren.common.voice.record.Recorder;
import net.fennora.sytaren.im.view.MirrorTalkiePopup;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_ENABLE_DOWNLOAD_PHONE_AUDIO;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_START;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_TTS_DATA;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_VR_STATUS;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_VR_TTS_TEXT;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.MvWDispatcher;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.mvw.IFlytekMVW;
import net.fennora.sytaren.speech.presenter.MVWPresenter;
import net.fennora.sytaren.speech.presenter.SpeechTestSupport;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.presenter.VoiceStateProxy;
import net.fennora.sytaren.speech.utils.ScoStateManager;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.layer.CommonSettingsLayer;
import net.fennora.sytaren.system.view.fragment.ThresholdWordAdjustFragment;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.carlink.HeadUnit;
import standin.speech.SpeechEngineStandIn;

/** The speech jobs, driven from the running program; each job's steps return what was seen. */
public class SpeechJobs {
    /** What the phone's microphone hears next; the stand-in engine takes the audio as its text. */
    static final LinkedBlockingQueue<byte[]> mic = new LinkedBlockingQueue<>();

    public static void run(Activity home) throws Exception {
        HeadUnit car = linkCar(home, ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_VR_TEXT, ECP_C2P_CLIENT_INFO.ECP_SPEECH_ENGINE_IFY);
        try {
            System.out.println("[speech] TTS output: " + ttsOut(home, car));
            System.out.println("[speech] voice session: " + voiceSession(home, car));
        } finally {
            unlink(home, car);
        }
        System.out.println("[speech] music words: " + musicWords(home));
        System.out.println("[speech] multi-select: " + SpeechTestSupport.multiSelect(home));
        System.out.println("[speech] map words: " + SpeechTestSupport.mapWords(home));
        System.out.println("[speech] push-to-talk recording: " + pushToTalk(home));
        System.out.println("[speech] wake-word threshold: " + threshold((BaseActivity) home));
        car = linkCar(home, 0, ECP_C2P_CLIENT_INFO.ECP_SPEECH_ENGINE_TXZ);
        try {
            System.out.println("[speech] voice packs: " + voicePacks(home));
        } finally {
            unlink(home, car);
        }
    }

    /** The stand-in head unit links as Start.linkCar does, naming what it shows and its speech engine. */
    static HeadUnit linkCar(Activity home, int supportFunction, int speechEngine) throws Exception {
        HeadUnit car = new HeadUnit("127.0.0.1", 10922);
        car.connect();
        car.sendJson(ECP_C2P_CLIENT_INFO.CMD, new JSONObject().put("flavor", Integer.MIN_VALUE).put("channel", "12345")
                .put("HUID", "HU-0001").put("pxcVersion", "1.0").put("supportFunction", supportFunction)
                .put("supportSpeechEngine", speechEngine).toString());
        waitFor(() -> PXCService.getInstance(home).getPXCForCar().isConnecting());
        return car;
    }

    static void unlink(Activity home, HeadUnit car) throws Exception {
        car.close();
        waitFor(() -> !PXCService.getInstance(home).getPXCForCar().isConnecting());
    }

    /** The microphone hears what say() queues, silence otherwise; the speech presenters are made afresh. */
    public static void listen() throws Exception {
        mic.clear();
        // a recorder left running reads the microphone as it was: it stops, and the job records afresh
        Recorder.getRecorder().stopRecorder();
        Recorder.instance = null;
        freshPresenters();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                byte[] next;
                try {
                    next = mic.poll(20, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    return 0;
                }
                if (next == null) {
                    Arrays.fill(data, offset, offset + size, (byte) 0);
                    return size;
                }
                int n = Math.min(size, next.length);
                System.arraycopy(next, 0, data, offset, n);
                return n;
            }
        });
    }

    /**
     * The wake-word and voice presenters are made again, on this run's application; the old wake-word
     * listener no longer hears the microphone.
     */
    static void freshPresenters() throws Exception {
        Field instance = MVWPresenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            Field mvw = MVWPresenter.class.getDeclaredField("engineMVW");
            mvw.setAccessible(true);
            if (mvw.get(instance.get(null)) instanceof RecordCallBack) {
                RecordManager.getManager().removeCallBack((RecordCallBack) mvw.get(instance.get(null)));
            }
        }
        for (Class<?> c : new Class<?>[]{MVWPresenter.class, VoicePresenter.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The microphone stops and the session ends. */
    static void stopListening() {
        VoiceStateProxy.get().destroyVoice();
        RecordManager.getManager().stopRecorder(false, "job end");
        ShadowAudioRecord.clearSource();
    }

    public static void say(String text) {
        mic.add(text.getBytes(StandardCharsets.UTF_8));
    }

    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The frames the car got so far, kept in toCar. */
    static boolean carGot(HeadUnit car, List<HeadUnit.Frame> toCar, int cmd, String text) {
        car.received.drainTo(toCar);
        for (HeadUnit.Frame f : toCar) {
            if (f.cmd == cmd && (text == null || f.text().contains(text))) {
                return true;
            }
        }
        return false;
    }

    /**
     * With the car linked (its client info names the voice text) and playing the phone's speech, the wake word opens a
     * session, the welcome is spoken on the car, the text heard goes to the car, and closing it is told.
     */
    public static String voiceSession(Context app, HeadUnit car) throws Exception {
        List<HeadUnit.Frame> toCar = new ArrayList<>();
        waitFor(() -> PXCService.getInstance(app).getPXCForCar().isConnecting());
        car.sendJson(ECP_C2P_ENABLE_DOWNLOAD_PHONE_AUDIO.CMD, "{\"tts\":true}");
        listen();
        try {
            EngineManager.getSupportSettings().speechWakeupSupported = true;
            EngineManager.getSettings().setSpeechWakeup(true);
            EngineManager.getSettings().updateWakeupKeywords("你好小卡");
            MVWPresenter.getInstance();
            RecordManager.getManager().startRecorder(app);
            VoicePresenter presenter = VoicePresenter.getPresenter();
            StringBuilder seen = new StringBuilder();
            say("你好小卡");
            seen.append("woken ").append(waitFor(presenter::isAlive))
                    .append(", car told open ").append(waitFor(() -> carGot(car, toCar, ECP_P2C_VR_STATUS.CMD, "\"status\":true")));
            waitFor(() -> EngineManager.getASR().isASR());
            seen.append(", welcome spoken on the car ").append(waitFor(() -> carGot(car, toCar, ECP_P2C_AUDIO_START.CMD, "\"sampleRate\":16000")
                    && carGot(car, toCar, ECP_P2C_AUDIO_TTS_DATA.CMD, null)));
            say("今天天气");
            Thread.sleep(300);
            presenter.endASR();
            seen.append(", heard text on the car ").append(waitFor(() -> carGot(car, toCar, ECP_P2C_VR_TTS_TEXT.CMD, "今天天气")));
            VoiceStateProxy.get().destroyVoice();
            seen.append(", closed ").append(waitFor(() -> !presenter.isAlive() && carGot(car, toCar, ECP_P2C_VR_STATUS.CMD, "\"status\":false")));
            return seen.toString();
        } finally {
            stopListening();
        }
    }

    /**
     * A navigation prompt is spoken through the TXZ player builder: on the phone's AudioTrack while the
     * linked car does not ask for the phone's speech, as PCM to the car once it does.
     */
    public static String ttsOut(Context app, HeadUnit car) throws Exception {
        List<HeadUnit.Frame> toCar = new ArrayList<>();
        AtomicInteger phoneBytes = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener phone = (track, audio, format) -> phoneBytes.addAndGet(audio.length);
        ShadowAudioTrack.addAudioDataListener(phone);
        try {
            TTSPresenter tts = TTSPresenter.getPresenter(app);
            waitFor(() -> PXCService.getInstance(app).getPXCForCar().isConnecting());
            car.sendJson(ECP_C2P_ENABLE_DOWNLOAD_PHONE_AUDIO.CMD, "{\"tts\":false}");
            tts.naviSpeak("前方右转");
            waitFor(() -> phoneBytes.get() > 0 && !tts.isSpeaking());
            String seen = "on the phone " + phoneBytes.get() + " bytes, to the car " + carGot(car, toCar, ECP_P2C_AUDIO_TTS_DATA.CMD, null);
            car.sendJson(ECP_C2P_ENABLE_DOWNLOAD_PHONE_AUDIO.CMD, "{\"tts\":true}");
            phoneBytes.set(0);
            tts.naviSpeak("前方左转");
            waitFor(() -> carGot(car, toCar, ECP_P2C_AUDIO_TTS_DATA.CMD, null) && !tts.isSpeaking());
            int pcm = 0;
            for (HeadUnit.Frame f : toCar) {
                pcm += f.cmd == ECP_P2C_AUDIO_TTS_DATA.CMD ? 1 : 0;
            }
            return seen + "; then the car asks: on the phone " + phoneBytes.get() + " bytes, to the car a 16 kHz stream "
                    + carGot(car, toCar, ECP_P2C_AUDIO_START.CMD, "\"sampleRate\":16000") + " and " + pcm + " PCM frames";
        } finally {
            ShadowAudioTrack.removeAudioDataListener(phone);
        }
    }

    /**
     * With the car's engine TXZ, the settings' voice pack item opens the voice pack page on the phone,
     * which lists the engine's voices by name.
     */
    public static String voicePacks(Activity home) {
        SpeechContainer screen = new SpeechContainer(home);
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(screen);
        LayerManager.get().setPhoneImpl(screen.getLayerManager());
        try {
            screen.getLayerManager().add(new CommonSettingsLayer());
            shadowOf(Looper.getMainLooper()).idle();
            screen.findViewById(R.id.item_voice_package).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Layer top = screen.getLayerManager().getTop();
            RecyclerView list = screen.findViewById(net.fennora.sytaren.speech.R.id.rv_speech_resource);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                names.add(((TextView) list.getChildAt(i).findViewById(net.fennora.sytaren.speech.R.id.tv_resource_item_name_selected)).getText().toString());
            }
            return top.getClass().getSimpleName() + " lists " + names;
        } finally {
            screen.getLayerManager().popAll();
            LayerManager.get().releasePhoneImpl();
            ((ViewGroup) home.findViewById(android.R.id.content)).removeView(screen);
        }
    }

    /**
     * Local music plays; the user's wake-free words (as the custom words page sets them) heard by the
     * microphone reach the music processor SlaverNewMusic: "下一首" plays the next song, "暂停播放" pauses.
     */
    public static String musicWords(Context app) throws Exception {
        MusicPlaying playing = MusicTestSupport.playLocal(60, "a", "b", "c");
        playing.play(0, "job");
        MusicTestSupport.await(() -> MusicServiceManager.get().isPlaying());
        listen();
        try {
            // the processors and the wake-free words' listener, as the voice helper registers them
            EngineManager.getSupportSettings().speechWakeupSupported = true;
            EngineManager.getSettings().setSpeechWakeup(true);
            Field slavers = MvWDispatcher.class.getDeclaredField("slavers");
            slavers.setAccessible(true);
            ((List<?>) slavers.get(MvWDispatcher.get())).clear();
            EngineManager.getInstance().setSlaverFistInit(false);
            SpeechBridge.initSlaver(app);
            MVWPresenter.getInstance().setGlobalWord("下一首，暂停播放");
            RecordManager.getManager().startRecorder(app);
            String seen = "playing " + playing.getPlayingAudioInfo().getTitle();
            say("下一首");
            // b's source switch is posted twice on the player's looper: the pause comes once b really plays
            MusicTestSupport.await(() -> "b".equals(playing.getPlayingAudioInfo().getTitle()) && "b".equals(playing.mLastSongId));
            seen += "; 下一首: playing " + playing.getPlayingAudioInfo().getTitle();
            waitFor(() -> !TTSPresenter.getPresenter(app).isSpeaking() && MVWPresenter.getInstance().getGlobalMVMStatus() == 0);
            say("暂停播放");
            MusicTestSupport.await(() -> !MusicServiceManager.get().isPlaying());
            return seen + "; 暂停播放: playing " + MusicServiceManager.get().isPlaying();
        } finally {
            MVWPresenter.getInstance().setGlobalWord("");
            stopListening();
        }
    }

    /**
     * Push-to-talk once the group granted the talk: with the talk request shown on the phone, the talk
     * bridge opens the IM recorder, which reads the microphone at the store's rate; the talk's end
     * stops it.
     */
    public static String pushToTalk(Activity home) throws Exception {
        java.util.Set<Integer> rates = new java.util.concurrent.CopyOnWriteArraySet<>();
        AtomicInteger read = new AtomicInteger();
        ShadowAudioRecord.setSourceProvider(record -> {
            rates.add(record.getSampleRate());
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    Arrays.fill(data, offset, offset + size, (byte) 1);
                    read.addAndGet(size);
                    return size;
                }
            };
        });
        SpeechContainer screen = new SpeechContainer(home);
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(screen);
        LayerManager.get().setPhoneImpl(screen.getLayerManager());
        try {
            // the phone's talk key shows the request, and the group's answer lets the bridge record
            MirrorTalkiePopup.showRequesting();
            TalkSdkBrige.get().startTalkRecord(ScoStateManager.getInstance(), false, ImDispatcher.get().getStore(), 0, 2);
            waitFor(() -> Recorder.getRecorder().isIMRecording() && read.get() > 0);
            String seen = "recording " + Recorder.getRecorder().isIMRecording() + " at " + rates + " Hz, " + (read.get() > 0 ? "audio read" : "nothing read");
            TalkSdkBrige.get().onPreStopSpeak();
            waitFor(() -> !Recorder.getRecorder().isIMRecording());
            return seen + "; talk ended: recording " + Recorder.getRecorder().isIMRecording();
        } finally {
            MirrorTalkiePopup.destroy();
            LayerManager.get().releasePhoneImpl();
            ((ViewGroup) home.findViewById(android.R.id.content)).removeView(screen);
            ShadowAudioRecord.clearSource();
        }
    }

    /**
     * The debug page's wake-word thresholds: a word typed in, its level raised twice, submitted; the
     * level is stored and the engine's wake words take it.
     */
    public static String threshold(BaseActivity home) throws Exception {
        EngineManager.getSettings().updateWakeupKeywords("你好小卡");
        freshPresenters();
        MVWPresenter.getInstance();
        ThresholdWordAdjustFragment page = new ThresholdWordAdjustFragment();
        home.addFragment(page, null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = page.getView().findViewById(R.id.rcv_threshold_adjust);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        View row = rows.getChildAt(page.wordsContainer.size() - 10);
        ((EditText) row.findViewById(R.id.et_mvm_word_intent)).setText("你好，小卡");
        row.findViewById(R.id.btn_mvm_word_intent_add).performClick();
        row.findViewById(R.id.btn_mvm_word_intent_add).performClick();
        page.getView().findViewById(R.id.tv_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SpeechEngineStandIn engine = (SpeechEngineStandIn) EngineManager.getEngine();
        String seen = "stored " + IFlytekMVW.getModifyData() + ", the engine's wake word 你好小卡 at "
                + engine.thresholdOf("你好小卡") + ", page closed " + (home.getTopFragment() != page);
        IFlytekMVW.addModifyData(new ArrayList<>());
        return seen;
    }
}
