/*
 * Sits between the app and a bound BleService: it binds the service with the chosen device kinds,
 * takes HUD, WRC and TPMS action proxies from the returned binder, and registers two callback
 * stubs that turn service events into calls on app listeners. Scanning is driven by ScanHandler
 * messages on the main looper. A UI scan runs once for mScanTime, and a background scan repeats
 * mBackgroundScanCount times with a pause of mBackgroundScanIntervalTime between runs; these
 * fields hold whatever the last start call set. A broadcast receiver and several lifecycle hooks
 * start a background scan when a supported kind of device is not connected. init must run first,
 * because it stores the context and types, creates the scan handler and starts the bind; destroy
 * undoes those steps and drops the singleton.
 */
package net.fennora.sytaren.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.CrashReport;
import net.fennora.sytaren.ble.listener.InterceptBluetoothStateListener;
import net.fennora.sytaren.ble.listener.OnBleToAppCallBack;
import net.fennora.sytaren.ble.listener.OnHudConnectListener;
import net.fennora.sytaren.ble.listener.OnWrcConnectListener;
import net.fennora.sytaren.ble.listener.OnWrcKeyListener;
import net.fennora.sytaren.ble_net.BleNetHelper;
import net.fennora.sytaren.bluetooth.BleService;
import net.fennora.sytaren.bluetooth.SupportType;
import net.fennora.sytaren.bluetooth.action.IBleAction;
import net.fennora.sytaren.bluetooth.action.IHudAction;
import net.fennora.sytaren.bluetooth.action.ITPMSAction;
import net.fennora.sytaren.bluetooth.action.IWrcAction;
import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.bluetooth.bean.IErrorEvent;
import net.fennora.sytaren.bluetooth.bean.ITyre;
import net.fennora.sytaren.bluetooth.bean.IWrcDevice;
import net.fennora.sytaren.bluetooth.callback.IHudCallback;
import net.fennora.sytaren.bluetooth.callback.ILogCallback;
import net.fennora.sytaren.bluetooth.callback.IWrcCallback;
import net.fennora.sytaren.bluetooth.constant.Unit;
import net.fennora.sytaren.bluetooth.utils.BleUtil;
import net.fennora.sytaren.bridge.BleBridge;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;

/**
 * Process-wide singleton reached through get(). Most public calls quietly do nothing until the
 * service has connected, because each one checks that its action proxy is non-null first.
 */
public class BleDispatcher {
    public static final String TAG = "BleDispatcher";
    public static final int REASON_SUCCESS = 0;
    public static final int REASON_TERMINATE_LOCAL_HOST = 1;
    public static final int REASON_TERMINATE_PEER_USER = 2;
    public static final int REASON_LINK_LOSS = 3;
    public static final int REASON_NOT_SUPPORTED = 4;
    public static final int REASON_TIMEOUT = 10;
    public static final int REASON_UNKNOWN = -1;

    /**
     * Scan bounds are in milliseconds. Scan time and interval are accepted only when above zero
     * and at or below their MAX_ value; anything else falls back to the DEFAULT_ value.
     */
    public static final long DEFAULT_SCAN_TIME = 60 * 1000; // default 60s
    public static final int DEFAULT_BACKGROUND_SCAN_COUNT = 5;
    public static final long MAX_SCAN_TIME = 60 * 1000; // max 60s
    public static final int MAX_BACKGROUND_SCAN_COUNT = 5;
    public static final long DEFAULT_BACKGROUND_SCAN_INTERVAL_TIME = 5 * 1000; // default 5s
    public static final long MAX_BACKGROUND_SCAN_INTERVAL_TIME = 20 * 1000; // max 20s

    /**
     * These three fields are shared by the UI and background scan paths. Each start call
     * overwrites them, so a UI scan started during a background cycle changes how long the later
     * background runs last.
     */
    public long mScanTime = DEFAULT_SCAN_TIME;
    public long mBackgroundScanIntervalTime = DEFAULT_BACKGROUND_SCAN_INTERVAL_TIME;
    public int mBackgroundScanCount = DEFAULT_BACKGROUND_SCAN_COUNT;

    /**
     * Volatile, so the double-checked locking in get() never hands out a half-built instance.
     * destroy() sets it back to null, and the next get() then builds a fresh dispatcher with
     * isInit false.
     */
    public static volatile BleDispatcher sInstance;

    @Nullable
    public Context mAppContext;
    @Nullable
    public IBleAction mBleAction;
    @Nullable
    public IWrcAction mWrcAction;
    @Nullable
    public IHudAction mHudAction;
    @Nullable
    public ITPMSAction mTpmsAction;
    @Nullable
    public List<SupportType.Type> mSupportTypes;
    @Nullable
    public StateReceiver mReceiver;
    @Nullable
    public ScanHandler mScanHandler;
    @Nullable
    public InterceptBluetoothStateListener mInterceptBluetoothStateListener;

    @Nullable
    public OnWrcConnectListener mWrcConnectListener;
    @Nullable
    public List<OnHudConnectListener> mHudConnectListeners;
    @Nullable
    public OnWrcKeyListener mWrcKeyListener;
    @Nullable
    public WrcKeyProcessHandler mWrcKeyProcessHandler;

    /**
     * Set true in onServiceConnected and false in onServiceDisconnected. The lifecycle hooks that
     * start a background scan check it, so no scan is requested before the action proxies exist.
     */
    public boolean isBleServiceBind;

    /**
     * Parser that holds the app's data listeners, managed through addBleDataListener and
     * removeBleDataListener.
     */
    public final BleParser mBleParse = new BleParser();

    /**
     * Guards init so that a second call on the same instance returns before binding again or
     * registering a second receiver.
     */
    public final @NonNull AtomicBoolean isInit = new AtomicBoolean(false);

    public static BleDispatcher get() {
        if (sInstance == null) {
            synchronized (BleDispatcher.class) {
                if (sInstance == null) {
                    sInstance = new BleDispatcher();
                }
            }
        }
        return sInstance;
    }

    /**
     * The call is ignored when the context is null or no type is given, and the flag is not set in
     * that case, so a later valid call can still initialise. The application context is stored so
     * that the singleton holds no Activity.
     */
    public void init(Context context, SupportType.Type... types) {
        if (types == null || types.length <= 0 || context == null) {
            return;
        }

        if (isInit.get()) {
            return;
        }

        isInit.set(true);
        // The order of types is kept. onServiceConnected walks this list, and checkedNeedScan and
        // isSupport test membership in it.
        mSupportTypes = Arrays.asList(types);
        mAppContext = context.getApplicationContext();
        mScanHandler = new ScanHandler(this);
        bindService();
        registerReceiver();

        // 初始化检查WiFi的广播
        BleNetHelper.get().registerWifiReceiver();
    }

    /**
     * Sends each type's value() as a string list under "KEY_SUPPORT" so the service knows which
     * device kinds to handle. BIND_AUTO_CREATE starts the service if it is not running, and the
     * bind result is only logged.
     */
    public final void bindService() {
        if (mAppContext != null) {
            Intent intent = new Intent(mAppContext, BleService.class);
            if (mSupportTypes != null && mSupportTypes.size() > 0) {
                ArrayList<String> types = new ArrayList<>(mSupportTypes.size());
                for (SupportType.Type type : mSupportTypes) {
                    types.add(type.value());
                }
                intent.putStringArrayListExtra("KEY_SUPPORT", types);
            }
            L.d(TAG, "bindBleService() result:" + mAppContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)+"mSupportTypes = "+mSupportTypes);
        }
    }

    /**
     * Unbinding explicitly does not trigger onServiceDisconnected, so destroy() does not set off
     * the rebind done there.
     */
    public final void unBindService() {
        if (mAppContext != null) {
            mAppContext.unbindService(mServiceConnection);
            L.d(TAG, "unbindService()");
        }
    }

    /**
     * Tear-down order matters. Pending scan messages are cleared first so that no delayed start
     * fires later, the scan is stopped, the app is unregistered from the service with an empty
     * string, and the HUD link is dropped with unBind false while the proxies still work. Only
     * after that is the service unbound and the receiver removed. Clearing sInstance comes last.
     */
    public void destroy() {
        if (mScanHandler != null) {
            mScanHandler.removeCallbacksAndMessages(null);
        }
        onUiScanStop();
        try {
            if (mBleAction != null) {
                mBleAction.unRegister("");
            }
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
        disconnectHudDevice(false);
        unBindService();
        unRegisterReceiver();
        BleNetHelper.get().onDestroy();
        sInstance = null;
    }

    /**
     * Registers at most one receiver for Bluetooth adapter state and connectivity changes. A
     * second call is skipped while mReceiver is non-null.
     */
    public final void registerReceiver() {
        if (mAppContext != null && mReceiver == null) {
            mReceiver = new StateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // On API levels from O upward, the three-argument overload is used with the
            // RECEIVER_EXPORTED flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mAppContext.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                mAppContext.registerReceiver(mReceiver, intentFilter);
            }
        }
    }

    /**
     * mReceiver is nulled so that registerReceiver can add a new receiver later.
     */
    public final void unRegisterReceiver() {
        if (mAppContext != null && mReceiver != null) {
            mAppContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public void setInterceptBluetoothStateListener(@Nullable InterceptBluetoothStateListener interceptBluetoothStateListener) {
        mInterceptBluetoothStateListener = interceptBluetoothStateListener;
    }

    public void setWrcConnectListener(@Nullable OnWrcConnectListener listener) {
        mWrcConnectListener = listener;
    }

    public void setWrcKeyListener(@Nullable OnWrcKeyListener wrcKeyListener) {
        mWrcKeyListener = wrcKeyListener;
    }

    /**
     * The list is created on first use as a CopyOnWriteArrayList. A listener already present is
     * not added again, so registering it twice still gives one callback per event.
     */
    public void setHudConnectListener(@Nullable OnHudConnectListener hudListener) {
        if (mHudConnectListeners == null) {
            mHudConnectListeners = new CopyOnWriteArrayList<>();
        }

        if (!mHudConnectListeners.contains(hudListener)) {
            mHudConnectListeners.add(hudListener);
        }
    }

    /**
     * 移除 OnHudConnectListener
     * @param hudListener OnHudConnectListener
     */
    public void removeHudConnectListener(@Nullable OnHudConnectListener hudListener) {
        if (mHudConnectListeners != null) {
            mHudConnectListeners.remove(hudListener);
        }
    }

    /**
     * Wraps the service's connecting device in an IWrcDevice. Returns null when WRC is not
     * supported, no device is connecting, or the remote call throws.
     */
    @Nullable
    public IWrcDevice getWrcConnectingDevice() {
        try {
            if (mWrcAction != null) {
                IDevice device = mWrcAction.getConnectingDevice();
                if (device != null) {
                    return new IWrcDevice(device);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Forwards the notification switch to the HUD side only. It does nothing if HUD was not among
     * the support types.
     */
    public void switchNotify(boolean enable) {
        try {
            if (mHudAction != null) {
                mHudAction.setNotificationEnabled(enable);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public IWrcDevice getWrcConnectedDevice() {
        try {
            if (mWrcAction != null) {
                IDevice device = mWrcAction.getConnectedDevice();
                if (device != null) {
                    return new IWrcDevice(device);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Each call is a remote query. A RemoteException counts as not connected, which makes
     * checkedNeedScan ask for a scan.
     */
    public boolean isWrcConnected() {
        return getWrcConnectedDevice() != null;
    }

    /**
     * Returned as the service's IDevice with no wrapping, unlike the WRC getters.
     */
    @Nullable
    public IDevice getHudConnectingDevice() {
        try {
            if (mHudAction != null) {
                return mHudAction.getConnectingDevice();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Nullable
    public IDevice getHudConnectedDevice() {
        try {
            if (mHudAction != null) {
                return mHudAction.getConnectedDevice();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean isHudConnected() {
        return getHudConnectedDevice() != null;
    }

    /**
     * Uses the 60 s default, which startUIScan(long) replaces with 5 minutes while the BLE network
     * mode is on.
     */
    public void startUIScan() {
        startUIScan(DEFAULT_SCAN_TIME);
    }

    /**
     * In BLE network mode the requested time is ignored and 300000 ms is used, even though that is
     * above MAX_SCAN_TIME. Otherwise, for example, 30000 is kept, while 0 or 90000 become 60000.
     */
    public void startUIScan(long scanTime) {
        if (isBleNet()) {
            mScanTime = 5 * 60 * 1000;
        } else {
            if (scanTime > 0 && scanTime <= MAX_SCAN_TIME) {
                mScanTime = scanTime;
            } else {
                mScanTime = DEFAULT_SCAN_TIME;
            }
        }
        L.d(TAG, "startUIScan() ->> mScanTime: " + mScanTime);
        if (mScanHandler != null) {
            // Clearing all pending messages first cancels any delayed stop or restart from an
            // earlier cycle, so it cannot cut the new scan short or start a background scan on top
            // of it.
            mScanHandler.removeCallbacksAndMessages(null);
            mScanHandler.sendEmptyMessage(ScanHandler.MESSAGE_UI_START);
        }
    }

    /**
     * The count passed is MAX_BACKGROUND_SCAN_COUNT, which equals the default, so the cycle runs 5
     * scans.
     */
    public final void startBackgroundScan() {
        startBackgroundScan(DEFAULT_SCAN_TIME, DEFAULT_BACKGROUND_SCAN_INTERVAL_TIME, MAX_BACKGROUND_SCAN_COUNT);
    }

    /**
     * Example: (60000, 5000, 5) gives five scans of 60 s, each followed by a 5 s gap. (120000,
     * 30000, 0) falls back to 60000, 5000 and 5, because each value outside its range is replaced
     * by its default.
     */
    public final void startBackgroundScan(long scanTime, long intervalTime, int count) {
        if (scanTime > 0 && scanTime <= MAX_SCAN_TIME) {
            mScanTime = scanTime;
        } else {
            mScanTime = DEFAULT_SCAN_TIME;
        }

        if (intervalTime > 0 && intervalTime <= MAX_BACKGROUND_SCAN_INTERVAL_TIME) {
            mBackgroundScanIntervalTime = intervalTime;
        } else {
            mBackgroundScanIntervalTime = DEFAULT_BACKGROUND_SCAN_INTERVAL_TIME;
        }

        if (count > 0 && count <= MAX_BACKGROUND_SCAN_COUNT) {
            mBackgroundScanCount = count;
        } else {
            mBackgroundScanCount = DEFAULT_BACKGROUND_SCAN_COUNT;
        }

        L.d(TAG, String.format("startBackgroundScan() ->> mScanTime:%s, mBackgroundScanIntervalTime:%s,"
                + " mBackgroundScanCount:%s", mScanTime, mBackgroundScanIntervalTime, mBackgroundScanCount));
        if (mScanHandler != null) {
            // Cancels any cycle already running, including one that had counted down part way, so
            // the new cycle starts from the full count.
            mScanHandler.removeCallbacksAndMessages(null);
            mScanHandler.sendEmptyMessage(ScanHandler.MESSAGE_BACKGROUND_START);
        }
    }

    /**
     * Removing all messages ends a background cycle as well, since its next
     * MESSAGE_BACKGROUND_START is a pending delayed message. The stop itself goes through
     * onUiScanStop.
     */
    public void stopScan() {
        if (mScanHandler != null) {
            mScanHandler.removeCallbacksAndMessages(null);
            mScanHandler.sendEmptyMessage(ScanHandler.MESSAGE_STOP);
        }
    }

    /**
     * Called right after the service connects. No scan starts while BleNetHelper asks to build an
     * AP on app start and has a stored SSID, so that the network setup is not disturbed by
     * scanning.
     */
    public final void onServiceBind() {
        if (BleNetHelper.get().isNeedBuildApOnAppStart() && !TextUtils.isEmpty(BleNetHelper.get().getPreApSsid())) {
            L.d(TAG, "onServiceBind return isNeedBuildApOnAppStart");
            return;
        }
        boolean needScan = checkedNeedScan();
        L.d(TAG, "onServiceBind() checkedNeedScan() ret: " + needScan);
        if (needScan) {
            startBackgroundScan();
        }
    }

    // 主页面onStart.
    public void onHomeActivityStart(boolean isWrcPage, boolean isHudPage) {
        // Skipped when the current page is the WRC or HUD page for a supported type, and skipped
        // for the same AP-build condition as onServiceBind. Otherwise a background scan starts
        // only if something is still unconnected and the service is bound.
        if (isWrcPage && isSupport(SupportType.Type.WRC)) {
            L.e(TAG, "return onHomeActivityStart() onWrcPage and supportWrc ");
            return;
        }

        if (isHudPage && isSupport(SupportType.Type.HUD)) {
            L.e(TAG, "return onHomeActivityStart() onHudPage and supportHUD ");
            return;
        }

        if (BleNetHelper.get().isNeedBuildApOnAppStart() && !TextUtils.isEmpty(BleNetHelper.get().getPreApSsid())) {
            L.d(TAG, "return onHomeActivityStart() isNeedBuildApOnAppStart");
            return;
        }
        boolean needScan = checkedNeedScan();
        L.d(TAG, "onHomeActivityStart() checkedNeedScan() ret: " + needScan + "  isBleServiceBind: " + isBleServiceBind);
        if (needScan && isBleServiceBind) {
            startBackgroundScan();
        }
    }

    /**
     * Applies the same AP-build and bound-service gates as onHomeActivityStart.
     */
    public void onPxcConnected() {
        if (BleNetHelper.get().isNeedBuildApOnAppStart() && !TextUtils.isEmpty(BleNetHelper.get().getPreApSsid())) {
            L.d(TAG, "onPxcConnected return isNeedBuildApOnAppStart");
            return;
        }
        boolean needScan = checkedNeedScan();
        L.d(TAG, "onPxcConnected() checkedNeedScan() ret: " + needScan + "  isBleServiceBind: " + isBleServiceBind);
        if (needScan && isBleServiceBind) {
            startBackgroundScan();
        }
    }

    /**
     * Starts a scan only in BLE network mode, and unlike the other hooks it does not check
     * isBleServiceBind.
     */
    public void onPxcDisconnected() {
        boolean needScan = checkedNeedScan();
        boolean isBleNet = BleNetHelper.get().isBleNet();
        L.d(TAG, "onPxcDisconnected() checkedNeedScan() ret: " + needScan + "  bleNet: " + isBleNet);
        if (needScan && isBleNet) {
            startBackgroundScan();
        }
    }

    /**
     * Reached from StateReceiver when the adapter turns on and no intercept listener is set.
     */
    public final void onBluetoothEnabled() {
        boolean needScan = checkedNeedScan();
        L.d(TAG, "onBluetoothEnabled() checkedNeedScan() ret: " + needScan + "  isBleServiceBind: " + isBleServiceBind);
        if (needScan && isBleServiceBind) {
            startBackgroundScan();
        }
    }

    /**
     * True when any supported kind has no connected device. Example: types {HUD, WRC} with a HUD
     * connected and no WRC gives true, and with both connected gives false.
     */
    public final boolean checkedNeedScan() {
        return (isSupport(SupportType.Type.WRC) && !isWrcConnected())
                || (isSupport(SupportType.Type.HUD) && !isHudConnected());
    }

    /**
     * Returns false before init or when init was given no types.
     */
    public final boolean isSupport(SupportType.Type type) {
        if (mSupportTypes != null && mSupportTypes.size() > 0) {
            return mSupportTypes.contains(type);
        }
        return false;
    }

    /**
     * Gatekeeper for both scan starts. When it fails, it reports through both local callback
     * stubs, so HUD and WRC listeners each receive the error message.
     */
    public final boolean canStart(String tag) {
        if (!BleUtil.isBluetoothEnabled()) {
            try {
                mHudCallback.onScanError(String.format("canStart(%s) failure because bluetooth disable", tag));
                mWrcCallback.onScanError(String.format("canStart(%s) failure because bluetooth disable", tag));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            // With a null context the permission checks are skipped and the method returns true as
            // long as Bluetooth is on.
            if (mAppContext != null) {
                int apiLeve = Build.VERSION.SDK_INT;
                // From Android 12 (S) onward, scanning needs both BLUETOOTH_SCAN and
                // BLUETOOTH_CONNECT. Missing either one fails the check.
                if (apiLeve >= Build.VERSION_CODES.S) {
                    if (mAppContext.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                            || mAppContext.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        try {
                            mHudCallback.onScanError(String.format("canStart(%s) failure because api(%s) no has permission", tag, apiLeve));
                            mWrcCallback.onScanError(String.format("canStart(%s) failure because api(%s) no has permission", tag, apiLeve));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                } else {
                    // Below S, the location permission is what BLE scanning needs, so that is the
                    // only permission checked here.
                    if (mAppContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        L.d(TAG, "location permission not granted");
                        try {
                            mHudCallback.onScanError(String.format("canStart(%s) failure because api(%s) no has permission", tag, apiLeve));
                            mWrcCallback.onScanError(String.format("canStart(%s) failure because api(%s) no has permission", tag, apiLeve));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Handled on the main looper for MESSAGE_UI_START. The current scan is stopped before the UI
     * scan starts, and a MESSAGE_UI_STOP is queued mScanTime later to end it.
     */
    public final void onUiScanStart() {
        if (canStart("onUiScanStart")) {
            try {
                // Before the service connects, both proxies are null. The method then returns
                // without queuing a stop.
                if (mHudAction == null && mWrcAction == null) {
                    return;
                }
                L.d(TAG, "onUiScanStart() -> ");
                // The HUD proxy takes precedence. The WRC scan is started only when no HUD proxy
                // exists, so with both kinds supported a single scan runs through the HUD side.
                if (mHudAction != null) {
                    mHudAction.stopScan();
                    mHudAction.startUiScan();
                } else if (mWrcAction != null) {
                    mWrcAction.stopScan();
                    mWrcAction.startUiScan();
                }
                if (mScanHandler != null) {
                    mScanHandler.sendEmptyMessageDelayed(ScanHandler.MESSAGE_UI_STOP, mScanTime);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as the UI start, but it queues MESSAGE_BACKGROUND_STOP, whose handler counts
     * the run and may schedule the next one.
     */
    public final void onBackgroundScanStart() {
        if (canStart("onBackgroundScanStart")) {
            try {
                if (mHudAction == null && mWrcAction == null) {
                    return;
                }
                L.d(TAG, "onBackgroundScanStart() -> ");
                if (mHudAction != null) {
                    mHudAction.stopScan();
                    mHudAction.startBackgroundScan();
                } else if (mWrcAction != null) {
                    mWrcAction.stopScan();
                    mWrcAction.startBackgroundScan();
                }

                if (mScanHandler != null) {
                    mScanHandler.sendEmptyMessageDelayed(ScanHandler.MESSAGE_BACKGROUND_STOP, mScanTime);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends one background run. If Bluetooth is off or no proxy exists, it returns before counting,
     * and because nothing is rescheduled the cycle stops there.
     */
    public final void onBackgroundScanStop() {
        try {
            if (!BleUtil.isBluetoothEnabled()) {
                L.d(TAG, "onBackgroundScanStop() failure because bluetooth disable");
                return;
            }

            if (mHudAction == null && mWrcAction == null) {
                return;
            }
            L.d(TAG, "onBackgroundScanStop() -> ");
            if (mHudAction != null) {
                mHudAction.stopScan();
            } else if (mWrcAction != null) {
                mWrcAction.stopScan();
            }
            // Counts down the remaining runs. With count 5, the fifth stop brings it to 0 and only
            // logs; counts 4 to 1 schedule the next start after the interval.
            mBackgroundScanCount--;
            if (mBackgroundScanCount > 0) {
                if (mScanHandler != null) {
                    mScanHandler.sendEmptyMessageDelayed(ScanHandler.MESSAGE_BACKGROUND_START, mBackgroundScanIntervalTime);
                }
            } else {
                L.d(TAG, "onBackgroundScanFinish() --->>>> ");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles MESSAGE_UI_STOP and MESSAGE_STOP. The same HUD-first rule decides which proxy is
     * told to stop.
     */
    public final void onUiScanStop() {
        try {
            if (!BleUtil.isBluetoothEnabled()) {
                L.d(TAG, "onUiScanStop() failure because bluetooth disable");
                return;
            }
            if (mHudAction == null && mWrcAction == null) {
                return;
            }
            L.d(TAG, "onUiScanStop() -> ");
            if (mHudAction != null) {
                mHudAction.stopScan();
            } else if (mWrcAction != null) {
                mWrcAction.stopScan();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void connectWrcDevice(IDevice device) {
        try {
            if (mWrcAction != null) {
                mWrcAction.connectDevice(device);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void connectHudDevice(IDevice device) {
        try {
            if (mHudAction != null) {
                L.cd(TAG, "connectHudDevice() device:" + device);
                mHudAction.connectDevice(device);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is passed through to the service's disconnectYetDevice as is.
     */
    public void disconnectWrcDevice(boolean unBind) {
        try {
            if (mWrcAction != null) {
                mWrcAction.disconnectYetDevice(unBind);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void disconnectHudDevice(boolean unBind) {
        try {
            if (mHudAction != null) {
                L.d(TAG, "disconnectHudDevice() unbind:" + unBind);
                mHudAction.disconnectYetDevice(unBind);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's bytes go to the HUD action together with the fixed second argument 2.
     */
    public void sendHudInfo(@NonNull byte [] data) {
        try {
            if (mHudAction != null) {
                mHudAction.sendHudInfo(data, 2);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main looper whatever thread sends to it, so every scan start and stop is handled
     * in order on one thread.
     */
    public static class ScanHandler extends Handler {

        public static final int MESSAGE_UI_START = 1;
        public static final int MESSAGE_UI_STOP = 2;
        public static final int MESSAGE_BACKGROUND_START = 3;
        public static final int MESSAGE_BACKGROUND_STOP = 4;
        public static final int MESSAGE_STOP = 5;

        /**
         * The weak reference lets the dispatcher be collected while delayed messages are still
         * queued. A message that arrives after that is dropped.
         */
        public final WeakReference<BleDispatcher> mReference;

        public ScanHandler(BleDispatcher bleDispatcher) {
            super(Looper.getMainLooper());
            mReference = new WeakReference<>(bleDispatcher);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BleDispatcher bleDispatcher = mReference.get();
            if (bleDispatcher == null) {
                return;
            }
            // Both UI and explicit stops map to onUiScanStop; only MESSAGE_BACKGROUND_STOP goes
            // through the counting stop.
            switch (msg.what) {
                case MESSAGE_BACKGROUND_START:
                    bleDispatcher.onBackgroundScanStart();
                    break;
                case MESSAGE_UI_START:
                    bleDispatcher.onUiScanStart();
                    break;
                case MESSAGE_UI_STOP:
                case MESSAGE_STOP:
                    bleDispatcher.onUiScanStop();
                    break;
                case MESSAGE_BACKGROUND_STOP:
                    bleDispatcher.onBackgroundScanStop();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Its looper is that of the thread that creates it, which is the thread running
     * onServiceConnected. It turns raw key codes from the service into calls on mWrcKeyListener.
     */
    public static class WrcKeyProcessHandler extends Handler {

        public @NonNull WeakReference<BleDispatcher> mReference;

        public WrcKeyProcessHandler(BleDispatcher bleDispatcher) {
            mReference = new WeakReference<>(bleDispatcher);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Keys are acted on only when the extra value sent with them, held in arg2, equals
            // -0x5F. That value is then passed to the listener as the protocol type.
            int protoType = msg.arg2;
            if (protoType == -0x5F) {// -95
                BleDispatcher bleDispatcher = mReference.get();
                if (bleDispatcher.mWrcKeyListener == null) return;
                // The key is cast to byte, so only its low 8 bits select the case. For example,
                // 0x121 becomes 0x21 and calls onMiniLeftKey, and 0x01 calls onRightUpKey. Unknown
                // codes are ignored.
                switch ((byte) msg.arg1) {
                    case 0x01:
                        // Each listener call is wrapped so that an exception thrown by app code is
                        // logged and reported instead of propagating out of handleMessage.
                        try {
                            bleDispatcher.mWrcKeyListener.onRightUpKey(protoType);
                        } catch (Throwable e) {
                            L.e(TAG, e);
                            CrashReport.postCatchedException(e);
                        }
                        break;
                    case 0x02:
                        try {
                            bleDispatcher.mWrcKeyListener.onRightDownKey(protoType);
                        } catch (Throwable e) {
                            L.e(TAG, e);
                            CrashReport.postCatchedException(e);
                        }
                        break;
                    case 0x04:
                        try {
                            bleDispatcher.mWrcKeyListener.onLeftUpKey(protoType);
                        } catch (Throwable e) {
                            L.e(TAG, e);
                            CrashReport.postCatchedException(e);
                        }
                        break;
                    case 0x08:
                        try {
                            bleDispatcher.mWrcKeyListener.onLeftDownKey(protoType);
                        } catch (Throwable e) {
                            L.e(TAG, e);
                            CrashReport.postCatchedException(e);
                        }
                        break;
                    case 0x10:
                        try {
                            bleDispatcher.mWrcKeyListener.onCenterKey(protoType);
                        } catch (Throwable e) {
                            L.e(TAG, e);
                            CrashReport.postCatchedException(e);
                        }
                        break;
                    case 0x21:
                        try {
                            bleDispatcher.mWrcKeyListener.onMiniLeftKey(protoType);
                        } catch (Throwable e) {
                            L.e(TAG, e);
                            CrashReport.postCatchedException(e);
                        }
                        break;
                    case 0x22:
                        try {
                            bleDispatcher.mWrcKeyListener.onMiniCenterKey(protoType);
                        } catch (Throwable e) {
                            L.e(TAG, e);
                            CrashReport.postCatchedException(e);
                        }
                        break;
                    case 0x24:
                        try {
                            bleDispatcher.mWrcKeyListener.onMiniRightKey(protoType);
                        } catch (Throwable e) {
                            L.e(TAG, e);
                            CrashReport.postCatchedException(e);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * An inner class, so it reads the dispatcher's fields directly. The private constructor means
     * only registerReceiver creates it.
     */
    public class StateReceiver extends BroadcastReceiver {
        private StateReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // Only the final ON and OFF states are acted on; TURNING_ON, TURNING_OFF and the
                // -1 default fall through. When an intercept listener is set, it replaces the
                // built-in stop and restart completely.
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        if (mInterceptBluetoothStateListener == null) {
                            stopScan();
                        } else {
                            mInterceptBluetoothStateListener.onBluetoothStateChanged(false);
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (mInterceptBluetoothStateListener == null) {
                            onBluetoothEnabled();
                        } else {
                            mInterceptBluetoothStateListener.onBluetoothStateChanged(true);
                        }
                        break;
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Runs only when NetUtils reports an open network, the device info manager does
                // not call for the new protocol, and a HUD is connected.
                if (NetUtils.isOpenNetWork(context) && !BleDeviceInfoManager.get().needNewProtocol()) {
                    IDevice iDevice = getHudConnectedDevice();
                    if (iDevice != null) {
                        verifyValid(iDevice);
                    }
                }
            }
        }
    }

    /**
     * Callback stub registered with the WRC action. Events go to the single mWrcConnectListener
     * through runOnMainThread, and device events are kept only for the WRC1S and MINI types.
     */
    public final IWrcCallback.Stub mWrcCallback = new IWrcCallback.Stub() {
        @Override
        public void onStartScan() {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                if (mWrcConnectListener != null) {
                    mWrcConnectListener.onStartScan();
                }
            });
        }

        @Override
        public void onScanDevice(IDevice device, boolean isBaseBle) {
            // Null devices and other types are dropped before anything is posted, so the listener
            // sees only devices that can be wrapped as IWrcDevice.
            if (device == null) {
                return;
            }
            if (device.type != IDevice.Type.WRC1S && device.type != IDevice.Type.MINI) {
                return;
            }
            CBThreadPoolExecutor.runOnMainThread(() -> {
                if (mWrcConnectListener != null) {
                    mWrcConnectListener.onScanDevice(new IWrcDevice(device), isBaseBle);
                }
            });
        }

        @Override
        public void onStopScan() {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                if (mWrcConnectListener != null) {
                    mWrcConnectListener.onStopScan();
                }
            });
        }

        @Override
        public void onScanError(String msg) {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                if (mWrcConnectListener != null) {
                    mWrcConnectListener.onScanError(msg);
                }
            });
        }

        @Override
        public void onDeviceConnected(IDevice device) {
            if (device == null) {
                return;
            }
            if (device.type != IDevice.Type.WRC1S && device.type != IDevice.Type.MINI) {
                return;
            }
            CBThreadPoolExecutor.runOnMainThread(() -> {
                if (mWrcConnectListener != null) {
                    mWrcConnectListener.onDeviceConnected(new IWrcDevice(device));
                }
            });
        }

        @Override
        public void onDeviceDisconnected(IDevice device, int code) {
            // Unlike the other device events, a disconnect is always passed on. For a null or
            // foreign device the listener receives a null IWrcDevice with the code, and exceptions
            // from the listener are caught and logged.
            CBThreadPoolExecutor.runOnMainThread(() -> {
                if (mWrcConnectListener != null) {
                    try {
                        IWrcDevice wrcDevice = null;
                        if (device != null && (device.type == IDevice.Type.WRC1S || device.type == IDevice.Type.MINI)) {
                            wrcDevice = new IWrcDevice(device);
                        }
                        mWrcConnectListener.onDeviceDisconnected(wrcDevice, code);
                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                }
            });
        }

        @Override
        public void onError(IErrorEvent iErrorEvent) {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                if (mWrcConnectListener != null) {
                    mWrcConnectListener.onError(iErrorEvent);
                }
            });
        }

        @Override
        public void onRegisterNotification(IDevice device) {
            if (device == null) {
                return;
            }
            if (device.type != IDevice.Type.WRC1S && device.type != IDevice.Type.MINI) {
                return;
            }
            CBThreadPoolExecutor.runOnMainThread(() -> {
                if (mWrcConnectListener != null) {
                    mWrcConnectListener.onRegisterKeyAction(new IWrcDevice(device));
                }
            });
        }

        @Override
        public void onReadDeviceInfo(IDevice device) {
            if (device == null) {
                return;
            }
            if (device.type != IDevice.Type.WRC1S && device.type != IDevice.Type.MINI) {
                return;
            }
            CBThreadPoolExecutor.runOnMainThread(() -> {
                if (mWrcConnectListener != null) {
                    mWrcConnectListener.onReadDeviceInfo(new IWrcDevice(device));
                }
            });
        }

        // Collapses bursts: any key message not yet handled is removed, so only the newest key is
        // processed. The key goes in arg1 and the extra in arg2. The return value is always false.
        @Override
        public boolean onWrcKeyEvent(int key, int extra) {
            if (mWrcKeyProcessHandler != null) {
                mWrcKeyProcessHandler.removeMessages(0);
                mWrcKeyProcessHandler.sendMessage(mWrcKeyProcessHandler.obtainMessage(0, key, extra));
            }
            return false;
        }
    };

    /**
     * Callback stub registered with the HUD action. Most events are posted through runOnMainThread
     * to every listener in mHudConnectListeners, and connection, discovery and characteristic
     * events are also passed to BleBridge.
     */
    public final IHudCallback.Stub mHudCallback = new IHudCallback.Stub() {

        // Reference bytes that onCharacteristicChanged compares each incoming value against.
        final byte[] ftBindSuccess = new byte[]{102, 116, 66, 105, 110, 100, 83, 117, 99, 99, 101, 115, 115};

        @Override
        public void onStartScan() {
            CBThreadPoolExecutor.runOnMainThread(() -> callback_onStartScan());
        }

        @Override
        public void onScanDevice(IDevice device, boolean isH5Hud) {
            if (device != null) {
                L.d(TAG, "onScanDevice() device = "+device+" autoConnect = "+isH5Hud);
                // Null devices are skipped. The second flag is logged as autoConnect but is passed
                // on unchanged as isH5Hud.
                CBThreadPoolExecutor.runOnMainThread(() -> BleDispatcher.this.callback_onScanDevice(device, isH5Hud));
            }
        }

        @Override
        public void onStopScan() {
            CBThreadPoolExecutor.runOnMainThread(() -> callback_onStopScan());
        }

        @Override
        public void onScanError(String msg) {
            CBThreadPoolExecutor.runOnMainThread(() -> callback_onScanError(msg));
        }

        // The listener fan-out is posted, while the bridge is told directly on the calling thread,
        // using the raw BluetoothDevice and the IDevice's uuid.
        @Override
        public void onDeviceConnected(IDevice device, BluetoothDevice device1) {
            L.d(TAG, "onDeviceConnected() device = "+device.toString());
            CBThreadPoolExecutor.runOnMainThread(() -> {
                callback_onDeviceConnected(device);
            });
            BleBridge.getImpl().onDeviceConnected(device1, device.uuid);
        }

        // Listeners are notified first, then the network and bridge state is cleared, all on the
        // main thread. The read polling is stopped and its counter reset on the main thread too.
        @Override
        public void onDeviceDisconnected(IDevice device, int code) {
            L.d(TAG, "onDeviceDisconnected() code:" + code + ", device:" + device);
            CBThreadPoolExecutor.runOnMainThread(() -> {
                callback_onDeviceDisconnected(device, code);
                stopBuildNetResponse();
                BleBridge.getImpl().stopWaitApConnectTimer();
                BleDeviceInfoManager.get().clearDeviceCache();
                BleBridge.getImpl().onDeviceDisconnected();
                stopReadCharacteristic();
                readCharacteristicTimes = 0;
            });
        }

        @Override
        public void onError(IErrorEvent iErrorEvent) {
            CBThreadPoolExecutor.runOnMainThread(() -> callback_onError(iErrorEvent));
        }

        // The bond state is read only for logging. The bridge gets the static BleService.gatt on
        // the calling thread before the listeners get it through the posted task.
        @Override
        public void onServicesDiscovered(IDevice device, BluetoothGattCharacteristic uuid, boolean supportEncryption) {
            BluetoothDevice bluetoothDevice = device.device;
            boolean hasBonded = bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED;
            L.d(TAG, "onServicesDiscovered iDevice = " + device + " uuid = " + uuid.getUuid() + " supportEncode = " + supportEncryption + ", bonded:" + hasBonded);
            BleBridge.getImpl().onFoundBluetoothGatt(BleService.gatt, uuid, supportEncryption);
            CBThreadPoolExecutor.runOnMainThread(() -> {
                callback_onServicesDiscovered(BleService.gatt, uuid, supportEncryption);
            });
        }

        @Override
        public void onBonded(BluetoothDevice device, BluetoothGattCharacteristic uuid, boolean supportEncryption) {

        }

        @Override
        public void onBondingRequired(BluetoothDevice device, BluetoothGattCharacteristic uuid) {

        }

        @Override
        public void onBondingFailed(BluetoothDevice device, BluetoothGattCharacteristic uuid1) {

        }

        // The listeners are notified before the uuid is stored, and a null uuid is stored as null
        // instead of calling toString on it.
        @Override
        public void onReadDeviceInfo(IDevice device) {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                callback_onReadDeviceInfo(device);
                L.d(TAG, "device uuid =    " + device.uuid);
                BleDeviceInfoManager.get().setDeviceUuid(device.uuid != null ? device.uuid.toString() : null);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
            // Write completions go only to the bridge; no HUD listener is told.
            BleBridge.getImpl().onCharacteristicWrite(characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic uuid, byte[] value, int length, boolean pullRead) {
            // 收到的是 ftBindSuccess 标记时只打印日志, 不再向下传递
            boolean isDecodeReg = true;
            // A value counts as the marker only when it has exactly the same length and every byte
            // matches; a null or longer value goes down the normal path.
            if (value != null && value.length == ftBindSuccess.length) {
                isDecodeReg = false;
                for (int i = 0; i < ftBindSuccess.length; i++) {
                    if (ftBindSuccess[i] != value[i]) {
                        isDecodeReg = true;
                        break;
                    }
                }
            }
            // The marker is logged as text and not passed on, so the bridge never receives it.
            if (!isDecodeReg) {
                L.e(TAG, "onCharacteristicChanged: " + uuid.getUuid() + ", receive " + new String(value));
                return;
            }

            L.d(TAG, "onCharacteristicChanged: " + uuid.getUuid() + ", needDecode = " + pullRead);
            // The received bytes are put into the characteristic so that the bridge reads them
            // from it. pullRead is passed on and logged as needDecode.
            uuid.setValue(value);
            BleBridge.getImpl().onBleSdkReceive(uuid, pullRead);
        }

        @Override
        public void onCharacteristicRead(BluetoothGattCharacteristic uuid) {

        }
    };

    /**
     * A single read request. Repeated reads come from readRunnable, which calls this on each tick.
     */
    public final void readCharacteristic() {
        L.d(TAG, "readCharacteristic readCharacteristicTimes = " + readCharacteristicTimes);

        try {
            if (mHudAction != null) {
                mHudAction.readCharacteristic();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The TPMS proxy is set only when HUD is among the support types, so without HUD these TPMS
     * methods do nothing. A RemoteException is logged and swallowed.
     */
    public void queryTyreId() {
        try {
            if (mTpmsAction != null) mTpmsAction.queryTyreId();
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    public void querySettings() {
        try {
            if (mTpmsAction != null) mTpmsAction.querySettings();
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    public void setAlarmSound(boolean enable) {
        try {
            if (mTpmsAction != null) mTpmsAction.setAlarmSound(enable);
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    public void setAlarmVibration(boolean enable) {
        try {
            if (mTpmsAction != null) mTpmsAction.setAlarmVibration(enable);
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    public void setObdAlarmSound(boolean enable) {
        try {
            if (mTpmsAction != null) mTpmsAction.setObdAlarmSound(enable);
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    /**
     * The service receives the enum's value field, not the enum itself.
     */
    public void setPressureUnit(@NonNull Unit unit) {
        try {
            if (mTpmsAction != null) mTpmsAction.changePressureUnit(unit.value);
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    public void setPressureMaxValue(int pressureMaxValue) {
        try {
            if (mTpmsAction != null) mTpmsAction.changePressureMax(pressureMaxValue);
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    public void setPressureMinValue(int pressureMinValue) {
        try {
            if (mTpmsAction != null) mTpmsAction.changePressureMin(pressureMinValue);
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    public void setTemperatureMaxValue(int temperatureMaxValue) {
        try {
            if (mTpmsAction != null) mTpmsAction.changeTemperatureMax(temperatureMaxValue);
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    public void changeTyre(ITyre oldTyre, ITyre newTyre) {
        try {
            if (mTpmsAction != null) mTpmsAction.changeTyre(oldTyre, newTyre);
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    public void autoStudyTyre(ITyre tyre) {
        try {
            if (mTpmsAction != null) mTpmsAction.autoStudyTyre(tyre);
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    public void cancelAutoStudyTyre(ITyre tyre) {
        try {
            if (mTpmsAction != null) mTpmsAction.cancelAutoStudyTyre(tyre);
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    public void resetDefaultSetting() {
        try {
            if (mTpmsAction != null) mTpmsAction.resetDefault();
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    public void verifyValid(IDevice iDevice) {
    }

    /**
     * Written by setBleNeedPairing; starts as false.
     */
    public boolean bleNeedPairingByQr = false;

    public void setBleNeedPairing(boolean needPairing) {
        L.d(TAG, "setBleNeedPairing needPairing = " + needPairing);
        bleNeedPairingByQr = needPairing;
    }

    /**
     * Links the bind started in bindService to the action proxies and callback stubs. On a
     * reconnect the proxies are taken again and the stubs registered again.
     */
    @NonNull
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Without support types, no proxy is set and isBleServiceBind stays false, so the
                // lifecycle hooks never start a scan.
                if (mSupportTypes == null || mSupportTypes.size() <= 0) {
                    return;
                }
                mBleAction = IBleAction.Stub.asInterface(service);
                // The service's log lines are routed into the app's logger before any action is
                // set up.
                mBleAction.setLogCallback(mBleLogCallback);
                for (SupportType.Type type : mSupportTypes) {
                    switch (type) {
                        // HUD gives both the HUD proxy and the TPMS proxy. If registration throws,
                        // the later types are skipped and isBleServiceBind is not set.
                        case HUD:
                            mHudAction = mBleAction.getHudAction();
                            mHudAction.registerHud(mHudCallback);
                            mTpmsAction = mBleAction.getTpmsAction();
                            break;
                        case WRC:
                            mWrcAction = mBleAction.getWrcAction();
                            mWrcAction.registerWrc(mWrcCallback);
                            // Created once and kept across reconnects, so a later bind does not
                            // replace it.
                            if (mWrcKeyProcessHandler == null) {
                                mWrcKeyProcessHandler = new WrcKeyProcessHandler(BleDispatcher.this);
                            }
                            break;
                        default:
                            break;
                    }
                }

                // The flag is set only after every proxy is in place, and onServiceBind runs right
                // after so that a background scan can start.
                isBleServiceBind = true;
                onServiceBind();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // The old proxies are not cleared. Calls made before the reconnect go to the dead binder,
        // and their RemoteException is caught and logged by each caller. The flag blocks
        // lifecycle-triggered scans until onServiceConnected runs again.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBleServiceBind = false;
            bindService();
        }
    };

    /**
     * Only priority, tag and message are forwarded; the time, process and thread ids are dropped.
     */
    public final ILogCallback.Stub mBleLogCallback = new ILogCallback.Stub() {
        @Override
        public void print(long time, long processId, long threadId, int priority, String tag, String msg) {
            L.log(priority, tag, msg);
        }
    };

    /**
     * Starts the polling chain. The first read runs at once on the main looper.
     */
    public final void startReadCharacteristic() {
        L.d(TAG, "startReadCharacteristic");
        handler.post(readRunnable);

    }

    public final void stopReadCharacteristic() {
        L.d(TAG, "stopReadCharacteristic");
        handler.removeCallbacks(readRunnable);
    }

    /**
     * Upper bound on reads per polling chain.
     */
    private static final int DEFAULT_READ_CHARACTERISTIC_TIMES = 5;
    /**
     * Shared between readRunnable and onDeviceDisconnected, which resets it. It is touched on the
     * main looper.
     */
    public int readCharacteristicTimes = 0;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reads every 500 ms until the counter reaches 5. Trace: reads at 0, 500, 1000, 1500 and 2000
     * ms take the counter from 0 to 5, and at 2500 ms the run sees 5, removes itself and resets
     * the counter, giving five reads in all.
     */
    public final Runnable readRunnable = new Runnable() {
        @Override
        public void run() {
            if (readCharacteristicTimes >= DEFAULT_READ_CHARACTERISTIC_TIMES) {
                stopReadCharacteristic();
                readCharacteristicTimes = 0;
                return;
            }
            readCharacteristic();
            readCharacteristicTimes++;
            handler.postDelayed(this, 500);
        }
    };

    /**
     * These callback_ methods iterate a CopyOnWriteArrayList, so a listener can add or remove
     * listeners while being notified without an exception; the loop runs over the list as it was
     * when the loop began.
     */
    public final void callback_onStartScan() {
        if (mHudConnectListeners != null) {
            for (OnHudConnectListener listener : mHudConnectListeners) {
                listener.onStartScan();
            }
        }
    }

    public final void callback_onScanDevice(@NonNull IDevice device, boolean isH5Hud) {
        if (mHudConnectListeners != null) {
            for (OnHudConnectListener listener : mHudConnectListeners) {
                listener.onScanDevice(device, isH5Hud);
            }
        }
    }

    public final void callback_onStopScan() {
        if (mHudConnectListeners != null) {
            for (OnHudConnectListener listener : mHudConnectListeners) {
                listener.onStopScan();
            }
        }
    }

    public final void callback_onScanError(String msg) {
        if (mHudConnectListeners != null) {
            for (OnHudConnectListener listener : mHudConnectListeners) {
                listener.onScanError(msg);
            }
        }
    }

    public final void callback_onDeviceConnected(IDevice device) {
        if (mHudConnectListeners != null) {
            for (OnHudConnectListener listener : mHudConnectListeners) {
                listener.onDeviceConnected(device);
            }
        }
    }

    public final void callback_onDeviceDisconnected(IDevice device, int code) {
        if (mHudConnectListeners != null) {
            for (OnHudConnectListener listener : mHudConnectListeners) {
                listener.onDeviceDisconnected(device, code);
            }
        }
    }

    public final void callback_onError(IErrorEvent event) {
        if (mHudConnectListeners != null) {
            for (OnHudConnectListener listener : mHudConnectListeners) {
                listener.onError(event);
            }
        }
    }

    public final void callback_onReadDeviceInfo(IDevice device) {
        if (mHudConnectListeners != null) {
            for (OnHudConnectListener listener : mHudConnectListeners) {
                listener.onReadDeviceInfo(device);
            }
        }
    }

    /**
     * The discovery event reaches listeners under the name onFoundBluetoothGatt, with the gatt and
     * characteristic taken from onServicesDiscovered.
     */
    public final void callback_onServicesDiscovered(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean supportEncryption) {
        if (mHudConnectListeners != null) {
            for (OnHudConnectListener listener : mHudConnectListeners) {
                listener.onFoundBluetoothGatt(gatt, characteristic, supportEncryption);
            }
        }
    }

    public void addBleDataListener(OnBleToAppCallBack callBack) {
        mBleParse.addListener(callBack);
    }

    public void removeBleDataListener(OnBleToAppCallBack callBack) {
        mBleParse.removeListener(callBack);
    }

    // 通过蓝牙把热点信息发送给车机
    public void sendHotspot2CarByBle(boolean force) {
        // Hands the work to BleNetHelper; the force flag is passed through unchanged.
        BleNetHelper.get().sendHotspot2Car(force);
    }


    public void stopBuildNetResponse() {
        BleNetHelper.get().stopBuildNetResponse();
    }

    public void reBuildNet() {
        BleNetHelper.get().reBuildNet();
    }

    /**
     * Also decides, in startUIScan, whether a UI scan lasts 5 minutes, and in onPxcDisconnected,
     * whether a scan starts at all.
     */
    public boolean isBleNet() {
        return BleNetHelper.get().isBleNet();
    }

    public boolean isBleNetPhoneAP() {
        return BleNetHelper.get().isBleNetPhoneAP();
    }



}
