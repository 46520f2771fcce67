package net.fennora.sytaren.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import net.fennora.sytaren.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

/** A standard dialog shows over its host, and a button closes it and reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class StandardDialogTest {

    @Test
    public void showsOverHostAndEnterClosesAndReportsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup host = activity.findViewById(android.R.id.content);
        VirtualDialogFactory.setHost(host);

        StandardDialog dialog = VirtualDialogFactory.create(StandardDialog.class);
        AtomicInteger enters = new AtomicInteger();
        dialog.setTitle("Title");
        dialog.setContent("Body");
        dialog.setActionListener(new StandardDialog.OnActionListener() {
            @Override
            public void onEnterClick() {
                enters.incrementAndGet();
            }
        });
        dialog.show();
        assertTrue(dialog.isShowing());
        assertSame(host, dialog.getDialogLayer().getParent());
        assertSame(dialog, VirtualDialogFactory.top());
        assertEquals("Body", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        dialog.findViewById(R.id.tv_enter).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(dialog.getDialogLayer().getParent());
        assertEquals(1, enters.get());
        assertNull(VirtualDialogFactory.top());
    }

    @Test
    public void notCancelableDialogIgnoresBackAndDismissAllClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualDialogFactory.setHost(activity.findViewById(android.R.id.content));
        StandardDialog dialog = VirtualDialogFactory.create(StandardDialog.class);
        dialog.setCancelable(false);
        dialog.show();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        VirtualDialogFactory.dismissAll();
        assertFalse(dialog.isShowing());
    }
}
