package net.fennora.sytaren.im.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import net.fennora.sytaren.common.base.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The talkie countdown: the time shows for the last five seconds and the end is told once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CountdownViewTest {

    @Test
    public void countdownShowsTheLastFiveSecondsAndFinishesOnce() {
        int[] finished = {0};
        CenterCountdownView view = new CenterCountdownView(RuntimeEnvironment.getApplication(), "Ride", "bob", 10,
                () -> finished[0]++);
        for (int i = 0; i < 4; i++) {
            view.onTick(0L);
        }
        assertEquals(View.GONE, view.timeText.getVisibility());
        view.onTick(0L);
        assertEquals(View.VISIBLE, view.timeText.getVisibility());
        assertEquals("5", view.timeText.getText().toString());
        for (int i = 0; i < 5; i++) {
            view.onTick(0L);
        }
        assertEquals(1, finished[0]);
        assertEquals("0", view.timeText.getText().toString());
    }
}
