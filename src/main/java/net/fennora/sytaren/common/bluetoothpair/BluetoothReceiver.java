package net.fennora.sytaren.common.bluetoothpair;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.utils.BluetoothUtil;
import net.fennora.sytaren.utils.L;

/**
 * Follows which Bluetooth devices the phone is linked to (ACL connect and disconnect, Bluetooth
 * switched off), so the auto-pair flow can tell whether the car's own Bluetooth is connected. Each
 * change is passed on to BluetoothAutoLinkHelper's listeners.
 */
@SuppressLint("MissingPermission")
public class BluetoothReceiver extends BroadcastReceiver {
    private static final String TAG = "BluetoothReceiver";
    /** What Android hands out in place of a real address when the app may not read it. */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    private final List<BluetoothDevice> connectDevices = new ArrayList<>();
    private boolean registered;

    /** True when the text is no usable Bluetooth MAC address. */
    public static boolean isMacAddressError(String mac) {
        return TextUtils.isEmpty(mac) || HIDDEN_MAC.equals(mac) || !BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase());
    }

    public void registerBluetoothReceiver(@NonNull Context context) {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        registered = true;
    }

    public void unRegisterBluetoothReceiver(@NonNull Context context) {
        if (registered) {
            registered = false;
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                L.e(TAG, e);
            }
        }
        synchronized (connectDevices) {
            connectDevices.clear();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        L.d(TAG, "onReceive " + action + " " + (device == null ? "" : BluetoothUtil.toStr(device)));
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) && device != null) {
            synchronized (connectDevices) {
                removeDevice(device.getAddress());
                connectDevices.add(device);
            }
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) && device != null) {
            synchronized (connectDevices) {
                removeDevice(device.getAddress());
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) != BluetoothAdapter.STATE_ON) {
                synchronized (connectDevices) {
                    connectDevices.clear();
                }
            }
        } else {
            return;
        }
        BluetoothAutoLinkHelper.getInstance().getHandler().sendEmptyMessage(BluetoothAutoLinkHelper.AutoPairHandler.BLUE_TOOTH_REAL_STATE);
    }

    private void removeDevice(String mac) {
        for (int i = connectDevices.size() - 1; i >= 0; i--) {
            if (connectDevices.get(i).getAddress().equalsIgnoreCase(mac)) {
                connectDevices.remove(i);
            }
        }
    }

    /** The devices linked now, newest last. */
    @NonNull
    public List<BluetoothDevice> getConnectDeviceList() {
        synchronized (connectDevices) {
            return new ArrayList<>(connectDevices);
        }
    }

    public boolean isBlueToothConnected(String mac) {
        return isBlueToothConnected(mac, true);
    }

    /** Whether the device of this MAC is linked; ignoreCase compares the letters of the MAC loosely. */
    public boolean isBlueToothConnected(String mac, boolean ignoreCase) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        for (BluetoothDevice device : getConnectDeviceList()) {
            String address = device.getAddress();
            if (ignoreCase ? mac.equalsIgnoreCase(address) : mac.equals(address)) {
                return true;
            }
        }
        return false;
    }
}
