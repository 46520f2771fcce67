package net.fennora.sytaren.common.bluetoothpair;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The links the pairing follows: the car's MAC is linked between its ACL connect and disconnect. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothReceiverTest {

    @After
    public void tearDown() {
        BluetoothAutoLinkHelper.getInstance().destroy();
        BluetoothAutoLinkHelper.getInstance().onExit();
    }

    private static void send(Application app, String action, BluetoothDevice device) {
        Intent intent = new Intent(action);
        if (device != null) {
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        }
        intent.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theCarsLinkIsFollowedFromTheBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAutoLinkHelper helper = BluetoothAutoLinkHelper.getInstance();
        helper.init();
        BluetoothDevice car = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01");
        helper.setClientBlueToothInfo("Car", "aa:bb:cc:dd:ee:01", null);

        assertTrue(BluetoothReceiver.isMacAddressError("02:00:00:00:00:00"));
        assertTrue(BluetoothReceiver.isMacAddressError("not a mac"));
        assertFalse(helper.getBlueToothConnectStateSafely(helper.getBlueToothMac()));

        send(app, BluetoothDevice.ACTION_ACL_CONNECTED, car);
        assertTrue("the car's MAC matches whatever its letter case", helper.getBlueToothConnectStateSafely(helper.getBlueToothMac()));
        assertTrue(helper.isBlueToothDeviceConnected());

        send(app, BluetoothDevice.ACTION_ACL_DISCONNECTED, car);
        assertFalse(helper.getBlueToothConnectStateSafely(helper.getBlueToothMac()));

        send(app, BluetoothDevice.ACTION_ACL_CONNECTED, car);
        send(app, BluetoothAdapter.ACTION_STATE_CHANGED, null);
        assertFalse("Bluetooth switched off drops every link", helper.isBlueToothDeviceConnected());
    }
}
