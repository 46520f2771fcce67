package net.fennora.sytaren.im;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galvato.miaokong.start.TalkieJobs;
import com.mideto.group.GroupManager;
import com.mideto.group.GroupOption;
import com.mideto.group.GroupTestSupport;
import com.mideto.group.server.GroupServer;

import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.http.EcHttpSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push-to-talk in a riding group: with the group SDK started, a talk request opens the group's audio and the talk bridge follows it. */
@RunWith(RobolectricTestRunner.class)
public class GroupTalkTest {

    private GroupServer server;

    @After
    public void tearDown() {
        GroupManager.INSTANCE.release();
        server.stop();
    }

    @Test
    public void talkReachesTheGroupAudio() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new GroupServer(GroupTestSupport.AES_KEY).start();
        EcHttpSDK.INSTANCE.setGroupInterceptor(null);
        EcManager.getEcGroups().init(new GroupOption(app, server.baseUrl(), GroupTestSupport.AES_KEY, "test", 0));
        assertEquals("offline: idle true, mic []; in room entered: talking true, mic [true]; stop: idle true, mic [true, false]",
                TalkieJobs.talk(app));
    }
}
