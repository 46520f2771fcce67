/*
 * Defines a Binder interface that lets a client ask the download service one yes-or-no question:
 * whether an APK download is in progress. The service side subclasses Stub and answers in
 * onTransact, while a client in another process talks through Proxy, which packs the call into a
 * Parcel. asInterface picks between the local object and a new Proxy. Default always answers
 * false.
 */
package net.fennora.sytaren.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

@SuppressWarnings("unused")
public interface UpdateApkStatus extends IInterface {
    abstract class Stub extends Binder implements UpdateApkStatus {
        /**
         * Both sides must use this exact descriptor; it is written as the interface token and
         * checked by enforceInterface.
         */
        private static final String DESCRIPTOR = "net.fennora.sytaren.common.UpdateApkStatus";
        static final int TRANSACTION_isAPKDownloading = (IBinder.FIRST_CALL_TRANSACTION);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static UpdateApkStatus asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the Stub object itself is returned, so calls skip parceling
            // entirely.
            if (((iin != null) && (iin instanceof UpdateApkStatus))) {
                return ((UpdateApkStatus) iin);
            }
            return new UpdateApkStatus.Stub.Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the standard descriptor query with this interface's descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case UpdateApkStatus.Stub.TRANSACTION_isAPKDownloading:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isAPKDownloading = isAPKDownloading();
                    reply.writeNoException();
                    // The boolean goes across as an int, 1 or 0, and Proxy reads any non-zero
                    // value as true.
                    reply.writeInt(isAPKDownloading ? 1 : 0);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements UpdateApkStatus {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isAPKDownloading() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a default implementation was registered, the call is
                    // passed to it.
                    if (!mRemote.transact(UpdateApkStatus.Stub.TRANSACTION_isAPKDownloading, _data, _reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().isAPKDownloading();
                    }
                    _reply.readException();
                    result = _reply.readInt() != 0;
                } finally {
                    // Both parcels return to the pool on every path, including when an exception
                    // is thrown.
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public static UpdateApkStatus sDefaultImpl;
        }

        public static boolean setDefaultImpl(UpdateApkStatus impl) {
            // Only the first non-null implementation is accepted; later calls return false and
            // leave it unchanged.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static UpdateApkStatus getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    boolean isAPKDownloading() throws RemoteException;

    class Default implements UpdateApkStatus {

        @Override
        public boolean isAPKDownloading() {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
