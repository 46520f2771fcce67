package net.fennora.sytaren.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.ui.mirror.xmly.main.XmlyMusicFragmentLayer;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The car home's music block: nothing plays yet, and choosing a source with an empty list opens that source's page on the car. */
@RunWith(RobolectricTestRunner.class)
public class MirrorMusicBlockTest {

    @After
    public void tearDown() {
        LayerManager.get().releaseCarImpl();
    }

    @Test
    public void choosingAnEmptySourceOpensItsPageOnTheCar() throws Exception {
        // nothing plays yet: no music an earlier class left
        MusicTestSupport.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        LayerManager.get().setCarImpl(SettingsTestSupport.layerStack(activity, container));
        MirrorMusicBlockDefaultLand block = new MirrorMusicBlockDefaultLand(activity);
        FrameLayout home = new FrameLayout(activity);
        home.addView(block);
        home.addView(container);
        activity.setContentView(home);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.no_song), ((TextView) block.findViewById(R.id.tv_name)).getText().toString());

        // the tap must change the source
        MusicPlayingManager.get().getMusicPlaying().checkAndSetMusicType("local");
        block.findViewById(R.id.xmly).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("xmly", MusicPlayingManager.get().getMusicPlaying().getCurrentMusicType());
        assertTrue(LayerManager.get().getTop() instanceof XmlyMusicFragmentLayer);
    }
}
