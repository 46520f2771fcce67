package net.fennora.sytaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.galvato.miaokong.start.CoreJobs;
import com.galvato.miaokong.start.HomeJobs;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.manager.MusicServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The palace grid root plays the current list from its start (PlayFromStart) and the Ximalaya favourites, or tells a failed load (XmlyFavouriteObserver). */
@RunWith(RobolectricTestRunner.class)
public class PhonePalaceGridRootTest {

    @Test
    public void playsTheListAndSpeaksTheFavouritesFailure() throws Exception {
        ActivityController<EcActivity> home = CoreJobs.openHome();
        try {
            assertEquals("list played from its start: true (a); Ximalaya favourites: speak: 获取节目失败",
                    HomeJobs.palaceGridRoot(home.get()));
        } finally {
            CoreJobs.closeHome(home);
        }
    }

    @Test
    public void aNonEmptyFavouritesListPlaysFromTheFirst() throws Exception {
        MusicTestSupport.reset();
        // the favourites as the Ximalaya source hands them on: its tracks under "list", the server's total
        ArrayList<AudioInfo> list = new ArrayList<>();
        for (String title : new String[] {"第一集", "第二集"}) {
            AudioInfo info = new AudioInfo();
            info.setId(title);
            info.setTitle(title);
            info.setType("xmly");
            info.setIs_free(true);
            info.setPlay_url(MusicTestSupport.wav(MainApplication.getInstance().getFilesDir(), title + ".wav", 60).getAbsolutePath());
            list.add(info);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("total", 2);
        bundle.putParcelableArrayList("list", list);
        new PhonePalaceGridRoot.XmlyFavouriteObserver().onSuccess(bundle);
        MusicPlaying playing = MusicPlayingManager.get().getMusicPlaying();
        try {
            assertTrue(MusicTestSupport.await(() -> MusicServiceManager.get().isPlaying()));
            assertEquals("xmly 第一集 of 2 in 1000000001", playing.getCurrentMusicType() + " "
                    + playing.getPlayingAudioInfo().getTitle() + " of " + playing.getAudioInfoList().size()
                    + " in " + playing.getPlayingAudioAlbum().getId());
        } finally {
            MusicTestSupport.reset();
        }
    }
}
