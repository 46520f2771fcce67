package net.fennora.sytaren.ble.listener;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.bluetooth.bean.IErrorEvent;

/**
 * HUD scan and connection events, dispatched by BleDispatcher on the main thread. Every method has
 * an empty default, since listeners override only the events they need.
 */
public interface OnHudConnectListener {

    default void onStartScan() {}

    default void onScanDevice(@NonNull IDevice device, boolean isH5Hud) {}

    default void onStopScan() {}

    default void onScanError(@NonNull String msg) {}

    default void onDeviceConnected(@NonNull IDevice device) {}

    default void onDeviceDisconnected(@Nullable IDevice device, int code) {}

    default void onError(IErrorEvent event) {}

    default void onReadDeviceInfo(@NonNull IDevice device) {}

    default void onFoundBluetoothGatt(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean supportEncryption) {}
}
