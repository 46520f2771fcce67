package net.fennora.sytaren.ec.bluetooth;

/**
 * Requests the car makes about the phone's Bluetooth.
 */
public interface BluetoothEventCallback {

    void onReceiveRequestBluetoothEnable(String carBtName);

    void onReceiveRequestBluetoothPermission(String carBtName);

    void onReceiveBluetoothIsConnected(boolean isConnected);
}
