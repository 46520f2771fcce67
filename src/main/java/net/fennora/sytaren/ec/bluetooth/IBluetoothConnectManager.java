package net.fennora.sytaren.ec.bluetooth;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Bluetooth side of the car link: connecting to the car by Bluetooth and listening to Bluetooth
 * state.
 */
public interface IBluetoothConnectManager {

    int checkConnect2EcWithBluetooth();

    int connect2EcWithBluetooth(@NonNull BluetoothDevice device);

    void setBluetoothEventCallback(@Nullable BluetoothEventCallback eventCallback);

    void removeBluetoothConnectStatusCallback(@Nullable BluetoothConnectStatusCallback callback);

    void setBluetoothConnectStatusCallback(@Nullable BluetoothConnectStatusCallback callback);
}
