package net.fennora.sytaren.music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio focus: voice (ASR) and its prompts (TTS) pause the music and it plays on once all are done. */
@RunWith(RobolectricTestRunner.class)
public class AudioFocusTest {
    @Before
    public void setUp() throws Exception {
        MusicTestSupport.reset();
    }

    @Test
    public void voicePausesMusicUntilEveryPauserIsDone() throws Exception {
        MusicTestSupport.audioFocus();
    }
}
