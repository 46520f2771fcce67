/*
 * Checks Bluetooth LE support, adapter state and network state, and keeps one bound device address
 * in the "ble_device_status" preferences under SP_KEY. setDeviceBinding writes or clears that
 * entry, and getDeviceIsBinding and getAutoConnectMac read it back. Util uses the same file name
 * under other keys.
 */
package net.fennora.sytaren.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.bluetooth.bean.IDevice;

public class BleUtil {
    public static final String TAG = "BleUtil";
    public static final String SP_KEY = "ble_saved_mac";

    /**
     * True only if the LE feature is present, the Bluetooth service is a BluetoothManager and that
     * manager has an adapter; a null context or package manager gives false.
     */
    public static boolean supportBle(@Nullable Context context) {
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                        && context.getSystemService(Context.BLUETOOTH_SERVICE) instanceof BluetoothManager
                        && ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter() != null;
            }
        }
        return false;
    }

    public static boolean isBluetoothEnabled() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        } catch (Exception e) {
            LogHelper.e(TAG, e);
        }
        return false;
    }

    public static boolean getDeviceIsBinding(@NonNull Context context, String address) {
        String bindingDevice = context.getSharedPreferences("ble_device_status", Context.MODE_PRIVATE).getString(SP_KEY, null);
        // TextUtils.equals is null-safe, so with nothing stored only a null address matches; with
        // "AA:BB" stored, passing "AA:BB" gives true.
        return TextUtils.equals(bindingDevice, address);
    }

    public static void setDeviceBinding(@NonNull Context context, @Nullable IDevice device, boolean isBinding) {
        if (device != null) {
            setDeviceBinding(context, device.address, isBinding);
        } else {
            // A null device becomes "", which clears the entry when unbinding and is rejected with
            // a log when binding.
            setDeviceBinding(context, "", isBinding);
        }
    }

    public static void setDeviceBinding(@NonNull Context context, @Nullable String address, boolean isBinding) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ble_device_status", Context.MODE_PRIVATE).edit();
        // Unbinding removes the key whatever address is given; binding with a null or empty
        // address only logs an error and leaves the stored value as it was.
        if (!isBinding) editor.remove(SP_KEY);
        else {
            if (address != null && address.length() > 0) {
                editor.putString(SP_KEY, address);
            } else {
                LogHelper.e(TAG, "setDeviceBinding error");
            }
        }
        editor.apply();
    }

    @Nullable
    public static String getAutoConnectMac(@NonNull Context context) {
        // Gives "" rather than null when nothing is bound.
        return context.getSharedPreferences("ble_device_status", Context.MODE_PRIVATE).getString(SP_KEY, "");
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // False when there is no active network or it is not connected.
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }
}
