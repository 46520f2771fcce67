package net.fennora.sytaren.music.ui.mirror.xmly;

import android.app.Activity;

import com.ximalaya.ting.android.opensdk.server.XmlyApiServer;

import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.ui.mirror.xmly.alubumlist.XmlyAlbumListLayer;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A Ximalaya album page against the loopback API: its tracks listed, one played, made a favourite. */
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
    public void playsATrackOfAnAlbumAndMakesItAFavourite() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayerManagerImpl stack = SettingsTestSupport.phoneStack(activity);
        MusicTestSupport.xmlyAlbumPage(server, () -> {
            stack.add(new XmlyAlbumListLayer(), MusicTestSupport.xmlyAlbum());
            return stack.getTop();
        });
    }
}
