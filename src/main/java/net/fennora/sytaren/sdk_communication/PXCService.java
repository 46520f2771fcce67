/*
 * Runs the control-connection server. It accepts TCP connections on port 10922 and connections on
 * a filesystem Unix socket, reads one command header from each, and hands the socket to one of
 * seven per-peer handler objects chosen by the header's command type. getInstance builds one
 * shared instance whose constructor creates every handler and wires the inner callbacks to them.
 * startListener and startVMListener each start a ServerCtrlThread that loops on accept. The quit
 * flag and both listening sockets are shared between those threads and release, which stops the
 * loops, releases every handler and closes both sockets.
 */
package net.fennora.sytaren.sdk_communication;

import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.view.model.SoTimeout;

public class PXCService {
    public static final  String        TAG                  = "PXCService";
    /**
     * Shared instance created lazily by getInstance; release does not clear it, so later
     * getInstance calls return the released object.
     */
    public static        PXCService    sInstance            = null;
    /**
     * Values stored by setPXCType under the preference key read by isMCULiteType; only
     * PXC_TYPE_MCU makes isMCULiteType true.
     */
    public static final  int           PXC_TYPE_DEFAULT     = 1;
    public static final  int           PXC_TYPE_MCU         = 2;
    public final         Context       mContext;
    public final         PXCForCar     mPXCForCar;
    public final         PXCForRV      mPXCForRV;
    public final         PXCForLHU     mPXCForLHU;
    public final         PXCForVM      mPxcforVm;
    public final         PXCForAutoTest      mPXCForAutoTest;
    public final         PXCForMCU     mPxcForMCU;
    public final         PXCForMCULite mPXCForMCULite;
    /**
     * Read by every ServerCtrlThread at the top of each loop pass; startListener and
     * startVMListener reset it to false, and release sets it to true so the loops end after their
     * current accept.
     */
    @NonNull
    public final         AtomicBoolean mQuitListen          = new AtomicBoolean(false);
    /**
     * Null or closed means no TCP listener is running; startListener only creates a new one in
     * that state, and stopListen closes and clears it.
     */
    public @Nullable     ServerSocket  mServerCtrlSocket;
    /**
     * Non-null while a VM listener exists, which keeps startVMListener from binding a second one;
     * cleared by release or by the listener thread when its loop ends.
     */
    public LocalServerSocket mVmServerSocket;
    /**
     * Set through setPxcCallback; ServerCtrlThread calls it once per accepted connection, before
     * the header is read.
     */
    public @Nullable IPxcCallback mOuterPxcCallback;
    /**
     * Passed to every handler as their common callback; the constructor links it to the RV and Car
     * handlers, and setPxcCallback forwards the outer callback into it.
     */
    @NonNull
    public final PxcServiceCallBack   mInnerPxcCallback  = new PxcServiceCallBack() {
    };
    /**
     * Given to the Car and AutoTest handlers, but only linked back to the Car handler in the
     * constructor.
     */
    @NonNull
    public final CarActivateCallBack   mInnerCarActivateCallback  = new CarActivateCallBack();
    /**
     * Given only to the MCU-lite handler; setOnLicenseListener installs its listener here.
     */
    @NonNull
    public final MCUActivateCallBack   mInnerMCUActivateCallback  = new MCUActivateCallBack();

    /**
     * Double-checked lazy creation: the unsynchronized check skips locking once the instance
     * exists, and the second check inside the lock stops two racing callers from both constructing
     * it. The context passed on later calls is ignored.
     */
    @NonNull
    public static PXCService getInstance(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (PXCService.class) {
                if (sInstance == null) {
                    sInstance = new PXCService(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds all seven handlers around the same context and callbacks, then links the callbacks
     * back to the handlers that need them; the handlers must exist before those setters run.
     */
    public PXCService(Context context) {
        // A null context is only logged; construction goes on and the handlers receive null.
        if (context == null) {
            L.ps(TAG, "context = null");
        }
        mContext = context;
        mPXCForCar = new PXCForCar(mContext, mInnerPxcCallback, mInnerCarActivateCallback);
        mPXCForRV = new PXCForRV(mContext, mInnerPxcCallback);
        mPXCForLHU = new PXCForLHU(mContext, mInnerPxcCallback);
        mPXCForAutoTest = new PXCForAutoTest(mContext, mInnerPxcCallback, mInnerCarActivateCallback);
        mPxcforVm = new PXCForVM(mContext, mInnerPxcCallback);
        mPxcForMCU = new PXCForMCU(mContext, mInnerPxcCallback);
        mPXCForMCULite = new PXCForMCULite(mContext,  mInnerPxcCallback, mInnerMCUActivateCallback);

        mInnerPxcCallback.setPxcForRV(mPXCForRV);
        mInnerPxcCallback.setPxcForCar(mPXCForCar);

        mInnerCarActivateCallback.setPxcForCar(mPXCForCar);
    }

    @NonNull
    public PXCForCar getPXCForCar() {
        return mPXCForCar;
    }

    @NonNull
    public PXCForRV getPXCForRV() {
        return mPXCForRV;
    }

    @NonNull
    public PXCForLHU getPXCForLHU() { return mPXCForLHU; }

    @NonNull
    public PXCForVM getPXCForVM() {
        return mPxcforVm;
    }

    @NonNull
    public PXCForAutoTest getPXCForAutoTest() {
        return mPXCForAutoTest;
    }

    @NonNull
    public PXCForMCU getPXCForMCU() {
        return mPxcForMCU;
    }

    @NonNull
    public PXCForMCULite getPXCForMCULite() {
        return mPXCForMCULite;
    }

    public static int tokenTls;
    /**
     * Set from outside through setTLSEnable and reset to false whenever any ServerCtrlThread loop
     * ends.
     */
    @NonNull
    public final AtomicBoolean isTLSEnable = new AtomicBoolean(false);

    /**
     * 开启Socket监听
     */
    public synchronized boolean startListener(boolean addressAny) {
        // Same as the two-argument form with no socket timeout passed to NetServerSocket.
        return startListener(addressAny, null);
    }

    /**
     * Returns true both when a new listener was started and when one is already open, so a
     * repeated call never starts a second accept thread; any failure, such as the port already
     * being bound, is logged and returns false.
     */
    public synchronized boolean startListener(boolean addressAny, SoTimeout soTimeout) {
        L.d(TAG, "startListener: " + addressAny + ", soTimeout:" + soTimeout);
        try {
            if (mServerCtrlSocket == null || mServerCtrlSocket.isClosed()) {
                // Cleared before the thread starts, so a listener started after release does not
                // exit at its first loop check.
                mQuitListen.set(false);
                // Port 10922 with a backlog of 1000 pending connections; a null bind address
                // listens on all local interfaces, otherwise only on the address returned by
                // InetAddress.getLocalHost().
                mServerCtrlSocket = new ServerSocket(
                        10922,
                        1000,
                        addressAny ? null : InetAddress.getLocalHost());
                // The thread owns the wrapped socket from here on and closes it when its loop
                // ends.
                ServerCtrlThread serverCtrlThread = new ServerCtrlThread(new NetServerSocket(mServerCtrlSocket, soTimeout));
                serverCtrlThread.start();
            }
            return true;
        } catch (Throwable e) {
            L.e(TAG, e);
            return false;
        }
    }

    /**
     * Closing the socket lets the listener thread leave its loop, either through the isClosed
     * check or through an exception thrown by accept, which its outer catch turns into a break.
     */
    public synchronized void stopListen() {
        if (mServerCtrlSocket != null) {
            try {
                L.d(TAG, "close server socket:" + mServerCtrlSocket.getLocalPort());
                mServerCtrlSocket.close();
            } catch (IOException e) {/*ignore*/}
            // Cleared even when close threw, so the next startListener always creates a fresh
            // socket.
            mServerCtrlSocket = null;
        }
    }

    public boolean isTLSEnable() {
        return isTLSEnable.get();
    }

    public void setTLSEnable(boolean isEnable) {
        isTLSEnable.set(isEnable);
    }

    /**
     * Binds a filesystem-namespace Unix socket under the given root and serves it with the same
     * accept loop as TCP. Returns true when a listener already exists or was just started, and
     * false on any failure.
     */
    public synchronized boolean startVMListener(String romAbsPath) {
        try {
            if (null == mVmServerSocket) {
                // Plain concatenation, so romAbsPath must end with a path separator; for example
                // "/data/rom/" gives "/data/rom/dev/socket/socket_pxcforvm".
                String localPath = romAbsPath + "dev/socket/socket_pxcforvm";
                LocalSocket localSocket = new LocalSocket();
                LocalSocketAddress localSocketAddress = new LocalSocketAddress(localPath, LocalSocketAddress.Namespace.FILESYSTEM);
                try {
                    localSocket.bind(localSocketAddress);
                    // The server socket is built on the bound socket's file descriptor, so the
                    // bind must succeed first.
                    mVmServerSocket = new LocalServerSocket(localSocket.getFileDescriptor());
                } catch (IOException e) {
                    // Closes the unbound socket before rethrowing, so a failed bind leaves
                    // mVmServerSocket null and a later call can try again.
                    localSocket.close();
                    throw e;
                }
                L.d(TAG, "start LocalServerSocket " + localPath);
                mQuitListen.set(false);
                ServerCtrlThread serverCtrlThread = new ServerCtrlThread(new UnixServerSocket(mVmServerSocket));
                serverCtrlThread.start();
            }
        } catch (Throwable e){
            L.e(TAG, e);
            return false;
        }
        return true;
    }

    /**
     * Only the Car and RV handlers contribute, separated by a blank line; the other handlers are
     * not included.
     */
    @NonNull
    public String dump() {
        StringBuilder sb = new StringBuilder();
        sb.append(mPXCForCar.dump());
        sb.append("\n\n");
        sb.append(mPXCForRV.dump());
        return sb.toString();
    }

    /**
     * Tears everything down in a fixed order: callbacks are detached first so no outer
     * notification fires during shutdown, the quit flag is set before the sockets close so the
     * accept loops exit instead of retrying, then each handler is released and both listening
     * sockets are closed.
     */
    public void release() {
        L.d(TAG, "release");
        setPxcCallback(null);
        mQuitListen.set(true);
        mPXCForCar.release();
        mPXCForRV.release();
        mPXCForLHU.release();
        mPxcforVm.release();
        mPxcForMCU.release();
        mPXCForMCULite.release();
        mPXCForAutoTest.release();
        stopListen();
        // Locked on the instance like startVMListener and the listener thread's cleanup, so the VM
        // socket field is not cleared and replaced at the same moment.
        synchronized (this) {
            if (mVmServerSocket != null) {
                try {
                    mVmServerSocket.close();
                } catch (IOException e) {/*ignore*/}
                mVmServerSocket = null;
            }
        }
    }

    /**
     * Stores the callback here for the accept loop and also hands it to the inner callback that
     * the handlers use; passing null detaches it from both.
     */
    public void setPxcCallback(IPxcCallback callback) {
        mOuterPxcCallback = callback;
        mInnerPxcCallback.setOuterPxcCallBack(callback);
    }

    public void setCarActivateCallback(@Nullable ICarActivateCallBack callback){
        mInnerCarActivateCallback.setOuterActivateCallback(callback);
    }

    public void setOnLicenseListener(@Nullable MCUActivateCallBack.OnLicenseListener listener){
        mInnerMCUActivateCallback.setOnLicenseListener(listener);
    }

    /**
     * Persisted in shared preferences, so the choice survives restarts and is read back by
     * isMCULiteType.
     */
    public void setPXCType(int pxcType) {
        SpUtil.put(mContext, "sp_pxc_type", pxcType);
        L.d(TAG, "setPXCType: " + pxcType);
    }

    /**
     * Reads the stored type, defaulting to PXC_TYPE_DEFAULT, so it returns false until
     * setPXCType(PXC_TYPE_MCU) has been called.
     */
    public boolean isMCULiteType() {
        return SpUtil.getInt(mContext, "sp_pxc_type", PXC_TYPE_DEFAULT) == PXC_TYPE_MCU;
    }

    /**
     * 控制连接线程
     */
    public class ServerCtrlThread extends Thread {
        /**
         * Either a TCP or a Unix server socket wrapper; the same loop and dispatch serve both.
         */
        public AbstractServerSocket mServerSocket;

        public ServerCtrlThread(AbstractServerSocket serverSocket) {
            super("PXCServerCtrlThread");
            this.mServerSocket = serverSocket;
            // Uses the shared uncaught-exception handler of the project's thread pool, so an error
            // thrown past run's catches still reaches it.
            this.setUncaughtExceptionHandler(CBThreadPoolExecutor.sThreadUncaughtExceptionHandler);
        }

        @Override
        public void run() {

            if (mServerSocket == null) {
                return;
            }

            // Each pass handles one connection to completion (header read and dispatch) before
            // accepting the next, so a slow client delays the clients queued behind it.
            while (!mQuitListen.get()) {
                try {
                    if (mServerSocket.isClosed()) {
                        break;
                    }
                    L.d(TAG, "listening client " + mServerSocket);
                    // Blocks until a client connects; a null result is treated as the socket
                    // having shut down and ends the loop.
                    AbstractSocket socket = mServerSocket.accept();
                    if (socket == null) {
                        break;
                    }
                    if (mOuterPxcCallback != null) {
                        mOuterPxcCallback.onReceiveControlCommand();
                    }
                    // 连接成功时 socket 已交给处理线程，不在此关闭
                    boolean connected = false;
                    // The connected flag marks ownership: it becomes true only when handleConnect
                    // passed the socket to a handler thread, and otherwise the finally block
                    // closes the socket. Errors inside this block are logged without ending the
                    // accept loop.
                    try {
                        CmdBaseHead cmdBaseReq = new CmdBaseHead();
                        cmdBaseReq.setInputStream(socket.getInputStream());
                        cmdBaseReq.setOutputStream(socket.getOutputStream());
                        // Reads the command header from the fresh connection; the stream setters
                        // must come first, because write reuses the output stream to send the
                        // reply.
                        Status status = cmdBaseReq.read();
                        L.d(TAG, "\n\nPXC ServerCtrlSocket ******************************* accept pxc:" + socket + ", status:" + status);
                        if (status == Status.OK) {
                            connected = handleConnect(cmdBaseReq, socket);
                        } else {
                            L.e(TAG, "read error:" + status);
                        }
                    } catch (Exception e) {
                        L.e(TAG, e);
                    } finally {
                        // Covers a failed header read, an unknown command type, a refused handler
                        // and an exception thrown by handleConnect.
                        if (!connected) {
                            socket.close();
                        }
                    }
                } catch (Throwable e) {
                    // Only errors outside the per-connection block, such as a failing accept, end
                    // the loop.
                    L.e(TAG, e);
                    break;
                }
            }
            // Any loop exit, whether through the quit flag, a closed socket, a null accept or an
            // error, disables TLS.
            isTLSEnable.set(false);
            if (null != mServerSocket) {
                mServerSocket.close();
                // Clears mVmServerSocket only if it still refers to this thread's socket, so a VM
                // listener started later by startVMListener is not cleared by an older thread.
                synchronized (PXCService.this) {
                    // the VM listener ended: let startVMListener start a new one
                    if (mServerSocket instanceof UnixServerSocket && ((UnixServerSocket) mServerSocket).mServerSocket == mVmServerSocket) {
                        mVmServerSocket = null;
                    }
                }
                mServerSocket = null;
            }
        }

        /**
         * Routes the connection by command type. On the direct paths a ServerCtrlExecuteThread is
         * started with the socket and the handler, after the handler's isSameClientAddress check.
         * On the reverse paths the handler's startNewReverseControlThread takes the socket. On
         * success the header is written back with its type plus one as the reply, and true is
         * returned so the caller does not close the socket.
         */
        public final boolean handleConnect(@NonNull CmdBaseHead cmdBaseReq, @NonNull AbstractSocket socket) throws IOException {
            // Turns off Nagle's algorithm on the socket before any handler thread uses it.
            socket.setTcpNoDelay(true);
            StringBuilder sb = new StringBuilder();
            boolean ret = false;
            sb.append("handleConnect:");
            sb.append(Integer.toHexString(cmdBaseReq.getCmdType()));
            switch (cmdBaseReq.getCmdType()) {
                // Direct path for the RV handler. The reply carries the type plus one, for example
                // 0x30000 is answered with 0x30001.
                case 0x30000:
                    if (mPXCForRV.isSameClientAddress(socket)) {
                        ServerCtrlExecuteThread controlExecuteThread = new ServerCtrlExecuteThread(mContext, socket, mPXCForRV);
                        controlExecuteThread.start();
                        mPXCForRV.addControlExecuteThread(controlExecuteThread);

                        cmdBaseReq.setCmdType(cmdBaseReq.getCmdType() + 1);
                        cmdBaseReq.write();
                        ret = true;
                        sb.append(",start new thread:");
                        sb.append(controlExecuteThread.getId());

                        L.d(TAG, sb.toString());
                    } else {
                        sb.append(" fail!");
                        L.e(TAG, sb.toString());
                    }
                    break;
                // Reverse path for the RV handler. A result of -1 refuses the connection; any
                // other result sends the reply, and onConnect runs on the thread pool unless the
                // result is 2.
                case 0x40000:
                    int retConn = mPXCForRV.startNewReverseControlThread(socket);
                    if (retConn != -1) {
                        cmdBaseReq.setCmdType(cmdBaseReq.getCmdType() + 1);
                        cmdBaseReq.write();
                        ret = true;
                        sb.append(",start new thread:");
                        sb.append(mPXCForRV.getThreadId());

                        L.d(TAG, sb.toString());
                        if (retConn != 2) {
                            CBThreadPoolExecutor.getThreadPoolExecutor().execute(mPXCForRV::onConnect);
                        }
                    } else {
                        sb.append(" fail!");
                        L.e(TAG, sb.toString());
                    }
                    break;
                // Same reverse pattern for the VM handler, which is also used by connections on
                // the Unix socket.
                case 0x01040000:
                    int retVM = mPxcforVm.startNewReverseControlThread(socket);
                    if (retVM != -1) {
                        cmdBaseReq.setCmdType(cmdBaseReq.getCmdType() + 1);
                        cmdBaseReq.write();
                        ret = true;
                        sb.append(",start new thread:");
                        sb.append(mPxcforVm.getThreadId());
                        L.d(TAG, sb.toString());
                        if (retVM != 2) {
                            CBThreadPoolExecutor.getThreadPoolExecutor().execute(mPxcforVm::onConnect);
                        }
                    } else {
                        sb.append(" fail!");
                        L.e(TAG, sb.toString());
                    }
                    break;
                // Direct path for the VM handler.
                case 0x01050000:
                    if (mPxcforVm.isSameClientAddress(socket)) {
                        ServerCtrlExecuteThread controlExecuteThread = new ServerCtrlExecuteThread(mContext, socket, mPxcforVm);
                        controlExecuteThread.start();
                        mPxcforVm.addControlExecuteThread(controlExecuteThread);

                        cmdBaseReq.setCmdType(cmdBaseReq.getCmdType() + 1);
                        cmdBaseReq.write();
                        ret = true;
                        sb.append(",start new thread:");
                        sb.append(controlExecuteThread.getId());
                        L.d(TAG, sb.toString());
                    } else {
                        sb.append(" fail!");
                        L.e(TAG, sb.toString());
                    }
                    break;
                // Direct path for the Car handler. On success it also records the socket's local
                // and remote addresses on the handler, overwriting values from earlier
                // connections.
                case 0x10000:
                    if (mPXCForCar.isSameClientAddress(socket)) {
                        ServerCtrlExecuteThread controlExecuteThread = new ServerCtrlExecuteThread(mContext, socket, mPXCForCar);
                        controlExecuteThread.start();
                        mPXCForCar.addControlExecuteThread(controlExecuteThread);

                        cmdBaseReq.setCmdType(cmdBaseReq.getCmdType() + 1);
                        cmdBaseReq.write();
                        ret = true;
                        sb.append(",start new thread:");
                        sb.append(controlExecuteThread.getId());
                        L.d(TAG, sb.toString());
                        mPXCForCar.mLocalAddress = socket.getLocalAddress();
                        mPXCForCar.mRemoteAddress = socket.getInetAddress();
                    } else {
                        sb.append(" fail!");
                        L.e(TAG, sb.toString());
                    }
                    break;
                // Reverse path for the Car handler; the log compares the address recorded by the
                // direct path with this socket's peer.
                case 0x20000:
                    L.d(TAG, "ECP_CONN_TYPE_P2C mPXCForCar.mRemoteAddress:" + mPXCForCar.mRemoteAddress + ", netSocket.getInetAddress():" + socket.getInetAddress());
                    int retConn1 = mPXCForCar.startNewReverseControlThread(socket);
                    if (retConn1 != -1) {
                        cmdBaseReq.setCmdType(cmdBaseReq.getCmdType() + 1);
                        cmdBaseReq.write();
                        ret = true;
                        sb.append(",start new thread:");
                        sb.append(mPXCForCar.getThreadId());
                        L.d(TAG, sb.toString());
                        if (retConn1 != 2) {
                            CBThreadPoolExecutor.getThreadPoolExecutor().execute(mPXCForCar::onConnect);
                            // When onConnect is scheduled for the Car handler, the MCU-lite C2P
                            // and P2C connections are closed too; a result of 2 leaves them open.
                            mPXCForMCULite.closeC2P();
                            mPXCForMCULite.closeP2C();
                        }
                    } else {
                        sb.append(" fail!");
                        L.e(TAG, sb.toString());
                    }
                    break;
                // Direct and reverse paths for the AutoTest handler follow the same patterns as
                // RV.
                case 0x33000:
                    if (mPXCForAutoTest.isSameClientAddress(socket)) {
                        ServerCtrlExecuteThread controlExecuteThread = new ServerCtrlExecuteThread(mContext, socket, mPXCForAutoTest);
                        controlExecuteThread.start();
                        mPXCForAutoTest.addControlExecuteThread(controlExecuteThread);

                        cmdBaseReq.setCmdType(cmdBaseReq.getCmdType() + 1);
                        cmdBaseReq.write();
                        ret = true;
                        sb.append(",start new thread:");
                        sb.append(controlExecuteThread.getId());
                        L.d(TAG, sb.toString());
                    } else {
                        sb.append(" fail!");
                        L.e(TAG, sb.toString());
                    }
                    break;
                case 0x34000:
                    int retAutoTest = mPXCForAutoTest.startNewReverseControlThread(socket);
                    if (retAutoTest!= -1) {
                        cmdBaseReq.setCmdType(cmdBaseReq.getCmdType() + 1);
                        cmdBaseReq.write();
                        ret = true;
                        sb.append(",start new thread:");
                        sb.append(mPXCForAutoTest.getThreadId());
                        L.d(TAG, sb.toString());
                        if (retAutoTest != 2) {
                            CBThreadPoolExecutor.getThreadPoolExecutor().execute(mPXCForAutoTest::onConnect);
                        }
                    } else {
                        sb.append(" fail!");
                        L.e(TAG, sb.toString());
                    }
                    break;
                // Direct and reverse paths for the MCU handler follow the same patterns.
                case 0x01060000:
                    if (mPxcForMCU.isSameClientAddress(socket)) {
                        ServerCtrlExecuteThread controlExecuteThread = new ServerCtrlExecuteThread(mContext, socket, mPxcForMCU);
                        controlExecuteThread.start();
                        mPxcForMCU.addControlExecuteThread(controlExecuteThread);
                        cmdBaseReq.setCmdType(cmdBaseReq.getCmdType() + 1);
                        cmdBaseReq.write();
                        ret = true;
                        sb.append(",start new thread:");
                        sb.append(controlExecuteThread.getId());
                        L.d(TAG, sb.toString());
                    } else {
                        sb.append(" fail!");
                        L.e(TAG, sb.toString());
                    }
                    break;
                case 0x01070000:
                    int retMCU = mPxcForMCU.startNewReverseControlThread(socket);
                    if (retMCU != -1) {
                        cmdBaseReq.setCmdType(cmdBaseReq.getCmdType() + 1);
                        cmdBaseReq.write();
                        ret = true;
                        sb.append(",start new thread:");
                        sb.append(mPxcForMCU.getThreadId());
                        L.d(TAG, sb.toString());
                        if (retMCU != 2) {
                            CBThreadPoolExecutor.getThreadPoolExecutor().execute(mPxcForMCU::onConnect);
                        }
                    } else {
                        sb.append(" fail!");
                        L.e(TAG, sb.toString());
                    }
                    break;
                // The two direct LHU types differ only in their log label; both record the peer
                // address on the LHU handler.
                case 0x01020000:
                    if (mPXCForLHU.isSameClientAddress(socket)) {
                        ServerCtrlExecuteThread controlExecuteThread = new ServerCtrlExecuteThread(mContext, socket, mPXCForLHU);
                        controlExecuteThread.start();
                        mPXCForLHU.addControlExecuteThread(controlExecuteThread);
                        cmdBaseReq.setCmdType(cmdBaseReq.getCmdType() + 1);
                        cmdBaseReq.write();
                        ret = true;
                        mPXCForLHU.mRemoteAddress = socket.getInetAddress();
                        sb.append(",start MU_CONN_TYPE_H2P new thread:");
                        sb.append(controlExecuteThread.getId());
                        L.d(TAG, sb.toString());
                    } else {
                        sb.append(" fail!");
                        L.e(TAG, sb.toString());
                    }
                    break;
                case 0x01030000:
                    if (mPXCForLHU.isSameClientAddress(socket)) {
                        ServerCtrlExecuteThread controlExecuteThread = new ServerCtrlExecuteThread(mContext, socket, mPXCForLHU);
                        controlExecuteThread.start();
                        mPXCForLHU.addControlExecuteThread(controlExecuteThread);
                        cmdBaseReq.setCmdType(cmdBaseReq.getCmdType() + 1);
                        cmdBaseReq.write();
                        ret = true;
                        mPXCForLHU.mRemoteAddress = socket.getInetAddress();
                        sb.append(",start MU_CONN_TYPE_V2P new thread:");
                        sb.append(controlExecuteThread.getId());
                        L.d(TAG, sb.toString());
                    } else {
                        sb.append(" fail!");
                        L.e(TAG, sb.toString());
                    }
                    break;
                // Reverse path for the LHU handler.
                case 0x01010000:
                    int retLHU = mPXCForLHU.startNewReverseControlThread(socket);
                    if (retLHU != -1) {
                        cmdBaseReq.setCmdType(cmdBaseReq.getCmdType() + 1);
                        cmdBaseReq.write();
                        ret = true;
                        sb.append(",start new thread:");
                        sb.append(mPXCForLHU.getThreadId());
                        L.d(TAG, sb.toString());
                        if (retLHU != 2) {
                            CBThreadPoolExecutor.getThreadPoolExecutor().execute(mPXCForLHU::onConnect);
                        }
                    } else {
                        sb.append(" fail!");
                        L.e(TAG, sb.toString());
                    }
                    break;
                // Reverse path for the MCU-lite handler.
                case 0x01090000:
                    int retMCULite = mPXCForMCULite.startNewReverseControlThread(socket);
                    if (retMCULite != -1) {
                        cmdBaseReq.setCmdType(cmdBaseReq.getCmdType() + 1);
                        cmdBaseReq.write();
                        ret = true;
                        sb.append(",start new thread:");
                        sb.append(mPXCForMCULite.getThreadId());
                        L.d(TAG, sb.toString());
                        if (retMCULite != 2) {
                            CBThreadPoolExecutor.getThreadPoolExecutor().execute(mPXCForMCULite::onConnect);
                        }
                    } else {
                        sb.append(" fail!");
                        L.e(TAG, sb.toString());
                    }
                    break;

                // Direct path for the MCU-lite handler with no isSameClientAddress check. It first
                // closes the handler's C2P and P2C connections and the media projection data
                // thread, and logs how long that took, before the new control thread starts.
                case 0x01080000:
                    long startTime = System.currentTimeMillis();
                    // P2U(MCU) 连接时，先关闭 C2P、P2C 线程及数据线程
                    mPXCForMCULite.closeC2P();
                    mPXCForMCULite.closeP2C();
                    MediaProjectService.getInstance().quitDataThread();

                    L.d(TAG, "close all cost: " + (System.currentTimeMillis() - startTime));
                    ServerCtrlExecuteThread controlExecuteThread = new ServerCtrlExecuteThread(mContext, socket, mPXCForMCULite);
                    controlExecuteThread.start();
                    mPXCForMCULite.addControlExecuteThread(controlExecuteThread);
                    cmdBaseReq.setCmdType(cmdBaseReq.getCmdType() + 1);
                    cmdBaseReq.write();
                    ret = true;
                    sb.append(",start new thread:");
                    sb.append(controlExecuteThread.getId());
                    L.d(TAG, sb.toString());
                    // Recorded only after the reply was written, so if the write throws, the
                    // address is not stored.
                    mPXCForMCULite.mRemoteAddress = socket.getInetAddress();
                    break;
                // An unknown command type returns false, and the caller then closes the socket
                // without sending a reply.
                default:
                    L.e(TAG, "invalid request head");
                    break;
            }
            return ret;
        }
    }
}
