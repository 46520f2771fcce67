/*
 * Finds, bonds and connects one Bluetooth device chosen by MAC address, and reports Bluetooth
 * events to listeners. init() creates the main-thread BlueToothHandler and registers the Receiver
 * for discovery, ACL, adapter-state and bond broadcasts. A found device whose address equals
 * macAddress becomes targetDevice and is bonded, or, if already bonded, connected through the A2DP
 * and HEADSET profile proxies. Each proxy reports its connect result to the handler, which retries
 * failed connects up to four times. Finished scans are restarted up to 26 times. The
 * discoveryCount and connectCount counters are reset only by setTargetDevice.
 */
package net.fennora.sytaren.ec.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.sdk_communication.SDP.SdpBluetoothUtil;
import net.fennora.sytaren.utils.BluetoothUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.PermissionCheck;

@SuppressLint("MissingPermission")
public class BluetoothConnectManager implements IBluetoothConnectManager {
    public static final int DEFAULT_INT = 0x00;
    private static final String TAG = "BluetoothConnectManager";
    /**
     * Static, so every instance shares one listener list. Each add, remove and notify loop locks
     * on the list itself.
     */
    public static final List<BluetoothConnectStatusCallback> callbacks = new ArrayList<>();
    /**
     * The address that ACTION_FOUND and ACTION_ACL_DISCONNECTED compare against; while it is null,
     * no found device becomes the target.
     */
    public String macAddress;
    @Nullable
    public Receiver receiver;
    /**
     * Set when the matching device is found and cleared when that address disconnects; handler
     * messages and bond events connect this device.
     */
    public BluetoothDevice targetDevice;
    /**
     * Created on the main looper by init() and nulled by release(); while it is null, finished
     * scans are not restarted.
     */
    public BlueToothHandler handler;
    protected int STOP_BT_CONNECT = 4;
    /**
     * Counts automatic rescans after discovery finishes; the receiver stops scheduling them once
     * it reaches 26.
     */
    public int discoveryCount = 0;
    /**
     * Counts reconnect attempts made by the handler; no attempt is made once it reaches 4.
     */
    public int connectCount = 0;

    /**
     * Single listener for enable, permission and is-connected requests, separate from the shared
     * status list.
     */
    @Nullable
    public BluetoothEventCallback mEventCallback;

    /**
     * Bond state 12 is BluetoothDevice.BOND_BONDED, so only bonded devices are reported as
     * connected. The 120 ms delay posts the report to the main thread after the broadcast has been
     * handled.
     */
    public final void onAclConnected(@Nullable BluetoothDevice bluetoothDevice, int bondState) {
        if (bluetoothDevice != null && bondState == 12) {
            CBThreadPoolExecutor.runOnMainThread(() -> notifyDeviceConnected(bluetoothDevice), 120L);
        }
    }

    /**
     * Runs on the main thread when posted by onAclConnected. It holds the list lock, so concurrent
     * add or remove calls wait until every listener has been called.
     */
    public final void notifyDeviceConnected(BluetoothDevice bluetoothDevice) {
        synchronized (callbacks) {
            for (BluetoothConnectStatusCallback callback : callbacks) {
                callback.onBluetoothDeviceConnected(bluetoothDevice);
            }
        }
    }

    /**
     * The manager argument is not read; every registered listener gets the disconnect.
     */
    public static void notifyDeviceDisconnected(BluetoothConnectManager manager, BluetoothDevice bluetoothDevice) {
        synchronized (callbacks) {
            for (BluetoothConnectStatusCallback callback : callbacks) {
                callback.onBluetoothDeviceDisconnect(bluetoothDevice);
            }
        }
    }


    public static void notifyBluetoothStatusChanged(BluetoothConnectManager manager, boolean isOpen) {
        synchronized (callbacks) {
            for (BluetoothConnectStatusCallback callback : callbacks) {
                callback.onBluetoothStatusChanged(isOpen);
            }
        }
    }

    /**
     * Unlike the other notify loops, this one skips null entries in the list.
     */
    public static void notifyFoundTargetDevice(BluetoothConnectManager manager, BluetoothDevice device) {
        synchronized (callbacks) {
            for (BluetoothConnectStatusCallback callback : callbacks) {
                if (callback != null) {
                    callback.onFoundTargetDevice(device);
                }
            }
        }
    }

    /**
     * The notify methods call mEventCallback directly and do nothing when it is null; the callback
     * methods below post them to the main thread.
     */
    public final void notifyRequestBluetoothEnable(String carBtName) {
        if (mEventCallback != null) {
            mEventCallback.onReceiveRequestBluetoothEnable(carBtName);
        }
    }

    public final void notifyRequestBluetoothPermission(String carBtName) {
        if (mEventCallback != null) {
            mEventCallback.onReceiveRequestBluetoothPermission(carBtName);
        }
    }

    public final void notifyBluetoothIsConnected(boolean isConnected) {
        if (mEventCallback != null) {
            mEventCallback.onReceiveBluetoothIsConnected(isConnected);
        }
    }

    /**
     * Logs, then posts the notification to the main thread, so listeners are called there
     * whichever thread calls this.
     */
    public void callbackRequestBluetoothEnable(String carBtName) {
        L.d(TAG, "callbackRequestBluetoothEnable() carBtName:" + carBtName + ", mEventCallback: "
                + mEventCallback);
        CBThreadPoolExecutor.runOnMainThread(() -> notifyRequestBluetoothEnable(carBtName));
    }

    public void callbackRequestBluetoothPermission(String carBtName) {
        L.d(TAG, "callbackRequestBluetoothPermission() carBtName:" + carBtName + ", mEventCallback: "
                + mEventCallback);
        CBThreadPoolExecutor.runOnMainThread(() -> notifyRequestBluetoothPermission(carBtName));
    }

    /**
     * Same main-thread posting as above, for the is-connected result.
     */
    public void onReceiveBluetoothIsConnected(boolean isConnected) {
        L.d(TAG, "callbackRequestBluetoothIsConnected isConnect:" + isConnected + ", mEventCallback: "
                + mEventCallback);
        CBThreadPoolExecutor.runOnMainThread(() -> notifyBluetoothIsConnected(isConnected));
    }

    /**
     * Both connect methods delegate to SdpBluetoothUtil and return its int result unchanged.
     */
    @Override
    public int checkConnect2EcWithBluetooth() {
        return SdpBluetoothUtil.connectToBtAndGetWifiDirectInfo();
    }

    @Override
    public int connect2EcWithBluetooth(@NonNull BluetoothDevice device) {
        return SdpBluetoothUtil.connectToBtAndGetWifiDirectInfo(device);
    }

    public String getMAC_ADDRESS() {
        return macAddress;
    }

    public void setMAC_ADDRESS(String address) {
        macAddress = address;
        L.d(TAG, "setMAC_ADDRESS() MAC_ADDRESS:" + macAddress);
    }

    /**
     * Choosing a new target resets both retry budgets, so it gets a fresh 26 rescans and 4
     * reconnects. assignTargetDevice, used by the receiver, leaves the counters as they are.
     */
    public void setTargetDevice(BluetoothDevice targetDevice) {
        connectCount = 0;
        discoveryCount = 0;
        this.targetDevice = targetDevice;
    }


    /**
     * Replaces any earlier listener; passing null turns these notifications off.
     */
    @Override
    public void setBluetoothEventCallback(@Nullable BluetoothEventCallback eventCallback) {
        mEventCallback = eventCallback;
    }

    @SuppressLint("WrongConstant")
    public void init() {
        // The handler is recreated on every call, even when the receiver already exists, which
        // drops messages queued on the old handler instance.
        handler = new BlueToothHandler(Looper.getMainLooper());
        // The guard stops a second registration of the receiver while one is still registered.
        if (receiver != null) return;
        receiver = new Receiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_FOUND);
        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Registration goes through the application context, so the receiver outlives any single
        // activity until release() is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 2 = Context.RECEIVER_EXPORTED
            MainApplication.getInstance().registerReceiver(receiver, intent, 2);
        } else {
            MainApplication.getInstance().registerReceiver(receiver, intent);
        }
    }

    /**
     * After this, init() must be called again before scanning, because finished scans and profile
     * results rely on the handler.
     */
    public void release() {
        if (receiver != null) {
            MainApplication.getInstance().unregisterReceiver(receiver);
            receiver = null;
        }
        if (handler != null) {
            // The null token removes every pending message and callback, cancelling scheduled
            // rescans and reconnects.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void removeBluetoothConnectStatusCallback(@Nullable BluetoothConnectStatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * Passing null clears every listener. A listener that is already present is not added twice,
     * so each one is called once per event.
     */
    @Override
    public void setBluetoothConnectStatusCallback(@Nullable BluetoothConnectStatusCallback callback) {
        synchronized (callbacks) {
            if (callback != null) {
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
            } else {
                callbacks.clear();
            }
        }
    }

    /**
     * Returns quietly, with only a log, when permissions are missing on Android 12 and later, when
     * there is no adapter, or when Bluetooth is off. The permission check runs before the adapter
     * is fetched.
     */
    public void startBtScan() {
        String[] permissions = PermissionCheck.getRequestPermissions(11);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !PermissionCheck.checkPermissionGrant(MainApplication.getInstance(), permissions)) {
            L.e(TAG,"startBtScan BLUETOOTH_CONNECT is not get");
            return;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothUtil.getDefaultBluetoothAdapter();
        if (bluetoothAdapter == null) {
            L.e(TAG, "connectBlueTooth() bluetoothAdapter is null");
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            L.e(TAG, "connectBlueTooth() bluetoothAdapter not enable");
            return;
        }
        // Results arrive asynchronously as ACTION_FOUND broadcasts, and the scan ends with
        // ACTION_DISCOVERY_FINISHED, both handled by Receiver.
        bluetoothAdapter.startDiscovery();
    }

    /**
     * Uses the same guards as startBtScan, so cancelling is skipped when Bluetooth is off or
     * permissions are missing.
     */
    public void stopBtScan() {
        String[] permissions = PermissionCheck.getRequestPermissions(11);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !PermissionCheck.checkPermissionGrant(MainApplication.getInstance(), permissions)) {
            L.e(TAG, "stopBtScan BLUETOOTH_CONNECT is not get");
            return;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothUtil.getDefaultBluetoothAdapter();
        if (bluetoothAdapter == null) {
            L.e(TAG, "connectBlueTooth() bluetoothAdapter is null");
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            L.e(TAG, "connectBlueTooth() bluetoothAdapter not enable");
            return;
        }
        bluetoothAdapter.cancelDiscovery();
    }

    /**
     * Static nested class, so it does not hold the manager that created it. Each message resolves
     * the manager through EcManager, and messages are ignored when that manager is not a
     * BluetoothConnectManager.
     */
    public static class BlueToothHandler extends Handler {

        public BlueToothHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            IBluetoothConnectManager bluetoothConnectManager = EcManager.getBluetoothConnectManager();
            BluetoothConnectManager manager = null;
            if (bluetoothConnectManager instanceof BluetoothConnectManager) {
                manager = (BluetoothConnectManager) bluetoothConnectManager;
            }
            L.d(TAG, "msg:" + msg.what + ", manager = " + manager);
            if (manager != null) {
                switch (msg.what) {
                    // One scan-restart step: stop the scan now, then start it again 300 ms later
                    // through message 7.
                    case 1:
                        manager.stopBtScan();
                        sendEmptyMessageDelayed(7, 300L);
                        break;
                    case 2:
                        manager.stopBtScan();
                        break;
                    // Retry path. Example: with connectCount at 3, the count goes to 4 and one
                    // more connect runs; the next message 6 then returns at once.
                    case 6:
                        if (getConnectCount(manager) >= 4) return;
                        incrementConnectCount(manager);
                        connectDevice(manager, getTargetDevice(manager));
                        break;
                    // Reconnects the current target, or does nothing when there is none.
                    case 3:
                        if (getTargetDevice(manager) == null) return;
                        connectDevice(manager, getTargetDevice(manager));
                        break;
                    // Profile connect results arrive here 500 ms after each proxy call. A result
                    // that is not a Boolean, such as null from an unhandled profile, is ignored.
                    case 5:
                        Object event = msg.obj;
                        if (event instanceof Boolean) {
                            L.d(TAG, "connect result = " + event);
                            // Any retry already scheduled is cancelled first, so a new result
                            // replaces it instead of stacking another attempt.
                            removeMessages(6);
                            // One profile reporting success also drops the other profile's queued
                            // result, so a later failure cannot schedule a retry.
                            if (((Boolean) event)) {
                                removeMessages(5);
                            } else {
                                // A failure schedules one retry 500 ms later.
                                sendEmptyMessageDelayed(6, 500);
                            }
                        }
                        break;
                    case 7:
                        manager.startBtScan();
                        break;
                }
            }
        }
    }

    /**
     * Requests both the A2DP and HEADSET proxies. Each callback connects the device and posts its
     * own result, so one call can queue two messages 5.
     */
    @SuppressLint("MissingPermission")
    public final void connectProfiles(BluetoothDevice targetDevice) {
        BluetoothAdapter adapter = BluetoothUtil.getDefaultBluetoothAdapter();
        Application app = MainApplication.getInstance();
        if (adapter == null) {
            L.e(TAG, "getDefaultBluetoothAdapter null");
            return;
        }
        // Each listener keeps the handler as it is now; if release() runs before the proxy
        // connects, that listener still holds the old handler.
        adapter.getProfileProxy(app, new BluetoothConnectManager.ConnectBluetoothProfile(targetDevice,
                adapter, handler), BluetoothProfile.A2DP);
        adapter.getProfileProxy(app, new BluetoothConnectManager.ConnectBluetoothProfile(targetDevice,
                adapter, handler), BluetoothProfile.HEADSET);
    }


    /**
     * One-shot listener: it connects the device through the proxy it receives, reports the result,
     * and closes the proxy.
     */
    public static class ConnectBluetoothProfile implements BluetoothProfile.ServiceListener {
        public final BluetoothDevice device;
        public final BluetoothAdapter adapter;
        public final BlueToothHandler handler;

        public ConnectBluetoothProfile(BluetoothDevice device, BluetoothAdapter adapter, BlueToothHandler handler){
            this.device = device;
            this.adapter = adapter;
            this.handler = handler;
        }

        /**
         * Looks up connect(BluetoothDevice) by reflection on the proxy's runtime class and makes
         * it accessible before calling it. Its return value is passed to the handler unchanged.
         */
        @SuppressLint("MissingPermission")
        @Override
        public void onServiceConnected(int profile, final BluetoothProfile bluetoothProfile) {
            L.d(TAG, "connect onServiceConnected proxy: " + bluetoothProfile);
            try {
                Object connectResult = null;
                switch (profile) {
                    case BluetoothProfile.HEADSET:
                        BluetoothHeadset bluetoothHeadset = (BluetoothHeadset) bluetoothProfile;
                        Method headsetConnect = bluetoothHeadset.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
                        headsetConnect.setAccessible(true);
                        connectResult = headsetConnect.invoke(bluetoothHeadset, device);
                        break;
                    case BluetoothProfile.A2DP:
                        BluetoothA2dp bluetoothA2dp = (BluetoothA2dp) bluetoothProfile;
                        Method a2dpConnect = bluetoothA2dp.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
                        a2dpConnect.setAccessible(true);
                        connectResult = a2dpConnect.invoke(bluetoothA2dp, device);
                        break;
                    default:
                        break;
                }
                // For any profile other than HEADSET or A2DP, connectResult stays null and the
                // handler ignores the message. If an exception occurs, no message is sent at all.
                Message msg = handler.obtainMessage(5);
                msg.obj = connectResult;
                handler.sendMessageDelayed(msg, 500);
            } catch (Exception e) {
                L.e(TAG, e);
            } finally {
                // Runs whether or not connect succeeded, so each proxy is used for exactly one
                // connect call.
                if (adapter != null) {
                    adapter.closeProfileProxy(profile, bluetoothProfile);
                }
            }
        }

        @Override
        public void onServiceDisconnected(int i) {
            L.d(TAG, "connect onServiceDisconnected");
        }
    }

    /**
     * Inner class, so each broadcast reads and writes the state of the manager that registered it.
     * It is built only through its private constructor, from init().
     */
    public class Receiver extends BroadcastReceiver {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            // Every extra of every broadcast is logged before it is handled.
            printExtra(intent);
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case BluetoothDevice.ACTION_FOUND: {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            String deviceHardwareAddress = device.getAddress();
                            L.c(TAG, "MAC_ADDRESS:" + getMacAddressOf(BluetoothConnectManager.this) +
                                    "    deviceHardwareAddress:" + deviceHardwareAddress);
                            // Matching is case-sensitive here, unlike the case-insensitive match
                            // in the bond-state case.
                            if (getMacAddressOf(BluetoothConnectManager.this) != null &&
                                    getMacAddressOf(BluetoothConnectManager.this).equals(deviceHardwareAddress)) {
                                assignTargetDevice(BluetoothConnectManager.this, device);
                                notifyFoundTargetDevice(BluetoothConnectManager.this, device);
                                // If the device is already bonded, this connects the profiles now;
                                // otherwise the ACTION_BOND_STATE_CHANGED case connects it once
                                // bonding finishes.
                                bondDevice(BluetoothConnectManager.this, getTargetDevice(BluetoothConnectManager.this));
                                BluetoothAdapter bluetoothAdapter = BluetoothUtil.getDefaultBluetoothAdapter();
                                if (bluetoothAdapter != null) {
                                    // Scanning stops once the target is found.
                                    bluetoothAdapter.cancelDiscovery();
                                }
                            }
                        }
                        break;
                    }
                    case BluetoothDevice.ACTION_ACL_CONNECTED: {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            L.c(TAG, "device:" + device.getAddress() + "   deviceName:" + device.getName());
                            // On Android 12 and later, calling getBondState needs
                            // BLUETOOTH_CONNECT, so without it the connect event is logged and
                            // dropped.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                                    !PermissionCheck.checkPermissionGrant(Manifest.permission.BLUETOOTH_CONNECT)) {
                                L.e(TAG,"onReceive CONNECTED not has bluetooth connect permission");
                            } else {
                                dispatchAclConnected(BluetoothConnectManager.this, device,device.getBondState());
                            }
                        }
                        break;
                    }
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED: {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            notifyDeviceDisconnected(BluetoothConnectManager.this, device);
                            // Any device disconnect is reported, but targetDevice is cleared only
                            // when the disconnected address equals macAddress.
                            if (getMacAddressOf(BluetoothConnectManager.this) != null &&
                                    getMacAddressOf(BluetoothConnectManager.this).equals(device.getAddress())) {
                                assignTargetDevice(BluetoothConnectManager.this, null);
                            }
                        }
                        break;
                    }
                    // Only two states are reported: STATE_TURNING_OFF as false and STATE_ON as
                    // true; all other states are ignored.
                    case BluetoothAdapter.ACTION_STATE_CHANGED: {
                        //监测手机系统蓝牙变化
                        if (getStatusCallbacks() != null) {
                            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                            if (blueState == BluetoothAdapter.STATE_TURNING_OFF) {
                                notifyBluetoothStatusChanged(BluetoothConnectManager.this, false);
                            } else if(blueState == BluetoothAdapter.STATE_ON) {
                                notifyBluetoothStatusChanged(BluetoothConnectManager.this, true);
                            }
                        }
                        break;
                    }
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                        if (getTargetDevice(BluetoothConnectManager.this) != null && device != null) {
                            // The target is compared case-insensitively, so an address that
                            // differs only in letter case still counts as a match.
                            if (device.getAddress().equalsIgnoreCase(getTargetDevice(BluetoothConnectManager.this).getAddress())) {
                                L.c(TAG, "ACTION_BOND_STATE_CHANGED" + " name is "
                                        + device.getName() + "bondState = " + device.getBondState());
                                // This reads the device's current bond state, not the broadcast
                                // extra, before connecting.
                                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                    connectDevice(BluetoothConnectManager.this, device);
                                }
                            }
                        }
                        // Runs for every bond change, target or not; only a bondState extra of 12
                        // (bonded) reaches the listeners as a connect.
                        dispatchAclConnected(BluetoothConnectManager.this,device,bondState);
                        break;
                    }
                    // Each finished scan starts another stop-and-restart cycle. After 26 cycles,
                    // counted from the last setTargetDevice, scanning is no longer restarted
                    // automatically.
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        if (getHandler(BluetoothConnectManager.this) != null &&
                                getDiscoveryCount(BluetoothConnectManager.this) < 26) {
                            incrementDiscoveryCount(BluetoothConnectManager.this);
                            getHandler(BluetoothConnectManager.this).sendEmptyMessage(1);
                        }
                        break;
                }
            }
        }

        /**
         * Devices are logged through BluetoothUtil.toStr; every other value is logged through
         * string concatenation.
         */
        private void printExtra(Intent intent) {
            L.d(TAG, "printExtra() action：" + intent.getAction());
            BaseBundle bundle = intent.getExtras();
            if (bundle != null) {
                Set<String> keySet = bundle.keySet();
                if (keySet != null && !keySet.isEmpty()) {
                    for (String key : keySet) {
                        Object o = bundle.get(key);
                        if (o instanceof BluetoothDevice) {
                            L.d(TAG, "key:" + key + ", value:" + BluetoothUtil.toStr((BluetoothDevice) o));
                        } else {
                            L.d(TAG, "key:" + key + ", value:" + o);
                        }
                    }
                }
            }
        }

        private Receiver() {}
    }

    /**
     * The static helpers below let the receiver and the static handler read and change a manager's
     * fields.
     */
    public static void dispatchAclConnected(BluetoothConnectManager bluetoothConnectManager,BluetoothDevice bluetoothDevice, int bondState) {
        bluetoothConnectManager.onAclConnected(bluetoothDevice,bondState);
    }

    public static List getStatusCallbacks() {
        return callbacks;
    }

    public static int getConnectCount(BluetoothConnectManager manager) {
        return manager.connectCount;
    }

    /**
     * Post-increment: this returns the count from before the increment, for example 2 while the
     * field becomes 3.
     */
    public static int incrementConnectCount(BluetoothConnectManager manager) {
        return manager.connectCount++;
    }

    /**
     * Unlike setTargetDevice, this leaves connectCount and discoveryCount unchanged.
     */
    public static BluetoothDevice assignTargetDevice(BluetoothConnectManager manager,BluetoothDevice bluetoothDevice){
        manager.targetDevice = bluetoothDevice;
        return bluetoothDevice;
    }

    public static String getMacAddressOf(BluetoothConnectManager manager){
        return manager.macAddress;
    }

    public static BluetoothDevice getTargetDevice(BluetoothConnectManager manager){
        return manager.targetDevice;
    }

    /**
     * Expects a non-null device; the only caller passes a target it has just assigned from a
     * non-null found device.
     */
    public static void bondDevice(BluetoothConnectManager bluetoothConnectManager, BluetoothDevice targetDevice) {
            if (targetDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                L.d(TAG, "bondDevice Device already bonded, connect it");
                bluetoothConnectManager.connectProfiles(targetDevice);
            } else {
                // Bonding runs asynchronously; its outcome comes back as
                // ACTION_BOND_STATE_CHANGED.
                targetDevice.createBond();
            }
    }

    public static int getDiscoveryCount(BluetoothConnectManager manager) {
        return manager.discoveryCount;
    }

    /**
     * Also a post-increment, returning the count from before the increment.
     */
    public static int incrementDiscoveryCount(BluetoothConnectManager manager) {
        return manager.discoveryCount++;
    }

    /**
     * Every connect path in this class goes through connectProfiles, the bond path and the retry
     * path alike.
     */
    public static void connectDevice(BluetoothConnectManager manager, BluetoothDevice targetDevice) {
        manager.connectProfiles(targetDevice);

    }

    public static BlueToothHandler getHandler(BluetoothConnectManager manager) {
        return manager.handler;
    }
}
