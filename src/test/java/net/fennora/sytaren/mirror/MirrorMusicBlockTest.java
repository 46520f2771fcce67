package net.fennora.sytaren.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerHost;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.Owner;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.ui.mirror.xmly.main.XmlyMusicFragmentLayer;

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
    public void choosingAnEmptySourceOpensItsPageOnTheCar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        LayerManagerImpl[] car = new LayerManagerImpl[1];
        Owner owner = new Owner() {
        };
        car[0] = new LayerManagerImpl(new LayerHost() {
            @NonNull public LayerManagerImpl getLayerManager() { return car[0]; }
            @NonNull public ViewGroup getContainer(int id) { return container; }
            @NonNull public Context getContext() { return activity; }
            @NonNull public Owner getOwner() { return owner; }
            public void visible() { }
            public void gone() { }
            public void onResume(@Nullable Layer popped) { }
            public void onPause(@NonNull Layer top) { }
            public void onBackPressed() { }
            public void onLayerAdd(@NonNull Layer top) { }
            public void onLayerPop(@NonNull Layer popped) { }
        });
        LayerManager.get().setCarImpl(car[0]);
        MirrorMusicBlockDefaultLand block = new MirrorMusicBlockDefaultLand(activity);
        FrameLayout home = new FrameLayout(activity);
        home.addView(block);
        home.addView(container);
        activity.setContentView(home);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.no_song), ((TextView) block.findViewById(R.id.tv_name)).getText().toString());

        // whatever an earlier class left playing: the tap must change the source
        MusicPlayingManager.get().getMusicPlaying().checkAndSetMusicType("local");
        block.findViewById(R.id.xmly).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("xmly", MusicPlayingManager.get().getMusicPlaying().getCurrentMusicType());
        assertTrue(LayerManager.get().getTop() instanceof XmlyMusicFragmentLayer);
    }
}
