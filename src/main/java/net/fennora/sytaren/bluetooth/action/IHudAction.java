package net.fennora.sytaren.bluetooth.action;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.bluetooth.callback.IHudCallback;

/**
 * What the app asks of BleService for the HUD.
 * Written as aidl would generate it, for BleService, which runs in the app's own process: Stub is
 * the local Binder and asInterface hands back the local object.
 */
public interface IHudAction extends IInterface {

    void registerHud(IHudCallback callback) throws RemoteException;

    void startUiScan() throws RemoteException;

    void startBackgroundScan() throws RemoteException;

    void stopScan() throws RemoteException;

    void connectDevice(IDevice device) throws RemoteException;

    void disconnectYetDevice(boolean unBind) throws RemoteException;

    IDevice getConnectingDevice() throws RemoteException;

    IDevice getConnectedDevice() throws RemoteException;

    void setNotificationEnabled(boolean enable) throws RemoteException;

    void readCharacteristic() throws RemoteException;

    /** Writes data to the HUD characteristic with the given write type. */
    void sendHudInfo(byte[] data, int writeType) throws RemoteException;

    abstract class Stub extends Binder implements IHudAction {
        public static final String DESCRIPTOR = "net.fennora.sytaren.bluetooth.action.IHudAction";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHudAction asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHudAction ? (IHudAction) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
