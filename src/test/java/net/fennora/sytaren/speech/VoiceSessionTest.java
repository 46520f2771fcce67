package net.fennora.sytaren.speech;

import static org.junit.Assert.assertEquals;

import com.galvato.miaokong.start.PhoneJobs;
import com.galvato.miaokong.start.SpeechJobs;

import net.fennora.sytaren.EcActivity;
import net.fennora.sytaren.speech.presenter.SpeechTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.carlink.HeadUnit;

/**
 * Voice sessions as this build opens them: the car (TXZ engine) linked, the voice helper registers the
 * processors when the app comes to the front; the car's voice page opens a session, the recognised text goes
 * to its processor and to the car, the answer is spoken on the car; places to choose from, and words for the
 * car's map page.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSessionTest {
    EcActivity home;
    HeadUnit car;

    @Before
    public void setUp() throws Exception {
        home = PhoneJobs.openHome(RuntimeEnvironment.getApplication());
        car = SpeechTestSupport.carWithVoice(home);
    }

    @After
    public void tearDown() throws Exception {
        SpeechTestSupport.carLeaves(car);
    }

    @Test
    public void theCarsVoicePageOpensASessionWhoseTextAndAnswerReachTheCar() throws Exception {
        assertEquals("open true, car told open true, heard text on the car true, volume up, answer spoken on the car true, closed true",
                SpeechJobs.voiceSession(home, car));
    }

    @Test
    public void severalPlacesAreOfferedAndTheChosenOneBecomesHome() throws Exception {
        assertEquals("the voice page shows \"找到2个结果，请说第几个\"; 第三个: \"请说第一个到第2个\"; nothing heard: listens again true; 第二个: home stored 人民公园西门 at 116.4; "
                + "the server was asked 1 search", SpeechTestSupport.multiSelect(home, car));
    }

    @Test
    public void mapWordsSaidInASessionReachTheCarsMap() throws Exception {
        assertEquals("the car shows AMapLayer; 放大地图: answered \"好的\"; 缩小地图: answered \"好的\"; 打开路况: not taken",
                SpeechTestSupport.mapWords(car));
    }
}
