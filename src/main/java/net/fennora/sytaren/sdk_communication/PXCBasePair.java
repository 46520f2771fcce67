/*
 * Shared base for a connection pair. It owns one outgoing command queue, a table of incoming
 * command processors keyed by command id, a set of control threads, at most one reverse control
 * connection, and three callback lists. addSendCmdIfConnected puts commands on mCmdQueue, the same
 * queue handed to every ReverseServerCtrlExecuteConnection started here, so queued commands stay
 * in it across a reconnect. startNewReverseControlThread and release share this object's lock to
 * replace or tear down the connection.
 */
package net.fennora.sytaren.sdk_communication;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CUSTOM_PROTOCOL;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_VR_TIPS_RESULT;
import net.fennora.sytaren.sdk_communication.PXC.ECP_RECEIVE_HEART_BEAT;
import net.fennora.sytaren.utils.L;

public abstract class PXCBasePair {

    /**
     * 心跳频率
     *
     * @return 心跳频率
     */
    public int getHeartBeatFrequency() {
        return 2;
    }

    public final String TAG;

    public static final int SOCKET_SO_TIMEOUT = 3 * 1000;
    /**
     * Results of startNewReverseControlThread: RET_SUCCESS when a thread started at once,
     * RET_WAITING when a replacement was scheduled on the pool, and RET_FAILURE when the client
     * differs.
     */
    public static final int RET_FAILURE = -1, RET_SUCCESS = 1, RET_WAITING = 2;
    /**
     * Thresholds read by addSendCmdIfConnected. Both are static and not final, so changing one
     * affects every instance.
     */
    public static int MAX_QUEUE_SIZE = 100;
    public static int MAX_CLOSE_QUEUE_SIZE = 1000;
    @NonNull
    protected final LinkedBlockingQueue<SendCmdProcessor> mCmdQueue = new LinkedBlockingQueue<>();
    /**
     * The wrapper locks single calls only; loops over it hold its lock, as release, dump and
     * isSameClientAddress do.
     */
    protected final Collection<ServerCtrlExecuteThread> mCtrlThreads = Collections.synchronizedCollection(new ArrayList<>());
    @Nullable
    protected ReverseServerCtrlExecuteConnection mReverseServerCtrlExecuteConnection;
    @NonNull
    public IPxcCallback mPxcCallback;
    protected InetAddress mRemoteAddress, mLocalAddress;
    @NonNull
    public SparseArray<ReceiveCmdProcessor> mReceiveCMDProcessors = new SparseArray<>();
    protected Context mContext;
    public PxcCustomProtocolHandler mPxcCustom = new PxcCustomProtocolHandler();
    /**
     * Run by mOnDisconnectBeforeSetFlag(), onDisconnect() and onConnect() respectively. The add
     * methods skip a task already present by equals.
     */
    public final Collection<RemoveableRunnable> mOnDisconnect = Collections.synchronizedCollection(new ArrayList<>());
    public final Collection<RemoveableRunnable> mOnDisconnectBeforeSetFlag = Collections.synchronizedCollection(new ArrayList<>());
    public final Collection<RemoveableRunnable> mOnConnect = Collections.synchronizedCollection(new ArrayList<>());

    public PXCBasePair(Context context, String tag, @NonNull IPxcCallback callback) {
        this.TAG = tag;
        mContext = context;
        this.mPxcCallback = callback;

        // Registered before any subclass constructor body runs, so a subclass processor with the
        // same command id replaces these.
        registerReceiveCommand(new ECP_RECEIVE_HEART_BEAT(callback));
        registerReceiveCommand(new ECP_C2P_CUSTOM_PROTOCOL(this, callback));
        mPxcCustom.init(this);
    }

    public void addControlExecuteThread(ServerCtrlExecuteThread thread) {
        if (!mCtrlThreads.contains(thread)) {
            synchronized (mCtrlThreads) {
                mCtrlThreads.add(thread);
            }
        }
    }

    public void removeControlExecuteThread(ServerCtrlExecuteThread thread) {
        synchronized (mCtrlThreads) {
            mCtrlThreads.remove(thread);
        }
    }

    public boolean isConnecting() {
        // Depends only on the reverse connection; threads in mCtrlThreads do not count.
        return mReverseServerCtrlExecuteConnection != null && !mReverseServerCtrlExecuteConnection.isQuit();
    }

    public boolean addSendCmdIfConnected(@NonNull SendCmdProcessor cmd) {
        // Under that build setting, this command type is refused with false whatever the
        // connection state.
        if (BuildConfigBridge.getImpl().isMotoOrEasyRide() &&
                cmd instanceof ECP_P2C_VR_TIPS_RESULT) {
            L.d(TAG, "两轮车临时不发ECP_P2C_VR_TIPS_RESULT");
            return false;
        }
        try {
            // Size is read once, before the put, so the checks count the queue without this
            // command. At 100 the command is queued quietly. At 101 it is queued and
            // onPxcQueueTooBig is called. At 1000 it is refused, the reverse connection quits,
            // onPxcCloseByQueueTooBig is called, and the queue is left as it is.
            int queueSize = mCmdQueue.size();
            if (this.isConnecting() && queueSize < MAX_CLOSE_QUEUE_SIZE) {
                mCmdQueue.put(cmd);
                if (queueSize > MAX_QUEUE_SIZE) {
                    L.e(TAG, "Queue size big:" + queueSize);
                    if (mPxcCallback != null) mPxcCallback.onPxcQueueTooBig();
                }
                return true;
            } else {
                // Reached when not connected or when the queue is full. Only the full case quits
                // the connection; otherwise the command is dropped.
                if (queueSize >= MAX_CLOSE_QUEUE_SIZE) {
                    L.e(TAG, "Queue size too big!:" + queueSize);
                    if (null != mReverseServerCtrlExecuteConnection) {
                        mReverseServerCtrlExecuteConnection.quit();
                    }
                    if (mPxcCallback != null) mPxcCallback.onPxcCloseByQueueTooBig();
                } else
                    L.d(TAG, "connection disconnected! " + mCtrlThreads.isEmpty() + " or " + (mReverseServerCtrlExecuteConnection == null ||
                            mReverseServerCtrlExecuteConnection.isQuit()) + ", cmd:" + cmd);
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return false;
    }

    public void registerReceiveCommand(@Nullable ReceiveCmdProcessor processor) {
        if (processor == null) return;
        // SparseArray.append falls back to put when the key is not larger than every existing key,
        // so a second processor for the same id replaces the first.
        mReceiveCMDProcessors.append(processor.getCMD(), processor);
    }

    public void removeReceiveCommand(@Nullable ReceiveCmdProcessor processor) {
        if (processor == null) return;
        // Removes by command id, so whatever processor holds that id goes, even if it is a
        // different instance.
        mReceiveCMDProcessors.remove(processor.getCMD());
    }

    /**
     * Holds the same lock as startNewReverseControlThread and the pooled replacement, so a pending
     * replacement finds the connection changed and closes its socket instead of starting. The
     * command queue, callbacks and processors are kept.
     */
    public synchronized void release() {
        L.d(TAG, "release");
        if (mReverseServerCtrlExecuteConnection != null) {
            mReverseServerCtrlExecuteConnection.quit();
            mReverseServerCtrlExecuteConnection = null;
        }
        synchronized (mCtrlThreads) {
            for (ServerCtrlExecuteThread thread : mCtrlThreads) {
                thread.quit();
            }
            mCtrlThreads.clear();
        }
        mRemoteAddress = null;
        mLocalAddress = null;
    }

    @NonNull
    public SparseArray<ReceiveCmdProcessor> getCmdProcessor() {
        return mReceiveCMDProcessors;
    }

    public void onCtrlPipeConnected(boolean reversed) {
    }

    /**
     * There are three cases. With no live connection, one is started on sourceSocket at once. With
     * a live connection from the same client host, it is replaced in the background. A different
     * client is refused.
     */
    public synchronized int startNewReverseControlThread(@NonNull AbstractSocket sourceSocket) throws SocketException {
        if (mReverseServerCtrlExecuteConnection == null || mReverseServerCtrlExecuteConnection.isQuit()) {
            mReverseServerCtrlExecuteConnection = new ReverseServerCtrlExecuteConnection(mContext, sourceSocket, mCmdQueue, this);
            mReverseServerCtrlExecuteConnection.start();
            L.d(TAG, "start new " + mReverseServerCtrlExecuteConnection.getName() + ", id:" + mReverseServerCtrlExecuteConnection.getId());
            return RET_SUCCESS;
        } else if (mReverseServerCtrlExecuteConnection.isSameClientAddress(sourceSocket)) {
            final ReverseServerCtrlExecuteConnection oldConnection = mReverseServerCtrlExecuteConnection;
            // Runs on the pool, so the caller gets RET_WAITING at once and this lock is not held
            // while the old thread is awaited.
            CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> {
                long start = System.currentTimeMillis();
                oldConnection.quit();
                try {
                    // Waits up to 10 s for the old thread to end, then 1 s more before taking the
                    // lock; the logged cost includes both.
                    oldConnection.join(10000L);
                    Thread.sleep(1000L);
                    ReverseServerCtrlExecuteConnection newConnection;
                    synchronized (PXCBasePair.this) {
                        if (mReverseServerCtrlExecuteConnection != oldConnection) {
                            // released or taken over meanwhile: this socket is not used
                            sourceSocket.close();
                            return;
                        }
                        // Created and started inside the lock, so release cannot slip between the
                        // check above and the swap.
                        newConnection = new ReverseServerCtrlExecuteConnection(mContext, sourceSocket, mCmdQueue, PXCBasePair.this);
                        mReverseServerCtrlExecuteConnection = newConnection;
                        newConnection.start();
                    }
                    // Called outside the lock and only on this replacement path; the RET_SUCCESS
                    // path does not call onConnect here.
                    onConnect();
                    L.d(TAG, "start new " + newConnection.getName() + " cost:" + (System.currentTimeMillis() - start));
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            });
            return RET_WAITING;
        } else {
            L.e(TAG, "close socket because not same client address");
            return RET_FAILURE;
        }
    }

    public void onControlThreadQuit(long exeThreadId) {
    }

    public void addDisconnectCallBack(@NonNull RemoveableRunnable task) {
        if (!mOnDisconnect.contains(task))
            mOnDisconnect.add(task);
    }

    public void addDisconnectBeforeSetFlagCallBack(@NonNull RemoveableRunnable task) {
        if (!mOnDisconnectBeforeSetFlag.contains(task))
            mOnDisconnectBeforeSetFlag.add(task);
    }

    public void removeDisconnectCallBack(@NonNull RemoveableRunnable task) {
        mOnDisconnect.remove(task);
    }

    public void addConnectCallBack(@NonNull RemoveableRunnable task) {
        if (!mOnConnect.contains(task))
            mOnConnect.add(task);
    }

    public void removeConnectCallBack(@NonNull RemoveableRunnable task) {
        mOnConnect.remove(task);
    }

    public void removeNotSendFromQueue(Class<?>... clazzs) {
        // Matches are collected first and removed in a second loop, so the queue is not changed
        // while it is being iterated.
        synchronized (mCmdQueue) {
            List<SendCmdProcessor> toRemove = new ArrayList<>();
            for (SendCmdProcessor cmdProcessor : mCmdQueue) {
                for (Class<?> clazz : clazzs) {
                    // Exact class match: instances of a subclass of a listed class stay queued.
                    // Each removed command gets onRemove().
                    if (cmdProcessor.getClass() == clazz)
                        toRemove.add(cmdProcessor);
                }
            }
            for (SendCmdProcessor cmdProcessor : toRemove) {
                mCmdQueue.remove(cmdProcessor);
                cmdProcessor.onRemove();
            }
        }
    }

    @Nullable
    public String dump() {
        StringBuilder dumpBuilder = new StringBuilder();
        dumpBuilder.append("Cnt:").append(mCtrlThreads.size()).append("\n");
        synchronized (mCtrlThreads) {
            for (ServerCtrlExecuteThread thread : mCtrlThreads) {
                thread.dump(dumpBuilder);
            }
        }
        if (mReverseServerCtrlExecuteConnection == null) {
            dumpBuilder.append("RSCtrl :").append("null").append("\n");
        } else {
            mReverseServerCtrlExecuteConnection.dump(dumpBuilder);
        }
        return dumpBuilder.toString();
    }

    public boolean isSameClientAddress(@NonNull AbstractSocket newSocket) {
        // Only the first thread the iterator returns is consulted. With no control threads, every
        // new socket is accepted.
        synchronized (mCtrlThreads) {
            if (!mCtrlThreads.isEmpty()) {
                ServerCtrlExecuteThread ser = mCtrlThreads.iterator().next();
                return ser.isSameClientAddress(newSocket);
            }
            return true;
        }
    }

    public static boolean isSameClientAddress(@Nullable AbstractSocket oldSocket, @NonNull AbstractSocket newSocket) {
        if (oldSocket == null || oldSocket.isClosed()) {
            return true;
        }
        return oldSocket.isSameClientAddress(newSocket);
    }

    @CallSuper
    public void mOnDisconnectBeforeSetFlag() {
        L.d(TAG, "onDisconnectBeforeSetFlag ,cnt:" + mOnDisconnectBeforeSetFlag.size());
        synchronized (mOnDisconnectBeforeSetFlag) {
            ArrayList<RemoveableRunnable> toRemove = new ArrayList<>();
            for (RemoveableRunnable task : mOnDisconnectBeforeSetFlag) {
                task.run();

                if (task.removeWhenExecute()) {
                    toRemove.add(task);
                }
            }
            for (RemoveableRunnable task : toRemove) {
                mOnDisconnectBeforeSetFlag.remove(task);
            }
        }
    }

    @CallSuper
    public void onDisconnect() {
        L.d(TAG, "onDisconnect ,cnt:" + mOnDisconnect.size());
        synchronized (mOnDisconnect) {
            ArrayList<RemoveableRunnable> toRemove = new ArrayList<>();
            for (RemoveableRunnable task : mOnDisconnect) {
                task.run();

                if (task.removeWhenExecute()) {
                    toRemove.add(task);
                }
            }
            for (RemoveableRunnable task : toRemove) {
                mOnDisconnect.remove(task);
            }
        }
    }

    @CallSuper
    public void onConnect() {
        // Each task runs in its own try block, so a throwing task is caught and the rest still
        // run; it is still removed if flagged.
        L.d(TAG, "onConnect ,cnt:" + mOnConnect.size());
        synchronized (mOnConnect) {
            ArrayList<RemoveableRunnable> toRemove = new ArrayList<>();
            for (RemoveableRunnable task : mOnConnect) {
                try {
                    task.run();
                } catch (Throwable e) {
                    L.e(TAG, e);
                }
                if (task.removeWhenExecute()) {
                    toRemove.add(task);
                }
            }
            for (RemoveableRunnable task : toRemove) {
                mOnConnect.remove(task);
            }
        }
    }

    public void closeC2P() {
    }

    public void closeP2C() {
    }

    public long getThreadId() {
        if (null != mReverseServerCtrlExecuteConnection) {
            return mReverseServerCtrlExecuteConnection.getId();
        }
        return -1;
    }

    public String getRemoteHostAddress() {
        // Returns an empty string rather than null when no remote address is known; release sets
        // mRemoteAddress to null.
        return mRemoteAddress != null && mRemoteAddress.getHostAddress() != null ? mRemoteAddress.getHostAddress() : "";
    }

    public InetAddress getRemoteAddress() {
        return mRemoteAddress;
    }

    public InetAddress getLocalAddress() {
        return mLocalAddress;
    }

    public PxcCustomProtocolHandler getCustomProtocolHandler() {
        return mPxcCustom;
    }
}
