package net.fennora.sytaren.bridge;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

/**
 * What the car link asks of the BLE side (HUD protocol over GATT, Wi-Fi provisioning to the car
 * by BLE); BleBridge forwards to the build's BleBridgeImpl.
 */
public interface BleBridgeInterface {

    void init(Context context);

    void initByBleNet(Context context);

    void destroy();

    void clearCache();

    boolean getNeedScanWhenDisconnectEC();

    void setNeedScanWhenDisconnectEC(boolean need);

    void setNeedVerifyBle(boolean need);

    boolean isAutoConnectByBle();

    boolean isAutoSendBuildNetByBle();

    void onDeviceConnected(BluetoothDevice device, String uuid);

    void onDeviceDisconnected();

    void onFoundBluetoothGatt(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean supportEncryption);

    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic);

    void onBleSdkReceive(BluetoothGattCharacteristic characteristic, boolean needDecode);

    void sendVanReportSupportMode(byte[] mode);

    void sendSyncTime(byte[] data);

    void sendWeatherLive();

    void sendLocation();

    void sendAltitude(boolean first);

    void saveConsumeOilHistory(String json);

    void showOpenWifiDialog();

    void showCloseWifiDialog();

    void hideDialog();

    void startWaitApConnectTimer();

    void stopWaitApConnectTimer();
}
