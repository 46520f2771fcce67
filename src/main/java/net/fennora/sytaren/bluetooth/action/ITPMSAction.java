package net.fennora.sytaren.bluetooth.action;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import net.fennora.sytaren.bluetooth.bean.ITyre;

/**
 * What the app asks of the tyre-pressure box.
 * Written as aidl would generate it, for BleService, which runs in the app's own process: Stub is
 * the local Binder and asInterface hands back the local object.
 */
public interface ITPMSAction extends IInterface {

    void queryTyreId() throws RemoteException;

    void querySettings() throws RemoteException;

    void setAlarmSound(boolean enable) throws RemoteException;

    void setAlarmVibration(boolean enable) throws RemoteException;

    void setObdAlarmSound(boolean enable) throws RemoteException;

    void changePressureUnit(int unit) throws RemoteException;

    void changePressureMax(int value) throws RemoteException;

    void changePressureMin(int value) throws RemoteException;

    void changeTemperatureMax(int value) throws RemoteException;

    void changeTyre(ITyre oldTyre, ITyre newTyre) throws RemoteException;

    void autoStudyTyre(ITyre tyre) throws RemoteException;

    void cancelAutoStudyTyre(ITyre tyre) throws RemoteException;

    void resetDefault() throws RemoteException;

    abstract class Stub extends Binder implements ITPMSAction {
        public static final String DESCRIPTOR = "net.fennora.sytaren.bluetooth.action.ITPMSAction";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITPMSAction asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITPMSAction ? (ITPMSAction) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
