package net.fennora.sytaren.speech.presenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What a voice session does with a text: lists to choose from, and words for the page shown. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSessionListTest {

    @Test
    public void severalPlacesAreOfferedAndTheChosenOneBecomesHome() {
        assertEquals("MultiSelect of 2, choice page shows the list true, 第三个: TTS, 第二个: Succeed \"家的地址已设为人民公园西门\", home stored 人民公园西门 at 116.4",
                SpeechTestSupport.multiSelect(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void mapWordsSaidInASessionReachTheMapPageShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("放大地图: Succeed, the map page heard [放大地图, 讲个笑话]; 讲个笑话: None", SpeechTestSupport.mapWords(activity));
    }
}
