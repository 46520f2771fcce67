package net.fennora.sytaren.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.galvato.miaokong.start.ProjectionJobs;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.TrueMirrorService;
import net.fennora.sytaren.common.base.MediaProjectionKeeper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The build's mirror module opens a mirror only with the screen capture granted, and only for an installed app. */
@RunWith(RobolectricTestRunner.class)
public class OpenMirrorAppBridgeImplTest {

    private final List<String> told = new ArrayList<>();
    private final OpenMirrorAppBridgeImpl bridge = new OpenMirrorAppBridgeImpl();
    private FragmentActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityStackManager.getInstance().onDestroy();
        ActivityStackManager.getInstance().onCreate(app);
        TrueMirrorService.clearRequestCallback(null);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        bridge.setAppStatusCallback(new OpenMirrorAppBridgeInterface.OnAppStatusCallback() {
            @Override
            public void onMirrorAppLaunch(@NonNull String packageName) {
                told.add("launched " + packageName);
            }

            @Override
            public void onTwinSpaceAppLaunch(@NonNull String packageName) {
                told.add("twin " + packageName);
            }

            @Override
            public void onMirrorStatusChange(int type) {
                told.add("mirror type " + type);
            }
        });
    }

    @After
    public void tearDown() {
        MediaProjectionKeeper.get().setMediaProjection(null);
    }

    @Test
    public void aRefusedCaptureOpensNoMirrorAndAGrantedOneOpensTheSplitMirror() {
        bridge.openSplitMirror(activity);
        ProjectionJobs.answerCapture(activity, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), told);

        bridge.openSplitMirror(activity);
        ProjectionJobs.answerCapture(activity, Activity.RESULT_OK, ProjectionJobs.grantedToken());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("mirror type 2"), told);
    }

    @Test
    public void anAppNotInstalledOpensNothing() {
        bridge.openMirrorApp(activity, "com.absent.app");
        assertEquals(List.of(), told);
        assertNull("no capture is asked for", shadowOf(activity).getNextStartedActivityForResult());
    }
}
