package net.fennora.sytaren.im.fragment;

import static org.junit.Assert.assertEquals;

import com.galvato.miaokong.start.TalkieJobs;
import com.mideto.group.GroupManager;
import com.mideto.group.GroupOption;
import com.mideto.group.GroupTestSupport;
import com.mideto.group.server.GroupServer;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.http.EcHttpSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Select a group and invite a user into it: the group server takes the invite; an unknown user is refused. */
@RunWith(RobolectricTestRunner.class)
public class SelectGroupFragmentTest {

    private GroupServer server;

    @After
    public void tearDown() {
        GroupManager.INSTANCE.release();
        server.stop();
    }

    @Test
    public void inviteIntoSelectedGroup() throws Exception {
        server = new GroupServer(GroupTestSupport.AES_KEY).start();
        EcHttpSDK.INSTANCE.setGroupInterceptor(null);
        EcManager.getEcGroups().init(new GroupOption(RuntimeEnvironment.getApplication(), server.baseUrl(), GroupTestSupport.AES_KEY, "test", 0));
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertEquals("bob invited: ok, page closed true, members 2; nobody (no such user): refused, page stays true", TalkieJobs.selectGroup(activity));
    }
}
