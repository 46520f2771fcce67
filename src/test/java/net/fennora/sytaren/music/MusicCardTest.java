package net.fennora.sytaren.music;

import static org.junit.Assert.assertEquals;

import com.galvato.miaokong.Start;
import com.galvato.miaokong.start.CoreJobs;
import com.galvato.miaokong.start.MusicJobs;

import net.fennora.sytaren.EcActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.carlink.HeadUnit;

/** The host's music card on the car link's music control, which EcManager makes and the car link's start starts. */
@RunWith(RobolectricTestRunner.class)
public class MusicCardTest {
    @Test
    public void theMusicCardPlaysSkipsAndPausesAndTheCarsNextKeyReachesIt() throws Exception {
        MusicTestSupport.reset();
        ActivityController<EcActivity> home = CoreJobs.openHome();
        HeadUnit car = Start.linkCar(home.get());
        try {
            assertEquals("a plays: onPlay a; next: onPlay b, sent to the car: ECP_P2C_MUSIC_INFO {\"title\":\"b\",\"status\":1,\"page\":14}; "
                    + "play/pause: onPause b; the car's next key: onPlay c (the control's onNextEvent); current source net.fennora; "
                    + "list emptied, play/pause: onPlayListEmpty", MusicJobs.musicCard(car));
        } finally {
            car.close();
            MusicTestSupport.reset();
            CoreJobs.closeHome(home);
        }
    }
}
