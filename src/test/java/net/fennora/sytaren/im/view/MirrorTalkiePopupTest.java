package net.fennora.sytaren.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.galvato.miaokong.Start;
import com.galvato.miaokong.start.PhoneJobs;
import com.galvato.miaokong.start.ProjectionJobs;
import com.galvato.miaokong.start.TalkieJobs;

import net.fennora.sytaren.EcActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.carlink.HeadUnit;

/** The talk popup over the running program, from the map's talkie driver on top of the car screen. */
@RunWith(RobolectricTestRunner.class)
public class MirrorTalkiePopupTest {

    @Test
    public void talkieDriverShowsRequestThenErrorOfflineAndCountdownInARoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TalkieJobs.before(app);
        EcActivity home = PhoneJobs.openHome(app);
        HeadUnit car = Start.linkCar(home);
        try {
            assertNotNull(ProjectionJobs.carScreen(home));
            assertEquals("map page on the car screen true; offline: CenterRequestingView, gone, CenterRequestErrorView, gone; "
                    + "in a room: CenterRequestingView, gone, BottomCountdownView; let go: countdown gone",
                    TalkieJobs.talkViews(app));
        } finally {
            ProjectionJobs.carLeaves();
            car.close();
            TalkieJobs.after();
            Start.stopSdk();
        }
    }
}
