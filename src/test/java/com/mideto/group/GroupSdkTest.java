package com.mideto.group;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galvato.miaokong.start.TalkieJobs;
import com.mideto.group.server.GroupServer;

import net.fennora.sytaren.http.EcHttpSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The group SDK's HTTP jobs against the group server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupSdkTest {

    private GroupServer server;
    private final GroupManager gm = GroupManager.INSTANCE;

    @Before
    public void setUp() throws Exception {
        server = new GroupServer(GroupTestSupport.AES_KEY).start();
        EcHttpSDK.INSTANCE.setGroupInterceptor(null);
        gm.release();
        gm.setOption(new GroupOption(RuntimeEnvironment.getApplication(), server.baseUrl(), GroupTestSupport.AES_KEY, "test", 0));
    }

    @After
    public void tearDown() {
        gm.release();
        server.stop();
    }

    @Test
    public void loginCreateJoinIntoInfoList() throws Exception {
        assertEquals("created Ride on 127.0.0.1; login Bob; join: wrong password -109, none -106, right true; "
                + "into Ride, info Ride (unknown room -5), list true; logged out 1015", TalkieJobs.rooms(gm));
    }

    @Test
    public void nameDestinationPasswordSettingsAndSharing() throws Exception {
        assertEquals("name Weekend, password \"12\" -107, destination without district -65, with one set; user Caz, dave's by id Dave; sharing off true",
                TalkieJobs.settings(gm));
    }
}
