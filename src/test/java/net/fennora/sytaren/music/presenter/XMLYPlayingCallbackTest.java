package net.fennora.sytaren.music.presenter;

import net.fennora.sytaren.music.MusicTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ximalaya play history: while progress arrives it is saved at most once per 5 s, with the latest progress. */
@RunWith(RobolectricTestRunner.class)
public class XMLYPlayingCallbackTest {
    @Before
    public void setUp() throws Exception {
        MusicTestSupport.reset();
    }

    @Test
    public void progressIsSavedOncePerFiveSeconds() throws Exception {
        MusicTestSupport.playHistory();
    }
}
