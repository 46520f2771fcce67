package net.fennora.sytaren.common.base.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.fennora.sytaren.common.inter.StandardOnActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.galvato.miaokong.start.CoreJobs;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneStandDialogTest {

    @Test
    public void standardDialogShowsAndClosesOnEnter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        PhoneStandDialog dialog = new PhoneStandDialog(activity);
        dialog.setTitle(android.R.string.dialog_alert_title);
        dialog.setContent(android.R.string.untitled, 3);
        dialog.setActionListener(new StandardOnActionListener() {
            @Override
            public void onEnterClick() {
                events.add("enter");
            }
        });
        dialog.setOnDismissListener(d -> events.add("dismissed"));
        dialog.show();
        assertTrue(dialog.isShowing());

        CoreJobs.findText(dialog.getWindow().getDecorView(), activity.getString(android.R.string.ok)).performClick();
        assertFalse(dialog.isShowing());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("enter", "dismissed"), events);
    }
}
