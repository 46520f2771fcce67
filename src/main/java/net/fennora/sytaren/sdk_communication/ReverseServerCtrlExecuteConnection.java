/*
 * Runs one connection's command loop on its own thread. Each command taken from the shared queue
 * is written to the client socket, and its reply is read and dispatched. When the queue stays
 * empty for one heartbeat period, a probe or heartbeat is sent instead, so a dead link shows up as
 * a failed read. The constructor sets the read timeout, and run() loops until the quit flag, a -1
 * command or any error. Its finally block then tears down the node, closes the socket and drains
 * the queue. quit() is meant for other threads and can queue an interrupt command so the waiting
 * poll returns early.
 */
package net.fennora.sytaren.sdk_communication;

import android.content.Context;
import android.os.Process;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXC.ECP_SEND_HEART_BEAT;
import net.fennora.sytaren.sdk_communication.mcu.C2P.MCU_C2P_CLIENT_INFO;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.view.model.SoTimeout;

class ReverseServerCtrlExecuteConnection extends Thread {

    public Context mContext;
    public String TAG;
    @NonNull
    public AtomicBoolean mQuit = new AtomicBoolean(false);
    /**
     * Shared with whoever enqueues commands; on exit, every entry left in it is removed and gets
     * onRemove() instead of being sent.
     */
    public final LinkedBlockingQueue<SendCmdProcessor> mCmdQueue;
    public PXCBasePair                                    mPXCNode;
    /**
     * Replaced by its wrapped form at the start of run(), so later calls in quit(), dump() and
     * isSameClientAddress() act on the wrapper.
     */
    public                                                AbstractSocket clientSocket;

    public ReverseServerCtrlExecuteConnection(Context context, AbstractSocket clientSocket, LinkedBlockingQueue<SendCmdProcessor> queue, PXCBasePair PXCNode) throws SocketException {
        super(PXCNode.TAG + "-P2C");
        this.TAG = PXCNode.TAG + "-P2C";
        mContext = context;
        mCmdQueue = queue;
        mPXCNode = PXCNode;
        this.clientSocket = clientSocket;
        // getTimeout() reads mPXCNode and clientSocket, so both must already be assigned before
        // this call.
        this.clientSocket.setSoTimeout(getTimeout());
        setUncaughtExceptionHandler(CBThreadPoolExecutor.sThreadUncaughtExceptionHandler);
    }


    /**
     * Resolves the read timeout in milliseconds. A positive getSocketTimeoutPeriodWifi() value in
     * seconds from car or MCU Lite client info wins, e.g. 5 gives 5000. Missing info or a zero or
     * negative period falls through to the socket's SoTimeout object. Without that, the result is
     * 6000 for a USB IP address and 9000 otherwise.
     */
    public final int getTimeout() {
        int socketTimeoutPeriodWifi = -1;
        if (mPXCNode instanceof PXCForCar) {

            ECP_C2P_CLIENT_INFO clientInfo = ((PXCForCar) mPXCNode).getClientInfo();
            if (clientInfo != null) {
                socketTimeoutPeriodWifi = clientInfo.getSocketTimeoutPeriodWifi();
            }
        } else if (mPXCNode instanceof PXCForMCULite) {
            MCU_C2P_CLIENT_INFO clientInfo = ((PXCForMCULite) mPXCNode).getClientInfo();
            if (clientInfo != null) {
                socketTimeoutPeriodWifi = clientInfo.getSocketTimeoutPeriodWifi();

            }
        }
        L.d(TAG, "socketTimeoutPeriodWifi = " + socketTimeoutPeriodWifi);

        int retTimeout;
        if (socketTimeoutPeriodWifi > 0) {
            retTimeout = socketTimeoutPeriodWifi * 1000;
        } else {
            SoTimeout soTimeoutObj = clientSocket.getSoTimeoutObj();
            L.d(TAG, "soTimeoutObj = " + soTimeoutObj);
            if (soTimeoutObj != null) {
                retTimeout = soTimeoutObj.soTimeout;
            } else {
                retTimeout = AbstractSocket.isUSBIP(clientSocket.getHostAddress()) ? 6000 : 9000;
            }
        }
        L.d(TAG, "timeout = " + retTimeout);
        return retTimeout;
    }

    public void run() {
        // Read before wrapping and used only in the start-up log.
        int timeout = clientSocket.getSoTimeout();
        // From here on, every read and write goes through the wrapper built according to the
        // service's TLS setting.
        clientSocket = clientSocket.wrap(PXCService.getInstance(mContext).isTLSEnable());
        L.d(TAG, String.format("[%s, %s] -> run() timeout:%s client:%s", Process.myTid(), getName(), timeout, clientSocket));
        StringBuilder dumpBuilder = new StringBuilder();
        try {
            SendCmdProcessor cmdHeartBeat = new ECP_SEND_HEART_BEAT(mContext);
            int            heartBeatCount = 0;
            OutputStream os               = clientSocket.getOutputStream();
            InputStream  is               = clientSocket.getInputStream();
            // Probe with command code 0, sent in place of some heartbeats; its onResponse logs an
            // error for any reply type other than -2147483632, the same code handleResponse routes
            // to unsupported().
            SendCmdProcessor cmdNoSupport = new SendCmdProcessor(mContext) {

                @Override
                public int getCMD() {
                    return 0;
                }

                @Override
                public int onResponse() {
                    if (mCmdResp.getCmdType() != -2147483632) {
                        L.e(TAG, ReverseServerCtrlExecuteConnection.this.getName() + " toast mSendUnSupport 0x" + Integer.toHexString(mCmdResp.getCmdType()));
                    }
                    return super.onResponse();
                }
            };
            while (!mQuit.get()) {
                SendCmdProcessor cmdProcessor = null;
                try {
                    dumpBuilder.setLength(0);
                    // Waits up to the node's heartbeat period in seconds; null means the queue
                    // stayed idle, and the heartbeat branch runs instead.
                    cmdProcessor = mCmdQueue.poll(mPXCNode.getHeartBeatFrequency(), TimeUnit.SECONDS);
                    if (cmdProcessor != null) {
                        // A command code of -1 ends the loop without sending anything; the finally
                        // block still performs the full teardown.
                        if (cmdProcessor.getCMD() == -1) {
                            L.e(TAG, "ECP_INTERRUPT_CMD ");
                            break;
                        }
                        long timeBegin = System.currentTimeMillis();
                        int  ret       = cmdProcessor.sendCmd(os);
                        dumpBuilder.append("process >>>>>>>>>>>>>>>>>:").append(cmdProcessor);
                        // False means the read failed or the reply type was unexpected; breaking
                        // here tears the link down.
                        boolean waitRsp = handleResponse(cmdProcessor, is);
                        if (!waitRsp) {
                            cmdProcessor.onSendFailed();
                            dumpBuilder.append(" waitResponse ERROR >>>");
                            L.e(TAG, dumpBuilder.toString());
                            break;
                        }
                        cmdProcessor.onSendSuccess();
                        long cost = System.currentTimeMillis() - timeBegin;
                        dumpBuilder.append(" rst:").append(ret).append(" queue size:").append(mCmdQueue.size()).append(" cost ").append(cost);
                        // A round trip over 60 ms is logged at error level; faster ones are logged
                        // verbose.
                        if (cost > 60) {
                            L.e(TAG, dumpBuilder.toString());
                        } else {
                            L.v(TAG, dumpBuilder.toString());
                        }
                        // the heartbeat count starts over after every processed command
                        heartBeatCount = 0;
                    } else {
                        // MCU Lite nodes get no heartbeats, so an idle pass just polls the queue
                        // again.
                        boolean isMCULite = this.mPXCNode instanceof PXCForMCULite;
                        if (isMCULite) {
                            L.v(TAG, "MCU Lite not send p2c heartbeat");
                            continue;
                        }
                        heartBeatCount++;
                        // The count starts at 1 after each idle wait, so passes 1, 8, 15 and so on
                        // send the probe, and the other six of every seven send a heartbeat. A
                        // probe reply that is not OK is only logged and keeps the loop running.
                        if ((heartBeatCount - 1) % 7 == 0) {
                            cmdNoSupport.sendCmd(os);
                            Status sts = cmdNoSupport.waitResponse(is);
                            L.v(TAG, "send >>>>>>>>> unSupport resp <<<<<<<<< " + sts);
                            if (sts == Status.OK) {
                                cmdNoSupport.onResponse();
                            }
                        } else {
                            cmdHeartBeat.sendCmd(os);
                            Status sts = cmdHeartBeat.waitResponse(is);
                            L.v(TAG, "send >>>>>>>>> heartBeat " + heartBeatCount + " resp <<<<<<<<< " + sts);
                            // A failed heartbeat is thrown so that the catch below ends the loop
                            // the same way as any other error.
                            if (sts == Status.TimeOut) {
                                throw new SocketTimeoutException("receive :" + sts);
                            } else if (sts != Status.OK) {
                                throw new SocketException("receive :" + sts);
                            }
                        }
                    }

                } catch (Throwable e) {
                    // Every Throwable inside the loop ends it, including ones from command
                    // callbacks. The command in flight gets onError() and then onSendFailed().
                    L.panic(TAG, e, null);
                    if (cmdProcessor != null) {
                        cmdProcessor.onError(e);
                        cmdProcessor.onSendFailed();
                    }
                    break;

                }
            }
        } catch (IOException e) {
            // Only errors raised before the loop reach here, such as from getting the streams,
            // because the inner catch takes everything inside the loop.
            L.panic(TAG, e, null);


        } finally {
            // Runs on every exit path. The node is notified before mQuit is set and before the
            // socket closes; onDisconnect() follows the C2P close for car and MCU Lite nodes.
            mPXCNode.mOnDisconnectBeforeSetFlag();
            mQuit.set(true);
            L.d(TAG, "exit thread and close socket:" + clientSocket);
            if (clientSocket != null) {
                clientSocket.close();
            }
            if (mPXCNode instanceof PXCForCar || mPXCNode instanceof PXCForMCULite) {
                mPXCNode.closeC2P();
            }
            mPXCNode.onDisconnect();
            if (mCmdQueue != null) {
                // Each command still queued is polled out and told through onRemove(), so nothing
                // queued outlives the connection.
                synchronized (mCmdQueue) {
                    while (!mCmdQueue.isEmpty()) {
                        SendCmdProcessor sendCmdProcessor = mCmdQueue.poll();
                        if (sendCmdProcessor != null)
                            sendCmdProcessor.onRemove();
                    }
                }
            }
            if (mPXCNode instanceof PXCForCar || mPXCNode instanceof PXCForMCULite) {
                // Car and MCU Lite disconnects also stop and close the media projection service's
                // socket.
                MediaProjectService.getInstance().stopAndCloseSocket();
            }
        }
    }


    /**
     * Returns true when the command expects no reply or its reply is acceptable. The expected
     * reply code is the command plus one, e.g. 0x100 expects 0x101; it runs onResponse() or hands
     * getResponseRunnable() to the pool. The two reserved codes go to unsupported() or
     * onResponseError(). Any other code or a non-OK read status returns false, and run() then ends
     * the connection.
     */
    public final boolean handleResponse(@NonNull SendCmdProcessor processor, @NonNull InputStream inputStream) throws SocketException {
        if (processor.getResponseProcessType() == SendCmdProcessor.ResponseExecute.None) {
            return true;
        }
        Status status = processor.waitResponse(inputStream);
        switch (status) {
            case OK: {
                int registerCmd = processor.getResponseCmdType();
                if (registerCmd == processor.getCMD() + 1) {
                    if (processor.getResponseProcessType() == SendCmdProcessor.ResponseExecute.SyncExecute) {
                        processor.onResponse();
                    } else if (processor.getResponseProcessType() == SendCmdProcessor.ResponseExecute.AsyncExecute) {
                        Runnable runnable = processor.getResponseRunnable();
                        if (runnable != null) {
                            // The runnable runs on the pool, so this loop goes on to the next
                            // command without waiting; a null runnable is dropped.
                            CBThreadPoolExecutor.getThreadPoolExecutor().execute(runnable);
                        }
                    }
                    return true;
                } else if (registerCmd == -2147483632) {
                    processor.unsupported();
                    return true;
                } else if (registerCmd == -2147483616) {
                    processor.onResponseError();
                    return true;
                } else {
                    L.panic(TAG, null, processor + " receive error status " + status + " reply CMD:0x" + Integer.toHexString(registerCmd));
                    return false;
                }
            }
            default: {
                L.panic(TAG, null, "read error:" + status);
                return false;
            }
        }
    }


    /**
     * Sets the flag and closes the socket. The interrupt command is queued only on the first call
     * and only when the queue is empty, so a poll waiting on an idle queue returns without waiting
     * out the heartbeat period.
     */
    public void quit() {
        // Captured before the flag is set, so later calls skip queuing another interrupt command.
        boolean quit = mQuit.get();
        mQuit.set(true);
        clientSocket.close();
        try {
            long l = System.currentTimeMillis();
            if (!quit && mCmdQueue.isEmpty()) {
                mCmdQueue.put(new SendInterruptCmd(mContext));
            }
            L.d(TAG, "quit cost:" + (System.currentTimeMillis() - l));
        } catch (InterruptedException e) {
        }
    }

    public boolean isQuit() {
        return mQuit.get();
    }

    public void dump(@NonNull StringBuilder dataSB) {
        dataSB.append(TAG).append(":").append(getName()).append("\n");
        dataSB.append("running:").append(!mQuit.get()).append("\n");
        dataSB.append("socket:").append(clientSocket).append("\n");
    }

    /**
     * Logs both sockets when PXCBasePair finds that their client addresses differ.
     */
    public boolean isSameClientAddress(@NonNull AbstractSocket clientSocket) {
        boolean same = PXCBasePair.isSameClientAddress(this.clientSocket, clientSocket);
        if (!same) {
            L.e(TAG, this.clientSocket + "!=" + clientSocket);
        }
        return same;
    }
}
