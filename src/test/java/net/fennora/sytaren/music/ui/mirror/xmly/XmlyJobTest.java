package net.fennora.sytaren.music.ui.mirror.xmly;

import android.app.Activity;

import com.ximalaya.ting.android.opensdk.server.XmlyApiServer;

import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.ui.mirror.xmly.main.XmlyMusicFragmentLayer;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Ximalaya page's daily picks against the loopback API: the build's empty key and secret fail the program's signing. */
@RunWith(RobolectricTestRunner.class)
public class XmlyJobTest {
    private XmlyApiServer server;

    @Before
    public void setUp() throws Exception {
        MusicTestSupport.reset();
        server = MusicTestSupport.xmlyServer(60);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theDailyPicksAreNeverSignedWithTheBuildsEmptyKeys() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayerManagerImpl stack = SettingsTestSupport.phoneStack(activity);
        MusicTestSupport.xmly(server, () -> {
            stack.add(new XmlyMusicFragmentLayer());
            return stack.getTop();
        });
    }
}
