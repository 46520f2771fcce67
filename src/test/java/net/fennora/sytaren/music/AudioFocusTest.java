package net.fennora.sytaren.music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio focus: a voice session of the program pauses the music, which plays on once the session closes. */
@RunWith(RobolectricTestRunner.class)
public class AudioFocusTest {
    @Before
    public void setUp() throws Exception {
        MusicTestSupport.reset();
    }

    @Test
    public void aVoiceSessionPausesTheMusicUntilItCloses() throws Exception {
        MusicTestSupport.audioFocus();
    }
}
