/*
 * Defines a two-call binder interface: start takes a name and a password, and stop takes no
 * arguments. Stub.Proxy packs the arguments into a Parcel behind the interface token and sends
 * them with a numbered code. Stub.onTransact checks the token, reads the values back in the same
 * order and calls the implementing subclass. If the remote side does not handle a code, the Proxy
 * can fall back to a single process-wide default implementation.
 */
package net.fennora.sytaren.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISocksInterface extends IInterface {
    void start(String name, String passwd) throws RemoteException;

    void stop() throws RemoteException;

    /**
     * Server-side base, which registers itself under the descriptor so that callers in the same
     * process get the object directly.
     */
    abstract class Stub extends Binder implements ISocksInterface {

        public Stub() {
            this.attachInterface(this, "net.fennora.sytaren.sdk.ISocksInterface");
        }

        /**
         * Gives null for a null binder, the local object when one is registered in this process,
         * and otherwise a Proxy over the binder.
         */
        public static ISocksInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                android.os.IInterface iin = obj.queryLocalInterface("net.fennora.sytaren.sdk.ISocksInterface");
                return (iin != null && iin instanceof ISocksInterface ? (ISocksInterface) iin : new Stub.Proxy(obj));
            }
        }

        /**
         * After the token check, each case reads its arguments in the order the Proxy wrote them.
         * Unknown codes go to Binder, which returns false.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("net.fennora.sytaren.sdk.ISocksInterface");
                    return true;
                case TRANSACTION_start:
                    data.enforceInterface("net.fennora.sytaren.sdk.ISocksInterface");
                    // The name is read first and the password second, which matches how start
                    // writes them.
                    String uname = data.readString();
                    String pwd = data.readString();
                    this.start(uname, pwd);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface("net.fennora.sytaren.sdk.ISocksInterface");
                    this.stop();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Can succeed only once. A second call after a non-null value has been stored throws, and
         * a null argument is refused with false.
         */
        public static boolean setDefaultImpl(ISocksInterface impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static ISocksInterface getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side: each call transacts synchronously with flag 0 and recycles both Parcels in
         * finally, whether or not it throws.
         */
        public static class Proxy implements ISocksInterface {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "net.fennora.sytaren.sdk.ISocksInterface";
            }

            /**
             * Writes the token, then the user name, then the password.
             */
            public void start(String userName, String passwd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.ISocksInterface");
                    _data.writeString(userName);
                    _data.writeString(passwd);

                    // A false result means the remote did not recognise TRANSACTION_start. The
                    // default implementation is then used if one is set; otherwise readException
                    // rethrows any error the remote reported.
                    boolean _status = this.mRemote.transact(TRANSACTION_start, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().start(userName, passwd);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Sends only the token, and uses the same fallback rule as start.
             */
            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.ISocksInterface");
                    boolean _status = this.mRemote.transact(TRANSACTION_stop, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().stop();
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Process-wide fallback, assigned only through setDefaultImpl.
             */
            public static ISocksInterface sDefaultImpl;
        }

        /**
         * Both ends must number the calls identically: start is the first call code and stop the
         * next.
         */
        static final int TRANSACTION_start = FIRST_CALL_TRANSACTION + 0;

        static final int TRANSACTION_stop = FIRST_CALL_TRANSACTION + 1;
    }

    /**
     * Implementation whose methods do nothing and whose asBinder returns null.
     */
    class Default implements ISocksInterface {

        @Override
        public void start(String userName, String passwd) throws RemoteException {

        }

        @Override
        public void stop() throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
