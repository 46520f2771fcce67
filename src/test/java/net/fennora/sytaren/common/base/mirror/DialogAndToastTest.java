package net.fennora.sytaren.common.base.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogAndToastTest {

    private DialogContainer dialogs;
    private ToastContainer toasts;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        dialogs = new DialogContainer(activity);
        toasts = new ToastContainer(activity);
        root.addView(dialogs);
        root.addView(toasts);
        activity.setContentView(root);
        DialogFactory.setPhoneDialogLayer(dialogs);
        DialogFactory.setPhoneToastContainer(toasts);
    }

    @After
    public void tearDown() {
        DialogFactory.destroyByPhone();
    }

    @Test
    public void toastShowsOnThePhoneAndGoes() {
        MToast.show("saved");
        assertEquals("saved", String.valueOf(toasts.getShowingText()));
        MToast.show("sent");
        assertEquals("a new toast replaces the old", "sent", String.valueOf(toasts.getShowingText()));
        ShadowLooper.idleMainLooper(ToastContainer.DURATION_SHORT + 10, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(toasts.getShowingText());
    }

    @Test
    public void standardDialogShowsAndDismissesOnEnter() {
        List<String> events = new ArrayList<>();
        MirrorStandardDialog dialog = DialogFactory.createPhoneDialog(MirrorStandardDialog.class);
        dialog.setTitle("Disconnect?");
        dialog.setContent("The car will stop mirroring.");
        dialog.setActionListener(new MirrorStandardDialog.OnActionListener() {
            @Override
            public void onEnterClick() {
                events.add("enter");
            }
        });
        dialog.setOnDismissListener(which -> events.add("dismissed " + which));
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        assertEquals(1, dialogs.getChildCount());

        dialog.vEnter.performClick();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
        assertEquals(0, dialogs.getChildCount());
        assertEquals(List.of("enter", "dismissed " + MirrorDialog.DISMISS_NORMAL), events);
    }
}
