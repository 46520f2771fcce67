package com.mideto.group;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galvato.miaokong.start.TalkieJobs;
import com.mideto.group.server.GroupServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Two group clients on the socket stand-in see each other's broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupSocketTest {

    private GroupServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void twoClientsSeeEachOthersBroadcasts() throws Exception {
        server = new GroupServer(GroupTestSupport.AES_KEY).start();
        GroupOption option = new GroupOption(RuntimeEnvironment.getApplication(), server.baseUrl(), GroupTestSupport.AES_KEY, "test", 0);
        assertEquals("joined:bob; location of bob 30.25,120.15; online 2; name Night ride; password 5678; destination Lake; "
                + "nick Bobby; first client told CROWD_OUT; second client heard left:Bobby", TalkieJobs.socket(option));
    }
}
