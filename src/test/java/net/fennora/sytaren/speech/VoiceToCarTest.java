package net.fennora.sytaren.speech;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galvato.miaokong.Start;
import com.galvato.miaokong.start.PhoneJobs;
import com.galvato.miaokong.start.SpeechJobs;

import net.fennora.sytaren.EcActivity;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.speech.presenter.VoiceStateProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.carlink.HeadUnit;

/** With the car connected, speech goes to the car once it asks. */
@RunWith(RobolectricTestRunner.class)
public class VoiceToCarTest {
    EcActivity home;
    HeadUnit car;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        home = PhoneJobs.openHome(app);
        car = SpeechJobs.linkCar(home, ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_VR_TEXT, ECP_C2P_CLIENT_INFO.ECP_SPEECH_ENGINE_TXZ);
        // the speech singletons outlive a test: no session or speech left over from an earlier one
        VoiceStateProxy.get().destroyVoice();
        TTSPresenter.getPresenter(app).stopSpeakAndCancelEntryCallback();
        TTSPresenter.getPresenter(app).resumeSpeak();
    }

    @After
    public void tearDown() {
        car.close();
        Start.stopSdk();
    }

    @Test
    public void speechPlaysOnThePhoneUntilTheCarAsksForIt() throws Exception {
        assertEquals("on the phone 25600 bytes, to the car false; then the car asks: on the phone 0 bytes, to the car a 16 kHz stream true and 4 PCM frames",
                SpeechJobs.ttsOut(home, car));
    }
}
