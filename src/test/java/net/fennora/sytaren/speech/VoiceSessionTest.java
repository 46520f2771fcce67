package net.fennora.sytaren.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import net.fennora.sytaren.bridge.VoiceBridge;

import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_VR_STATUS;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.task.VoiceHelperTask;

import com.galvato.miaokong.start.SpeechJobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Voice sessions: opened by the wake word or the car's voice key, the recognised text goes to its
 * processor, the answer is spoken. One test: the processors are registered once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSessionTest {
    final AtomicInteger ttsBytes = new AtomicInteger();
    final ShadowAudioTrack.OnAudioDataWrittenListener ttsOut = (track, audio, format) -> ttsBytes.addAndGet(audio.length);

    @Before
    public void setUp() throws Exception {
        // an earlier class may have made the engine on its own application: this run makes it again, as a
        // fresh start would; the microphone hears what SpeechJobs.say queues, with presenters made afresh
        java.lang.reflect.Field engine = EngineManager.class.getDeclaredField("engine");
        engine.setAccessible(true);
        engine.set(EngineManager.getInstance(), null);
        EngineManager.getInstance().setSlaverFistInit(false);
        SpeechJobs.listen();
        ShadowAudioTrack.addAudioDataListener(ttsOut);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(ttsOut);
        ShadowAudioRecord.clearSource();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void wakeWordOrCarKeyOpensSessionAndTheTextReachesItsProcessor() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        // what the car's client info grants, and the wake word configured
        EngineManager.getSupportSettings().speechWakeupSupported = true;
        EngineManager.getSettings().setSpeechWakeup(true);
        EngineManager.getSettings().updateWakeupKeywords("你好小卡");
        // the app in front with the car link up starts the voice helper
        VoiceHelperTask.getInstance(false).execute(true, false);

        VoicePresenter presenter = VoicePresenter.getPresenter();
        SpeechJobs.say("你好小卡");
        waitFor(presenter::isAlive);
        assertTrue(ECP_P2C_VR_STATUS.getCurrentVRStatus());
        waitFor(() -> EngineManager.getASR().isASR());

        SpeechJobs.say("音量调大");
        Thread.sleep(300);
        presenter.endASR();
        waitFor(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) > 1);
        waitFor(() -> ttsBytes.get() > 0 && !TTSPresenter.getPresenter(app).isSpeaking());
        waitFor(() -> !presenter.isAlive());
        assertFalse(ECP_P2C_VR_STATUS.getCurrentVRStatus());

        // then the car's voice key, and a music word for the QQ Music app
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.qqmusic");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.tencent.qqmusic";
        info.activityInfo.name = "com.tencent.qqmusic.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, info);

        VoiceBridge.getImpl().showSpeechDialog(-1, 0, null);
        waitFor(() -> EngineManager.getASR().isASR());
        SpeechJobs.say("打开QQ音乐");
        Thread.sleep(300);
        presenter.endASR();
        waitFor(() -> !presenter.isAlive());
        Intent started = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals("com.tencent.qqmusic", started.getComponent().getPackageName());
    }
}
