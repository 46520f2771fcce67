package net.fennora.sytaren.music.ui.mirror.radio;

import android.app.Activity;

import com.ximalaya.ting.android.opensdk.server.XmlyApiServer;

import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Radio against the Ximalaya stand-in: the provinces listed; the stations asked for with the build's empty Ximalaya keys fail the signing. */
@RunWith(RobolectricTestRunner.class)
public class RadioJobTest {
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
    public void listsTheProvincesButNoStationIsSigned() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayerManagerImpl stack = SettingsTestSupport.phoneStack(activity);
        MusicTestSupport.radio(server, () -> {
            stack.add(new RadioMusicFragmentLayer());
            return stack.getTop();
        });
    }
}
