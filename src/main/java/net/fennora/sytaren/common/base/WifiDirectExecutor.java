/*
 * Runs Wi-Fi Direct peer scanning on its own HandlerThread, either as a timed background polling
 * cycle or as one continuous scan driven by the UI. Background polling works out a round count
 * from a total window and per-round scan and pause lengths. The inner handler then alternates
 * start and stop messages until that count runs out. The mUIRunning and mBackgroundRunning flags
 * tie the two modes together: a UI scan blocks background polling, and starting a UI scan clears
 * the background flag. Each start first stops the current scanner and passes its follow-up work
 * through stopScanner.
 */
package net.fennora.sytaren.common.base;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.BleBridge;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.WeakReferenceHandler;

/**
 * 管理wlan直连的后台轮询扫描和UI层扫描
 */
public class WifiDirectExecutor {
    private final static String TAG = "WifiDirectExecutor";
    /**
     * Start rounds left in the current background cycle; the handler decrements it on each start
     * message.
     */
    public int mCount;
    /**
     * Total background window and per-round scan and pause lengths, all in milliseconds.
     */
    public int mSumTime = 300 * 1000;
    public int mDiscoverStartTime = 8 * 1000;
    public int mDiscoverStopTime = 2 * 1000;

    public boolean mBackgroundRunning = false;
    public boolean mUIRunning = false;
    /**
     * Bound to the dedicated thread's looper, so handleMessage runs on that thread.
     */
    public final InnnerHandler mHandler;

    public WifiDirectExecutor(Context context) {
        // This thread runs until destroy quits its looper.
        HandlerThread handlerThread = new HandlerThread("wifidirect");
        handlerThread.start();
        mHandler = new InnnerHandler(this, handlerThread.getLooper());
    }
    
    public final boolean isWifiEnabled() {
        try {
            // Any failure, such as the service cast or lookup throwing, is reported as Wi-Fi being
            // off.
            return ((WifiManager) MainApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        } catch (Throwable e) {
            L.e(TAG, e);
            return false;
        }
    }


    public final void stopScanner(@Nullable Runnable runnable) {
        Application application = MainApplication.getInstance();
        // While a Wi-Fi Direct connection is in progress, the stop is skipped and the runnable is
        // dropped, so the caller's follow-up never runs.
        if (WifiDirectHandler.getInstance(application).isConnecting()) {
            L.w(TAG, "not do stopScanner because wlan is connecting");
        } else {
            if (runnable != null) {
                // The follow-up is posted to the shared thread pool 200 ms after the scanner
                // invokes the stop callback.
                WifiDirectScanner.getInstance(application).stopScanner(() -> CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(runnable, 200));
            } else {
                WifiDirectScanner.getInstance(application).stopScanner(null);
            }
        }
    }

    public final void removeAllMessage() {
        // A null token clears every pending start and stop message, which ends any polling loop in
        // progress.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void startSpecificScanner() {
        L.d(TAG,"startSpecificScanner: "+mUIRunning);
        if (mUIRunning) {
            startUIScan();
        } else {
            startBackgroundScan();
        }
    }

    public void startBackgroundScan() {
        startBackgroundScan(false);
    }

    public void startBackgroundScan(boolean force) {
        Application application = MainApplication.getInstance();
        // This channel uses shorter rounds: 3 s scan plus 1 s pause gives 300000 / 4000 = 75
        // rounds, against 30 rounds for the 8 s plus 2 s default.
        boolean isHYTY126Channel = ChannelUtil.isCAFTP2PChannel(application);
        L.d(TAG, "startBackgroundScan channel = " + ChannelUtil.getLinkChannel(application) + ", isHYTY126Channel = " + isHYTY126Channel);
        if (isHYTY126Channel) {
            mDiscoverStartTime = 3 * 1000;
            mDiscoverStopTime = 1 * 1000;
        } else {
            mDiscoverStartTime = 8 * 1000;
            mDiscoverStopTime = 2 * 1000;
        }
        startBackgroundScan(300 * 1000, mDiscoverStartTime, mDiscoverStopTime, force);
    }

    /**
     * 开启后台轮询
     */
    public final void startBackgroundScan(int sumTime, int discoverStartTime, int discoverStopTime, boolean force) {
        // Each guard returns without changing any state, so a refused start leaves the flags as
        // they were.
        if (!isWifiEnabled()) {
            L.w(TAG, "wifi is not open");
            return;
        }
        if (!WifiDirectUtil.isEnable()) {
            L.w(TAG, "wifi disable");
            return;
        }

        if (isConnecting()) {
            L.w(TAG, "pxc is connecting");
            return;
        }

        if (mUIRunning) {//如果UI层在扫描了就不执行后台扫描了
            L.d(TAG, "UI scan is running");
            return;
        }

        if (!BleBridge.getImpl().getNeedScanWhenDisconnectEC()) {
            L.d(TAG, "cant need scan when disconnect ec ");
            return;
        }

        // With force set, a running background cycle is restarted from a fresh count instead of
        // being refused.
        if (!force && mBackgroundRunning) {
            L.d(TAG, "background scan is running");
            return;
        }

        // Stored before the stop because the lambda reads these fields when it runs later.
        mSumTime = sumTime;
        mDiscoverStartTime = discoverStartTime;
        mDiscoverStopTime = discoverStopTime;
        removeAllMessage();
        stopScanner(() -> {
            // Integer division, for example 300000 / (8000 + 2000) = 30. The two durations must
            // sum to a positive value.
            mCount = mSumTime / (mDiscoverStartTime + mDiscoverStopTime);
            mHandler.sendEmptyMessage(MSG_DISCOVER_START);
            // Set on the thread-pool thread once polling has begun, not when startBackgroundScan
            // returns.
            mBackgroundRunning = true;
            L.d(TAG, "startBackgroundScan: " + mCount);
        });
    }

    /**
     * 开启前台的扫描
     */
    public void startUIScan() {
        if (!isWifiEnabled()) {
            L.w(TAG, "wifi is not open");
            return;
        }
        if (!WifiDirectUtil.isEnable()) {
            return;
        }

        removeAllMessage();
        // Only the flag is cleared; mCount keeps its value, but the removed messages stop the loop
        // anyway.
        mBackgroundRunning = false;
        stopScanner(() -> {
            // The UI scan is a single continuous start and is not cycled by the handler.
            WifiDirectScanner.getInstance(MainApplication.getInstance()).startScanner(true, true);
            mUIRunning = true;
            L.d(TAG, "startUIScan");
        });
    }

    /**
     * 停止后台的扫描
     */
    public void stopBackgroundScan() {
        // With the count at zero, any start message that slips through ends the cycle at once.
        mCount = 0;
        mBackgroundRunning = false;
        removeAllMessage();
        L.i(TAG, "stop wifi direct executor");
        stopScanner(null);
    }

    /**
     * 停止UI界面的扫描
     */
    public void stopUIScan() {
        removeAllMessage();
        mUIRunning = false;
        stopScanner(null);
    }

    /**
     * Clears the flags and pending messages but leaves the scanner itself running.
     */
    public void reset() {
        removeAllMessage();
        mBackgroundRunning = false;
        mUIRunning = false;
        L.d(TAG, "reset all state");
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        // quitSafely lets messages that are already due finish; after this the handler cannot run
        // new messages.
        mHandler.getLooper().quitSafely();
    }

    public final boolean isConnecting() {
        // An established Wi-Fi Direct link or a PXC connection in progress both count as
        // connecting.
        if (WifiDirectService.mWifiDirectConnected) {
            L.w(TAG, "wifi direct is connected");
            return true;
        }
        if (PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting()) {
            L.i(TAG, "PXC is connecting");
            return true;
        }
        return false;
    }

    private static final int MSG_DISCOVER_START = 1;
    private static final int MSG_DISCOVER_STOP = 2;
    public static class InnnerHandler extends WeakReferenceHandler<WifiDirectExecutor> {

        public InnnerHandler(WifiDirectExecutor wifiDirectExecutor, Looper looper) {
            super(wifiDirectExecutor, looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The executor is only weakly held, so messages that arrive after it is collected are
            // ignored.
            WifiDirectExecutor executor = mWeakReferenceInstance.get();
            if (executor == null) {
                L.w(TAG, "executor is null");
                return;
            }
            Application application = MainApplication.getInstance();
            // While connecting, the message is consumed without rescheduling. The loop ends with
            // mBackgroundRunning unchanged, so a non-forced start stays refused until a stop or
            // reset.
            if (WifiDirectHandler.getInstance(application).isConnecting()) {
                L.d(TAG, "wifi direct is connecting");
            } else {
                switch (msg.what) {
                    case MSG_DISCOVER_START:
                        {
                            // Count exhausted: the cycle finishes without stopping the scanner.
                            if (executor.mCount <= 0) {
                                L.i(TAG, "background scanner done");
                                executor.mBackgroundRunning = false;
                                return;
                            }

                            if (executor.isConnecting()) {//如果PXC在连接，那么就不要再开启wifi扫描
                                executor.mBackgroundRunning = false;
                                return;
                            }
                            L.d(TAG, "handleMessage: MSG_DISCOVER_START: " + executor.mDiscoverStartTime);
                            WifiDirectScanner.getInstance(application).startScanner(false, true);
                            // Clearing first keeps at most one pending message, so cycles can
                            // never overlap.
                            executor.removeAllMessage();
                            sendEmptyMessageDelayed(MSG_DISCOVER_STOP, executor.mDiscoverStartTime);
                            // With 30 rounds, each made of an 8 s scan and a 2 s pause, the cycle
                            // covers the 300 s window.
                            executor.mCount--;
                        }
                        break;
                    case MSG_DISCOVER_STOP:
                        {
                            L.d(TAG, "handleMessage: MSG_DISCOVER_STOP: executor.mDiscoverStopTime = " + executor.mDiscoverStopTime);
                            // Stops the scan, then waits the pause length before the next start
                            // message checks the count again.
                            WifiDirectScanner.getInstance(application).stopScanner(null);
                            executor.removeAllMessage();
                            sendEmptyMessageDelayed(MSG_DISCOVER_START, executor.mDiscoverStopTime);
                        }
                        break;
                }
            }
        }
    }
}
