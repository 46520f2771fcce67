/*
 * Drives Wi-Fi Direct connection attempts and the screen-mirroring loading state, reporting
 * progress through the UI callbacks. A connect request runs connectRunnable on the shared thread
 * pool, and mConnectRunnable keeps attempts from overlapping. An accepted request schedules a
 * 15-second timeout check. If that fires, the scanner is restarted and a dedicated handler thread
 * waits up to 15 seconds for checkWifiP2pDevice to hand back the target device, then retries, with
 * connectFailedRunnable as a further 15-second fallback. connectFailed and removeAllDelayRunnable
 * clear the guard and the pending delayed tasks, and mirror dialogs have their own 30-second
 * timeout.
 */
package net.fennora.sytaren.common.base;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.RunnableWithParameter;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

/**
 * 管理自动配对和无线投屏.
 */
public class WifiDirectHandler {
    /**
     * 35000 ms delay after which handleReconnectBusiness lets reconnectTimeoutRunnable report a
     * reconnect timeout.
     */
    public static final int RECONNECT_TIME_OUT = 1000 * 35;
    /*wait config*/
    public final @NonNull
    AtomicBoolean mQuitWait = new AtomicBoolean(false);
    /**
     * Capacity one: when a device is already waiting, checkWifiP2pDevice's offer is dropped, and
     * waitRetryConnect clears the queue before each wait so an entry from an earlier attempt is
     * not taken.
     */
    public final @NonNull
    LinkedBlockingQueue<WifiP2pDevice> mDeviceQueue = new LinkedBlockingQueue<>(1);
    /**
     * True while a connect attempt is in flight; connectRunnable sets it, and it is cleared by
     * resetAutoConnectState or by the exception path in connectRunnable.
     */
    public final @NonNull
    AtomicBoolean mConnectRunnable = new AtomicBoolean(false);
    /*wait config*/
    public @Nullable
    Handler mWaitHandler;
    /**
     * Every use null-checks this, so while it is unset, dialogs and failure reports are skipped.
     */
    public WifiDirectCallBack mCallback;
    public @Nullable
    MirrorDialogCallback mMirrorDialogCallback;
    /**
     * destroy() clears this, so the next getInstance builds a fresh handler.
     */
    public static WifiDirectHandler mInstance;
    public final @NonNull
    RunnableWithParameter<WifiP2pDevice> connectRunnable = new RunnableWithParameter<WifiP2pDevice>() {
        @Override
        public void run() {
            // The check and the set are one atomic step, so of two overlapping runs only one
            // connects; on the normal path the flag stays true after run returns.
            if (!mConnectRunnable.compareAndSet(false, true)) {
                L.d(TAG, "mConnectRunnable is running ");
                return;
            }
            try {
                // Null when resetAutoConnectState cleared the parameter before the pool ran this
                // task, so a queued attempt is dropped.
                if (mDevices != null) {
                    connect(mDevices);
                }
            } catch (Exception e) {
                L.e(TAG, e);
                // Clearing the flag here lets later connect requests through after a thrown
                // exception.
                mConnectRunnable.set(false);
                dismissConnectDialog();
            } finally {
                // Runs after every attempt that passed the guard, whether it succeeded or threw,
                // but not after the early return above.
                WifiDirectConnectHelper.getInstance(MainApplication.getInstance()).resetExecutorState();
            }
        }

        public WifiP2pDevice mDevices;

        @Override
        public void setParameter(WifiP2pDevice wifiP2pDevice) {
            if (wifiP2pDevice != null) {
                L.d(TAG, "setParameter:" + wifiP2pDevice.deviceName);
            } else {
                L.d(TAG, "setParameter:null");
            }
            this.mDevices = wifiP2pDevice;
        }

        @Override
        public WifiP2pDevice getParameter() {
            return mDevices;
        }
    };

    public final Runnable reconnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            PXCService pxc = PXCService.getInstance(MainApplication.getInstance());
            // While the PXC link is already connecting, no timeout is reported.
            boolean isConnecting = pxc.getPXCForCar().isConnecting();
            if (isConnecting) {
                return;
            }
            int transportType = PXCForCar.getTransportType();
            L.d(TAG, "reconnectTimeoutRunnable run, transportType: " + transportType);
            if (mCallback != null) {
                mCallback.reconnectTimeoutRunnableRun(transportType);
            }
        }
    };

    /**
     * Scheduled 15 s after an accepted connect request, to check whether the link actually formed.
     */
    public final @NonNull
    RunnableWithParameter<WifiP2pDevice> connectTimeoutRunnable = new RunnableWithParameter<WifiP2pDevice>() {
        @Override
        public void setParameter(WifiP2pDevice wifiP2pDevice) {
            mWifiP2pDevice = wifiP2pDevice;
        }

        @Override
        public WifiP2pDevice getParameter() {
            return mWifiP2pDevice;
        }

        public WifiP2pDevice mWifiP2pDevice;

        @Override
        public void run() {
            L.d(TAG, "connectTimeoutRunnable run");
            // Restarts scanning with an emptied device list, so the target has to be rediscovered
            // before the retry.
            final Runnable action = () -> {
                WifiDirectScanner scanner = WifiDirectScanner.getInstance(MainApplication.getInstance());
                scanner.startScanner(false, false);
                scanner.clearDeviceList();
                // Must be set before waiting: checkWifiP2pDevice only queues a device whose
                // address equals this field.
                mWifiP2pDeviceAddress = mWifiP2pDevice.deviceAddress;
                waitRetryConnect(mWifiP2pDevice.deviceName);
            };
            // fromTimeout is true, so if cancelling a pending invitation fails, the attempt ends
            // in connectFailed instead of another timeout.
            checkDeviceStatus(MainApplication.getInstance(), mWifiP2pDevice, action, true);
        }
    };

    public final @NonNull
    RunnableWithParameter<String> connectFailedRunnable = new RunnableWithParameter<String>() {
        @Override
        public void setParameter(String deviceName) {
            mDeviceName = deviceName;
        }

        @Override
        public String getParameter() {
            return mDeviceName;
        }

        public String mDeviceName;

        @Override
        public void run() {
            L.d(TAG, "connectFailedRunnable run");
            // Reason -1 makes connectFailed log TIME_OUT and also cancel the pending P2P connect.
            connectFailed(MainApplication.getInstance(), mDeviceName, -1);
        }
    };

    public final @NonNull
    Runnable mMirrorTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            L.d(TAG, "mMirrorTimeoutRunnable run");
            PXCService pxc = PXCService.getInstance(MainApplication.getInstance());
            boolean isConnecting = pxc.getPXCForCar().isConnecting();
            // Even when the link is up, the loading dialog is still dismissed below.
            if (isConnecting) {
                L.i(TAG, "pxc is connected");
            } else if (mMirrorDialogCallback != null) {
                mMirrorDialogCallback.dismissMirrorDialog();
                mMirrorDialogCallback.onMirrorFailed();
            } else if (mCallback != null) {
                mCallback.mMirrorTimeoutRunnableRun();
            }
            dismissMirrorLoadingDialog();
        }
    };

    public WifiDirectHandler(Context context) {
    }

    /**
     * Double-checked creation; the context only reaches the constructor on the first call, and the
     * constructor ignores it.
     */
    public static WifiDirectHandler getInstance(Context context) {
        if (mInstance == null) {
            synchronized (WifiDirectHandler.class) {
                if (mInstance == null) {
                    mInstance = new WifiDirectHandler(context);
                }
            }
        }
        return mInstance;
    }

    public synchronized void setCallback(WifiDirectCallBack callback) {
        this.mCallback = callback;
    }

    public void setMirrorDialogCallback(MirrorDialogCallback callback) {
        this.mMirrorDialogCallback = callback;
    }

    public WifiDirectCallBack getCallBack() {
        return this.mCallback;
    }

    private static final String TAG = "WifiDirectHandler";

    public void connectToDevice(Context context, final WifiP2pDevice device, final boolean fromView) {
        // A second request while an attempt is in flight is only logged.
        if (!isConnecting()) {
            DebugManager.get().setParameter("connectToDevice_WifiP2pDevice", System.currentTimeMillis());
            showConnectingDialog(context);
            L.d(TAG, "connect to device:" + device.deviceName + " , " + device.deviceAddress + ",fromView:" + fromView);

            // connectRunnable is one shared instance, so setting its parameter again before the
            // pool runs it replaces the target device.
            connectRunnable.setParameter(device);
            final CBThreadPoolExecutor executor = CBThreadPoolExecutor.getThreadPoolExecutor();
            executor.execute(connectRunnable);
            WifiDirectConnectHelper.getInstance(MainApplication.getInstance()).onFindDeviceP2P(
                    device.deviceName, "connectToDevice");
        } else {
            L.v(TAG, "WifiP2pManager is doing connecting, skip connect to " + device.deviceName);
        }
    }

    /**
     * Clears the guard and the pending device only when an attempt is in flight; otherwise it just
     * logs.
     */
    public void resetAutoConnectState() {
        L.d(TAG, "resetAutoConnectState: " + isConnecting());
        if (isConnecting()) {
            mConnectRunnable.set(false);
            connectRunnable.setParameter(null);
        }
    }

    public boolean isConnecting() {
        return mConnectRunnable.get();
    }

    public final void connect(final WifiP2pDevice device) {
        final Context appContext = MainApplication.getInstance();
        if (appContext == null) {
            L.d(TAG, "context is null");
            return;
        }

        // onSuccess only means the request was accepted, so handleConnectResult waits 15 s before
        // checking the outcome; onFailure reports the framework's reason code.
        final Runnable action = () -> WifiDirectService.connectToDevice(appContext, device, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                handleConnectResult(device);
            }

            @Override
            public void onFailure(int i) {
                connectFailed(appContext, device.deviceName, i);
            }
        });
        checkDeviceStatus(appContext, device, action, false);
    }

    /**
     * Looks up the target by address in the scanner's list. Example: if its latest entry has
     * status INVITED, the pending invitation is cancelled, the status is set to AVAILABLE and then
     * action runs. If the cancel fails, a timeout path ends in connectFailed, while a first
     * attempt falls back to handleConnectResult's 15 s check.
     */
    public final void checkDeviceStatus(final Context context, final WifiP2pDevice device, final Runnable action, final boolean fromTimeout) {
        final WifiDirectScanner scanner = WifiDirectScanner.getInstance(context);
        final Iterator<WifiDirectDevice> iterator = scanner.getDeviceList().iterator();
        // the last matching device in the list decides whether a pending invitation is cancelled first
        boolean isConnecting = false;
        while (iterator.hasNext()) {
            WifiDirectDevice dev = iterator.next();
            if (!TextUtils.equals(device.deviceAddress, dev.getWifiP2pDevice().deviceAddress)) {
                continue;
            }
            isConnecting = dev.getWifiP2pDevice().status == WifiP2pDevice.INVITED;
        }
        if (isConnecting) {
            WifiDirectService.cancelConnect(context, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    L.d(TAG, "cancelConnect success, reset device status");
                    // Resetting the local status keeps a later check of this object from seeing
                    // the stale INVITED state.
                    device.status = WifiP2pDevice.AVAILABLE;
                    action.run();
                }

                @Override
                public void onFailure(int i) {
                    L.e(TAG, "cancelConnect failed:" + i);
                    if (fromTimeout) {
                        connectFailed(context, device.deviceName, i);
                    } else {
                        handleConnectResult(device);
                    }
                }
            });
        } else {
            action.run();
        }
    }

    /**
     * Order: release the guard, notify the UI, drop the pending timeouts and dismiss the dialog,
     * then restart the scan executor.
     */
    public final void connectFailed(Context context, String deviceName, int errorReason) {
        L.w(TAG, "connect fail:" + getFormatReason(errorReason));
        resetAutoConnectState();
        cancel(false);

        if (mCallback != null) {
            mCallback.connectFailed(deviceName);
        }
        removeAllDelayRunnable();
        WifiDirectConnectHelper.getInstance(MainApplication.getInstance()).startWifiDirectExecutor(false);
        // Only the internal timeout code -1 cancels the P2P connect; framework failure codes skip
        // it.
        if(errorReason == -1) {
            WifiDirectService.cancelConnect(context, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    L.d(TAG, "cancelConnect success");
                }

                @Override
                public void onFailure(int i) {
                    L.w(TAG, "cancelConnect fail: " + i);
                }
            });
        }
    }

    public final void handleConnectResult(final WifiP2pDevice device) {
        cancel(false);
        connectTimeoutRunnable.setParameter(device);
        // Replaces the parameter of the single shared timeout runnable, so only the latest device
        // is checked after 15000 ms.
        CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(connectTimeoutRunnable, 15000);
    }

    /**
     * Same as removeDelayTaskWhenStartNewConnect, but also dismisses the connecting dialog.
     */
    public void removeAllDelayRunnable() {
        dismissConnectDialog();
        final CBThreadPoolExecutor executor = CBThreadPoolExecutor.getThreadPoolExecutor();
        executor.removeExecuteDelay(connectTimeoutRunnable);
        executor.removeExecuteDelay(connectFailedRunnable);
        executor.removeExecuteDelay(reconnectTimeoutRunnable);
    }

    public void removeDelayTaskWhenStartNewConnect() {
        final CBThreadPoolExecutor executor = CBThreadPoolExecutor.getThreadPoolExecutor();
        executor.removeExecuteDelay(connectTimeoutRunnable);
        executor.removeExecuteDelay(connectFailedRunnable);
        executor.removeExecuteDelay(reconnectTimeoutRunnable);
    }

    public final void dismissConnectDialog() {
        if (mCallback != null) {
            mCallback.dismissConnectDialog();
        }
    }

    /**
     * Only shows the dialog and arms the 35 s timeout; it does not start a connect itself.
     */
    public void handleReconnectBusiness(Context context) {
        L.d(TAG, "handleReconnectBusiness() saved mac address:" + SpUtil.getString(context, "wifi_direct_mac_address", null) +
                " discover isStopped:" + WifiDirectService.mDiscoverStateStopped);

        L.d(TAG, "handleReconnectBusiness wait connect to last saved device");
        showConnectingDialog(context);
        CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(reconnectTimeoutRunnable, RECONNECT_TIME_OUT);
    }

    /**
     * Address of the device awaited by waitRetryConnect; set to null as soon as the wait ends.
     */
    public @Nullable
    String mWifiP2pDeviceAddress;

    public final void waitRetryConnect(final String deviceName) {
        L.d(TAG, "waitRetryConnect to:" + deviceName);
        // Resets the quit flag and empties the queue so this wait starts from a clean state.
        mQuitWait.set(false);
        mDeviceQueue.clear();
        // The handler thread is created once and reused; destroy quits its looper and drops it, so
        // the next call creates a new one.
        if (mWaitHandler == null) {
            HandlerThread thread = new HandlerThread("waitRetryConnect-thread");
            thread.start();
            mWaitHandler = new Handler(thread.getLooper());
            L.d(TAG, "new handler to execute:" + mWaitHandler);
        } else {
            L.d(TAG, "use current handler to execute:" + mWaitHandler);
        }

        mWaitHandler.post(() -> {
            WifiP2pDevice device;
            try {
                // Blocks the handler thread for up to 15 s and returns null on timeout.
                device = mDeviceQueue.poll(15, TimeUnit.SECONDS);
                // Clearing the address stops checkWifiP2pDevice from queueing further scan
                // results.
                mWifiP2pDeviceAddress = null;
                // setQuitWait(true) during the wait abandons it without retrying or reporting
                // failure.
                if (mQuitWait.get()) {
                    return;
                }
                if (device != null) {
                    // The device reached CONNECTED on its own, so pending timeouts and the guard
                    // are cleared and no retry is made.
                    if (device.status == WifiP2pDevice.CONNECTED) {
                        L.d(TAG, "target device is connected");
                        removeAllDelayRunnable();
                        resetAutoConnectState();
                        return;
                    }
                    L.d(TAG, "retry connect to:" + device.deviceName);
                    // The retry passes no listener, so its outcome is only judged by
                    // connectFailedRunnable 15 s later, unless that task is removed first.
                    WifiDirectService.connectToDevice(MainApplication.getInstance(), device, null);
                    connectFailedRunnable.setParameter(device.deviceName);
                    CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(connectFailedRunnable, 15000);
                } else if (WifiDirectService.mWifiDirectConnected) {
                    L.w(TAG, "WifiDirect already connect!");
                } else {
                    L.w(TAG, "not found target device");
                    connectFailed(MainApplication.getInstance(), deviceName, -1);
                }
            } catch (InterruptedException e) {
                L.e(TAG, e);
            }
        });
    }

    public void checkWifiP2pDevice(final WifiP2pDevice device) {
        // Matches by address only; while no wait is pending the field is null, so a device with a
        // non-null address is never queued.
        if (TextUtils.equals(device.deviceAddress, mWifiP2pDeviceAddress)) {
            boolean offer = mDeviceQueue.offer(device);
            L.d(TAG, "mDeviceQueue.size:" + mDeviceQueue.size() + ", add result:" + offer);
        }
    }

    /**
     * Every code other than the three named constants, including the internal -1, is logged as
     * TIME_OUT.
     */
    public final String getFormatReason(int errorCode) {
        switch (errorCode) {
            case WifiP2pManager.ERROR:
                return "ERROR";
            case WifiP2pManager.P2P_UNSUPPORTED:
                return "P2P_UNSUPPORTED";
            case WifiP2pManager.BUSY:
                return "BUSY";
            default:
                return "TIME_OUT";
        }
    }

    public void showConnectingDialog(Context context) {
        if (mCallback != null) {
            L.d(TAG, "showConnectingDialog = " + mCallback);
            mCallback.showConnectingDialog();
        }
    }

    /**
     * Logs only when forced; with false it has no effect.
     */
    public void cancel(boolean forceCancel) {
        if (forceCancel) {
            L.i(TAG, "cancel");
        }
    }

    public void showEcConnecting(String hostIp) {
        L.d(TAG, "showEcConnecting-> " + mMirrorDialogCallback);
        if (mMirrorDialogCallback != null) {
            L.d(TAG, "needShowDialog: " + mMirrorDialogCallback.needShowDialog());
            // When the mirror callback says no dialog is needed, the method returns before arming
            // the timeout.
            if (!mMirrorDialogCallback.needShowDialog()) {
                return;
            }
            mMirrorDialogCallback.showMirrorDialog();
        } else if (mCallback != null) {
            mCallback.showMirrorLoadingDialog(hostIp);
        }
        // Removing before rescheduling restarts the 30 s timer, so repeated calls leave one
        // pending timeout.
        CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(mMirrorTimeoutRunnable);
        CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(mMirrorTimeoutRunnable, 30 * 1000);
    }

    public void dismissMirrorLoadingDialog() {
        L.d(TAG, "dismissMirrorLoadingDialog...");
        if (mCallback != null) {
            mCallback.dismissMirrorLoadingDialog();
        }
    }

    public void removeMirrorTimeoutRunnable() {
        L.d(TAG, "removeMirrorTimeoutRunnable");
        CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(mMirrorTimeoutRunnable);
    }

    public void destroy() {
        // Detaches this object from getInstance; callers holding it can still use it.
        mInstance = null;
        if (mWaitHandler != null) {
            mWaitHandler.getLooper().quit();
            mWaitHandler = null;
        }
    }

    /**
     * Setting true makes a running waitRetryConnect wait exit without a retry or failure once its
     * poll returns.
     */
    public void setQuitWait(boolean quitWait) {
        mQuitWait.set(quitWait);
    }
}
