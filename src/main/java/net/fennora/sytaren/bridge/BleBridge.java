package net.fennora.sytaren.bridge;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import net.fennora.sytaren.utils.L;

/**
 * Forwards to the build's BleBridgeImpl, loaded by name. Without one the car link runs without its BLE
 * side: nothing is sent over BLE and the BLE flags read false.
 */
public class BleBridge implements BleBridgeInterface {

    private static volatile BleBridgeInterface sInstance;
    private BleBridgeInterface mImpl;

    public static BleBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (BleBridge.class) {
                if (sInstance == null) {
                    sInstance = new BleBridge();
                }
            }
        }
        return sInstance;
    }

    private BleBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (BleBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("BleBridge", "not support " + implName);
        }
    }

    @Override
    public void init(Context context) {
        if (mImpl != null) {
            mImpl.init(context);
        }
    }

    @Override
    public void initByBleNet(Context context) {
        if (mImpl != null) {
            mImpl.initByBleNet(context);
        }
    }

    @Override
    public void destroy() {
        if (mImpl != null) {
            mImpl.destroy();
        }
    }

    @Override
    public void clearCache() {
        if (mImpl != null) {
            mImpl.clearCache();
        }
    }

    @Override
    public boolean getNeedScanWhenDisconnectEC() {
        return mImpl != null && mImpl.getNeedScanWhenDisconnectEC();
    }

    @Override
    public void setNeedScanWhenDisconnectEC(boolean need) {
        if (mImpl != null) {
            mImpl.setNeedScanWhenDisconnectEC(need);
        }
    }

    @Override
    public void setNeedVerifyBle(boolean need) {
        if (mImpl != null) {
            mImpl.setNeedVerifyBle(need);
        }
    }

    @Override
    public boolean isAutoConnectByBle() {
        return mImpl != null && mImpl.isAutoConnectByBle();
    }

    @Override
    public boolean isAutoSendBuildNetByBle() {
        return mImpl != null && mImpl.isAutoSendBuildNetByBle();
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device, String uuid) {
        if (mImpl != null) {
            mImpl.onDeviceConnected(device, uuid);
        }
    }

    @Override
    public void onDeviceDisconnected() {
        if (mImpl != null) {
            mImpl.onDeviceDisconnected();
        }
    }

    @Override
    public void onFoundBluetoothGatt(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean supportEncryption) {
        if (mImpl != null) {
            mImpl.onFoundBluetoothGatt(gatt, characteristic, supportEncryption);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
        if (mImpl != null) {
            mImpl.onCharacteristicWrite(characteristic);
        }
    }

    @Override
    public void onBleSdkReceive(BluetoothGattCharacteristic characteristic, boolean needDecode) {
        if (mImpl != null) {
            mImpl.onBleSdkReceive(characteristic, needDecode);
        }
    }

    @Override
    public void sendVanReportSupportMode(byte[] mode) {
        if (mImpl != null) {
            mImpl.sendVanReportSupportMode(mode);
        }
    }

    @Override
    public void sendSyncTime(byte[] data) {
        if (mImpl != null) {
            mImpl.sendSyncTime(data);
        }
    }

    @Override
    public void sendWeatherLive() {
        if (mImpl != null) {
            mImpl.sendWeatherLive();
        }
    }

    @Override
    public void sendLocation() {
        if (mImpl != null) {
            mImpl.sendLocation();
        }
    }

    @Override
    public void sendAltitude(boolean first) {
        if (mImpl != null) {
            mImpl.sendAltitude(first);
        }
    }

    @Override
    public void saveConsumeOilHistory(String json) {
        if (mImpl != null) {
            mImpl.saveConsumeOilHistory(json);
        }
    }

    @Override
    public void showOpenWifiDialog() {
        if (mImpl != null) {
            mImpl.showOpenWifiDialog();
        }
    }

    @Override
    public void showCloseWifiDialog() {
        if (mImpl != null) {
            mImpl.showCloseWifiDialog();
        }
    }

    @Override
    public void hideDialog() {
        if (mImpl != null) {
            mImpl.hideDialog();
        }
    }

    @Override
    public void startWaitApConnectTimer() {
        if (mImpl != null) {
            mImpl.startWaitApConnectTimer();
        }
    }

    @Override
    public void stopWaitApConnectTimer() {
        if (mImpl != null) {
            mImpl.stopWaitApConnectTimer();
        }
    }
}
