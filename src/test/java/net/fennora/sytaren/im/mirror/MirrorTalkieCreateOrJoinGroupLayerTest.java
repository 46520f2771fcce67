package net.fennora.sytaren.im.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.galvato.miaokong.Start;
import com.galvato.miaokong.start.PhoneJobs;
import com.galvato.miaokong.start.TalkieJobs;
import com.mideto.group.GroupManager;
import com.mideto.group.server.GroupServer;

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
        EcActivity home = PhoneJobs.openHome(app);
        GroupServer server = TalkieJobs.pointAtStandIn(app);
        HeadUnit car = Start.linkCar(home);
        try {
            assertNotNull(PhoneJobs.carScreen(home));
            assertEquals("join 100002 (password): MirrorTalkieCreateOrJoinGroupLayer; join 100003: GroupMapLayer, room 100003; "
                    + "create: GroupMapLayer, room 100004", TalkieJobs.createOrJoin(car, TalkieJobs.option));
        } finally {
            PhoneJobs.carLeaves();
            car.close();
            GroupManager.INSTANCE.release();
            server.stop();
            Start.stopSdk();
        }
    }
}
