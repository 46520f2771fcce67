/*
 * Serves one client's control connection on its own thread: each pass reads a command header from
 * the socket, finds a processor by command number and lets it run against the output stream, or
 * sends an unsupported, error or authorization reply itself. The thread is tied to its PXCBasePair
 * node at both ends. Run reports the pipe as connected before the first read. On exit it removes
 * itself from the node, closes the socket and reports its thread id. A successful encryption
 * command swaps the socket for a TLS wrapper partway through the loop, and later reads use the new
 * streams.
 */
package net.fennora.sytaren.sdk_communication;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_ENABLE_ENC;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_UNSUPPORT;
import net.fennora.sytaren.sdk_communication.PXC.ECP_PXC_AUTH_FAIL;
import net.fennora.sytaren.sdk_communication.PXC.ECP_PXC_AUTH_PENDING;
import net.fennora.sytaren.sdk_communication.PXC.ECP_PXC_CMD_ERR;
import net.fennora.sytaren.utils.L;

/**
 * 从客户端控制通道读取命令，并分发给对应的命令处理器
 */
public class ServerCtrlExecuteThread extends Thread {
    public String TAG;
    public AbstractSocket clientSocket = null;
    public PXCBasePair mPXC_node;
    public SparseArray<ReceiveCmdProcessor> mCMDProcessors;
    /**
     * Reply commands are built once per thread and reused for every unsupported, failed or
     * authorization-related command.
     */
    public ECP_P2C_UNSUPPORT mUnsupportedCmd;
    public ECP_PXC_CMD_ERR mErrorCmd;
    public ECP_PXC_AUTH_FAIL mAuthFailCmd;
    public ECP_PXC_AUTH_PENDING mAuthFailPending;

    /**
     * Set by quit(). The read loop checks it before each read, and dump reports running as its
     * negation.
     */
    @NonNull
    public AtomicBoolean mQuit = new AtomicBoolean(false);

    public Context mContext;
    /**
     * One header object is reused for every command, rebound to the current input stream and
     * refilled by read() on each pass.
     */
    public CmdBaseHead cmdBaseReqWithData = new CmdBaseHead();

    public ServerCtrlExecuteThread(@NonNull Context ctx, AbstractSocket socket, PXCBasePair node) throws SocketException {
        super(node.TAG + "-C2P");
        this.TAG = node.TAG + "-C2P";
        this.clientSocket = socket;
        this.mPXC_node = node;
        this.mCMDProcessors = node.getCmdProcessor();
        this.mContext = ctx;

        mUnsupportedCmd = new ECP_P2C_UNSUPPORT(ctx);
        mErrorCmd = new ECP_PXC_CMD_ERR(ctx);
        mAuthFailCmd = new ECP_PXC_AUTH_FAIL(ctx);
        mAuthFailPending = new ECP_PXC_AUTH_PENDING(mContext);
        this.setUncaughtExceptionHandler(CBThreadPoolExecutor.sThreadUncaughtExceptionHandler);
    }

    /**
     * Reports the pipe as disconnected, sets the flag the read loop checks and closes the socket.
     * Run's finally calls it on every exit, so it can run more than once for one thread.
     */
    public void quit() {
        L.ps(TAG, "quit and close socket:" + clientSocket + " id: " + getId());
        mPXC_node.onCtrlPipeConnected(false);
        mQuit.set(true);

        if (clientSocket != null) {
            clientSocket.close();
        }
    }

    @Override
    public void run() {
        L.d(TAG, String.format("[%s, %s] -> run() timeout:%s", android.os.Process.myTid(), getName(), clientSocket.getSoTimeout()));
        // Clears the flag and reports the pipe as connected before the first read, pairing with
        // the disconnect in quit().
        mQuit.set(false);
        mPXC_node.onCtrlPipeConnected(true);
        try {
            Status ret;
            //接收数据
            while (true) {
                if (mQuit.get()) {
                    return;
                }
                try {
                    long time = System.currentTimeMillis();
                    // Rebinding on each pass matters because, after an encryption command,
                    // clientSocket is a TLS wrapper and the next header must come from its stream,
                    // not the old plain one.
                    cmdBaseReqWithData.setInputStream(clientSocket.getInputStream());
                    ret = cmdBaseReqWithData.read();

                    switch (ret) {
                        case OK:
                            //处理请求，发送回应
                            if (!handleRequest(cmdBaseReqWithData, clientSocket.getInputStream(), clientSocket.getOutputStream())) {
                                return;
                            }

                            break;
                        // A timeout or any other read error ends the thread, and the finally block
                        // does the cleanup.
                        case TimeOut:
                            L.panic(TAG, null, "read :" + ret + ",cost:" + (System.currentTimeMillis() - time));
                            return;
                        default:
                            L.panic(TAG, null, "read error:" + ret + ",cost:" + (System.currentTimeMillis() - time));
                            return;
                    }
                } catch (Throwable e) {
                    // An exception from reading or handling is logged, and the loop goes on to the
                    // next read unless the quit flag has been set.
                    L.panic(TAG, e, null);
                }

            }
        } catch (Exception e) {
            L.panic(TAG, e, null);
        } finally {
            // Cleanup runs in this order: detach from the node, close through quit(), then report
            // the thread id. An MCU-lite node also closes its P2C side here.
            mPXC_node.removeControlExecuteThread(ServerCtrlExecuteThread.this);
            quit();
            mPXC_node.onControlThreadQuit(getId());
            if (mPXC_node instanceof PXCForMCULite) {
                mPXC_node.closeP2C();
            }
        }
    }

    /**
     * Returns false to end the connection and true to keep reading.
     */
    public final boolean handleRequest(@NonNull CmdBaseHead reqCmdData, @NonNull InputStream istream, @NonNull OutputStream ostream) {
        int CMD = reqCmdData.getCmdType();
        // Odd command numbers are dropped and end the connection. For example, 0x0103 is odd and
        // dropped, while 0x0102 goes on to the processor lookup.
        if (CMD % 2 != 0) {
            L.panic(TAG, null, "drop cmd 0x" + Integer.toHexString(CMD));
            return false;
        }
        if (mContext == null) {
            mContext = MainApplication.getInstance();
            L.e(TAG, "mContext is null, reset mContext = " + MainApplication.getInstance());
        }
        ReceiveCmdProcessor processCMD = mCMDProcessors.get(CMD);
        if (processCMD != null) {
            long processBegin = System.currentTimeMillis();
            int rst = 0;
            Throwable tr = null;

            try {
                // 处理失败（包括处理器抛出异常）时结果为 -1
                rst = -1;
                // The processor's lock is held through init, handleCmd and any error reply, and
                // the finally block releases it even if init throws.
                processCMD.mLock.lock();
                processCMD.init(mContext, reqCmdData, ostream);
                try {
                    rst = processCMD.handleCmd();
                } catch (Throwable e) {
                    tr = e;
                    L.panic(TAG, tr, null);
                }
                // No reply is sent here on success or when the processor needs none. The two
                // authorization codes get their own replies, and every other non-zero result gets
                // an error reply.
                if (rst != 0 && processCMD.needReceiveReply()) {
                    try {
                        if (rst == 0x80000004) {
                            // 需要授权
                            mAuthFailCmd.sendCmd(ostream);
                        } else if (rst == 0x80000005) {
                            // 授权等待中
                            mAuthFailPending.sendCmd(ostream);
                        } else {
                            mErrorCmd.setError(rst, tr != null ? tr : processCMD.getException());
                            mErrorCmd.sendCmd(ostream);
                        }
                    } catch (IOException e) {
                        L.panic(TAG, e, null);
                    }
                }
            } catch (Throwable e) {
                // Exceptions from init or the reply setup end the connection; handleCmd's own
                // exceptions are caught above.
                L.panic(TAG, e, null);
                return false;
            } finally {
                processCMD.mLock.unlock();

                long time = System.currentTimeMillis() - processBegin;
                String s = "receive <<<<<<<<<<<<<<<<<:" + processCMD + " rst 0x" + Integer.toHexString(rst) + " cost " + time;
                // A call over 30 ms logs as an error whatever its result, so a 45 ms call goes to
                // L.e. Faster calls log at verbose for 0x70000000 and through L.cd otherwise.
                if (time > 30) {
                    L.e(TAG, s);
                } else {
                    if (rst == 0x70000000) {
                        L.v(TAG, s);
                    } else {
                        L.cd(TAG, s);
                    }
                }
                // 设置SSLSocket 为服务端模式
                if (rst == 0 && processCMD.getCMD() == ECP_C2P_ENABLE_ENC.CMD) {
                    clientSocket = clientSocket.wrap(true);
                    L.e(TAG, "enable encryption on socket:" + this.clientSocket);
                }

            }

        } else {
            try {
                // send unsupported cmd
                mUnsupportedCmd.sendCmd(ostream);
                L.w(TAG, "send unsupported cmd:0x" + Integer.toHexString(CMD));
                return true;
            } catch (Exception e) {
                L.panic(TAG, e, null);
                return false;
            }

        }
        return true;
    }

    /**
     * 转储线程信息
     */
    public void dump(@NonNull StringBuilder output) {
        output.append("name:").append(this.getName()).append("\n");
        output.append("running:").append(!mQuit.get()).append("\n");
        output.append("socket:").append(clientSocket).append("\n\n");
    }

    /**
     * Delegates to PXCBasePair's comparison and logs both sockets when they differ.
     */
    public boolean isSameClientAddress(@NonNull AbstractSocket socket) {
        boolean isSameClientAddress = PXCBasePair.isSameClientAddress(clientSocket, socket);
        if (!isSameClientAddress) {
            L.e(TAG, clientSocket + "!=" + socket);
        }
        return isSameClientAddress;
    }
}
