package net.fennora.sytaren.music.presenter;

import net.fennora.sytaren.music.MusicTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ximalaya play history from the player's progress: nothing at the start, the latest progress after 5 s, at once on a pause. */
@RunWith(RobolectricTestRunner.class)
public class XMLYPlayingCallbackTest {
    @Before
    public void setUp() throws Exception {
        MusicTestSupport.reset();
    }

    @Test
    public void thePlayersProgressIsSavedAfterFiveSecondsAndOnAPause() throws Exception {
        MusicTestSupport.playHistory();
    }
}
