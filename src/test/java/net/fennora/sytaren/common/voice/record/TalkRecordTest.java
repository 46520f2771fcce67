package net.fennora.sytaren.common.voice.record;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galvato.miaokong.start.PhoneJobs;
import com.galvato.miaokong.start.SpeechJobs;
import com.galvato.miaokong.start.TalkieJobs;

import net.fennora.sytaren.EcActivity;
import net.fennora.sytaren.speech.presenter.SpeechTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.carlink.HeadUnit;

/** Push-to-talk: a talk asked for on the car's voice page, granted by the group, records the microphone until it ends. */
@RunWith(RobolectricTestRunner.class)
public class TalkRecordTest {

    @Test
    public void theTalkRecordsUntilItEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TalkieJobs.before(app);
        HeadUnit car = null;
        try {
            EcActivity home = PhoneJobs.openHome(app);
            car = SpeechTestSupport.carWithVoice(home);
            assertEquals("popup true, recording true at [8000] Hz, audio read; talk ended: recording false", SpeechJobs.pushToTalk(home, car));
        } finally {
            SpeechTestSupport.carLeaves(car);
            TalkieJobs.after();
        }
    }
}
