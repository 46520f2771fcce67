package net.fennora.sytaren.bluetooth.action;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.bluetooth.callback.IWrcCallback;

/**
 * What the app asks of BleService for the steering-wheel remote.
 * Written as aidl would generate it, for BleService, which runs in the app's own process: Stub is
 * the local Binder and asInterface hands back the local object.
 */
public interface IWrcAction extends IInterface {

    void registerWrc(IWrcCallback callback) throws RemoteException;

    void startUiScan() throws RemoteException;

    void startBackgroundScan() throws RemoteException;

    void stopScan() throws RemoteException;

    void connectDevice(IDevice device) throws RemoteException;

    void disconnectYetDevice(boolean unBind) throws RemoteException;

    IDevice getConnectingDevice() throws RemoteException;

    IDevice getConnectedDevice() throws RemoteException;

    abstract class Stub extends Binder implements IWrcAction {
        public static final String DESCRIPTOR = "net.fennora.sytaren.bluetooth.action.IWrcAction";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWrcAction asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWrcAction ? (IWrcAction) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
