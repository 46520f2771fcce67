/*
 * Declares the full set of BLE operations that BleRespBridge forwards: setup and connection
 * callbacks, GATT characteristic events, MTU, and outgoing messages such as hotspot, navigation,
 * weather, time, GPS and app notifications.
 */
package net.fennora.sytaren.bridge;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.UUID;

public interface BleRespBridgeInterface {

    /**
     * In BleRespBridge this reports whether an implementation class was loaded; the other methods
     * there do nothing when it returns false.
     */
    boolean supportBleNet();

    void init(Context context);

    void sendBuildNetRequest();

    void sendHotspot2Car(String ssid, String pwd, String auth, String mac);

    void sendHotspot2Car(String ssid, String pwd, String auth, String mac, String ip);

    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic);

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, boolean needDecode);

    void setProtocolMtu(int mtu);

    void sendCarInfoType(byte[] mode);

    void setConnected(BluetoothDevice bluetoothDevice, UUID uuid);

    void disConnected();

    void sendNaviInfo(int crossCode, int crossDestDis, String roadName, float speed, int remainDis, int remainTime, String naviDestination);

    void sendNaviEnd();

    void onFoundBluetoothGatt(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean supportEncode);

    void sendTime();

    void sendWeather(String name, int typeCode, int windLevel, int windDirection, int temperature, int humidity);

    void sendGPS(double altitude, double lng, double lat, String locationName);

    void needVerifyBle(boolean needVerify);

    /**
     * Three overloads differ only in how many of package name, app name, title and message they
     * carry; implementers must provide all three.
     */
    void sendAppMessage(String packageName, String title, String message);

    void sendAppMessage(String packageName, String appName, String title, String message);

    void sendAppMessage(String packageName, String message);

    /**
     * Each Old method is declared alongside a newer counterpart, and implementers must provide
     * both.
     */
    void sendWeatherOld(String name, int typeCode, int windLevel, int windDirection, int temperature, int humidity);

    void sendAltitude(int altitude);

    void sendTimeOld();

    void sendSyncTimeOld();

    void sendSyncTime(byte[] data);

    void setImei(String imei);
}
