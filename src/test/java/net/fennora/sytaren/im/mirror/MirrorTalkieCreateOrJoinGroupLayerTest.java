package net.fennora.sytaren.im.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.galvato.miaokong.Start;
import com.galvato.miaokong.start.ProjectionJobs;
import com.galvato.miaokong.start.PhoneJobs;
import com.galvato.miaokong.start.TalkieJobs;

import net.fennora.sytaren.EcActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.carlink.HeadUnit;

/**
 * The talkie pages on the car screen of the running program, with the car linked: the talkie page the car
 * opens (page 4), and the talk popup from the map's talkie driver.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorTalkieCreateOrJoinGroupLayerTest {
    private Application app;
    private HeadUnit car;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TalkieJobs.before(app);
        EcActivity home = PhoneJobs.openHome(app);
        car = Start.linkCar(home);
        assertNotNull(ProjectionJobs.carScreen(home));
    }

    @After
    public void tearDown() throws Exception {
        ProjectionJobs.carLeaves();
        car.close();
        TalkieJobs.after();
        Start.stopSdk();
    }

    /** Joining a group by its number opens the group map, a group behind a password is not joined; creating one opens the map too. */
    @Test
    public void carOpensTheTalkiePageWhichJoinsOrCreatesAGroup() throws Exception {
        assertEquals("join 100001 (password): MirrorTalkieCreateOrJoinGroupLayer; join 100002: GroupMapLayer, room 100002; "
                + "create: GroupMapLayer, room 100003", TalkieJobs.createOrJoin(car, TalkieJobs.programsOption()));
    }

    /** In the group's room music takes its focus; the map-change card leaves the group and its room, and music then waits; Back takes the group map away. */
    @Test
    public void mapChangeCardLeavesTheTalkRoomAndBackTakesTheGroupMapAway() throws Exception {
        assertEquals("the relay attached and the room entered by the job: group connected true, room 100001: music takes the focus; "
                + "map-change card (its click step): map AMap, group connected false, "
                + "room null: music waits; Back on the group map: nothing", TalkieJobs.room(app, car, TalkieJobs.programsOption()));
    }

    /** The talkie driver's talk shows the request then the error offline, the request then the countdown in a room. */
    @Test
    public void talkieDriverShowsRequestThenErrorOfflineAndCountdownInARoom() throws Exception {
        assertEquals("map page on the car screen true; offline: CenterRequestingView, gone, CenterRequestErrorView, gone; "
                + "in a room: CenterRequestingView, gone, BottomCountdownView; let go: countdown gone",
                TalkieJobs.talkViews(app));
    }
}
