package net.fennora.sytaren.speech;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import net.fennora.sytaren.common.voice.record.RecordManager;
import net.fennora.sytaren.common.voice.record.Recorder;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_ENABLE_DOWNLOAD_PHONE_AUDIO;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_START;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_TTS_DATA;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_VR_STATUS;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_VR_TTS_TEXT;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.PxcServiceCallBack;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.presenter.MVWPresenter;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.presenter.VoiceStateProxy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.carlink.HeadUnit;

/** With the car connected, a voice session tells the car its state, the text heard, and speaks on the car. */
@RunWith(RobolectricTestRunner.class)
public class VoiceToCarTest {
    final LinkedBlockingQueue<byte[]> mic = new LinkedBlockingQueue<>();
    final List<HeadUnit.Frame> toCar = new ArrayList<>();
    PXCService service;
    HeadUnit car;

    @Before
    public void setUp() throws Exception {
        // a recorder an earlier class left running reads that class's microphone and feeds its wake-word
        // listeners: it stops, and this run records afresh with its own
        Recorder.getRecorder().stopRecorder();
        Recorder.instance = null;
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
                System.arraycopy(next, 0, data, offset, next.length);
                return next.length;
            }
        });
        Context app = RuntimeEnvironment.getApplication();
        service = PXCService.getInstance(app);
        // plays the program's outer callback: client info is answered
        service.setPxcCallback(new PxcServiceCallBack() {
            @Override
            public int onReceiveClientInfo(ECP_C2P_CLIENT_INFO info) {
                info.reply();
                return 0;
            }
        });
        assertTrue(service.startListener(true));
        car = new HeadUnit("127.0.0.1", 10922);
        car.connect();
        waitFor(() -> service.getPXCForCar().isConnecting());
        // the car shows the voice text and plays the phone's speech
        car.sendJson(ECP_C2P_CLIENT_INFO.CMD, new JSONObject().put("flavor", Integer.MIN_VALUE).put("channel", "12345")
                .put("HUID", "HU-0001").put("pxcVersion", "1.0").put("supportFunction", ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_VR_TEXT).toString());
        car.sendJson(ECP_C2P_ENABLE_DOWNLOAD_PHONE_AUDIO.CMD, "{\"tts\":true}");
        // the speech singletons outlive a test: no session or speech left over from an earlier one,
        // and the voice presenter takes this test's car link
        VoiceStateProxy.get().destroyVoice();
        Field presenter = VoicePresenter.class.getDeclaredField("instance");
        presenter.setAccessible(true);
        presenter.set(null, null);
        // and the wake-word presenter is made again with this test's wake word on
        Field mvw = MVWPresenter.class.getDeclaredField("instance");
        mvw.setAccessible(true);
        mvw.set(null, null);
        TTSPresenter.getPresenter(app).stopSpeakAndCancelEntryCallback();
        TTSPresenter.getPresenter(app).resumeSpeak();
    }

    @After
    public void tearDown() {
        VoiceStateProxy.get().destroyVoice();
        RecordManager.getManager().stopRecorder(false, "test end");
        car.close();
        service.release();
        PXCService.sInstance = null;
        ShadowAudioRecord.clearSource();
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            car.received.drainTo(toCar);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    boolean carGot(int cmd, String text) {
        for (HeadUnit.Frame f : toCar) {
            if (f.cmd == cmd && (text == null || f.text().contains(text))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sessionStateHeardTextAndSpeechGoToTheCar() throws Exception {
        EngineManager.getSupportSettings().speechWakeupSupported = true;
        EngineManager.getSettings().setSpeechWakeup(true);
        EngineManager.getSettings().updateWakeupKeywords("你好小卡");
        MVWPresenter.getInstance();
        RecordManager.getManager().startRecorder(RuntimeEnvironment.getApplication());

        VoicePresenter presenter = VoicePresenter.getPresenter();
        mic.add("你好小卡".getBytes(StandardCharsets.UTF_8));
        waitFor(presenter::isAlive);
        waitFor(() -> carGot(ECP_P2C_VR_STATUS.CMD, "\"status\":true"));
        // the welcome is spoken on the car: a TTS stream opened, then its PCM
        waitFor(() -> EngineManager.getASR().isASR());
        waitFor(() -> carGot(ECP_P2C_AUDIO_START.CMD, "\"sampleRate\":16000") && carGot(ECP_P2C_AUDIO_TTS_DATA.CMD, null));
        mic.add("今天天气".getBytes(StandardCharsets.UTF_8));
        Thread.sleep(300);
        presenter.endASR();
        waitFor(() -> carGot(ECP_P2C_VR_TTS_TEXT.CMD, "今天天气"));
        // closed from the car screen
        VoiceStateProxy.get().destroyVoice();
        waitFor(() -> !presenter.isAlive() && carGot(ECP_P2C_VR_STATUS.CMD, "\"status\":false"));
    }
}
