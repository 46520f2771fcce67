package net.fennora.sytaren.ec.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Bluetooth state changes seen by BluetoothConnectManager.
 */
public interface BluetoothConnectStatusCallback {

    void onBluetoothDeviceConnected(BluetoothDevice device);

    void onBluetoothDeviceDisconnect(BluetoothDevice device);

    void onBluetoothStatusChanged(boolean isOpen);

    void onFoundTargetDevice(BluetoothDevice device);
}
