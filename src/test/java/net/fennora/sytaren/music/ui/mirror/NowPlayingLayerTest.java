package net.fennora.sytaren.music.ui.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.music.ui.mirror.layer.MusicPlayingLayer;
import net.fennora.sytaren.music.view.PlayingListWindow;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The now-playing page: seek 15 s on and back, play modes, its play list. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingLayerTest {
    @Before
    public void setUp() throws Exception {
        MusicTestSupport.reset();
    }

    @Test
    public void seeksSwitchesModesAndPlaysFromItsList() throws Exception {
        MusicPlaying playing = MusicTestSupport.playLocal(40, "a", "b", "c");
        MusicServiceManager music = MusicServiceManager.get();
        assertTrue(MusicTestSupport.await(music::isPlaying));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putInt("position", -1);
        LayerManagerImpl stack = SettingsTestSupport.phoneStack(activity);
        stack.add(new MusicPlayingLayer(), bundle);
        MusicTestSupport.await(() -> activity.findViewById(R.id.iv_model) != null);

        // The player runs through a file faster than real time here: the page pauses first, and
        // each seek is checked against where the page stood when tapped.
        MusicPlayingLayer page = (MusicPlayingLayer) stack.getTop();
        activity.findViewById(R.id.img_music_playpause).performClick();
        assertTrue(MusicTestSupport.await(() -> !music.isPlaying()));
        long before = page.currentLength;
        activity.findViewById(R.id.layer_xmly_play_iv_forward).performClick();
        assertEquals(before + 15_000, page.currentLength);
        assertTrue(MusicTestSupport.await(music::isPlaying));
        before = page.currentLength;
        activity.findViewById(R.id.layer_xmly_play_iv_rewind).performClick();
        assertEquals(Math.max(0, before - 15_000), page.currentLength);

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.iv_model).performClick();
        assertEquals(MusicPlaying.MusicPlayModel.Single, playing.getPlayModel());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.iv_model).performClick();
        assertEquals(MusicPlaying.MusicPlayModel.Random, playing.getPlayModel());

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.rl_play_list).performClick();
        PlayingListWindow window = activity.findViewById(R.id.layer_xmly_play_iv_foreground);
        assertEquals(View.VISIBLE, window.getVisibility());
        RecyclerView list = window.findViewById(R.id.recycler_view);
        ShadowLooper.idleMainLooper();
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(exactly, exactly);
        list.layout(0, 0, 1000, 1000);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, list.getChildCount());
        list.getChildAt(2).performClick();
        assertTrue(MusicTestSupport.await(() -> "c".equals(playing.getPlayingAudioInfo().getTitle())));
    }
}
