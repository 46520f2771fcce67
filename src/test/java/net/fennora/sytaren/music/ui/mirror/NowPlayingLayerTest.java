package net.fennora.sytaren.music.ui.mirror;

import android.app.Activity;
import android.os.Bundle;

import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.ui.mirror.layer.MusicPlayingLayer;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The now-playing page: seek 15 s on and back, play modes, its play list. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingLayerTest {
    @Before
    public void setUp() throws Exception {
        MusicTestSupport.reset();
    }

    @Test
    public void seeksSwitchesModesAndPlaysFromItsList() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayerManagerImpl stack = SettingsTestSupport.phoneStack(activity);
        MusicTestSupport.nowPlaying(() -> {
            Bundle bundle = new Bundle();
            bundle.putInt("position", -1);
            stack.add(new MusicPlayingLayer(), bundle);
            return stack.getTop();
        });
    }
}
