package net.fennora.sytaren.common.voice.record;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galvato.miaokong.start.SpeechJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push-to-talk: the talk bridge records the microphone while the talk lasts. */
@RunWith(RobolectricTestRunner.class)
public class TalkRecordTest {

    @Test
    public void theTalkRecordsUntilItEnds() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("recording true at [8000] Hz, audio read; talk ended: recording false", SpeechJobs.pushToTalk(home));
    }
}
