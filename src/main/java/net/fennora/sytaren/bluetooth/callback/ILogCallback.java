package net.fennora.sytaren.bluetooth.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Log lines of BleService, printed by the app's logger.
 * Written as aidl would generate it, for BleService, which runs in the app's own process: Stub is
 * the local Binder and asInterface hands back the local object.
 */
public interface ILogCallback extends IInterface {

    void print(long time, long processId, long threadId, int priority, String tag, String msg) throws RemoteException;

    abstract class Stub extends Binder implements ILogCallback {
        public static final String DESCRIPTOR = "net.fennora.sytaren.bluetooth.callback.ILogCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILogCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILogCallback ? (ILogCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
