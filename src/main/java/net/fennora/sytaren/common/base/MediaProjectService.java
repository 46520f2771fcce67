/*
 * Runs the server side of a screen-projection link as a process-wide singleton. startListener and
 * startOldRVStartListen open control and data ServerSockets, and one accept loop per socket hands
 * each admitted client to a per-display execute thread: the data loop registers its threads in
 * mDataExecuteThreads, while control threads are registered through addControlThread. Most other
 * methods read those display-keyed maps to size bitmaps, push screenshots into per-display
 * MediaProjectServiceDoubleImageCacher instances, switch between true and split mirror, and choose
 * how client touches are injected through ReverseControlEventInput. Mirror mode and overlay
 * position changes are reported over the PXCForCar link by sendCurrentStateToCar. Shutdown goes
 * through releaseSocket, which sets mQuitListen, closes the server sockets on a pool thread and
 * then quits and joins every execute thread.
 */
package net.fennora.sytaren.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.HardCodec;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.MediaBitmapCache;
import net.fennora.sytaren.sdk.ECSDKService;
import net.fennora.sytaren.sdk_communication.AbstractServerSocket;
import net.fennora.sytaren.sdk_communication.AbstractSocket;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.NetServerSocket;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_APPSTATUS_BACKGROUND;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_APPSTATUS_FOREGROUND;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCForMCULite;
import net.fennora.sytaren.sdk_communication.PXCForRV;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.ParallelConnect;
import net.fennora.sytaren.sdk_communication.RemoveableRunnable;
import net.fennora.sytaren.utils.EcFps;
import net.fennora.sytaren.utils.EncodeQuality;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.Protocol;
import net.fennora.sytaren.utils.ScreenUtils;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.utils.SystemNotifyManager;
import net.fennora.sytaren.view.model.SoTimeout;

public class MediaProjectService {
    /**
     * Created lazily by getInstance; the static helpers such as isDataReceiving and
     * isCtrlReceiving reach all state through it.
     */
    public static MediaProjectService mMediaProjectService;
    public static final String TAG = "MediaProjectService";
    /**
     * Control listener bound to port 10921 by startListener; releaseSocket closes it on a pool
     * thread and sets it back to null.
     */
    public @Nullable ServerSocket mServerCtrlSocket;
    /**
     * Control listener for the RV path, bound to port 10711 by startOldRVStartListen and closed by
     * releaseOldRVListen.
     */
    public @Nullable ServerSocket mServerCtrlSocketRV;
    /**
     * Data listener bound to port 10920 by startListener and closed by releaseSocket.
     */
    public @Nullable ServerSocket mServerDataSocket;
    /**
     * Data listener for the RV path, bound to port 10710 and closed by releaseOldRVListen.
     */
    public @Nullable ServerSocket mServerDataSocketRV;
    /**
     * Outward callbacks; while it is null, sendCurrentStateToCar sends nothing, getControlType
     * returns -1, processTouchEvent returns early and tip lookups use an empty package name.
     */
    public @Nullable IMediaProjectionListener mOutListener;
    public @NonNull EncodeQuality mEncodeQuality = EncodeQuality.HIGH;
    public @NonNull EcFps mEcFps = EcFps.MIDDLE;
    public boolean isUseSoftEncode;
    public boolean isMovieMode;
    /**
     * Display id to virtual display size. processTouchEventFormRV reads the default display's
     * entry to map RV touches, and removeCtrlThread drops entries only for ids above 0.
     */
    public final Hashtable<Integer, Point> mVirtualDisplaySize = new Hashtable<>();
    /**
     * Per-display image cachers, created on demand by getEncodingData. removeCtrlThread removes
     * entries only for ids above 0, so display 0's cacher stays in place and clearEncodingData
     * only empties its contents.
     */
    public final Hashtable<Integer, MediaProjectServiceDoubleImageCacher> mEncodingDataMap = new Hashtable<>();
    @Nullable
    public MCUMediaProjectServerDataTempThread mDataTempThread;
    /**
     * Created and started by getImageReaderThread, which the constructor calls once; releaseSocket
     * quits it and sets the field to null, so the next getImageReaderThread call creates a fresh
     * one.
     */
    public HandlerThread mImageReaderThread;
    /**
     * Kept apart from mTrueMirror; only isTrueMirrorFlag and setTrueMirrorFlag touch it here.
     */
    public final AtomicBoolean isTrueMirrorFlag = new AtomicBoolean();

    /**
     * Shared by all four accept loops and checked at the top of each pass. A loop blocked in
     * accept sees it only after accept returns or throws, which is why releaseSocket also closes
     * the sockets.
     */
    public @NonNull final AtomicBoolean mQuitListen = new AtomicBoolean(false);

    public static int HOME_CARD_SIZE = 4;
    public static Point HOME_CARD_GRID = new Point();
    /**
     * Display id to data thread. Changes and key-set copies synchronize on the map itself; the
     * accept loop quits any earlier thread for an id before putting the new one, so an id holds at
     * most one registered thread.
     */
    public @NonNull final HashMap<Integer, MediaProjectServerDataExecuteThread> mDataExecuteThreads = new HashMap<>();
    /**
     * Display id to control thread, synchronized on the map for changes and copies.
     * addControlThread quits the old thread for an id before replacing it.
     */
    public @NonNull final HashMap<Integer, MediaProjectServerCtrlExecuteThread> mCtrlExecuteThreads = new HashMap<>();

    /**
     * Package names whose tips were closed; closeThisPackageTips adds an entry only if it is not
     * already present, and isTipsClosed checks membership.
     */
    public @NonNull final List<String> mShowedTipsPackageNames = new ArrayList<>();
    /**
     * Written by onProjectionStatusChanged; isProjectionConnected() bypasses it and returns true
     * for LHU builds.
     */
    public @NonNull final AtomicBoolean isProjectionConnected = new AtomicBoolean(false);
    public boolean showTips;
    public boolean waterPrint;
    /**
     * 0 means no overlay. startOverLay sets it, stopOverLay and stopAndCloseSocket reset it to 0;
     * a nonzero value keeps the background state out of mode 1 in sendCurrentStateToCar, and
     * values above 2 make getControlType return 2.
     */
    public int mCurrentOverlayType = 0x0;
    public IPhoneRomInterface iPhoneRomInterface;
    /**
     * Built by setMirrorOverlayPosition and cleared whenever the projection reports a disconnect.
     */
    @Nullable public ECP_P2C_APPSTATUS_BACKGROUND.MirrorOverlayPos mirrorOverlayPos = null; // 镜像悬浮窗的目标区域
    /**
     * Passed into every app-status command that sendCurrentStateToCar and
     * sendCurrentStateToCarBySelf build.
     */
    public boolean enableAOAHid = true;
    protected final AtomicLong frameClockTimeMillis = new AtomicLong(0L);
    /**
     * The three link objects are fetched once from PXCService in the constructor and never
     * reassigned.
     */
    public final PXCForRV mPxcForRv;
    public final PXCForCar mPxcForCar;
    public final PXCForMCULite mPXCForMCULite;
    /**
     * Created in the constructor inside a try, so it stays null if that construction throws;
     * processTouchEvent and processTouchEventFormRV return early in that case.
     */
    public ReverseControlEventInput mEventInput;
    /**
     * Current mirror mode. It is forced to true when PXCForCar reports fix true mirror (outside
     * one BuildConfigBridge flavor), changed by setTrueMirror and cleared by resetMirrorFlag.
     */
    public boolean mTrueMirror = false;

    /**
     * Accepts data connections and admits a client only when no data thread is registered, the
     * first registered data thread has the same client address, or the client matches a PXCForCar
     * or PXCForMCULite connection in progress; all others are closed. An admitted client must pass
     * receiveFirstCmd, which supplies the display id used to replace any earlier thread for that
     * id.
     */
    public class ServerDataThread extends Thread {
        public AbstractServerSocket mServerSocket;

        public ServerDataThread(AbstractServerSocket socket) {
            super("ServerDataThread");
            mServerSocket = socket;
            // Uses the pool's shared handler so a crash in this loop is reported the same way as
            // pool task failures.
            setUncaughtExceptionHandler(CBThreadPoolExecutor.sThreadUncaughtExceptionHandler);
        }

        @Override
        public void run() {
            L.d(TAG, "ServerDataThread: run： " + mQuitListen.get());
            while (!mQuitListen.get()) {
                // releaseSocket closes the socket from another thread, so a closed socket ends the
                // loop even if mQuitListen was missed.
                if (mServerSocket == null || mServerSocket.isClosed()) {
                    break;
                }
                try {
                    // Blocks until a client connects; once the socket is closed, accept throws and
                    // the catch below ends the loop.
                    AbstractSocket client = mServerSocket.accept();
                    L.cd(TAG, "mDataExecuteThread ******************************* accept data:" + client);
                    if (client != null) {
                        // Disables Nagle batching so small protocol frames go out at once, and
                        // keeps idle connections probed.
                        client.setTcpNoDelay(true);
                        client.setKeepAlive(true);
                        MediaProjectServerDataExecuteThread mDataExecuteThread = null;
                        // Takes only the first entry in HashMap iteration order, so with several
                        // displays the address comparison below is against whichever thread that
                        // happens to be.
                        if (mDataExecuteThreads.size() > 0) {
                            synchronized (mDataExecuteThreads) {
                                for (Integer id : mDataExecuteThreads.keySet()) {
                                    mDataExecuteThread = mDataExecuteThreads.get(id);
                                    break;
                                }
                            }
                        }
                        // A client from the same address as a car or MCU-lite connection in
                        // progress is admitted even when another data thread is already running.
                        boolean isPXCForCarConnecting = mPxcForCar.isConnecting()
                                && mPxcForCar.isSameClientAddress(client);
                        boolean isPXCForMCULiteConnecting = mPXCForMCULite.isConnecting()
                                && mPXCForMCULite.isSameClientAddress(client);
                        L.d(TAG, "isPXCForCarConnecting: " + isPXCForCarConnecting + ", isPXCForMCULiteConnecting: " + isPXCForMCULiteConnecting);
                        if (mDataExecuteThread == null
                                || mDataExecuteThread.isSameClientAddress(client)
                                || isPXCForCarConnecting
                                || isPXCForMCULiteConnecting) {
                            MediaProjectServerDataExecuteThread mExecuteThread;
                            // The MCU-lite check wins over the car check when both match, so such
                            // a client always gets the MCU thread type.
                            if (isPXCForMCULiteConnecting) {
                                mExecuteThread = new MCUMediaProjectServerDataExecuteThread(client);
                            } else {
                                mExecuteThread = new MediaProjectServerDataExecuteThread(client);
                            }
                            // The display id is known only after the first command, so replacing
                            // an old thread and registering must wait for it.
                            if (mExecuteThread.receiveFirstCmd()) {
                                // Quitting before the put matters: quitDataThread removes the id
                                // from the map at its end, so calling it after registering would
                                // drop the new thread. It also joins the old thread for up to 500
                                // ms on this accept thread.
                                quitDataThread(mExecuteThread.getDisplayId().intValue());
                                mExecuteThread.setPriority(Thread.MAX_PRIORITY);
                                mExecuteThread.start();
                                synchronized (mDataExecuteThreads) {
                                    mDataExecuteThreads.put(mExecuteThread.getDisplayId(), mExecuteThread);
                                }
                                L.d(TAG, "start new data thread:" + mExecuteThread.getId() + ",cnt:" + mDataExecuteThreads.size());
                                // Runs after registration, so the device record is written only
                                // for connections that passed the first command.
                                saveConnectedDeviceInfo(client);
                            } else {
                                L.e(TAG, "invalid data connect");
                                client.close();
                            }
                        } else {
                            L.e(TAG, "skip connect");
                            client.close();
                        }
                    }
                } catch (Throwable e) {
                    // Any Throwable, including one from receiveFirstCmd or close, ends the whole
                    // accept loop rather than just this client.
                    L.e(TAG, e);
                    break;
                }
            }
        }
    }

    /**
     * Accepts control connections, optionally wraps them in TLS, waits briefly for a releasing
     * control thread and admits the client under the rules of the data loop, except that no
     * MCU-lite match is checked. The new control thread is started here but not put into
     * mCtrlExecuteThreads; addControlThread is the method here that does that.
     */
    public class ServerCtrlThread extends Thread {
        public AbstractServerSocket mServerSocket;

        public ServerCtrlThread(AbstractServerSocket socket) {
            super("MediaServerCtrlThread");
            mServerSocket = socket;
            L.d(TAG, "ServerCtrlThread: Constructor ");
            setUncaughtExceptionHandler(CBThreadPoolExecutor.sThreadUncaughtExceptionHandler);
        }

        @Override
        public void run() {
            L.d(TAG, "ServerCtrlThread: run " + mQuitListen.get());
            while (!mQuitListen.get()) {
                if (mServerSocket == null || mServerSocket.isClosed()) {
                    L.d(TAG, "mServerSocket is null or closed");
                    break;
                }
                try {
                    AbstractSocket client = mServerSocket.accept();
                    // Wrapping happens before logging and socket options, so those apply to the
                    // wrapped socket when TLS is on.
                    if (client != null && PXCService.getInstance(MainApplication.getInstance()).isTLSEnable()) {
                        client = client.wrap(true);
                    }
                    L.cd(TAG, "mServerCtrlSocket ******************************* accept ctrl:" + client);
                    if (client != null) {
                        MediaProjectServerCtrlExecuteThread ctrlExecuteThread = null;

                        if (mCtrlExecuteThreads.size() > 0) {
                            synchronized (mCtrlExecuteThreads) {
                                for (Integer displayId : mCtrlExecuteThreads.keySet()) {
                                    ctrlExecuteThread = mCtrlExecuteThreads.get(displayId);
                                    break;
                                }
                            }
                        }
                        if (ctrlExecuteThread != null) {
                            L.d(TAG, "ctrlExecuteThread:" + ctrlExecuteThread.getId());
                            // Waits at most 5 × 100 ms = 500 ms for the old thread's onReleased
                            // flag to drop, then continues either way; an interrupted sleep still
                            // counts as one attempt.
                            int waitReleaseCount = 0;
                            while (ctrlExecuteThread.onReleased.get() && waitReleaseCount < 5) {
                                try {
                                    Thread.sleep(100);
                                    L.d(TAG, "wait ctrlExecuteThread release sleep 100ms waitReleaseCount:" + waitReleaseCount);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                waitReleaseCount++;
                            }
                        }
                        client.setTcpNoDelay(true);
                        client.setKeepAlive(true);
                        boolean isPXCForCarConnecting = mPxcForCar.isConnecting()
                                && mPxcForCar.isSameClientAddress(client);
                        // Unlike the data loop, a PXCForMCULite match does not admit a control
                        // client.
                        if (ctrlExecuteThread == null
                                || isPXCForCarConnecting
                                || ctrlExecuteThread.isSameClientAddress(client)) {
                            MediaProjectServerCtrlExecuteThread newCtrlExecuteThread = new MediaProjectServerCtrlExecuteThread(client);
                            if (newCtrlExecuteThread.receiveFirstCmd()) {
                                newCtrlExecuteThread.start();
                                // The count logged is the map size before the new thread registers
                                // itself.
                                L.d(TAG, "start new control thread:" + newCtrlExecuteThread.getId() + ",cnt:" + mCtrlExecuteThreads.size());
                            } else {
                                L.e(TAG, "invalid control connect");
                                client.close();
                            }
                        } else {
                            L.e(TAG, "skip connect");
                            client.close();
                        }
                    }
                } catch (Throwable e) {
                    L.e(TAG, e);
                    break;
                }
            }
            L.d(TAG, "quit while loop!");
        }
    }

    public @NonNull EncodeQuality getEncodeQuality() {
        return mEncodeQuality;
    }

    public void setEncodeQuality(@NonNull EncodeQuality quality) {
        mEncodeQuality = quality;
    }

    public boolean isUseSoftEncode() {
        return isUseSoftEncode;
    }

    public void setUseSoftEncode(boolean useSoftEncode) {
        isUseSoftEncode = useSoftEncode;
    }

    public boolean isMovieMode() {
        return isMovieMode;
    }

    public void setMovieMode(boolean movieMode) {
        // Only stores and logs the flag; nothing in this class reads isMovieMode.
        isMovieMode = movieMode;
        L.d(TAG, "setMovieMode:" + movieMode);
    }

    public void setEcFps(@NonNull EcFps ecFps) {
        mEcFps = ecFps;
    }

    public @NonNull EcFps getEcFps() {
        return mEcFps;
    }

    public boolean isTrueMirrorFlag() {
        return isTrueMirrorFlag.get();
    }

    public void setTrueMirrorFlag(boolean trueMirrorFlag) {
        isTrueMirrorFlag.set(trueMirrorFlag);
    }

    public void setFrameClockTimeMillis(long frameDeltaTimeMillis) {
        frameClockTimeMillis.set(frameDeltaTimeMillis);
    }

    /**
     * Returns null for a display whose size was never set or was removed by removeCtrlThread.
     */
    public Point getVirtualDisplaySize(int displayId) {
        return mVirtualDisplaySize.get(displayId);
    }

    public void setVirtualDisplaySize(int displayId, Point virtualDisplaySize) {
        mVirtualDisplaySize.put(displayId, virtualDisplaySize);
    }

    public boolean getUseSystemVirtualDisplayFlag() {
        // Needs a ROM interface that reports support and canUseSystemVirtualDisplay to agree; a
        // null interface yields false.
        return iPhoneRomInterface != null && iPhoneRomInterface.isCurrentRomSupportSystem() && canUseSystemVirtualDisplay();
    }

    public boolean isConnectToSystem() {
        return iPhoneRomInterface != null && iPhoneRomInterface.isConnectedToSystem();
    }

    /**
     * Outside pipe SDK builds, the system notification is also marked as connected, the same as
     * for a connect through onProjectionStatusChanged.
     */
    public void onReceiveConfigCaptureByEC5_0() {
        if (mOutListener != null) {
            mOutListener.onReceiveConfigCaptureByEC5_0();
        }
        if (!BuildConfigBridge.getImpl().isPipeSdk()) {
            SystemNotifyManager.getInstance().onProjectionConnected();
        }
    }

    public void onProjectionStatusChanged(boolean connected) {
        // The flag is set before the listener runs, so callbacks that query isProjectionConnected
        // see the new value.
        isProjectionConnected.set(connected);
        if (mOutListener != null) {
            mOutListener.onProjectionConnectStatusChange(connected);
        }
        // A stale overlay region must not survive into the next session, so it is dropped on
        // disconnect.
        if (!connected) {
            mirrorOverlayPos = null;
        }
        if (!BuildConfigBridge.getImpl().isPipeSdk()) {
            if (connected) {
                SystemNotifyManager.getInstance().onProjectionConnected();
            } else {
                SystemNotifyManager.getInstance().onProjectionDisconnected();
            }
        }
        // Runs on both connect and disconnect so no pointer stays pressed across a state change;
        // it throws if mEventInput failed to construct.
        mEventInput.resetAllPoint();
    }

    public void onQueryMCUWeather() {
        if (mOutListener != null) {
            mOutListener.onQueryMCUWeather();
        }
    }

    public void onQueryMCUGps() {
        if (mOutListener != null) {
            mOutListener.onQueryMCUGps();
        }
    }

    public boolean isProjectionConnected() {
        // LHU builds report a connection even when no status change was received.
        if (BuildConfigBridge.getImpl().isLHU()) {
            return true;
        }
        return isProjectionConnected.get();
    }

    public boolean canUseSystemVirtualDisplay() {
        // One BuildConfigBridge flavor returns true as soon as the ROM interface reports a system
        // connection; otherwise every later check must pass.
        if (BuildConfigBridge.getImpl().isVivo() && isConnectToSystem()) {
            return true;
        }
        // Otherwise the car link must be connecting with client info present, must not be a Ni
        // product, must report the card flag, and the ROM interface must report a system
        // connection; the first failing check returns false.
        if (!mPxcForCar.isConnecting()) {
            return false;
        }
        ECP_C2P_CLIENT_INFO clientInfo = mPxcForCar.getClientInfo();
        if (clientInfo == null) {
            return false;
        }
        if (mPxcForCar.isNiProduct()) {
            return false;
        }
        if (!mPxcForCar.isIsShowJoviCard()) {
            return false;
        }
        if (!isConnectToSystem()) {
            return false;
        }
        return true;
    }

    /**
     * Synchronized with setTrueMirror and resetMirrorFlag on this instance. Returns -1 for null
     * arguments, otherwise the result of requestSwitchMirrorMode with the current mTrueMirror,
     * which may first be forced to true.
     */
    public synchronized int startMirror(MediaProjectServerCtrlExecuteThread ctrlExecuteThread, final Protocol.ReqConfigCapture configCapture) {
        if (ctrlExecuteThread == null || configCapture == null) {
            L.e(TAG, "ctrlExecuteThread is " + ctrlExecuteThread + " reqConfigCapture is " + configCapture);
            return -1;
        }
        int displayId = configCapture.getDisplayId();
        L.d(TAG, "startMirror() displayId:" + displayId + ", productType:" + mPxcForCar.getDisplayProductType(displayId));
        if (mPxcForCar.isFixTrueMirror() && !BuildConfigBridge.getImpl().isVivo()) {
            mTrueMirror = true;
        }
        return ctrlExecuteThread.requestSwitchMirrorMode(mTrueMirror, configCapture);
    }

    /**
     * Returns 0 in every case: the loop can lower the minimum only to display 0, and an empty map
     * or one without display 0 falls back to 0 below.
     */
    public int getDefaultDisplayId() {
        synchronized (mCtrlExecuteThreads) {
            int minDisplayId = Integer.MAX_VALUE;
            for (int displayId : mCtrlExecuteThreads.keySet()) {
                MediaProjectServerCtrlExecuteThread ctrlExecuteThread = mCtrlExecuteThreads.get(displayId);
                // only display 0 is taken into account
                if (ctrlExecuteThread != null && displayId == 0 && displayId < minDisplayId) {
                    minDisplayId = displayId;
                }
            }
            //              这里主要是处理下使用虚拟触控，需要默认使用0做区分
            if (minDisplayId == Integer.MAX_VALUE) {
                minDisplayId = 0;
            }
            return minDisplayId;
        }
    }

    public @Nullable Protocol.ReqConfigCapture getReqConfigCapture() {
        // Shorthand for display 0; null when no control thread is registered for it.
        return getReqConfigCapture(0);
    }

    public @Nullable Protocol.ReqConfigCapture getReqConfigCapture(int displayId) {
        MediaProjectServerCtrlExecuteThread ctrlExecuteThread = mCtrlExecuteThreads.get(displayId);
        return ctrlExecuteThread != null ? ctrlExecuteThread.getConfigCapture() : null;
    }

    public @Nullable Protocol.ReqConfigCaptureExtend getReqConfigCaptureExtend() {
        // Reads only display 0's control thread.
        MediaProjectServerCtrlExecuteThread ctrlExecuteThread = mCtrlExecuteThreads.get(0);
        return ctrlExecuteThread != null ? ctrlExecuteThread.getConfigCaptureExtend() : null;
    }


    public @Nullable Protocol.ViewAreaConfig getViewAreaConfig() {
        // MCU-lite connections have no view area config, so null is returned before display 0's
        // extended config is looked up.
        if (PXCService.getInstance(MainApplication.getInstance()).isMCULiteType()) {
            return null;
        }
        Protocol.ReqConfigCaptureExtend reqConfigCaptureExtend = getReqConfigCaptureExtend();
        return reqConfigCaptureExtend != null ? reqConfigCaptureExtend.getViewAreaConfig() : null;
    }

    public void removeDataThread(int displayId) {
        // Drops the entry without quitting the thread, unlike quitDataThread.
        synchronized (mDataExecuteThreads) {
            mDataExecuteThreads.remove(displayId);
        }
    }

    public void removeCtrlThread(int displayId) {
        // Display 0's control thread, size and cacher stay registered; quitCtrlThread(0, ...)
        // therefore stops the thread but leaves it in the map, where isCtrlReceiving sees it as
        // quit and addControlThread overwrites it.
        if (displayId > 0) {
            synchronized (mCtrlExecuteThreads) {
                mCtrlExecuteThreads.remove(displayId);
            }
            mVirtualDisplaySize.remove(displayId);
            mEncodingDataMap.remove(displayId);
            L.ps(TAG, "removeCtrlThread " + displayId);
        } else {
            L.d(TAG, "keep thread "+ displayId);
        }
    }

    @Nullable
    public MediaProjectServerDataExecuteThread getDataExecuteThread(int displayid) {
        return mDataExecuteThreads.get(displayid);
    }

    public @Nullable MediaProjectServerCtrlExecuteThread getCtrlExecuteThread(int displayid) {
        return mCtrlExecuteThreads.get(displayid);
    }

    public @NonNull HandlerThread getImageReaderThread() {
        // A thread whose looper is gone is replaced as well as a missing one.
        if (mImageReaderThread == null  || mImageReaderThread.getLooper() == null) {
            mImageReaderThread = new HandlerThread("ImageReaderHandler");
            mImageReaderThread.setUncaughtExceptionHandler(CBThreadPoolExecutor.sThreadUncaughtExceptionHandler);
            mImageReaderThread.start();
            int sleep_count = 5;
            // wait for process looper
            while (mImageReaderThread.getLooper() == null && (sleep_count > 0)) {
                try {
                    Thread.sleep(100);
                    sleep_count--;
                    L.d(TAG, "waiting for looper");
                } catch (InterruptedException e) {
                    L.e(TAG, e);
                }
            }
        }
        return mImageReaderThread;
    }

    public final int getBitmapWidth(int displayid) {
        MediaProjectServerCtrlExecuteThread ctrlExecuteThread = mCtrlExecuteThreads.get(displayid);
        // 0 when the display has no control thread; onScreenShot and dispatchTouchEventForRV treat
        // 0 as an unknown size.
        return ctrlExecuteThread != null ? ctrlExecuteThread.getBitmapWidth() : 0;
    }

    public final int getBitmapHeight(int displayid) {
        MediaProjectServerCtrlExecuteThread ctrlExecuteThread = mCtrlExecuteThreads.get(displayid);
        return ctrlExecuteThread != null ? ctrlExecuteThread.getBitmapHeight() : 0;
    }

    public void setImageCoverData(@Nullable Bitmap bitmap) {
        // Pushed to every registered display as a cover image with maxSize 0; a null bitmap is
        // ignored.
        if (bitmap != null) {
            onScreenShot(bitmap, 0, true, "cover");
        }
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    public boolean isShowTips() {
        return showTips;
    }

    public void setShowWaterPrint(boolean waterPrint) {
        this.waterPrint = waterPrint;
    }

    public boolean showWaterPrint() {
        return waterPrint;
    }

    public int getCurrentOverlayType() {
        return mCurrentOverlayType;
    }

    public boolean isTipsClosed() {
        // Without a listener the lookup uses the empty string, so the result depends on whether an
        // empty name was stored earlier.
        String packageName = "";
        if (mOutListener != null) {
            packageName = mOutListener.getForegroundPackageName();
        }
        return mShowedTipsPackageNames.contains(packageName);
    }

    public void closeThisPackageTips() {
        String packageName = "";
        // An empty package name is stored when no listener is set, and repeat calls for the same
        // package add nothing.
        if (mOutListener != null) {
            packageName = mOutListener.getForegroundPackageName();
        }
        if (!mShowedTipsPackageNames.contains(packageName)) {
            mShowedTipsPackageNames.add(packageName);
        }
    }

    public void setPhoneRomInterface(@NonNull IPhoneRomInterface phone) {
        // Null is ignored despite the annotation, so an existing interface is never cleared
        // through this setter.
        if (phone != null) {
            iPhoneRomInterface = phone;
        }
    }

    public void setEnableAOAHid(boolean enableAOAHid) {
        this.enableAOAHid = enableAOAHid;
        L.cd(TAG, "setEnableAOAHid:" + enableAOAHid);
    }

    /**
     * 设置镜像悬浮窗口的位置信息
     */
    public void setMirrorOverlayPosition(@Nullable Point position, @Nullable Rect size,
                                         @Nullable Point bottomPosition, @Nullable Rect bottomSize) {
        // Both position and size are needed for a region; the bottom pair is optional and, when
        // present, is nested as the app overlay region.
        if (position == null || size == null) {
            this.mirrorOverlayPos = null;
        }else {
            ECP_P2C_APPSTATUS_BACKGROUND.MirrorOverlayPos appOverlayPosition = null;
            if (bottomPosition != null && bottomSize != null) {
                appOverlayPosition = new ECP_P2C_APPSTATUS_BACKGROUND.MirrorOverlayPos(bottomPosition.x, bottomPosition.y, bottomSize.width(), bottomSize.height());
            }
            this.mirrorOverlayPos = new ECP_P2C_APPSTATUS_BACKGROUND.MirrorOverlayPos(position.x, position.y, size.width(), size.height(), appOverlayPosition);
        }
        // State is sent on every call, including when the region is cleared.
        sendCurrentStateToCar();
    }

    public void sendCurrentStateToCar() {
        // Resends using the current mTrueMirror.
        boolean trueMirror = isTrueMirror();
        sendCurrentStateToCar(trueMirror);
    }

    public void sendCurrentStateToCar(boolean trueMirror) {
        // Sends nothing without a listener, when the car link is not connecting, or when the
        // listener sends mirror state itself.
        if (mOutListener == null) {
            return;
        }
        Application application = MainApplication.getInstance();
        PXCForCar pxcForCar = PXCService.getInstance(application).getPXCForCar();
        if (!pxcForCar.isConnecting()) {
            return;
        }
        if (mOutListener.isSendCurrentMirrorStateBySelf()) {
            return;
        }
        ECP_P2C_APPSTATUS_BACKGROUND appstatusCmd;
        // Foreground: mode 1 for true mirror, else 2 without an overlay region and 3 with one.
        // Example: foreground, trueMirror false, region set, gives mode 3.
        if (mOutListener.isOnForeground()) {
            appstatusCmd = new ECP_P2C_APPSTATUS_FOREGROUND(application, isAccessibilityEnable(application), enableAOAHid, mirrorOverlayPos);
            if (trueMirror) {
                appstatusCmd.setMode(1);
            } else if (mirrorOverlayPos == null) {
                appstatusCmd.setMode(2);
            } else {
                appstatusCmd.setMode(3);
            }
        } else {
            appstatusCmd = new ECP_P2C_APPSTATUS_BACKGROUND(application, isAccessibilityEnable(application), enableAOAHid, mirrorOverlayPos);
            // Background mode 1 needs true mirror, no third-party image shown to the car and no
            // overlay; with fix true mirror and no overlay the result depends on one
            // BuildConfigBridge flavor.
            if (trueMirror && !ECSDKService.getInstance().showThirdAppImageToCar() && (mCurrentOverlayType == 0x0)) {
                appstatusCmd.setMode(1);
            } else if (pxcForCar.isFixTrueMirror() && (mCurrentOverlayType == 0x0)) {
                if (BuildConfigBridge.getImpl().isVivo()) {
                    appstatusCmd.setMode(2);
                } else {
                    appstatusCmd.setMode(1);
                }
            } else if (!mOutListener.isSendMirrorModeSplit() && mirrorOverlayPos != null) {
                if (SplitMirrorManager.getInstance().onMirroring()) {
                    appstatusCmd = new ECP_P2C_APPSTATUS_BACKGROUND(application,
                            isAccessibilityEnable(application),
                            enableAOAHid, mirrorOverlayPos, SplitMirrorManager.getInstance().getDisplayOrientation());
                }
                appstatusCmd.setMode(3);
            } else {
                appstatusCmd.setMode(2);
            }
        }
        // The command is queued on the link only if it is still connected.
        pxcForCar.addSendCmdIfConnected(appstatusCmd);
    }

    public void sendCurrentStateToCarBySelf(boolean trueMirror, boolean isSplitForegrupund) {
        // -1 is passed as the forced orientation.
        sendCurrentStateToCarBySelf(trueMirror, isSplitForegrupund, -1);
    }

    /**
     * Skips the listener and connecting checks and sends no overlay region; only modes 1 and 2 are
     * possible, and delivery still depends on addSendCmdIfConnected.
     */
    public void sendCurrentStateToCarBySelf(boolean trueMirror, boolean isSplitForegrupund, int forceOrientation) {
        Application application = MainApplication.getInstance();
        ECP_P2C_APPSTATUS_BACKGROUND appstatusCmd;
        if (isSplitForegrupund) {
            appstatusCmd = new ECP_P2C_APPSTATUS_FOREGROUND(application, isAccessibilityEnable(application), enableAOAHid, null, forceOrientation);
        } else {
            appstatusCmd = new ECP_P2C_APPSTATUS_BACKGROUND(application, isAccessibilityEnable(application), enableAOAHid, null, forceOrientation);
        }
        appstatusCmd.setMode(trueMirror ? 1 : 2);
        mPxcForCar.addSendCmdIfConnected(appstatusCmd);
        L.d(TAG, "sendCurrentStateToCarBySelf trueMirror = " + trueMirror + ", foregroundState = " + isSplitForegrupund +", forceOrientation =" + forceOrientation );
    }

    @SuppressWarnings("deprecation")
    public static @NonNull Display getDefaultDisplay() {
        // Uses the deprecated WindowManager.getDefaultDisplay, hence the suppression; it reads the
        // display from the application context.
        return ((WindowManager) MainApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public void onScreenShot(@Nullable Bitmap bitmapOrg, int maxSize, boolean isCoverImage, String logTag) {
        // The key set is copied under the lock so encoding below does not hold the map while
        // resizing bitmaps.
        ArrayList<Integer> allKeys;
        synchronized (mCtrlExecuteThreads) {
            allKeys = new ArrayList<>(mCtrlExecuteThreads.keySet());
        }
        for (Integer key : allKeys) {
            MediaProjectServerCtrlExecuteThread ctrlExecuteThread = mCtrlExecuteThreads.get(key);
            if (ctrlExecuteThread != null) {
                int bitmapWidth = ctrlExecuteThread.getBitmapWidth();
                int bitmapHeight = ctrlExecuteThread.getBitmapHeight();
                if (bitmapOrg != null && bitmapWidth > 0 && bitmapHeight > 0) {
                    // Scaled to the display's control-thread bitmap size, with maxSize passed
                    // through to the cache.
                    Bitmap image = MediaBitmapCache.getResizedBitmap(bitmapOrg, bitmapWidth, bitmapHeight, maxSize);
                    try {
                        getEncodingData(key).
                                setImage(image, null,
                                        image.getWidth(), image.getHeight(), 0, image.getHeight(),
                                        HardCodec.getInstance(key).getColorIndex(), isCoverImage, key, logTag);
                    } finally {
                        // The resized bitmap goes back to the cache even if setImage throws, but
                        // never the caller's original when no resize was needed.
                        if (image != bitmapOrg) {
                            MediaBitmapCache.pushBackBitmaptoCache(image);
                        }
                    }
                } else if (bitmapOrg == null) {
                    // Logged once per registered display when the bitmap is null.
                    L.e(TAG, "bitmap is null");
                } else {
                    L.e(TAG, "image size =" + bitmapWidth + "*" + bitmapHeight);
                }
            }
        }
    }

    //检查是否支持真镜像能力
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean canUseTrueMirror() {
        // True mirror is possible through a system virtual display or through an existing media
        // projection.
        if (MediaProjectService.getInstance().canUseSystemVirtualDisplay()) {
            return true;
        }
        return MediaProjectImageAvailableListener.getMediaProjection() != null;
    }

    public synchronized void setTrueMirror(final boolean trueMirror) {
        L.ps(TAG, "start setMirror:" + trueMirror);
        // With fix true mirror, a request to leave true mirror is refused and nothing is sent.
        if (mPxcForCar.isFixTrueMirror() && !trueMirror) {
            L.e(TAG, "skip split mirror by fix true mirror");
            return;
        }

        // MCU-lite path: the image reader is set up for the new mode, the flag and listener are
        // updated, and the state is sent even if the listener throws.
        if (PXCService.getInstance(MainApplication.getInstance()).isMCULiteType()
                && mPXCForMCULite.isConnecting() && isProjectionConnected()) {
            MCUMediaDataCache.getInstance().initImageReader(trueMirror);
            try {
                mTrueMirror = trueMirror;
                if (mOutListener != null) {
                    mOutListener.onSetTrueMirror(trueMirror);
                }
            } finally {
                sendCurrentStateToCar(mTrueMirror);
            }
            return;
        }
        // Only control threads whose config is for display 0 take part; the others are skipped.
        ArrayList<Integer> allKeys = new ArrayList<>(mCtrlExecuteThreads.keySet());
        for (Integer key : allKeys) {
            MediaProjectServerCtrlExecuteThread ctrlExecuteThread = mCtrlExecuteThreads.get(key);
            if (ctrlExecuteThread == null) {
                continue;
            }
            final Protocol.ReqConfigCapture configCapture = ctrlExecuteThread.getConfigCapture();
            if (configCapture == null) {
                continue;
            }
            if (configCapture.getDisplayId() != 0) {
                continue;
            }
            MediaProjectServerCtrlExecuteThread executeThread = mCtrlExecuteThreads.get(key);

            L.d(TAG, "mTrueMirror: " + mTrueMirror + " trueMirror: " + trueMirror + ",displayId:" + key);
            // A quit or missing thread gets the flag set directly, with no mode request and no
            // state sent.
            if (executeThread != null && !executeThread.isQuit()) {
                try {
                    int result = executeThread.requestSwitchMirrorMode(trueMirror, configCapture);
                    // support some phone dont support true mirror
                    if (trueMirror) {
                        if (result == 113) {
                            mTrueMirror = trueMirror;
                            if (mOutListener != null) {
                                mOutListener.onSetTrueMirror(trueMirror);
                            }
                        }
                    } else {
                        mTrueMirror = trueMirror;
                        if (mOutListener != null) {
                            mOutListener.onSetTrueMirror(trueMirror);
                        }
                    }
                    L.d(TAG, "setTrueMirror 0x" + Integer.toHexString(result));
                } finally {
                    // Runs even if requestSwitchMirrorMode throws, so the car receives whichever
                    // mode mTrueMirror holds afterwards.
                    sendCurrentStateToCar(mTrueMirror);
                }
            } else {
                L.d(TAG, "else trueMirror: " + trueMirror);
                mTrueMirror = trueMirror;
            }
        }
        // With no control threads the flag is stored as requested, to be used by the next
        // startMirror or state report.
        if (allKeys.isEmpty()) {
            L.e(TAG, "CtrlExecuteThread is null");
            mTrueMirror = trueMirror;
        }
    }

    /**
     * Synchronized on the class so concurrent first calls create a single instance.
     */
    public static synchronized MediaProjectService getInstance() {
        if (mMediaProjectService == null)
            mMediaProjectService = new MediaProjectService();
        return mMediaProjectService;
    }

    public MediaProjectService() {
        mPxcForRv = PXCService.getInstance(MainApplication.getInstance()).getPXCForRV();
        mPxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        mPXCForMCULite = PXCService.getInstance(MainApplication.getInstance()).getPXCForMCULite();
        // removeWhenExecute returns false, so the callback stays registered and reapplies the
        // fix-true-mirror rule on every car connect.
        mPxcForCar.addConnectCallBack(new RemoveableRunnable() {
            @Override
            public void run() {
                if (mPxcForCar.isFixTrueMirror() && !BuildConfigBridge.getImpl().isVivo()) {
                    mTrueMirror = true;
                }
            }

            @Override
            public boolean removeWhenExecute() {
                return false;
            }
        });
        try {
            mEventInput = new ReverseControlEventInput(this);
        } catch (Exception e) {
            L.e(TAG, e);
        }
        // Starts the image reader thread eagerly so it is ready before the first display needs it.
        getImageReaderThread();

    }

    public boolean startListener(boolean useWIFI ) {
        // Listens with no socket timeout.
        return startListener(useWIFI, null);
    }

    /**
     * Clears mQuitListen, then opens only sockets that are missing or closed, so repeated calls do
     * not start duplicate loops. With useWIFI the socket binds to all interfaces (null address),
     * otherwise to the address from InetAddress.getLocalHost(); the backlog is 1000. If the
     * control socket fails, the data socket is not attempted and false is returned.
     */
    public synchronized boolean startListener(boolean useWIFI,@Nullable SoTimeout soTimeout) {
        L.cd(TAG, "startListener: " + useWIFI + ", soTimeout:" + soTimeout + " fix short value error");
        try {
            mQuitListen.set(false);
            if (mServerCtrlSocket == null || mServerCtrlSocket.isClosed()) {
                mServerCtrlSocket = new ServerSocket(10921, 1000, useWIFI ? null : InetAddress.getLocalHost());
                new ServerCtrlThread(new NetServerSocket(mServerCtrlSocket,soTimeout)).start();
            }
            if (mServerDataSocket == null || mServerDataSocket.isClosed()) {
                mServerDataSocket = new ServerSocket(10920, 1000, useWIFI ? null : InetAddress.getLocalHost());
                new ServerDataThread(new NetServerSocket(mServerDataSocket, soTimeout)).start();
            }
            return true;
        }catch (Throwable e) {
            L.e(TAG, e);
        }
        return false;
    }

    public boolean isAccessibilityEnable(Context context) {
        // The context parameter is not read; a usable system virtual display counts as enabled,
        // otherwise the listener decides.
        if (MediaProjectService.getInstance().canUseSystemVirtualDisplay()) {
            return true;
        }
        return mOutListener != null && mOutListener.isAccessibilityEnable();
    }

    public boolean showAccessiblyPremise(Context context) {
        if (mOutListener == null) {
            return false;
        }
        if (isAccessibilityEnable(context)) {
            return false;
        }
        // Without client info there is nothing to judge, so no premise is shown.
        final ECP_C2P_CLIENT_INFO connectDeviceInfo = mPxcForCar.getClientInfo();
        if (connectDeviceInfo == null) {
            return false;
        }
        // A USB ADB transport on Android above P shows the premise before the channel setting is
        // consulted.
        if (connectDeviceInfo.getTransportType() == ECP_C2P_CLIENT_INFO.ECP_TRANSPORT_ANDROID_USB_ADB && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return true;
        }
        // Otherwise the channel setting must be on and the client must use a Wi-Fi transport.
        if (!SpUtil.getBoolean(context, "sp_accessibility_control", false)) {
            L.i(TAG, "accessibility control is disable in current channel");
            return false;
        }
        return connectDeviceInfo.isWifiTransportType();
    }

    public void setMediaProjectListener(IMediaProjectionListener list) {
        mOutListener = list;
    }

    /**
     * The legacy RV listener uses 10711 for control and 10710 for data and always binds to
     * getLocalHost. It shares mQuitListen with startListener, so releaseSocket also stops these
     * loops; releaseOldRVListen only closes the RV sockets and leaves the flag unset.
     */
    public boolean startOldRVStartListen() {
        L.cd(TAG, "startOldRVStartListen: ");
        try {
            mQuitListen.set(false);
            if (mServerCtrlSocketRV == null || mServerCtrlSocketRV.isClosed()) {
                mServerCtrlSocketRV = new ServerSocket(10711, 1000, InetAddress.getLocalHost());
                new ServerCtrlThread(new NetServerSocket(mServerCtrlSocketRV, null)).start();
            }
            if (mServerDataSocketRV == null || mServerDataSocketRV.isClosed()) {
                mServerDataSocketRV = new ServerSocket(10710, 1000, InetAddress.getLocalHost());
                new ServerDataThread(new NetServerSocket(mServerDataSocketRV,null)).start();
            }
            return true;
        }catch (Throwable e) {
            L.e(TAG, e);
        }
        return false;
    }

    public void releaseOldRVListen() {
        L.d(TAG, "releaseOldRVListen");
        // Each RV accept loop exits when its accept fails on the closed socket. The closing runs
        // on the pool, so this returns before the sockets are closed.
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> {
            if (mServerCtrlSocketRV != null) {
                try {
                    mServerCtrlSocketRV.close();
                } catch (IOException e) {
                    L.e(TAG, e);
                }
                mServerCtrlSocketRV = null;
            }
            if (mServerDataSocketRV != null) {
                try {
                    mServerDataSocketRV.close();
                } catch (IOException e) {
                    L.e(TAG, e);
                }
                mServerDataSocketRV = null;
            }
        });
    }

    public void setActivitySize(Activity activity) {
        // A null activity is ignored; the cutout, status bar and navigation bar heights and the
        // full-screen state are handed to the event input.
        if (activity != null) {
            mEventInput.setActivitySize(ScreenUtils.getCutoutHeight(activity),
                    ScreenUtils.getStatusHeight(activity),
                    ScreenUtils.getNavigationBarHeight(activity),
                    ScreenUtils.isFullScreen(activity));
        }
    }

    /**
     * Quits and joins the thread for up to 500 ms, then removes the id even when the thread was
     * absent or already quit. It is synchronized on this instance and is also called from the data
     * accept loop.
     */
    public final synchronized void quitDataThread(int displayId) {
        MediaProjectServerDataExecuteThread dataExecuteThread = mDataExecuteThreads.get(displayId);
        if (dataExecuteThread != null && !dataExecuteThread.isQuit()) {
            long t1 = System.currentTimeMillis();
            dataExecuteThread.quit();
            try {
                dataExecuteThread.join(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            L.ps(TAG, "quitDataThread cost:" + (System.currentTimeMillis() - t1));
        } else {
            L.ps(TAG, "quitDataThread mDataExecuteThread " + dataExecuteThread);
        }
        synchronized (mDataExecuteThreads) {
            mDataExecuteThreads.remove(displayId);
        }
    }

    public synchronized void quitDataThread() {
        ArrayList<Integer> allKeys;
        synchronized (mDataExecuteThreads) {
            // Keys are copied first because quitDataThread removes entries while this loops.
            allKeys = new ArrayList<>(mDataExecuteThreads.keySet());
        }
        for (Integer displayId : allKeys) {
            quitDataThread(displayId.intValue());
        }
    }

    public synchronized void quitTempDataThread() {
        // Waits up to 500 ms; the field keeps pointing at the quit thread.
        if (mDataTempThread != null && !mDataTempThread.isQuit()) {
            long t1 = System.currentTimeMillis();
            mDataTempThread.quit();
            try {
                mDataTempThread.join(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            L.d(TAG, "quitTempDataThread cost:" + (System.currentTimeMillis() - t1));
        } else {
            L.d(TAG, "quitTempDataThread mDataTempThread " + mDataTempThread);
        }
    }

    public void quitMCUPXCThread() {
        // Releases the MCU-lite link only while it reports connecting.
        if (mPXCForMCULite.isConnecting()) {
            mPXCForMCULite.release();
            L.d(TAG, "quitMCUPXCThread");
        }
    }

    /**
     * preserveScreen is handed to the thread's quit; the join waits at most 500 ms.
     * removeCtrlThread then drops the entry only for ids above 0.
     */
    public final synchronized void quitCtrlThread(int displayId, boolean preserveScreen) {
        MediaProjectServerCtrlExecuteThread ctrlExecuteThread = mCtrlExecuteThreads.get(displayId);
        if (ctrlExecuteThread != null && !ctrlExecuteThread.isQuit()) {
            long t1 = System.currentTimeMillis();
            ctrlExecuteThread.quit(preserveScreen);
            try {
                ctrlExecuteThread.join(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            L.d(TAG, "quitCtrlThread " + (System.currentTimeMillis() - t1));
        }
        removeCtrlThread(displayId);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public synchronized void stopAndCloseSocket() {
        L.ps(TAG, "stopAndCloseSocket");
        ParallelConnect.INSTANCE.resetConnectedFlag();
        quitDataThread();
        quitTempDataThread();
        ArrayList<Integer> allKeys;
        synchronized (mCtrlExecuteThreads) {
            allKeys = new ArrayList<>(mCtrlExecuteThreads.keySet());
        }
        L.d(TAG, "mCtrlExecuteThreads size = " + mCtrlExecuteThreads.size());
        for (Integer displayId : allKeys) {
            quitCtrlThread(displayId, true);
        }
        mCurrentOverlayType = 0;
    }

    /**
     * Returns 2 when the overlay type is above 2, -1 without a listener or when input is blocked,
     * 1 for RV control type 0, 3 when accessibility is used, and 0 otherwise, including the
     * split-screen case. These are the codes processTouchEvent dispatches on.
     */
    public int getControlType() {
        int overlayType = getCurrentOverlayType();
        if (overlayType > 0x2) {
            return 0x2;
        }
        if (mOutListener == null) {
            return -1;
        }
        if (!mOutListener.isSplitScreenType()) {
            ECP_C2P_CLIENT_INFO clientInfo = mPxcForCar.getClientInfo();
            // The RV path applies while RV is connecting and the car client is absent or on USB
            // ADB; otherwise the car client's transport decides.
            if (mPxcForRv.isConnecting() && (clientInfo == null || clientInfo.getTransportType() == ECP_C2P_CLIENT_INFO.ECP_TRANSPORT_ANDROID_USB_ADB)) {
                int rvControlType = mPxcForRv.getControlType();
                if (rvControlType == 0) {
                    return 1;
                } else if (isAccessibilityEnable(MainApplication.getInstance())) {
                    return 0x3;
                } else if (!mOutListener.isOnForeground() || mOutListener.isKeyboardShowed()) {
                    return -1;
                }
            } else {
                if (supportReverseControl(clientInfo) && isAccessibilityEnable(MainApplication.getInstance())) {
                    return 0x3;
                }
                // in foreground a shown keyboard blocks control, in background only a shown third-party image allows it
                boolean blocked = mOutListener.isOnForeground()
                        ? mOutListener.isKeyboardShowed()
                        : !ECSDKService.getInstance().showThirdAppImageToCar();
                if (blocked) {
                    return -1;
                }
            }
        }
        return 0x0;
    }

    public void releaseSocket() {
        L.d(TAG, "releaseSocket()");
        // The flag is set first so that each accept loop exits once the closing below makes accept
        // throw.
        mQuitListen.set(true);
        // Socket closing and thread shutdown run on the pool, so this returns before they finish.
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> {
            if (mServerCtrlSocket != null) {
                try {
                    mServerCtrlSocket.close();
                } catch (IOException e) {
                    L.e(TAG, e);
                }
                mServerCtrlSocket = null;
            }
            if (mServerDataSocket != null) {
                try {
                    mServerDataSocket.close();
                } catch (IOException e) {
                    L.e(TAG, e);
                }
                mServerDataSocket = null;
            }
            stopAndCloseSocket();
        });
        // The image reader thread is quit right away on the caller's thread, not in the pool task.
        if (mImageReaderThread != null) {
            mImageReaderThread.quit();
            mImageReaderThread = null;
        }
    }

    public static boolean isDataReceiving() {
        // Uses the default display id, which getDefaultDisplayId resolves to 0.
        return isDataReceiving(MediaProjectService.getInstance().getDefaultDisplayId());
    }

    public static boolean isCtrlReceiving() {
        return isCtrlReceiving(MediaProjectService.getInstance().getDefaultDisplayId());
    }

    public static boolean isDataReceiving(int displayId) {
        MediaProjectServerDataExecuteThread mDataExecuteThread = MediaProjectService.getInstance().mDataExecuteThreads.get(displayId);
        // True only while a thread is registered for the id and has not quit.
        boolean isAlreadConnected = mDataExecuteThread != null && !mDataExecuteThread.isQuit();
        L.d(TAG, "isDataReceiving: " + isAlreadConnected);
        return isAlreadConnected;
    }

    public static boolean isCtrlReceiving(int displayId) {
        MediaProjectServerCtrlExecuteThread mCtrlExecuteThread = MediaProjectService.getInstance().mCtrlExecuteThreads.get(displayId);
        // A quit display-0 thread stays in the map, so the isQuit test is what makes this report
        // false.
        boolean isAlreadConnected = mCtrlExecuteThread != null && !mCtrlExecuteThread.isQuit();
        L.d(TAG, "isCtrlReceiving: " + isAlreadConnected);
        return isAlreadConnected;
    }

    public synchronized void resetMirrorFlag() {
        mTrueMirror = false;
    }

    public void stopOverLay() {
        mCurrentOverlayType = 0;
        // getEncodingData creates a cacher for any display that has none, then the cover image is
        // skipped for each control display.
        ArrayList<Integer> allKeys = new ArrayList<>(mCtrlExecuteThreads.keySet());
        for (Integer key : allKeys) {
            getEncodingData(key).skipCoverImage();
        }
    }

    public MediaProjectServiceDoubleImageCacher getEncodingData(int displayId) {
        // Never returns null: a missing cacher is created and stored under the map lock.
        synchronized (mEncodingDataMap) {
            if (!mEncodingDataMap.containsKey(displayId)) {
                mEncodingDataMap.put(displayId, new MediaProjectServiceDoubleImageCacher(this, displayId));
            }
            return mEncodingDataMap.get(displayId);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void startOverLay(int overlayType) {
        // The type is stored before the listener is told, so callbacks see the new overlay type.
        mCurrentOverlayType = overlayType;
        if (mOutListener != null) {
            mOutListener.onProjectionOverlayStartTransfer(mCurrentOverlayType);
        }
    }

    public void sendTouchBySystem(MotionEvent event) {
        // Without a ROM interface the touch is dropped.
        if (iPhoneRomInterface != null) {
            iPhoneRomInterface.sendTouchBySystem(event);
        }
    }


    public void addControlThread(int displayId, MediaProjectServerCtrlExecuteThread thread) {
        // Quits and joins any old thread for this id with preserveScreen false before replacing
        // it; for id 0 the old entry stays until the put overwrites it.
        quitCtrlThread(displayId, false);
        synchronized (mCtrlExecuteThreads) {
            mCtrlExecuteThreads.put(displayId, thread);
        }
        L.d(TAG, "add new control thread,displayId:" + displayId + ",cnt:" + mCtrlExecuteThreads.size());
    }

    public void releaseImageReader() {
        ArrayList<Integer> allKeys;
        synchronized (mCtrlExecuteThreads) {
            allKeys = new ArrayList<>(mCtrlExecuteThreads.keySet());
        }
        // Every control thread releases its reader; among data threads only the MCU variant does.
        for (Integer key : allKeys) {
            MediaProjectServerCtrlExecuteThread ctrlExecuteThread = mCtrlExecuteThreads.get(key);
            if (ctrlExecuteThread != null) {
                ctrlExecuteThread.releaseImageReader();
            }
        }
        ArrayList<Integer> tempKeys;
        synchronized (mDataExecuteThreads) {
            tempKeys = new ArrayList<>(mDataExecuteThreads.keySet());
        }
        L.d(TAG, "releaseImageReader: " + tempKeys);
        for (Integer key : tempKeys) {
            MediaProjectServerDataExecuteThread dataExecuteThread = mDataExecuteThreads.get(key);
            if (dataExecuteThread instanceof MCUMediaProjectServerDataExecuteThread) {
                ((MCUMediaProjectServerDataExecuteThread) dataExecuteThread).releaseImageReader();
            } else {
                L.d(TAG, "thread: " + dataExecuteThread);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void dispatchTouchEventForRV(int deviceWidth, int deviceHeight, final int x, final int y, final int action, int keyCode, int slot) {
        L.d(TAG, "dispatchTouchEventForRV: action:" + action + " x:" + x + " y:" + y);
        try {
            int displayId = getDefaultDisplayId();
            // A zero width or height from the caller is replaced with the control thread's bitmap
            // size.
            if (deviceWidth == 0 || deviceHeight == 0) {
                deviceWidth = getBitmapWidth(displayId);
                deviceHeight = getBitmapHeight(displayId);
            }
            // With no size known or no data thread, the raw x and y are injected unmapped;
            // otherwise they are mapped through processTouchEventFormRV. Example: deviceWidth 0
            // and no control thread leave both sizes 0, so the raw point goes to display 0.
            if (deviceWidth == 0 || deviceHeight == 0 || !isDataReceiving()) {
                mEventInput.injectMotionEvent(InputDevice.SOURCE_TOUCHSCREEN, action, keyCode,
                        SystemClock.uptimeMillis(), x, y, 1.0f, displayId);
            } else {
                processTouchEventFormRV(InputDevice.SOURCE_TOUCHSCREEN, action, keyCode,
                        SystemClock.uptimeMillis(), deviceWidth, deviceHeight, x, y, 1.0f, slot);
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void processTouchEvent(@NonNull Protocol.ReqConfigCapture configCapture, @NonNull Protocol.ReqScreenEvent reqScreenEvent,
                                  @NonNull Point realScreenSize, int rotation, int controlType, int displayId) throws InvocationTargetException, IllegalAccessException {
        // Nothing is injected when the event input failed to construct or no listener is set.
        if (mEventInput == null || mOutListener == null) {
            L.e(TAG, "mEventInput is " + mEventInput + ",mCurrentActivity is " + mOutListener);
            return;
        }
        switch (controlType) {
            case 0x0:
                // Real resolution is used when third-party images are shown to the car; otherwise
                // only virtual map or split-screen types use it, and fix true mirror forces
                // rotation 2.
                boolean isRealRes = true;
                if (!ECSDKService.getInstance().showThirdAppImageToCar()) {
                    isRealRes = mOutListener.isVirtualMapType() || mOutListener.isSplitScreenType();
                    if (mPxcForCar.isFixTrueMirror()) {
                        rotation = 2;
                    }
                }
                mEventInput.injectMotionEventSplit(configCapture, reqScreenEvent, realScreenSize, rotation, isRealRes, displayId);
                break;
            case 0x1:
                //use rv
                mEventInput.injectMotionEventByRV(configCapture, reqScreenEvent, realScreenSize, rotation);
                break;
            case 0x3:
                //use accessibility to processs
                mEventInput.injectMotionEventAccessibility(configCapture, reqScreenEvent, realScreenSize, rotation);
                break;
            default:
                L.e(TAG, "mEventInput is " + mEventInput + ",controlType is " + controlType);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void processTouchEventFormRV(int source, int action, int keyCode, final long when, int preValue, int actValue, float x, float y, final float pressure, int slot) throws InvocationTargetException, IllegalAccessException {
        L.d(TAG, "processTouchEventFormRV: ");
        if (mEventInput != null) {
            PointF outTouchPoint = new PointF();
            int orientation = OrientationManager.get().getMirrorOrientation();
            final int displayId = getDefaultDisplayId();
            Point virtualDisplaySize = getVirtualDisplaySize(displayId);
            int horiz = virtualDisplaySize.x;
            int vecti = virtualDisplaySize.y;
            L.v(TAG, "rv use virtual display size " + virtualDisplaySize);
            StringBuilder log = new StringBuilder();
            float result = ReverseControlEventInput.mapPoint(orientation, (int) x, (int) y, preValue, actValue, horiz, vecti, outTouchPoint, "rv", log);
            final float tempx = outTouchPoint.x;
            final float tempy = outTouchPoint.y;
            log.append(" action:");
            log.append(action);
            log.append(",slot:");
            log.append(slot);
            L.v(TAG, log.toString());
            // mapPoint returning 0 means the point could not be mapped, so the event is dropped.
            if (result == 0.0f) {
                return;
            }
            mEventInput.injectMotionEvent(source, action, keyCode, when, tempx, tempy, pressure, displayId);
        }
    }

    public @NonNull String dump() {
        StringBuilder sb = new StringBuilder();
        // Each map is walked under its own lock so the dump is consistent per map.
        synchronized (mCtrlExecuteThreads) {
            for (MediaProjectServerCtrlExecuteThread ctrlExecuteThread : mCtrlExecuteThreads.values()) {
                sb.append("ctrl:")
                        .append(ctrlExecuteThread)
                        .append('\n');
            }
        }

        synchronized (mDataExecuteThreads) {
            for (MediaProjectServerDataExecuteThread dataExecuteThread : mDataExecuteThreads.values()) {
                sb.append("data:")
                        .append(dataExecuteThread)
                        .append('\n');
            }
        }
        return sb.toString();
    }

    public boolean isECTester() {
        // True only when the car client's HUID equals the fixed test identifier.
        final ECP_C2P_CLIENT_INFO connectDeviceInfo = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().getClientInfo();
        return connectDeviceInfo != null && "mideto_sdk_test_uuid".equals(connectDeviceInfo.getHUID());
    }

    public boolean isSplitScreenMode() {
        // DA products need the car link connecting, cover mode and split mirror; others count LHU
        // builds as split, or need a running data thread, cover mode and split mirror.
        return isDAProduct() ?
                (!isTrueMirror() && mPxcForCar.isCoverMode() && mPxcForCar.isConnecting())
                : (BuildConfigBridge.getImpl().isLHU())
                || (isDataReceiving() && !isTrueMirror() && mPxcForCar.isCoverMode());
    }

    public boolean isDAProduct() {
        return mPxcForCar.isDAProduct();
    }

    public boolean isNiProduct() {
        return mPxcForCar.isNiProduct();
    }

    public boolean isStandardProduct() {
        return mPxcForCar.isStandardProduct();
    }

    public boolean isTrueMirror() {
        return mTrueMirror;
    }

    public boolean isFixTrueMirror() {
        return mPxcForCar.isFixTrueMirror();
    }


    public static boolean supportReverseControl(ECP_C2P_CLIENT_INFO clientInfo) {
        // Needs client info and the channel setting on; then a Wi-Fi transport, or transport type
        // 0 on Android above P, allows reverse control.
        if (clientInfo == null) {
            return false;
        }
        if (!SpUtil.getBoolean(MainApplication.getInstance(), "sp_accessibility_control", false)) {
            return false;
        }
        int transportType = clientInfo.getTransportType();
        L.v(TAG, "transport type is:" + transportType);
        return clientInfo.isWifiTransportType()
                || (transportType == 0 && Build.VERSION.SDK_INT > Build.VERSION_CODES.P);
    }

    public void clearEncodingData(String from) {
        // Clears each cacher's contents under the map lock but keeps the entries, so
        // getEncodingData returns the same instances afterwards.
        synchronized (mEncodingDataMap) {
            long t1 = System.currentTimeMillis();
            for (Integer key : mEncodingDataMap.keySet()) {
                MediaProjectServiceDoubleImageCacher cacher = mEncodingDataMap.get(key);
                if (cacher != null) {
                    cacher.clear();
                }
            }
            L.d(TAG, "clearEncodingData() from:" + from + ", cost:" + (System.currentTimeMillis() - t1));
        }
    }

    public void sendKeyEventBySystem(int keyCode) {
        // Both forwarders do nothing without a ROM interface.
        if (iPhoneRomInterface != null) {
            iPhoneRomInterface.sendKeyEventBySystem(keyCode);
        }
    }

    public void sendAsrTextToSystem(String asrText) {
        if (iPhoneRomInterface != null) {
            iPhoneRomInterface.sendAsrTextToSystem(asrText);
        }
    }

    /**
     * Saves the connected device's HUID and remote address.
     *
     * @param clientSocket The socket containing the remote device information
     */
    public final void saveConnectedDeviceInfo(AbstractSocket clientSocket) {
        // onConnected runs before any check, so it happens even when nothing is saved.
        ParallelConnect.INSTANCE.onConnected();
        try {
            String remoteIP = clientSocket.getHostAddress();
            if (remoteIP == null || remoteIP.isEmpty()) {
                L.e(TAG, "saveConnectedDeviceInfo: remote IP is empty");
                return;
            }

            ECP_C2P_CLIENT_INFO clientInfo = mPxcForCar.getClientInfo();
            if (clientInfo == null) {
                L.e(TAG, "saveConnectedDeviceInfo: clientInfo is null");
                return;
            }

            String deviceHUID = clientInfo.getHUID();
            // Nothing is saved without both a remote address and a non-empty HUID; any exception
            // is logged rather than passed to the accept loop.
            if (TextUtils.isEmpty(deviceHUID)) {
                L.e(TAG, "saveConnectedDeviceInfo: deviceName or macAddress is empty");
                return;
            }
            ParallelConnect parallelConnect = ParallelConnect.INSTANCE;
            parallelConnect.saveDevice(deviceHUID, remoteIP);
        } catch (Exception e) {
            L.e(TAG, e, "Failed to save connected device info");
        }
    }

}
