package net.fennora.sytaren.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.huawei.hms.hmsscankit.RemoteView;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.ble.BleDispatcher;
import net.fennora.sytaren.ble_net.BleNetHelper;
import net.fennora.sytaren.bluetooth.BleService;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.system.fragment.personal.HUDMainFragment;
import net.fennora.sytaren.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The QR page: each connection mode a car's code names starts its own path. */
@RunWith(RobolectricTestRunner.class)
public class QrConnectModesTest {
    private Application app;
    private BaseActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a Wi-Fi Direct channel an earlier class opened belongs to its own Robolectric run: open a new one
        net.fennora.sytaren.common.base.WifiDirectScanner.getInstance(app).channel = null;
        // a test class before may have started the BLE side in its own application
        BleDispatcher.sInstance = null;
        BleNetHelper.sInstance = null;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.NEARBY_WIFI_DEVICES);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        BleService service = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.onBind(new Intent().putStringArrayListExtra(BleService.KEY_SUPPORT, new ArrayList<>(Arrays.asList("hud")))));
        // the activity stack the car link keeps from its start (EcManager.init)
        ActivityStackManager.getInstance().onCreate(app);
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ActivityStackManager.getInstance().onDestroy();
        BleDispatcher.get().destroy();
    }

    /** Opens the QR page as the home's scan button does and lets the camera read text. */
    private HWQrFragment scan(String text) {
        HWQrFragment.request2QrFragment(activity);
        shadowOf(Looper.getMainLooper()).idle();
        HWQrFragment page = (HWQrFragment) activity.getTopFragment();
        RemoteView.scan(text);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private boolean waitsForBond() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    @Test
    public void eachModeStartsItsPath() {
        scan("https://car.example/#/?action=64");
        BaseFragment top = activity.getTopFragment();
        assertTrue(String.valueOf(top), top instanceof HUDMainFragment);

        scan("https://car.example/#/?action=128&bm=AA:BB:CC:DD:EE:03&sn=CAR-3");
        assertTrue(BleNetHelper.get().isBleNet());

        // classic Bluetooth: the car's Bluetooth is paired, then the car is looked for
        BluetoothDevice car = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:04");
        shadowOf(car).setCreatedBond(true);
        scan("https://car.example/#/?action=64&bm=AA:BB:CC:DD:EE:04");
        assertTrue(waitsForBond());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, car).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(waitsForBond());

        SpUtil.put(app, "show_hotspot_by_hand", true);
        scan("https://car.example/#/?action=512&ssid=EC-CAR-AP&pwd=k3y-2024&ip=127.0.0.1");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());

        HWQrFragment direct = scan("https://car.example/#/?action=8&name=EC-CAR-88&mac=02:11:22:33:44:55");
        assertEquals("EC-CAR-88", direct.deviceName);
        assertEquals(1, direct.scanMode);
    }
}
