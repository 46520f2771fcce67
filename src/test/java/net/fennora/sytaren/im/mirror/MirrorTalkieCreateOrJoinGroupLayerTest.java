package net.fennora.sytaren.im.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.galvato.miaokong.Start;
import com.galvato.miaokong.start.ProjectionJobs;
import com.galvato.miaokong.start.PhoneJobs;
import com.galvato.miaokong.start.TalkieJobs;

import net.fennora.sytaren.EcActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.carlink.HeadUnit;

/**
 * The talkie page the car opens (page 4): joining a group by its number opens the group map, a group
 * behind a password is not joined; creating one opens the map too.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorTalkieCreateOrJoinGroupLayerTest {

    @Test
    public void carOpensTheTalkiePageWhichJoinsOrCreatesAGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TalkieJobs.before(app);
        EcActivity home = PhoneJobs.openHome(app);
        HeadUnit car = Start.linkCar(home);
        try {
            assertNotNull(ProjectionJobs.carScreen(home));
            assertEquals("join 100001 (password): MirrorTalkieCreateOrJoinGroupLayer; join 100002: GroupMapLayer, room 100002; "
                    + "create: GroupMapLayer, room 100003", TalkieJobs.createOrJoin(car, TalkieJobs.programsOption()));
        } finally {
            ProjectionJobs.carLeaves();
            car.close();
            TalkieJobs.after();
            Start.stopSdk();
        }
    }
}
