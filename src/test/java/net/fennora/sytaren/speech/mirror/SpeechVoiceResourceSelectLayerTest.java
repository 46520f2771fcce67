package net.fennora.sytaren.speech.mirror;

import static org.junit.Assert.assertEquals;

import com.galvato.miaokong.Start;
import com.galvato.miaokong.start.PhoneJobs;
import com.galvato.miaokong.start.SpeechJobs;

import net.fennora.sytaren.EcActivity;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.system.layer.CommonSettingsLayerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.carlink.HeadUnit;

/** The voice packs: the engine's voices are listed with their names, as the phone home's settings open them. */
@RunWith(RobolectricTestRunner.class)
public class SpeechVoiceResourceSelectLayerTest {

    @Test
    public void theEnginesVoicesAreListed() throws Exception {
        // a fresh start holds no SDK config fetched by an earlier test (another project's config changes the phone home)
        CommonSettingsLayerTest.forgetConfig();
        EcActivity home = PhoneJobs.openHome(RuntimeEnvironment.getApplication());
        // the car names the TXZ engine
        HeadUnit car = SpeechJobs.linkCar(home, 0, ECP_C2P_CLIENT_INFO.ECP_SPEECH_ENGINE_TXZ);
        try {
            assertEquals("SpeechVoiceResourceSelectLayer lists [默认]", SpeechJobs.voicePacks(home));
        } finally {
            car.close();
            Start.stopSdk();
        }
    }
}
