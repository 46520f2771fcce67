package net.fennora.sytaren.music.ui.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.ListView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.music.ui.mirror.layer.LocalMusicFragmentLayer;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Local music: the device's audio files listed in the local container, played, paused, skipped. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicJobTest {
    @Before
    public void setUp() throws Exception {
        MusicTestSupport.reset();
    }

    @Test
    public void listsPlaysPausesAndSkipsLocalFiles() throws Exception {
        shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicTestSupport.MediaStoreProvider store = MusicTestSupport.mediaStore();
        File dir = MainApplication.getInstance().getExternalFilesDir(null);
        for (String name : new String[]{"a", "b", "c"}) {
            File f = MusicTestSupport.wav(dir, name + ".wav", 60);
            store.rows.addRow(new Object[]{(long) name.charAt(0), name, "artist", "Music", 1L, f.getAbsolutePath(), 2000L});
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayerManagerImpl stack = SettingsTestSupport.phoneStack(activity);
        stack.add(new LocalMusicFragmentLayer());
        ListView files = activity.findViewById(R.id.lv_local_all_file);
        assertTrue(MusicTestSupport.await(() -> files.getAdapter() != null && files.getAdapter().getCount() == 3));

        // The player runs through a file faster than real time here, so each step checks the
        // track it picked at once and the state only where it can't move on by itself.
        files.getAdapter().getView(1, null, files).performClick();
        MusicPlaying playing = MusicPlayingManager.get().getMusicPlaying();
        assertEquals("b", playing.getPlayingAudioInfo().getTitle());
        assertTrue(MusicTestSupport.await(() -> MusicServiceManager.get().isPlaying()));

        MirrorPlayBar bar = activity.findViewById(R.id.v_play_bar);
        bar.flPlayPause.performClick();
        assertTrue(MusicTestSupport.await(() -> !MusicServiceManager.get().isPlaying()));
        String[] titles = {"a", "b", "c"};
        int paused = playing.getCurrentPosition();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the bar drops clicks closer than 500 ms
        bar.flNext.performClick();
        assertEquals(titles[(paused + 1) % 3], playing.getPlayingAudioInfo().getTitle());
        assertTrue(MusicTestSupport.await(() -> MusicServiceManager.get().isPlaying()));
        int next = playing.getCurrentPosition();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        bar.flPre.performClick();
        assertEquals(titles[(next + 2) % 3], playing.getPlayingAudioInfo().getTitle());
        assertFalse(playing.playingList.isEmpty());
    }
}
