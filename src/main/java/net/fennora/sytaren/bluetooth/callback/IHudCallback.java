package net.fennora.sytaren.bluetooth.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.bluetooth.bean.IErrorEvent;

/**
 * HUD events from BleService: scan, connection, GATT service and characteristic traffic.
 * Written as aidl would generate it, for BleService, which runs in the app's own process: Stub is
 * the local Binder and asInterface hands back the local object.
 */
public interface IHudCallback extends IInterface {

    void onStartScan() throws RemoteException;

    void onScanDevice(IDevice device, boolean isH5Hud) throws RemoteException;

    void onStopScan() throws RemoteException;

    void onScanError(String msg) throws RemoteException;

    void onDeviceConnected(IDevice device, BluetoothDevice bluetoothDevice) throws RemoteException;

    void onDeviceDisconnected(IDevice device, int code) throws RemoteException;

    void onError(IErrorEvent event) throws RemoteException;

    void onServicesDiscovered(IDevice device, BluetoothGattCharacteristic characteristic, boolean supportEncryption) throws RemoteException;

    void onBonded(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean supportEncryption) throws RemoteException;

    void onBondingRequired(BluetoothDevice device, BluetoothGattCharacteristic characteristic) throws RemoteException;

    void onBondingFailed(BluetoothDevice device, BluetoothGattCharacteristic characteristic) throws RemoteException;

    void onReadDeviceInfo(IDevice device) throws RemoteException;

    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) throws RemoteException;

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value, int length, boolean pullRead) throws RemoteException;

    void onCharacteristicRead(BluetoothGattCharacteristic characteristic) throws RemoteException;

    abstract class Stub extends Binder implements IHudCallback {
        public static final String DESCRIPTOR = "net.fennora.sytaren.bluetooth.callback.IHudCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHudCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHudCallback ? (IHudCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
