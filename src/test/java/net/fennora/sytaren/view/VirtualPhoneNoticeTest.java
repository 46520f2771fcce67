package net.fennora.sytaren.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The car map's call notice: the caller's name, folded into the phone icon after five seconds. */
@RunWith(RobolectricTestRunner.class)
public class VirtualPhoneNoticeTest {

    @Test
    public void callShowsNameThenFoldsIntoIcon() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        VirtualPhoneNotice notice = new VirtualPhoneNotice(activity);
        activity.setContentView(notice);

        notice.showCalling("Alice");
        assertEquals("Alice", notice.nameView.getText().toString());
        assertEquals(View.VISIBLE, notice.containerView.getVisibility());
        assertEquals(View.GONE, notice.iconView.getVisibility());

        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, notice.containerView.getVisibility());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, notice.containerView.getVisibility());
        assertEquals(View.VISIBLE, notice.iconView.getVisibility());
    }

    @Test
    public void unknownCallerShowsInCall() {
        VirtualPhoneNotice notice = new VirtualPhoneNotice(RuntimeEnvironment.getApplication());
        notice.showCalling(null);
        assertEquals("通话中...", notice.nameView.getText().toString());
    }
}
