package net.fennora.sytaren.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.PermissionRequestActivity;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.bluetoothpair.BluetoothAutoLinkHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A permission ask from the program: queued, asked on the phone in PermissionRequestActivity, answered. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestFlowTest {

    private BaseActivity home;
    private final List<Boolean> answers = new ArrayList<>();

    @Before
    public void setUp() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // fresh singletons: an ask or a pair cover left by an earlier test would hold this one back
        PermissionRequestManager.getManager().onDestroy();
        BluetoothAutoLinkHelper.getInstance().onExit();
        ActivityStackManager.getInstance().onDestroy();
        // a fresh stack manager: an earlier test's deferred ask still listens for activity starts
        ActivityStackManager.sInstance = null;
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearNextStartedActivities();
        ActivityStackManager.getInstance().onCreate(app);
        home = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        PermissionRequestManager.getManager().onDestroy();
        ActivityStackManager.getInstance().onDestroy();
    }

    /** Waits for the manager's own thread to hand the ask to the main thread, and runs it. */
    private Intent nextAsk() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(home).getNextStartedActivity();
            // the system dialog an earlier ask opened is not an ask of the manager
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private void answer(Intent ask, boolean grant) {
        ActivityController<PermissionRequestActivity> controller = Robolectric.buildActivity(PermissionRequestActivity.class, ask).setup();
        PermissionRequestActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("the system permission dialog is asked", request);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void contactsAskIsAnsweredOnThePhone() throws InterruptedException {
        PermissionCheck.startCheckPermission(4, answers::add);
        Intent ask = nextAsk();
        assertNotNull(ask);
        assertEquals(PermissionRequestActivity.class.getName(), ask.getComponent().getClassName());
        answer(ask, true);
        assertEquals(List.of(true), answers);
        assertEquals(true, PermissionCheck.checkPermissionGrant(Manifest.permission.READ_CONTACTS));

        // granted now: a new ask answers at once, with no activity
        PermissionCheck.startCheckPermission(4, answers::add);
        assertEquals(List.of(true, true), answers);
    }

    @Test
    public void refusalIsToldAndTheNextQueuedAskGoesOn() throws InterruptedException {
        PermissionCheck.startCheckPermission(2, answers::add);
        PermissionCheck.startCheckPermission(9, answers::add);
        answer(nextAsk(), false);
        assertEquals(List.of(false), answers);

        Intent second = nextAsk();
        assertNotNull("the queued camera ask follows", second);
        answer(second, true);
        assertEquals(List.of(false, true), answers);
    }

    @Test
    public void anAskGrantedWhileQueuedIsAnsweredAndTheQueueGoesOn() throws InterruptedException {
        PermissionCheck.startCheckPermission(4, answers::add);
        PermissionCheck.startCheckPermission(9, answers::add);
        PermissionCheck.startCheckPermission(2, answers::add);
        Intent first = nextAsk();
        // the camera is granted elsewhere while its ask waits in the queue
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(first, true);

        Intent third = nextAsk();
        assertNotNull("the audio ask follows", third);
        answer(third, true);
        assertEquals(List.of(true, true, true), answers);
    }
}
