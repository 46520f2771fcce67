package net.fennora.sytaren.ble.listener;

/**
 * Set on BleDispatcher by a BLE page to take over the Bluetooth on/off handling (instead of the
 * default stop-scan / scan-on-enable).
 */
public interface InterceptBluetoothStateListener {

    default void onStartBgScan() {}

    default void onBindService(boolean result) {}

    void onBluetoothStateChanged(boolean isOn);
}
