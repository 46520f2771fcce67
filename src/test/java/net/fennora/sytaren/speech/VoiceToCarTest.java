package net.fennora.sytaren.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvato.miaokong.start.SpeechJobs;

import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.PxcServiceCallBack;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.speech.presenter.VoiceStateProxy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.carlink.HeadUnit;

/** With the car connected, speech goes to the car once it asks; a voice session tells the car its state and the text heard. */
@RunWith(RobolectricTestRunner.class)
public class VoiceToCarTest {
    PXCService service;
    HeadUnit car;

    @Before
    public void setUp() throws Exception {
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
        // the car shows the voice text
        car.sendJson(ECP_C2P_CLIENT_INFO.CMD, new JSONObject().put("flavor", Integer.MIN_VALUE).put("channel", "12345")
                .put("HUID", "HU-0001").put("pxcVersion", "1.0").put("supportFunction", ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_VR_TEXT).toString());
        // the speech singletons outlive a test: no session or speech left over from an earlier one
        VoiceStateProxy.get().destroyVoice();
        TTSPresenter.getPresenter(app).stopSpeakAndCancelEntryCallback();
        TTSPresenter.getPresenter(app).resumeSpeak();
    }

    @After
    public void tearDown() {
        car.close();
        service.release();
        PXCService.sInstance = null;
    }

    @Test
    public void sessionStateHeardTextAndSpeechGoToTheCar() throws Exception {
        assertEquals("woken true, car told open true, welcome spoken on the car true, heard text on the car true, closed true",
                SpeechJobs.voiceSession(RuntimeEnvironment.getApplication(), car));
    }

    @Test
    public void speechPlaysOnThePhoneUntilTheCarAsksForIt() throws Exception {
        assertEquals("on the phone 25600 bytes, to the car false; then the car asks: on the phone 0 bytes, to the car a 16 kHz stream true and 4 PCM frames",
                SpeechJobs.ttsOut(RuntimeEnvironment.getApplication(), car));
    }
}
