/*
 * Defines a binder interface for audio and app-status calls between processes. A client wraps a
 * remote IBinder in Stub.Proxy, which writes each call's arguments into a Parcel and sends it with
 * a numbered transaction code. On the receiving side, Stub.onTransact reads the arguments back in
 * the same order and calls the matching method on the subclass that implements the service. Proxy
 * and Stub must agree on the descriptor string, the transaction codes and the argument order. If
 * the remote side does not handle a code, an optional process-wide default implementation runs
 * instead.
 */
package net.fennora.sytaren.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * All seven calls are sent with flag 0, so each one blocks the caller until the remote side has
 * handled it and replied.
 */
public interface IRemoteService extends IInterface {
    void setCallback(String pckName, boolean foregroud, IDataCallback callback) throws RemoteException;

    void setAppStatus(String pckName, boolean onTopApp) throws RemoteException;

    void setPresentationStatus(String pckName, boolean lock) throws RemoteException;

    void startAudio(int sample, int bit, int channel) throws RemoteException;

    void processAudio(byte[] audio, int audioLen) throws RemoteException;

    void stopAudio() throws RemoteException;

    void startCarMICRecord(boolean start) throws RemoteException;

    /**
     * Server-side base: a subclass supplies the seven methods. The constructor registers this
     * object under the descriptor so that queryLocalInterface can find it within the same process.
     */
    abstract class Stub extends Binder implements IRemoteService{

        public Stub() {
            this.attachInterface(this, "net.fennora.sytaren.sdk.IRemoteService");
        }

        /**
         * Returns null for a null binder. For a binder that lives in this process it returns the
         * local implementation directly, so calls skip parceling. For any other binder it returns
         * a new Proxy.
         */
        public static IRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                android.os.IInterface iin = obj.queryLocalInterface("net.fennora.sytaren.sdk.IRemoteService");
                return (iin != null && iin instanceof IRemoteService ? (IRemoteService) iin : new IRemoteService.Stub.Proxy(obj));
            }
        }

        /**
         * Decodes one incoming call. Each case reads the Parcel in exactly the order the matching
         * Proxy method wrote it; reading out of order would shift every later value.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query from the framework without any interface token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString("net.fennora.sytaren.sdk.IRemoteService");
                    return true;
                case TRANSACTION_setCallback:
                    // Rejects a Parcel whose leading token is not this descriptor; the Proxy
                    // writes that token first on every call.
                    data.enforceInterface("net.fennora.sytaren.sdk.IRemoteService");
                    String pckName = data.readString();
                    // Booleans travel as ints: the Proxy writes 1 or 0, and any non-zero value
                    // reads as true.
                    boolean foregroud = data.readInt() != 0;
                    // Turns the received binder back into a callback. A null binder becomes a null
                    // callback because asInterface returns null for it.
                    IDataCallback callback = IDataCallback.Stub.asInterface(data.readStrongBinder());
                    setCallback(pckName, foregroud, callback);
                    // Reached only if the method returns normally; this is what lets the Proxy's
                    // readException pass.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setAppStatus:
                    data.enforceInterface("net.fennora.sytaren.sdk.IRemoteService");
                    String pck = data.readString();
                    boolean onTopApp = data.readInt() != 0;
                    setAppStatus(pck, onTopApp);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setPresentationStatus:
                    data.enforceInterface("net.fennora.sytaren.sdk.IRemoteService");
                    String name = data.readString();
                    boolean lock = data.readInt() != 0;
                    setPresentationStatus(name, lock);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startAudio:
                    data.enforceInterface("net.fennora.sytaren.sdk.IRemoteService");
                    // Java evaluates arguments left to right, so the three reads fill sample, bit
                    // and channel in the order the Proxy wrote them.
                    startAudio(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_processAudio:
                    data.enforceInterface("net.fennora.sytaren.sdk.IRemoteService");
                    // The array comes first, with its own length prefix, and the separate audioLen
                    // int follows it.
                    processAudio(data.createByteArray(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopAudio:
                    data.enforceInterface("net.fennora.sytaren.sdk.IRemoteService");
                    stopAudio();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startCarMICRecord:
                    data.enforceInterface("net.fennora.sytaren.sdk.IRemoteService");
                    boolean start = data.readInt() != 0;
                    startCarMICRecord(start);
                    reply.writeNoException();
                    return true;
                default:
                    // An unknown code goes to Binder's default handling, which returns false. That
                    // false is what triggers the Proxy's fallback to the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The default can be set only once. A second call after a non-null value has been stored
         * throws, while passing null stores nothing and returns false.
         */
        public static boolean setDefaultImpl(IRemoteService impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IRemoteService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * The stub is itself the binder that is handed to clients.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side: each method packs its arguments, performs a synchronous transact on
         * mRemote, then either rethrows a remote exception or falls back to the default
         * implementation.
         */
        public static class Proxy implements IRemoteService {
            /**
             * Remote binder that every call is sent through; asBinder exposes it.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "net.fennora.sytaren.sdk.IRemoteService";
            }

            /**
             * Writes the package name, the flag as 1 or 0, and the callback's binder, in that
             * order.
             */
            @Override
            public void setCallback(String pckName, boolean foregroud, IDataCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IRemoteService");
                    _data.writeString(pckName);
                    _data.writeInt(foregroud ? 1 : 0);
                    // A null callback is sent as a null binder, which the receiving side turns
                    // back into null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    // _status is false when the remote onTransact did not recognise the code.
                    boolean _status = this.mRemote.transact(IRemoteService.Stub.TRANSACTION_setCallback, _data, _reply, 0);
                    // The default runs only when the remote did not handle the call and a default
                    // has been set. In every other case the reply is checked for an exception.
                    if (!_status && IRemoteService.Stub.getDefaultImpl() != null) {
                        IRemoteService.Stub.getDefaultImpl().setCallback(pckName, foregroud, callback);
                    } else {
                        // Rethrows any exception the remote side wrote into the reply; it returns
                        // quietly after writeNoException.
                        _reply.readException();
                    }
                } finally {
                    // Both Parcels go back to the pool in finally, so they are released even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void setAppStatus(String pckName, boolean onTopApp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IRemoteService");
                    _data.writeString(pckName);
                    _data.writeInt(onTopApp ? 1 : 0);
                    boolean _status = this.mRemote.transact(IRemoteService.Stub.TRANSACTION_setAppStatus, _data, _reply, 0);
                    if (!_status && IRemoteService.Stub.getDefaultImpl() != null) {
                        IRemoteService.Stub.getDefaultImpl().setAppStatus(pckName, onTopApp);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The occupation value goes into the same int slot that the Stub reads as its lock
             * flag.
             */
            @Override
            public void setPresentationStatus(String pckName, boolean occupation) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IRemoteService");
                    _data.writeString(pckName);
                    _data.writeInt(occupation ? 1 : 0);
                    boolean _status = this.mRemote.transact(IRemoteService.Stub.TRANSACTION_setPresentationStatus,
                            _data, _reply, 0);
                    if (!_status && IRemoteService.Stub.getDefaultImpl() != null) {
                        IRemoteService.Stub.getDefaultImpl().setPresentationStatus(pckName, occupation);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The three ints are written in the order sample, bit, channel, which is the order
             * onTransact reads them back.
             */
            @Override
            public void startAudio(int sample, int bit, int channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IRemoteService");
                    _data.writeInt(sample);
                    _data.writeInt(bit);
                    _data.writeInt(channel);

                    boolean _status = this.mRemote.transact(IRemoteService.Stub.TRANSACTION_startAudio, _data, _reply,
                            0);
                    if (!_status && IRemoteService.Stub.getDefaultImpl() != null) {
                        IRemoteService.Stub.getDefaultImpl().startAudio(sample, bit, channel);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * writeByteArray sends the whole array whatever audioLen says. For example, a
             * 4096-byte buffer with audioLen 1024 still ships all 4096 bytes, and the receiver
             * gets 1024 as a separate value.
             */
            @Override
            public void processAudio(byte[] audio, int audioLen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IRemoteService");
                    _data.writeByteArray(audio);
                    _data.writeInt(audioLen);

                    boolean _status = this.mRemote.transact(IRemoteService.Stub.TRANSACTION_processAudio, _data,
                            _reply, 0);
                    if (!_status && IRemoteService.Stub.getDefaultImpl() != null) {
                        IRemoteService.Stub.getDefaultImpl().processAudio(audio, audioLen);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Carries only the interface token, because stopAudio has no arguments.
             */
            @Override
            public void stopAudio() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IRemoteService");
                    boolean _status = this.mRemote.transact(IRemoteService.Stub.TRANSACTION_stopAudio, _data, _reply,
                            0);
                    if (!_status && IRemoteService.Stub.getDefaultImpl() != null) {
                        IRemoteService.Stub.getDefaultImpl().stopAudio();
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The flag is sent as 1 or 0.
             */
            @Override
            public void startCarMICRecord(boolean start) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IRemoteService");
                    _data.writeInt(start ? 1 : 0);
                    boolean _status = this.mRemote.transact(IRemoteService.Stub.TRANSACTION_startCarMICRecord, _data, _reply, 0);
                    if (!_status && IRemoteService.Stub.getDefaultImpl() != null) {
                        IRemoteService.Stub.getDefaultImpl().startCarMICRecord(start);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Shared by every Proxy in the process and written only through setDefaultImpl.
             */
            public static IRemoteService sDefaultImpl;
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow the method order. Both ends must use
         * identical numbering, or a call reaches the wrong method.
         */
        static final int TRANSACTION_setCallback = FIRST_CALL_TRANSACTION + 0;

        static final int TRANSACTION_setAppStatus = FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_setPresentationStatus = FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_startAudio = FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_processAudio = FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_stopAudio = FIRST_CALL_TRANSACTION + 5;

        static final int TRANSACTION_startCarMICRecord = FIRST_CALL_TRANSACTION + 6;
    }

    /**
     * Implementation whose methods all do nothing and have no binder; it is suitable as a value
     * for setDefaultImpl.
     */
    class Default implements IRemoteService {

        @Override
        public void setCallback(String pckName, boolean foregroud, IDataCallback callback) throws RemoteException {

        }

        @Override
        public void setAppStatus(String pckName, boolean onTopApp) throws RemoteException {

        }

        @Override
        public void setPresentationStatus(String pckName, boolean ifPresentationOccupation) throws RemoteException {

        }

        @Override
        public void startAudio(int sample, int bit, int channel) throws RemoteException {

        }

        @Override
        public void processAudio(byte[] audio, int audioLen) throws RemoteException {

        }

        @Override
        public void stopAudio() throws RemoteException {

        }

        @Override
        public void startCarMICRecord(boolean start) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            // No binder backs this object, so it cannot be sent across processes.
            return null;
        }
    }
}
