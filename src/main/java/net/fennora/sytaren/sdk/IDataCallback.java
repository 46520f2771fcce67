/*
 * Defines a Binder interface for sending capture setup, touch input, shared-memory buffers,
 * memory-file descriptors and connection state between processes, plus three yes/no queries. The
 * receiving side extends Stub: its onTransact reads each call's arguments from the incoming Parcel
 * in a fixed order and calls the matching abstract method. The calling side gets a Proxy from
 * asInterface, which writes the same arguments in the same order and sends them with the matching
 * transaction code. Both sides must agree on codes 1 to 8, on field order and on the 1/0 presence
 * flag written before each nullable object. A process-wide fallback held in Proxy.sDefaultImpl
 * takes calls the remote side leaves unhandled, and Default gives do-nothing answers.
 */
package net.fennora.sytaren.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.view.MotionEvent;
import android.view.Surface;

public interface IDataCallback extends IInterface {
    /**
     * Width and height travel as plain ints. The surface may be null, which the proxy sends as a 0
     * flag with no Surface bytes after it.
     */
    void sendCaptureConfig(int w, int h, Surface surface) throws RemoteException;

    void sendTouchEvent(MotionEvent event) throws RemoteException;

    boolean isForeground() throws RemoteException;

    boolean isPresentationShow() throws RemoteException;

    void sendSharedMemory(SharedMemory memory) throws RemoteException;

    /**
     * len is written as its own int after the descriptor. The stub passes it through unchanged and
     * never compares it with the descriptor's contents.
     */
    void sendMemoryFile(ParcelFileDescriptor data, int len) throws RemoteException;

    boolean isReceiveAudioData() throws RemoteException;

    void onConnectStatusChange(boolean isConnect) throws RemoteException;

    /**
     * Receiving side of the interface. Subclasses supply the eight methods, and onTransact turns
     * each incoming transaction into one call on them.
     */
    public abstract static class Stub extends Binder implements IDataCallback {
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it in the
            // same process. The string must match the token the Proxy writes and the one
            // onTransact enforces.
            this.attachInterface(this, "net.fennora.sytaren.sdk.IDataCallback");
        }

        /**
         * A null binder gives null. A binder that lives in this process and implements the
         * interface is returned as-is. Any other binder is wrapped in a new Proxy, and because a
         * fresh Proxy is built on each call, callers that want one instance should keep it.
         */
        public static IDataCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("net.fennora.sytaren.sdk.IDataCallback");
                return iin != null && iin instanceof IDataCallback ? (IDataCallback) iin : new IDataCallback.Stub.Proxy(obj);
            }
        }

        /**
         * Stores the fallback at most once. A call made after a value is already stored throws
         * IllegalStateException. A null argument stores nothing and returns false. A non-null
         * argument is stored and returns true.
         */
        public static boolean setDefaultImpl(IDataCallback impl) {
            if (IDataCallback.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                IDataCallback.Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Each Proxy method checks this value when its transaction goes unhandled. A null result
         * means there is no fallback, and the reply is read as usual.
         */
        public static IDataCallback getDefaultImpl() {
            return IDataCallback.Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Picks the case by transaction code, checks the interface token before reading any
         * argument, calls the matching method on this object, and writes the no-exception header
         * before any result. Unknown codes go to Binder's own onTransact, which decides the return
         * value.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "net.fennora.sytaren.sdk.IDataCallback";
            switch (code) {
                case 1:
                    // Throws SecurityException when the caller's token differs from the
                    // descriptor, so a mismatched caller never reaches sendCaptureConfig.
                    data.enforceInterface(descriptor);
                    int width = data.readInt();
                    int height = data.readInt();
                    Surface surface;
                    // A 0 flag means the proxy sent a null surface and no Surface bytes follow. A
                    // nonzero flag means a full Surface was written right after it.
                    if (data.readInt() != 0) {
                        surface = Surface.CREATOR.createFromParcel(data);
                    } else {
                        surface = null;
                    }

                    this.sendCaptureConfig(width, height, surface);
                    // This runs only after sendCaptureConfig returns normally, so the proxy's
                    // readException finds a clean header.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(descriptor);
                    MotionEvent event = null;
                    // Same presence-flag rule as case 1: with a 0 flag, event stays null and is
                    // passed to sendTouchEvent as null.
                    if (data.readInt() != 0) {
                        event = MotionEvent.CREATOR.createFromParcel(data);
                    }

                    this.sendTouchEvent(event);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(descriptor);
                    // Boolean results are written as int 1 or 0 after the no-exception header. The
                    // proxy turns them back into booleans with readInt() != 0.
                    boolean foreground = this.isForeground();
                    reply.writeNoException();
                    reply.writeInt(foreground ? 1 : 0);
                    return true;
                case 4:
                    data.enforceInterface(descriptor);
                    boolean presentationShow = this.isPresentationShow();
                    reply.writeNoException();
                    reply.writeInt(presentationShow ? 1 : 0);
                    return true;
                case 5:
                    data.enforceInterface(descriptor);
                    SharedMemory memory = null;
                    // A nonzero flag means the SharedMemory's parcel form follows, and
                    // SharedMemory.CREATOR rebuilds it here. A 0 flag passes null on.
                    if (data.readInt() != 0) {
                        memory = SharedMemory.CREATOR.createFromParcel(data);
                    }

                    this.sendSharedMemory(memory);
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface(descriptor);
                    ParcelFileDescriptor fileDescriptor = null;
                    if (data.readInt() != 0) {
                        fileDescriptor = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    }

                    // The length is read after the optional descriptor because the proxy writes
                    // len after the flag and descriptor body. Reading it earlier would misalign
                    // both values.
                    int length = data.readInt();
                    this.sendMemoryFile(fileDescriptor, length);
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface(descriptor);
                    boolean receiveAudioData = this.isReceiveAudioData();
                    reply.writeNoException();
                    reply.writeInt(receiveAudioData ? 1 : 0);
                    return true;
                case 8:
                    data.enforceInterface(descriptor);
                    // Any nonzero int counts as connected. Since the proxy writes 1 for true and 0
                    // for false, the value comes through unchanged.
                    boolean connected = data.readInt() != 0;
                    this.onConnectStatusChange(connected);
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query by writing the descriptor string, without checking a
                // token or running any interface method.
                case 1598968902:
                    reply.writeString(descriptor);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Calling side. Wraps a remote binder and turns each method into one transact with flags
         * 0, so each call waits for the other process to finish handling it.
         */
        public static class Proxy implements IDataCallback {
            /**
             * The binder each call is sent through. asBinder returns it so the proxy can be handed
             * on.
             */
            public IBinder mRemote;
            /**
             * Shared by every Proxy in the process. It is set through Stub.setDefaultImpl and read
             * by each proxy method as its fallback.
             */
            public static IDataCallback sDefaultImpl;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "net.fennora.sytaren.sdk.IDataCallback";
            }

            /**
             * Writes the token, width, height, then a presence flag and the surface, in the order
             * case 1 reads them. Example: w=1920, h=1080 and a null surface go out as token, 1920,
             * 1080, 0.
             */
            public void sendCaptureConfig(int w, int h, Surface surface) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IDataCallback");
                    _data.writeInt(w);
                    _data.writeInt(h);
                    if (surface != null) {
                        _data.writeInt(1);
                        surface.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // transact returns false when the remote side does not handle code 1. Only
                    // then, and only if a fallback is set, is the call redirected to the fallback
                    // and the reply left unread.
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    if (!_status && IDataCallback.Stub.getDefaultImpl() != null) {
                        IDataCallback.Stub.getDefaultImpl().sendCaptureConfig(w, h, surface);
                        return;
                    }

                    // Rethrows any exception the remote method reported, so a failure on the far
                    // side surfaces in the caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void sendTouchEvent(MotionEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IDataCallback");
                    // Mirrors case 2: a flag of 1 followed by the event's parcel form, or a lone 0
                    // for null.
                    if (event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    if (!_status && IDataCallback.Stub.getDefaultImpl() != null) {
                        IDataCallback.Stub.getDefaultImpl().sendTouchEvent(event);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Reads the reply when the remote side handled code 3 or when no fallback exists. Only
             * an unhandled call with a fallback set asks the fallback instead. The test is the
             * inverse of the void methods' test and leads to the same outcomes.
             */
            public boolean isForeground() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IDataCallback");
                    boolean _status = this.mRemote.transact(3, _data, _reply, 0);
                    if (_status || IDataCallback.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Decodes the int written by case 3: 1 becomes true and 0 becomes false.
                        _result = _reply.readInt() != 0;
                        return _result;
                    }

                    _result = IDataCallback.Stub.getDefaultImpl().isForeground();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public boolean isPresentationShow() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IDataCallback");
                    boolean _status = this.mRemote.transact(4, _data, _reply, 0);
                    // Makes the same decision as isForeground, written the other way round: an
                    // unhandled call with a fallback returns the fallback's answer, and otherwise
                    // the reply is decoded.
                    if (!_status && IDataCallback.Stub.getDefaultImpl() != null) {
                        _result = IDataCallback.Stub.getDefaultImpl().isPresentationShow();
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public void sendSharedMemory(SharedMemory memory) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IDataCallback");
                    // Sends a lone 0 for null, or a 1 followed by the SharedMemory's parcel form,
                    // which case 5 rebuilds.
                    if (memory != null) {
                        _data.writeInt(1);
                        memory.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.mRemote.transact(5, _data, _reply, 0);
                    if (!_status && IDataCallback.Stub.getDefaultImpl() != null) {
                        IDataCallback.Stub.getDefaultImpl().sendSharedMemory(memory);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Writes the token, the presence flag, the descriptor body when present, then len.
             * Example: a null descriptor with len 4096 goes out as token, 0, 4096.
             */
            public void sendMemoryFile(ParcelFileDescriptor data, int len) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IDataCallback");
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeInt(len);
                    boolean _status = this.mRemote.transact(6, _data, _reply, 0);
                    if (!_status && IDataCallback.Stub.getDefaultImpl() != null) {
                        IDataCallback.Stub.getDefaultImpl().sendMemoryFile(data, len);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public boolean isReceiveAudioData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IDataCallback");
                    // Same decision as isForeground, but for code 7, whose reply case 7 fills with
                    // 1 or 0.
                    boolean _status = this.mRemote.transact(7, _data, _reply, 0);
                    if (_status || IDataCallback.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt() != 0;
                        return _result;
                    }

                    _result = IDataCallback.Stub.getDefaultImpl().isReceiveAudioData();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * The boolean travels as int 1 or 0, and case 8 turns it back into a boolean with !=
             * 0.
             */
            public void onConnectStatusChange(boolean isConnect) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("net.fennora.sytaren.sdk.IDataCallback");
                    _data.writeInt(isConnect ? 1 : 0);
                    boolean _status = this.mRemote.transact(8, _data, _reply, 0);
                    if (!_status && IDataCallback.Stub.getDefaultImpl() != null) {
                        IDataCallback.Stub.getDefaultImpl().onConnectStatusChange(isConnect);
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
     * Implementation whose void methods do nothing and whose queries return false. It can be
     * passed to setDefaultImpl as the fallback.
     */
    public static class Default implements IDataCallback {
        public Default() {
        }

        public void sendCaptureConfig(int w, int h, Surface surface) throws RemoteException {
        }

        public void sendTouchEvent(MotionEvent event) throws RemoteException {
        }

        public boolean isForeground() throws RemoteException {
            return false;
        }

        public boolean isPresentationShow() throws RemoteException {
            return false;
        }

        public void sendSharedMemory(SharedMemory memory) throws RemoteException {
        }

        public void sendMemoryFile(ParcelFileDescriptor data, int len) throws RemoteException {
        }

        public boolean isReceiveAudioData() throws RemoteException {
            return false;
        }

        public void onConnectStatusChange(boolean isConnect) throws RemoteException {
        }

        /**
         * No binder backs this object, so null is returned.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
