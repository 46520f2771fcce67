package com.galvato.miaokong.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvato.miaokong.Start;
import com.mideto.group.GroupManager;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.voice.record.RecordManager;
import net.fennora.sytaren.common.voice.record.Recorder;
import net.fennora.sytaren.im.view.MirrorTalkiePopup;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_ENABLE_DOWNLOAD_PHONE_AUDIO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_SWITCH_TO_APP_PAGE;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_START;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_TTS_DATA;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_VR_STATUS;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_VR_TTS_TEXT;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.SpeechFragment;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.mvw.IFlytekMVW;
import net.fennora.sytaren.speech.presenter.SpeechTestSupport;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.system.EcDebugActivity;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.system.layer.CommonSettingsLayerTest;
import net.fennora.sytaren.system.view.fragment.ThresholdWordAdjustFragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.carlink.HeadUnit;

/**
 * The speech jobs, driven from the running program; each job's steps return what was seen. The car names the TXZ
 * engine, the one for which this build listens (its iFlytek wake word is not supported): with the car linked, the
 * app coming back to the front starts the voice helper, which registers the voice processors. Sessions open as
 * the car opens them, by its voice page (page 3), and hear what the phone's microphone hears.
 */
public class SpeechJobs {
    /** What the phone's microphone hears next; the stand-in engine takes the audio as its text. */
    static final LinkedBlockingQueue<byte[]> mic = new LinkedBlockingQueue<>();

    /** The group server that push-to-talk talks through, named by the environment before the program starts. */
    public static void before(Application app) throws Exception {
        TalkieJobs.before(app);
    }

    public static void run(Activity home) throws Exception {
        System.out.println("[speech] wake-word threshold: " + threshold(home));
        listen();
        HeadUnit car = linkCar(home, ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_VR_TEXT, ECP_C2P_CLIENT_INFO.ECP_SPEECH_ENGINE_TXZ);
        try {
            System.out.println("[speech] TTS output: " + ttsOut(home, car));
            System.out.println("[speech] voice helper: " + voiceHelper(home));
            System.out.println("[speech] car screen: " + (ProjectionJobs.carScreen(home) != null ? "shown" : "not shown"));
            System.out.println("[speech] voice session: " + voiceSession(home, car));
            System.out.println("[speech] music words: " + musicWords(car));
            System.out.println("[speech] multi-select: " + SpeechTestSupport.multiSelect(home, car));
            System.out.println("[speech] map words: " + SpeechTestSupport.mapWords(car));
            System.out.println("[speech] push-to-talk recording: " + pushToTalk(home, car));
            System.out.println("[speech] voice packs: " + voicePacks(home));
        } finally {
            ProjectionJobs.carLeaves();
            stopListening();
            unlink(home, car);
            TalkieJobs.after();
        }
    }

    /** The stand-in head unit links as Start.linkCar does, naming what it shows and its speech engine. */
    public static HeadUnit linkCar(Activity home, int supportFunction, int speechEngine) throws Exception {
        Start.awaitLetGo(home);
        HeadUnit car = new HeadUnit("127.0.0.1", 10922);
        car.connect();
        car.sendJson(ECP_C2P_CLIENT_INFO.CMD, new JSONObject().put("flavor", Integer.MIN_VALUE).put("channel", "12345")
                .put("HUID", "HU-0001").put("pxcVersion", "1.0").put("supportFunction", supportFunction)
                .put("supportSpeechEngine", speechEngine).toString());
        waitFor(() -> PXCService.getInstance(home).getPXCForCar().isConnecting());
        // the phone home shows the link
        shadowOf(Looper.getMainLooper()).idle();
        return car;
    }

    static void unlink(Activity home, HeadUnit car) throws Exception {
        car.close();
        waitFor(() -> !PXCService.getInstance(home).getPXCForCar().isConnecting());
    }

    /** The phone's microphone hears what say() queues, silence otherwise. */
    public static void listen() {
        mic.clear();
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

    /** The microphone stops. */
    public static void stopListening() {
        RecordManager.getManager().stopRecorder(false, "job end");
        ShadowAudioRecord.clearSource();
    }

    public static void say(String text) {
        mic.add(text.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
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
     * The user leaves the app and comes back to it with the car linked: the voice helper starts (AppStackChecker)
     * and registers the voice processors. Returns whether it did.
     */
    public static String voiceHelper(Activity home) throws Exception {
        new Instrumentation().callActivityOnPause(home);
        new Instrumentation().callActivityOnResume(home);
        return "processors registered " + waitFor(() -> EngineManager.getInstance().isSlaverFistInit());
    }

    /**
     * The car asks for its voice page (3): the phone's voice page opens a session. Returns the session's presenter
     * once it listens.
     */
    public static VoicePresenter openSession(HeadUnit car) throws Exception {
        VoicePresenter presenter = VoicePresenter.getPresenter();
        waitFor(() -> !presenter.isAlive());
        car.sendJson(ECP_C2P_SWITCH_TO_APP_PAGE.CMD, "{\"appId\":0,\"pageId\":3}");
        waitFor(() -> presenter.isAlive() && EngineManager.getASR().isASR());
        return presenter;
    }

    /** What the phone's voice page (the session's view) shows, or "closed". */
    public static String voicePage() {
        BaseFragment top = ActivityBridge.getImpl().getTopFragment();
        View text = top instanceof SpeechFragment ? top.getView() : null;
        return text instanceof TextView ? ((TextView) text).getText().toString() : "closed";
    }

    /**
     * Text said on the voice page the car opens; returns, once the session ended, the last answer the page
     * showed.
     */
    public static String saySession(HeadUnit car, String text) throws Exception {
        VoicePresenter presenter = openSession(car);
        say(text);
        String[] shown = {""};
        waitFor(() -> {
            String now = voicePage();
            if (!now.equals("closed") && !now.equals("…") && !now.equals(text)) {
                shown[0] = now;
            }
            return !presenter.isAlive() && !TTSPresenter.getPresenter(RuntimeEnvironment.getApplication()).isSpeaking();
        });
        return shown[0];
    }

    /**
     * With the car linked (its client info names the voice text) and playing the phone's speech, the car's voice
     * page opens a session and the car is told; "音量调大" is heard, its text goes to the car, the volume rises,
     * the answer is spoken on the car, and the session's end is told.
     */
    public static String voiceSession(Context app, HeadUnit car) throws Exception {
        List<HeadUnit.Frame> toCar = new ArrayList<>();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        car.sendJson(ECP_C2P_ENABLE_DOWNLOAD_PHONE_AUDIO.CMD, "{\"tts\":true}");
        car.received.clear();
        VoicePresenter presenter = openSession(car);
        StringBuilder seen = new StringBuilder("open ").append(presenter.isAlive())
                .append(", car told open ").append(waitFor(() -> carGot(car, toCar, ECP_P2C_VR_STATUS.CMD, "\"status\":true")));
        say("音量调大");
        seen.append(", heard text on the car ").append(waitFor(() -> carGot(car, toCar, ECP_P2C_VR_TTS_TEXT.CMD, "音量调大")))
                .append(", volume ").append(waitFor(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) > 1) ? "up" : "kept")
                .append(", answer spoken on the car ").append(waitFor(() -> carGot(car, toCar, ECP_P2C_AUDIO_START.CMD, "\"sampleRate\":16000")
                        && carGot(car, toCar, ECP_P2C_AUDIO_TTS_DATA.CMD, null)));
        return seen.append(", closed ").append(waitFor(() -> !presenter.isAlive() && carGot(car, toCar, ECP_P2C_VR_STATUS.CMD, "\"status\":false")))
                .toString();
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
     * The phone home's "Me" tab, my settings' common row (shown with the speech engine the app server's SDK
     * config names) and its voice pack item, on the home's own layer stack: the voice pack page lists the
     * engine's voices by name.
     */
    public static String voicePacks(Activity home) throws Exception {
        LayerManagerImpl phone = LayerManager.get().getPhoneImpl();
        try {
            CommonSettingsLayerTest.open(home, () -> {
                while (phone.getLayerCount() > 0) {
                    phone.pop();
                }
                SettingsTestSupport.tap(home, net.fennora.sytaren.ec.R.HomeCardIds.v_user);
            });
            SettingsTestSupport.tap(home, R.id.item_voice_package);
            RecyclerView list = home.findViewById(net.fennora.sytaren.speech.R.id.rv_speech_resource);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                names.add(((TextView) list.getChildAt(i).findViewById(net.fennora.sytaren.speech.R.id.tv_resource_item_name_selected)).getText().toString());
            }
            return phone.getTop().getClass().getSimpleName() + " lists " + names;
        } finally {
            while (phone.getLayerCount() > 0) {
                phone.pop();
            }
            CommonSettingsLayerTest.forgetConfig();
        }
    }

    /**
     * Local music (two songs in the phone's media store) plays; on the car's voice page the TXZ engine hands
     * "关闭音乐" to the music player that claims music, which stops it, and "播放本地音乐" to the local music
     * player, which plays the media store's songs.
     */
    public static String musicWords(HeadUnit car) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user let the app read the phone's audio
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicTestSupport.MediaStoreProvider store = MusicTestSupport.mediaStore();
        for (String name : new String[]{"a", "b"}) {
            File f = MusicTestSupport.wav(app.getExternalFilesDir(null), name + ".wav", 60);
            store.rows.addRow(new Object[]{(long) name.charAt(0), name, "artist", "Music", 1L, f.getAbsolutePath(), 60000L});
        }
        MusicPlaying playing = MusicTestSupport.playLocal(60, "a", "b");
        playing.play(0, "job");
        MusicTestSupport.await(() -> MusicServiceManager.get().isPlaying());
        String seen = "playing " + playing.getPlayingAudioInfo().getTitle();
        String answer = saySession(car, "关闭音乐");
        MusicTestSupport.await(() -> !MusicServiceManager.get().isPlaying());
        seen += "; 关闭音乐" + (answer.isEmpty() ? "" : " (\"" + answer + "\")") + ": playing " + MusicServiceManager.get().isPlaying();
        answer = saySession(car, "播放本地音乐");
        MusicTestSupport.await(() -> MusicServiceManager.get().isPlaying());
        MusicPlaying now = MusicPlayingManager.get().getMusicPlaying();
        seen += "; 播放本地音乐" + (answer.isEmpty() ? "" : " (\"" + answer + "\")") + ": playing "
                + MusicServiceManager.get().isPlaying() + " " + now.getCurrentMusicType() + " " + now.getPlayingAudioInfo().getTitle();
        MusicServiceManager.get().pause("job end");
        return seen;
    }

    /**
     * Push-to-talk in a riding group: the user said "开始对讲" on the car's voice page; the talk request
     * (ImDispatcher.reqSpeak) shows its popup on the phone home, the group grants it and the talk bridge
     * records the microphone at the store's rate; "结束对讲" stops it.
     */
    public static String pushToTalk(Activity home, HeadUnit car) throws Exception {
        Set<Integer> rates = new CopyOnWriteArraySet<>();
        AtomicInteger read = new AtomicInteger();
        GroupManager.INSTANCE.initIntercom(home.getApplication(), 1400000001, "secret");
        TalkieJobs.enterRoom();
        try {
            // the talk key held (the car's key, the talkie page's button)
            ImDispatcher.get().reqSpeak(2);
            waitFor(() -> Recorder.getRecorder().isIMRecording());
            String seen = "popup " + MirrorTalkiePopup.isTalkingPopupShowing() + ", recording " + Recorder.getRecorder().isIMRecording();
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
            waitFor(() -> read.get() > 0);
            seen += " at " + rates + " Hz, " + (read.get() > 0 ? "audio read" : "nothing read");
            listen();
            // the talk key let go
            ImDispatcher.get().stopSpeak(0, true);
            waitFor(() -> !Recorder.getRecorder().isIMRecording());
            return seen + "; talk ended: recording " + Recorder.getRecorder().isIMRecording();
        } finally {
            MirrorTalkiePopup.destroy();
            listen();
        }
    }

    /**
     * The debug page as its broadcast opens it: five taps on the device id show the wake-word item, whose page
     * button opens the threshold page; a word typed in, its level raised twice, submitted: the level is stored
     * (the engine's wake words take it when the wake words start) and the page closes.
     */
    public static String threshold(Activity home) throws Exception {
        EcDebugActivity.startSelfByBroadcast();
        new Instrumentation().callActivityOnPause(home);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(home.getApplication()).getNextStartedActivity();
        ActivityController<EcDebugActivity> controller = Robolectric.buildActivity(EcDebugActivity.class, opened).setup();
        EcDebugActivity debug = controller.get();
        try {
            for (int i = 0; i < 5; i++) {
                debug.deviceInfoItem.vDeviceId.performClick();
            }
            debug.mvwWordItem.btnMvmWordPage.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ThresholdWordAdjustFragment page = (ThresholdWordAdjustFragment) debug.getSupportFragmentManager().getFragments()
                    .stream().filter(f -> f instanceof ThresholdWordAdjustFragment).findFirst().orElse(null);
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
            String seen = "stored " + IFlytekMVW.getModifyData() + ", page closed " + !page.isAdded();
            IFlytekMVW.addModifyData(new ArrayList<>());
            return seen;
        } finally {
            controller.pause().stop().destroy();
            new Instrumentation().callActivityOnResume(home);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
