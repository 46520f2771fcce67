package net.fennora.sytaren.speech.mirror;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galvato.miaokong.start.SpeechJobs;

import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The voice packs: the engine's voices are listed with their names, as the settings open them. */
@RunWith(RobolectricTestRunner.class)
public class SpeechVoiceResourceSelectLayerTest {

    @After
    public void tearDown() {
        PXCService.sInstance = null;
    }

    @Test
    public void theEnginesVoicesAreListed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the car names the TXZ engine
        ECP_C2P_CLIENT_INFO info = new ECP_C2P_CLIENT_INFO(null);
        info.supportSpeechEngine = ECP_C2P_CLIENT_INFO.ECP_SPEECH_ENGINE_TXZ;
        PXCService.getInstance(activity).getPXCForCar().setClientInfo(info);
        assertEquals("SpeechVoiceResourceSelectLayer lists [默认]", SpeechJobs.voicePacks(activity));
    }
}
