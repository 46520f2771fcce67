package net.fennora.sytaren.bluetooth.action;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import net.fennora.sytaren.bluetooth.callback.ILogCallback;

/**
 * BleService's binder: the log callback and the per-accessory actions.
 * Written as aidl would generate it, for BleService, which runs in the app's own process: Stub is
 * the local Binder and asInterface hands back the local object.
 */
public interface IBleAction extends IInterface {

    void setLogCallback(ILogCallback callback) throws RemoteException;

    IHudAction getHudAction() throws RemoteException;

    IWrcAction getWrcAction() throws RemoteException;

    /** The tyre-pressure box that sits behind the HUD (an OBD HUD with TPMS). */
    ITPMSAction getTpmsAction() throws RemoteException;

    /** Drops the registered callbacks; the tag names who asks. */
    void unRegister(String tag) throws RemoteException;

    abstract class Stub extends Binder implements IBleAction {
        public static final String DESCRIPTOR = "net.fennora.sytaren.bluetooth.action.IBleAction";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBleAction asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IBleAction ? (IBleAction) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
