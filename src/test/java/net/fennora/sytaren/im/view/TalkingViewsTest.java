package net.fennora.sytaren.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import net.fennora.sytaren.common.base.MainApplication;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The talkie popup's request and error views. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class TalkingViewsTest {

    @Test
    public void requestingAnimatesWhileAddedAndErrorRemovesItselfAfterItsTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CenterRequestingView requesting = new CenterRequestingView(app);
        requesting.onAdd();
        long end = System.currentTimeMillis() + 5000;
        while (requesting.animationLevel == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(requesting.animationLevel > 0);
        assertEquals(requesting.animationLevel, requesting.iconView.getDrawable().getLevel());
        requesting.onRemove();
        assertEquals(null, requesting.animationDisposable);

        int[] removed = {0};
        CenterRequestErrorView error = new CenterRequestErrorView(app, "busy", "bob", () -> removed[0]++);
        assertEquals("busy bob", error.errorTitleText.getText() + " " + error.rejectUserText.getText());
        // The popup adds the view to a window before telling it.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(error);
        error.onAdd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RequestErrorView.SHOW_TIME_MS - 1));
        assertEquals(0, removed[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, removed[0]);
        // Removed early, the timer never fires.
        error.onAdd();
        error.onRemove();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RequestErrorView.SHOW_TIME_MS));
        assertEquals(1, removed[0]);
    }
}
