/*
 * Gives callers one shared entry point for BLE messaging whose real work lives in a class found by
 * name at runtime. getImpl lazily creates a single BleRespBridge with double-checked locking, and
 * its constructor tries to load and instantiate the matching Impl class into mImpl. Every other
 * method forwards its arguments unchanged to mImpl when one was loaded and otherwise returns doing
 * nothing, so callers need no null checks and can ask supportBleNet whether calls will have any
 * effect.
 */
package net.fennora.sytaren.bridge;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.UUID;

import net.fennora.sytaren.utils.L;

public class BleRespBridge implements BleRespBridgeInterface {
    private final static String TAG = "BleRespBridge";
    /**
     * Stays null when the Impl class is missing, cannot be created through a no-argument
     * constructor, or does not implement the interface; every forwarding method checks it first.
     */
    private BleRespBridgeInterface mImpl;

    /**
     * Volatile so that a thread seeing a non-null value in the unlocked first check also sees the
     * fully constructed object.
     */
    private static volatile BleRespBridgeInterface sInstance;

    /**
     * The first call builds the instance, including the reflective lookup; later calls return the
     * same object without locking. The constructor stays public, so code using new gets separate
     * instances that each repeat the lookup.
     */
    public static BleRespBridgeInterface getImpl() {
        if (sInstance == null) {
            // Locks on BleBridge.class; the repeated null check inside the lock keeps two threads
            // that both passed the outer check from each creating an instance.
            synchronized (BleBridge.class) {
                if (sInstance == null) {
                    sInstance = new BleRespBridge();
                }
            }
        }
        return sInstance;
    }

    public BleRespBridge() {
        // The name comes from the runtime class. For this class,
        // "net.fennora.sytaren.bridge.BleRespBridge" becomes
        // "net.fennora.sytaren.bridge.BleRespBridgeImpl". A subclass would look up its own name
        // with "Impl" appended.
        String implName = String.format("%sImpl", getClass().getName());
        try {
            // Class.forName also runs the Impl class's static initialiser. A failing newInstance,
            // or a ClassCastException when the class does not implement BleRespBridgeInterface,
            // lands in the catch.
            Class<?> clazz = Class.forName(implName);
            mImpl = (BleRespBridgeInterface) clazz.newInstance();
        } catch (Exception e) {
            // Only logs; the bridge is still usable, but with mImpl null every call is dropped and
            // supportBleNet returns false.
            L.e(TAG, String.format("not support %s", implName));
        }
    }

    @Override
    public boolean supportBleNet() {
        // Unlike the other methods this does not forward; it reports only whether the Impl was
        // loaded, not whether a BLE link exists.
        return mImpl != null;
    }

    @Override
    public void init(Context mContext) {
        if (mImpl != null) {
            mImpl.init(mContext);
        }
    }

    @Override
    public void sendBuildNetRequest() {
        if (mImpl != null) {
            mImpl.sendBuildNetRequest();
        }
    }

    @Override
    public void sendHotspot2Car(String ssid, String pwd, String auth, String mac) {
        // Each hotspot overload forwards to the Impl overload of the same arity, so the
        // four-argument form never reaches the five-argument one here.
        if (mImpl != null) {
            mImpl.sendHotspot2Car(ssid, pwd, auth, mac);
        }
    }

    @Override
    public void sendHotspot2Car(String ssid, String pwd, String auth, String mac, String ip) {
        if (mImpl != null) {
            mImpl.sendHotspot2Car(ssid, pwd, auth, mac, ip);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
        if (mImpl != null) {
            mImpl.onCharacteristicWrite(characteristic);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, boolean needDecode) {
        if (mImpl != null) {
            // needDecode is passed through untouched; any decoding decision is left to the Impl.
            mImpl.onCharacteristicChanged(characteristic, needDecode);
        }
    }

    @Override
    public void setProtocolMtu(int mtu) {
        if (mImpl != null) {
            mImpl.setProtocolMtu(mtu);
        }
    }

    @Override
    public void sendCarInfoType(byte[] mode) {
        if (mImpl != null) {
            mImpl.sendCarInfoType(mode);
        }
    }

    @Override
    public void setConnected(BluetoothDevice bluetoothDevice, UUID uuid) {
        if (mImpl != null) {
            mImpl.setConnected(bluetoothDevice, uuid);
        }
    }

    @Override
    public void disConnected() {
        if (mImpl != null) {
            mImpl.disConnected();
        }
    }

    @Override
    public void sendNaviInfo(int crossCode, int crossDestDis, String roadName,
                             float speed, int remainDis, int remainTime, String naviDestination) {
        if (mImpl != null) {
            mImpl.sendNaviInfo(crossCode, crossDestDis, roadName, speed, remainDis, remainTime, naviDestination);
        }
    }

    @Override
    public void sendNaviEnd() {
        if (mImpl != null) {
            mImpl.sendNaviEnd();
        }
    }

    @Override
    public void onFoundBluetoothGatt(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean supportEncode) {
        if (mImpl != null) {
            mImpl.onFoundBluetoothGatt(gatt, characteristic, supportEncode);
        }
    }

    @Override
    public void sendTime() {
        if (mImpl != null) {
            mImpl.sendTime();
        }
    }

    @Override
    public void sendWeather(String name, int typeCode, int windLevel, int windDirection,
                            int temperature, int humidity) {
        if (mImpl != null) {
            mImpl.sendWeather(name, typeCode, windLevel, windDirection, temperature,
                    humidity);
        }
    }

    @Override
    public void sendGPS(double altitude, double lng, double lat, String locationName) {
        if (mImpl != null) {
            mImpl.sendGPS(altitude, lng, lat, locationName);
        }
    }

    @Override
    public void needVerifyBle(boolean needVerify) {
        if (mImpl != null) {
            mImpl.needVerifyBle(needVerify);
        }
    }

    @Override
    public void sendAppMessage(String packageName, String message) {
        if (mImpl != null) {
            // Each sendAppMessage overload forwards to its own counterpart with the same
            // arguments; none fills in a missing title or app name.
            mImpl.sendAppMessage(packageName, message);
        }
    }

    @Override
    public void sendAppMessage(String packageName, String title, String message) {
        if (mImpl != null) {
            mImpl.sendAppMessage(packageName, title, message);
        }
    }

    @Override
    public void sendAppMessage(String packageName, String appName, String title, String message) {
        if (mImpl != null) {
            mImpl.sendAppMessage(packageName, appName, title, message);
        }
    }

    @Override
    public void sendWeatherOld(String name, int typeCode, int windLevel, int windDirection, int temperature, int humidity) {
        if (mImpl != null) {
            mImpl.sendWeatherOld(name, typeCode, windLevel, windDirection, temperature,
                    humidity);
        }
    }

    @Override
    public void sendAltitude(int altitude) {
        if (mImpl != null) {
            mImpl.sendAltitude(altitude);
        }
    }

    @Override
    public void sendTimeOld() {
        if (mImpl != null) {
            mImpl.sendTimeOld();
        }
    }

    @Override
    public void sendSyncTimeOld() {
        if (mImpl != null) {
            mImpl.sendSyncTimeOld();
        }
    }

    @Override
    public void sendSyncTime(byte[] data) {
        if (mImpl != null) {
            mImpl.sendSyncTime(data);
        }
    }

    @Override
    public void setImei(String imei) {
        if (mImpl != null) {
            mImpl.setImei(imei);
        }
    }
}
