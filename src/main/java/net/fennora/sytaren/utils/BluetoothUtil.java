package net.fennora.sytaren.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import net.fennora.sytaren.common.base.MainApplication;

/**
 * The phone's Bluetooth: whether it is on, what it is bonded to, and whether audio goes to a
 * Bluetooth headset or car (headset/hands-free or A2DP profile connected).
 */
@SuppressLint("MissingPermission")
public class BluetoothUtil {

    private static final String TAG = "BluetoothUtil";

    public static BluetoothAdapter getDefaultBluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager) MainApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public static boolean isBlueToothOpen() {
        BluetoothAdapter adapter = getDefaultBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static String getBlueToothAdapterName() {
        BluetoothAdapter adapter = getDefaultBluetoothAdapter();
        try {
            return adapter == null ? "" : adapter.getName();
        } catch (SecurityException e) {
            L.e(TAG, e);
            return "";
        }
    }

    public static boolean isBlueToothHeadsetConnected() {
        return isProfileConnected(BluetoothProfile.HEADSET);
    }

    public static boolean isBlueToothA2DPConnected() {
        return isProfileConnected(BluetoothProfile.A2DP);
    }

    public static boolean isBlueToothA2DPConnectedOrHeadsetConnected() {
        return isBlueToothA2DPConnected() || isBlueToothHeadsetConnected();
    }

    public static int getBondState(String mac) {
        BluetoothAdapter adapter = getDefaultBluetoothAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return BluetoothDevice.BOND_NONE;
        }
        try {
            return adapter.getRemoteDevice(mac).getBondState();
        } catch (SecurityException e) {
            L.e(TAG, e);
            return BluetoothDevice.BOND_NONE;
        }
    }

    public static boolean isBonded(String mac) {
        return getBondState(mac) == BluetoothDevice.BOND_BONDED;
    }

    public static String toStr(BluetoothDevice device) {
        if (device == null) {
            return "null";
        }
        String name;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            name = "?";
        }
        return name + "(" + device.getAddress() + ")";
    }

    private static boolean isProfileConnected(int profile) {
        BluetoothAdapter adapter = getDefaultBluetoothAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        try {
            return adapter.getProfileConnectionState(profile) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            L.e(TAG, e);
            return false;
        }
    }
}
