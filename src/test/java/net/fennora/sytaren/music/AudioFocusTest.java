package net.fennora.sytaren.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.music.manager.MusicServiceManager;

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
        MusicTestSupport.playLocal(60, "a", "b");
        MusicServiceManager music = MusicServiceManager.get();
        assertTrue(MusicTestSupport.await(music::isPlaying));
        MusicPlayerStatusManager status = MusicPlayerStatusManager.getInstance(MainApplication.getInstance());

        status.pausePlayByASR();
        assertTrue(MusicTestSupport.await(() -> !music.isPlaying()));
        status.pausePlayByASRTTS();
        status.resumePlayByASR();
        assertEquals(Collections.singletonList("PauseType_ASR_TTS"), MusicPlayerStatusManager.mPauseList);
        status.resumePlayByASRTTS();
        assertTrue(MusicTestSupport.await(music::isPlaying));
    }
}
