package net.fennora.sytaren.music.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.source.MusicSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Ximalaya play history: while progress arrives it is saved at most once per 5 s, with the latest progress. */
@RunWith(RobolectricTestRunner.class)
public class XMLYPlayingCallbackTest {
    @Before
    public void setUp() throws Exception {
        MusicTestSupport.reset();
    }

    @Test
    public void progressIsSavedOncePerFiveSeconds() throws Exception {
        AudioAlbum album = new AudioAlbum();
        album.setId("7");
        AudioInfo track = new AudioInfo();
        track.setType("xmly");
        track.setId("701");
        track.setAlbumId("7");
        XMLYPlayingCallback history = XMLYPlayingCallback.get();
        history.playingBegin(album, track);
        for (int second = 1; second <= 4; second++) {
            history.playingProgress(second * 1000L, 0);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        history.playingProgress(4_900L, 0);
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        Thread.sleep(300);
        assertEquals(0, MusicSource.get().getPlayedSeconds("701"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(MusicTestSupport.await(() -> MusicSource.get().getPlayedSeconds("701") == 4));
    }
}
