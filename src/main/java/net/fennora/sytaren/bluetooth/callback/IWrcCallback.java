package net.fennora.sytaren.bluetooth.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.bluetooth.bean.IErrorEvent;

/**
 * Steering-wheel remote events from BleService: scan, connection and keys.
 * Written as aidl would generate it, for BleService, which runs in the app's own process: Stub is
 * the local Binder and asInterface hands back the local object.
 */
public interface IWrcCallback extends IInterface {

    void onStartScan() throws RemoteException;

    void onScanDevice(IDevice device, boolean isBaseBle) throws RemoteException;

    void onStopScan() throws RemoteException;

    void onScanError(String msg) throws RemoteException;

    void onDeviceConnected(IDevice device) throws RemoteException;

    void onDeviceDisconnected(IDevice device, int code) throws RemoteException;

    void onError(IErrorEvent event) throws RemoteException;

    void onRegisterNotification(IDevice device) throws RemoteException;

    void onReadDeviceInfo(IDevice device) throws RemoteException;

    /** A key of the remote: key code and the frame's type byte. */
    boolean onWrcKeyEvent(int key, int extra) throws RemoteException;

    abstract class Stub extends Binder implements IWrcCallback {
        public static final String DESCRIPTOR = "net.fennora.sytaren.bluetooth.callback.IWrcCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWrcCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWrcCallback ? (IWrcCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
