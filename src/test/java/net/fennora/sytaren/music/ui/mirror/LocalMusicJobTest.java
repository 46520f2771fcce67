package net.fennora.sytaren.music.ui.mirror;

import android.app.Activity;

import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.ui.mirror.layer.LocalMusicFragmentLayer;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Local music: the device's audio files listed in the local container, played, paused, skipped. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicJobTest {
    @Before
    public void setUp() throws Exception {
        MusicTestSupport.reset();
    }

    @Test
    public void listsPlaysPausesAndSkipsLocalFiles() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayerManagerImpl stack = SettingsTestSupport.phoneStack(activity);
        MusicTestSupport.localMusic(() -> {
            stack.add(new LocalMusicFragmentLayer());
            return stack.getTop();
        });
    }
}
