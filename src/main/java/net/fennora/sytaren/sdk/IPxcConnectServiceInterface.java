/*
 * Defines a Binder interface through which one process tells another about two kinds of connect
 * and disconnect events, passes notification text, and asks whether the other side is in the
 * foreground. On the receiving side, Stub.onTransact maps codes 1 to 6 to the abstract methods and
 * reads at most one string argument. On the calling side, Proxy writes the interface token and any
 * argument, then sends the matching code and waits for the reply. Both sides must use the same
 * codes and descriptor. A single process-wide fallback in Proxy.sDefaultImpl, set through
 * Stub.setDefaultImpl, receives calls the remote side leaves unhandled, while Default answers
 * false and ignores every event.
 */
package net.fennora.sytaren.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPxcConnectServiceInterface extends IInterface {
    boolean isForeground() throws RemoteException;

    void onPXCConnect() throws RemoteException;

    void onPXCDisconnect() throws RemoteException;

    void onProjectionConnected() throws RemoteException;

    void onProjectionDisconnected() throws RemoteException;

    /**
     * The text is sent with writeString and read back with readString, which carry a null value
     * through as null.
     */
    void onNotificationContent(String notification) throws RemoteException;

    /**
     * Receiving side. Subclasses implement the six methods, and onTransact calls them by
     * transaction code.
     */
    public abstract static class Stub extends Binder implements IPxcConnectServiceInterface {
        public Stub() {
            // This descriptor must match the token written by Proxy and checked in onTransact.
            // Otherwise enforceInterface rejects each call and queryLocalInterface does not find
            // this object.
            this.attachInterface(this, "net.fennora.sytaren.sdk.IPxcConnectServiceInterface");
        }

        /**
         * A null binder gives null. A binder in this process that implements the interface is
         * returned directly. Any other binder is wrapped in a new Proxy.
         */
        public static IPxcConnectServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("net.fennora.sytaren.sdk.IPxcConnectServiceInterface");
                return iin != null && iin instanceof IPxcConnectServiceInterface ? (IPxcConnectServiceInterface) iin : new IPxcConnectServiceInterface.Stub.Proxy(obj);
            }
        }

        /**
         * Stores the fallback at most once. A call after one is stored throws
         * IllegalStateException, a null argument returns false without storing, and a non-null
         * argument is stored and returns true.
         */
        public static boolean setDefaultImpl(IPxcConnectServiceInterface impl) {
            if (IPxcConnectServiceInterface.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                IPxcConnectServiceInterface.Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Read by each Proxy method when transact reports the code unhandled. Null means the reply
         * is read as usual.
         */
        public static IPxcConnectServiceInterface getDefaultImpl() {
            return IPxcConnectServiceInterface.Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Checks the token, calls the method for codes 1 to 6, and writes the no-exception header.
         * Only code 1 writes a result after it. Unknown codes fall through to Binder's handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "net.fennora.sytaren.sdk.IPxcConnectServiceInterface";
            switch (code) {
                case 1:
                    data.enforceInterface(descriptor);
                    boolean _result = this.isForeground();
                    reply.writeNoException();
                    // The foreground answer travels as int 1 or 0, which the proxy decodes with !=
                    // 0.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface(descriptor);
                    this.onPXCConnect();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(descriptor);
                    this.onPXCDisconnect();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(descriptor);
                    this.onProjectionConnected();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(descriptor);
                    this.onProjectionDisconnected();
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface(descriptor);
                    // Read with readString to match the proxy's writeString, so a null sent by the
                    // caller arrives as null.
                    String notification = data.readString();
                    this.onNotificationContent(notification);
                    reply.writeNoException();
                    return true;
                // Replies with the descriptor string without a token check or any interface call.
                case 1598968902:
                    reply.writeString(descriptor);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Calling side. Each method obtains two parcels, writes the token and any argument, makes
         * one transact with flags 0, and recycles both parcels in finally.
         */
        public static class Proxy implements IPxcConnectServiceInterface {
            public IBinder mRemote;
            /**
             * Kept apart from IDataCallback's fallback. Each interface stores its own.
             */
            public static IPxcConnectServiceInterface sDefaultImpl;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "net.fennora.sytaren.sdk.IPxcConnectServiceInterface";
            }

            public boolean isForeground() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IPxcConnectServiceInterface");
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // Decodes the reply unless the call went unhandled and a fallback exists, in
                    // which case the fallback's answer is returned.
                    if (_status || IPxcConnectServiceInterface.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt() != 0;
                        return _result;
                    }

                    _result = IPxcConnectServiceInterface.Stub.getDefaultImpl().isForeground();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Sends only the token with code 2. There are no arguments, so the reply holds just
             * the exception header.
             */
            public void onPXCConnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IPxcConnectServiceInterface");
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    // Redirects to the fallback only when code 2 was not handled remotely and a
                    // fallback is set. Otherwise readException rethrows any remote failure.
                    if (!_status && IPxcConnectServiceInterface.Stub.getDefaultImpl() != null) {
                        IPxcConnectServiceInterface.Stub.getDefaultImpl().onPXCConnect();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Same pattern as onPXCConnect, with code 3.
             */
            public void onPXCDisconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IPxcConnectServiceInterface");
                    boolean _status = this.mRemote.transact(3, _data, _reply, 0);
                    if (!_status && IPxcConnectServiceInterface.Stub.getDefaultImpl() != null) {
                        IPxcConnectServiceInterface.Stub.getDefaultImpl().onPXCDisconnect();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Same pattern, with code 4.
             */
            public void onProjectionConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IPxcConnectServiceInterface");
                    boolean _status = this.mRemote.transact(4, _data, _reply, 0);
                    if (!_status && IPxcConnectServiceInterface.Stub.getDefaultImpl() != null) {
                        IPxcConnectServiceInterface.Stub.getDefaultImpl().onProjectionConnected();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Same pattern, with code 5.
             */
            public void onProjectionDisconnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IPxcConnectServiceInterface");
                    boolean _status = this.mRemote.transact(5, _data, _reply, 0);
                    if (!_status && IPxcConnectServiceInterface.Stub.getDefaultImpl() != null) {
                        IPxcConnectServiceInterface.Stub.getDefaultImpl().onProjectionDisconnected();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The value is written as the only argument after the token, where case 6 reads it
             * back.
             */
            public void onNotificationContent(String content) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IPxcConnectServiceInterface");
                    _data.writeString(content);
                    boolean _status = this.mRemote.transact(6, _data, _reply, 0);
                    if (!_status && IPxcConnectServiceInterface.Stub.getDefaultImpl() != null) {
                        IPxcConnectServiceInterface.Stub.getDefaultImpl().onNotificationContent(content);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * Implementation that ignores each event and reports not in the foreground. It can be passed
     * to setDefaultImpl as the fallback.
     */
    public static class Default implements IPxcConnectServiceInterface {
        public Default() {
        }

        public boolean isForeground() throws RemoteException {
            return false;
        }

        public void onPXCConnect() throws RemoteException {
        }

        public void onPXCDisconnect() throws RemoteException {
        }

        public void onProjectionConnected() throws RemoteException {
        }

        public void onProjectionDisconnected() throws RemoteException {
        }

        public void onNotificationContent(String content) throws RemoteException {
        }

        /**
         * No binder backs this object, so null is returned.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
