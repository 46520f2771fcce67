package net.fennora.sytaren.system.fragment.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.ble.BleDispatcher;
import net.fennora.sytaren.bluetooth.BleService;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;

/** The personal center's "scan hardware" entry opens the steering-wheel remote (WRC) page. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterFragmentTest {

    /**
     * The personal center over the activity (nothing in the program opens it), its grid entry of that
     * title tapped; the page that opened on top.
     */
    public static BaseFragment openFromCenter(BaseActivity activity, String title) throws InterruptedException {
        return openFromCenter(activity, title, () -> { });
    }

    /** As above; beforeTap runs once the center shows. */
    public static BaseFragment openFromCenter(BaseActivity activity, String title, Runnable beforeTap) throws InterruptedException {
        PersonalCenterFragment center = new PersonalCenterFragment();
        activity.addFragment(center, null);
        SettingsTestSupport.await(() -> center.getView() != null);
        beforeTap.run();
        center.mTitle = title;
        center.clickGridViewItem(center.mTitle);
        SettingsTestSupport.await(() -> ActivityBridge.getImpl().getTopFragment() != center
                && ActivityBridge.getImpl().getTopFragment().getView() != null);
        return ActivityBridge.getImpl().getTopFragment();
    }

    @Test
    public void scanHardwareOpensTheWrcScanPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as the app's start does (EcManager), the front activity is tracked; the BLE service
        // answers the page's binding, Bluetooth on
        ActivityStackManager.getInstance().onCreate(app);
        BleDispatcher.sInstance = null;
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        IBinder binder = Robolectric.setupService(BleService.class).onBind(new Intent()
                .putStringArrayListExtra(BleService.KEY_SUPPORT, new ArrayList<>(Arrays.asList("wrc"))));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), binder);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // frames run as the clock goes once the center shows, so the scan hint's 2 s fades take their time
        WrcMainFragment wrc = (WrcMainFragment) openFromCenter(activity, activity.getString(R.string.system_scan_hardware),
                () -> ShadowChoreographer.setPaused(true));
        // no remote connected: the scan hint shows and the found list waits for a device
        assertEquals(View.VISIBLE, wrc.vScanHint.getVisibility());
        assertEquals(View.GONE, wrc.vDeviceConnected.getVisibility());
        assertTrue(wrc.vDeviceScan.isDeviceEmpty());
    }

    @After
    public void tearDown() {
        BleDispatcher.get().destroy();
        ShadowChoreographer.setPaused(false);
    }
}
