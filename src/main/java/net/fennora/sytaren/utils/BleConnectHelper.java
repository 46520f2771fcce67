/*
 * Coordinates a QR-code-driven link to a HUD over BLE, then network setup and client verification,
 * reporting progress and errors to registered listeners. connectDevice validates permissions and
 * radio state, parses the URL into mapUrl, and restarts scanning. Scan results pass through
 * parseBleDevice and isScanBefore before a device is connected. Main-looper timeout messages move
 * connectState to STATE_FAIL when a stage stalls, and client-info callbacks compare the reported
 * UUID or HUID with mapUrl before calling onSuccess. All of this shares the singleton's mutable
 * fields (mapUrl, currentUrl, connectState, lastConnectTime, listeners) and persisted SpUtil keys,
 * so init must run first to wire listeners.
 */
package net.fennora.sytaren.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.ble.BleDispatcher;
import net.fennora.sytaren.ble.controller.BleDataController;
import net.fennora.sytaren.ble.listener.OnHudConnectListener;
import net.fennora.sytaren.ble_net.BleNetHelper;
import net.fennora.sytaren.ble_net.bean.NotifyCarNetInfo;
import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.bluetooth.bean.IErrorEvent;
import net.fennora.sytaren.bridge.BleBridge;
import net.fennora.sytaren.bridge.BleRespBridge;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.common.base.WifiDirectService;
import net.fennora.sytaren.common.base.WifiDirectUtil;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.common.eventbus.EventConnectError;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.MDNSClient;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.mcu.C2P.MCU_C2P_CLIENT_INFO;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleConnectHelper {

    /**
     * Source-retained constant holder for connectState; values run from -1 (STATE_DEFAULT) to 5,
     * and setState only logs the six listed values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BleConnectState {
        int STATE_DEFAULT = -1;
        int STATE_CONNECT_BLE = 1;
        int STATE_BLE_INTERACT = 2;
        int STATE_CONNECT_MDNS = 3;
        int STATE_CONNECTED = 4;
        int STATE_FAIL = 5;
    }


    /**
     * Lazily built singleton; volatile so the double-checked locking in get() publishes a fully
     * constructed object to other threads.
     */
    public static volatile BleConnectHelper instance;

    private final static String TAG = "BleConnectHelper";

    /**
     * 调用过于频繁
     */
    public static final int MESSAGE_FAST_CLICK = 0;
    /**
     * 开始扫描
     */
    public static final int MESSAGE_START_SCAN = 1;
    /**
     * 开始连接蓝牙设备
     */
    public static final int MESSAGE_START_CONNECT_BLUETOOTH = 2;
    /**
     * 蓝牙设备已连接
     */
    public static final int MESSAGE_BLUETOOTH_CONNECT = 3;

    /**
     * wifi热点创建成功
     */
    public static final int MESSAGE_CREATE_AP_SUCCESS = 4;

    /**
     * 重连已连接的蓝牙设备
     */
    public static final int MESSAGE_RECONNECT_BLUETOOTH_DEVICE = 6;

    /**
     * 扫描错误
     */
    public static final int SCAN_ERROR_HINT_IOS = 100001, SCAN_ERROR_WRONG_QR = 100002, SCAN_ERROR_HINT_5G = 100003, SCAN_ERROR_HINT_AP = 100004;
    /**
     * 定位错误
     */
    public static final int SCAN_ERROR_LOCATION = 100005;
    /**
     * 没有开启GPS
     */
    public static final int SCAN_ERROR_GPS = 100006;

    /**
     * Error code in the 1000xx range, like the others here, passed to onFail and
     * EventConnectError.
     */
    public static final int SCAN_ERROR_RESTART = 100007;

    /**
     * 二维码已经连接过
     */
    public static final int SCAN_ERROR_QR_RESULT_CONNECTED = 100008;

    /**
     * 二维码连接失败
     */
    public static final int QR_CONNECT_FAIL = 100009;

    /**
     * Error code in the 1000xx range passed to onFail and EventConnectError.
     */
    public static final int CONNECT_ERROR_OTHER = 100010;


    /**
     * 正在连接中的错误
     */
    public static final int CONNECT_ERROR_CONNECTING = 100011;


    /**
     * Error code in the 1000xx range passed to onFail and EventConnectError.
     */
    public static final int SCAN_ERROR_WLAN_CLOSED = 100012;

    /**
     * Reported by connectDevice when a default adapter exists but is disabled.
     */
    public static final int CONNECT_ERROR_BLUETOOTH_CLOSED = 100013;
    /**
     * 蓝牙 权限
     */
    public static final int CONNECT_ERROR_BLUETOOTH_PERMISSION = 100014;
    /**
     * 附近设备权限
     */
    public static final int CONNECT_ERROR_NEAR_BY_DEVICES_PERMISSION = 100015;

    /**
     * Reported by connectDevice when a new attempt comes within 10 000 ms of the last accepted
     * one.
     */
    public static final int CONNECT_TOO_FAST = 100016;

    /**
     * 创建ap 失败
     */
    public static final int CREATE_AP_FAIL = 100017;
    /**
     * 组网失败
     */
    public static final int CONNECT_ERROR_GROUP_FAIL = 100018;
    /**
     * 未扫到蓝牙设备
     */
    public static final int CONNECT_ERROR_NOT_SCAN_BLUETOOTH_DEVICE = 100019;
    /**
     * 连接失败
     */
    public static final int CONNECT_ERROR_CONNECT_FAIL = 100020;

    /**
     * Reported when the top activity is a BaseActivity and a wifi open or close request arrives.
     */
    public static final int CONNECT_ERROR_WIFI_STATE = 100021;

    /**
     * Its value is 5, outside the 1000xx range, and is used for scan errors and for the START_SCAN
     * timeout when the HUD address does not match "bm".
     */
    public static final int CONNECT_ERROR_BLUETOOTH_CONNECT_FAIL = 5;

    /**
     * Holds connectMac values, not raw addresses; handleScanDevice skips any device whose
     * connectMac is listed, and connectDevice clears the list on each accepted attempt.
     */
    public final List<String> refuseMacList = new ArrayList<>();
    /**
     * 当前连接的二维码 url
     */
    public String currentUrl = "";

    /**
     * 当前连接类型
     */
    public int currentConnectType = 0;
    /**
     * 当前连接参数Map
     */
    public Map<String, String> mapUrl = new HashMap<>();
    /**
     * 连接状态
     */
    public int connectState = -1;
    /**
     * Listener for the current manual attempt; replaced by connectDevice with a non-empty URL and
     * set to null after one success, but not on failure.
     */
    public OnConnectResultListener connectListener;
    /**
     * Long-lived listener that receives every success, failure and message alongside
     * connectListener; it is not cleared on success.
     */
    public OnConnectResultListener autoConnectListener;

    /**
     * Set only by init when the last link was BLE, so onReceiveClientInfoEnd adds the activity
     * listener itself when init did not.
     */
    public boolean initialized = false;
    /**
     * In-memory BLE flag OR-ed with the persisted "is_last_connect_by_ble" in isLastConnectByBle.
     */
    public boolean connectByBle = false;

    /**
     * Start time of the last accepted connectDevice call; zeroed by handleConnectError and
     * onSuccess, so only an attempt with no outcome yet throttles the next call.
     */
    public long lastConnectTime;

    /**
     * Set from the device that actually connected, with isScanBefore worked out without logging;
     * add2RefuseList uses its connectMac.
     */
    public BleConnectDevice currentConnectDevice;

    /**
     * Stamped right after this class disconnects the HUD itself; handleDeviceDisconnected ignores
     * disconnect callbacks within 200 ms of it.
     */
    public long lastDisconnectTime;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once built, and the second
     * check inside the lock stops two threads from both constructing.
     */
    public static BleConnectHelper get() {
        if (instance == null) {
            synchronized (BleConnectHelper.class) {
                if (instance == null) {
                    instance = new BleConnectHelper();
                }
            }
        }
        return instance;
    }

    /**
     * HUD 蓝牙连接回调
     */
    public final OnHudConnectListener hudConnectListener = new HudConnectListenerAdapter();

    /**
     * Private constructor, so only hudConnectListener exists; every callback forwards to a private
     * method of the outer singleton, and onReadDeviceInfo does nothing.
     */
    public class HudConnectListenerAdapter implements OnHudConnectListener {

        private HudConnectListenerAdapter() {
        }

        @Override
        public void onScanDevice(@NonNull IDevice iDevice, boolean isMatch) {
            handleScanDevice(iDevice,isMatch);
        }

        @Override
        public void onStartScan() {
            startScan();
        }

        @Override
        public void onStopScan() {
            L.d(TAG, "onStopScan()");
        }

        @Override
        public void onReadDeviceInfo(@NonNull IDevice iDevice) {
        }

        @Override
        public void onDeviceConnected(@NonNull IDevice iDevice) {
            notifyDeviceConnected(iDevice);
        }

        @Override
        public void onDeviceDisconnected(@Nullable IDevice iDevice, int reason) {
            handleDeviceDisconnected(iDevice,reason);
        }

        @Override
        public void onScanError(@NonNull String msg) {
            handleScanError(msg);
        }

        @Override
        public void onError(IErrorEvent event) {
            L.d(TAG, "onError() message = " + event.message + ", code  = " + event.code);
        }
    }

    /**
     * Indirection to onDeviceConnected2, which stops scanning and arms the 30 s network timeout.
     */
    private void notifyDeviceConnected(IDevice iDevice) {
        onDeviceConnected2(iDevice);
    }

    /**
     * Only reports MESSAGE_START_SCAN to listeners through onMessage; it does not queue the
     * handler message with the same code.
     */
    private void startScan() {
        dispatchMessage(MESSAGE_START_SCAN, "start scan");
    }

    /**
     * Connects only to a device that matches the current or stored QR data, is not refused, and
     * only when MDNSClient reports no refused device. Any other HUD already connected is dropped
     * first, and lastDisconnectTime is stamped so its disconnect callback is ignored. If the same
     * device is already connecting, only the state is refreshed. Otherwise the 20 s no-device
     * timeout from restartScan is cancelled and a 15 s one is armed, unless one is pending, that
     * fails unless the connected address equals "bm". The second parameter is not read.
     */
    private void handleScanDevice(IDevice iDevice, boolean shouldReset) {
        BleConnectDevice bleDevice = parseBleDevice(iDevice, true);
        if (bleDevice.isScanBefore && !isInRefuseList(bleDevice)) {
            // 进行连接
            if (!MDNSClient.getInstance().hasRefuseDevice()) {
                IDevice connectedDevice = BleDispatcher.get().getHudConnectedDevice();
                if (connectedDevice != null) {
                    L.e(TAG, "already connect device " + connectedDevice.address);
                    BleDispatcher.get().disconnectHudDevice(true);
                    lastDisconnectTime = System.currentTimeMillis();
                }
                IDevice connectingDevice = BleDispatcher.get().getHudConnectingDevice();
                if (connectingDevice != null && connectingDevice.equals(iDevice)) {
                    L.e(TAG, "already connecting device " + connectingDevice.address);
                    setState(BleConnectState.STATE_CONNECT_BLE);
                    return;
                }
                setState(BleConnectState.STATE_CONNECT_BLE);
                dispatchMessage(MESSAGE_START_CONNECT_BLUETOOTH, "start connect");
                setPairingConfig(mapUrl);
                BleDispatcher.get().connectHudDevice(iDevice);
                // Cancels the 20 s MESSAGE_START_CONNECT_BLUETOOTH timeout from restartScan; the
                // dispatchMessage call above only notifies listeners and queues nothing on
                // messageHandler.
                messageHandler.removeMessages(MESSAGE_START_CONNECT_BLUETOOTH);
                // hasMessages keeps repeated scan hits from pushing the 15 s deadline further out.
                if (!messageHandler.hasMessages(MESSAGE_START_SCAN)) {
                    messageHandler.sendEmptyMessageDelayed(MESSAGE_START_SCAN, 15000);
                }
            }
        }
    }

    /**
     * Resets to STATE_DEFAULT rather than STATE_FAIL, so isInAutoConnectingState turns false, and
     * reports code 5 to connectListener and autoConnectListener.
     */
    private void handleScanError(String s) {
        L.d(TAG, "onScanError() " + s);
        setState(BleConnectState.STATE_DEFAULT);
        handleConnectError(connectListener, CONNECT_ERROR_BLUETOOTH_CONNECT_FAIL, s);
    }

    /**
     * A disconnect arriving within 200 ms of lastDisconnectTime counts as caused by this class and
     * is skipped; for example, a self-disconnect at t=1000 and a callback at t=1150 gives 150 ≤
     * 200. For a later one, stored AP info is cleared only when no PXC connection is in progress
     * and the last link was BLE, then a 60 000 ms UI scan starts and BleDataController is
     * released.
     */
    private void handleDeviceDisconnected(IDevice device,int disconnectedReason) {
        L.d(TAG, "onDeviceDisconnected() code ==  " + disconnectedReason + ", device = " + device);
        if ((System.currentTimeMillis() - lastDisconnectTime) > 200) {
            boolean isConnecting = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting();
            if (!isConnecting && isLastConnectByBle()) {
                WifiHotspotUtils.clearApInfo();
            }
            BleDispatcher.get().startUIScan(60_000);
            BleDataController.get().release();
        } else {
            L.e(TAG, "skip execute ble action when disconnect by self");
        }
    }

    /**
     * 组网成功
     */
    public void onCreateGroupSuccess() {
        // Moves to STATE_CONNECT_MDNS and swaps the earlier BLE-stage timeouts for a single 15 s
        // one that reports CONNECT_ERROR_CONNECT_FAIL if no PXC connection is in progress by then.
        setState(BleConnectState.STATE_CONNECT_MDNS);
        messageHandler.removeMessages(MESSAGE_START_SCAN);
        messageHandler.removeMessages(MESSAGE_BLUETOOTH_CONNECT);
        messageHandler.removeMessages(MESSAGE_START_CONNECT_BLUETOOTH);
        messageHandler.sendEmptyMessageDelayed(MESSAGE_CREATE_AP_SUCCESS, 15000);
    }

    /**
     * Once in STATE_FAIL, only STATE_CONNECT_BLE, STATE_DEFAULT or STATE_CONNECTED are accepted,
     * so stray later stages cannot hide a failure. For example, FAIL then BLE_INTERACT is refused
     * and logged, and FAIL then CONNECT_BLE is stored. A value outside the six known ones is still
     * stored, and only its log is skipped.
     */
    private void setState(int modifyState){
        if (connectState == BleConnectState.STATE_FAIL &&
                modifyState != BleConnectState.STATE_CONNECT_BLE &&
                modifyState != BleConnectState.STATE_DEFAULT &&
                modifyState != BleConnectHelper.BleConnectState.STATE_CONNECTED){
            L.e(TAG, "error change fail state modifyState = " + modifyState);
            return;
        }
        connectState = modifyState;
        String log;
        switch (connectState){
            case BleConnectState.STATE_CONNECTED:
                log = "STATE_CONNECTED";
                break;
            case BleConnectState.STATE_BLE_INTERACT:
                log = "STATE_BLE_INTERACT";
                break;
            case BleConnectState.STATE_CONNECT_BLE:
                log = "STATE_CONNECT_BLE";
                break;
            case BleConnectState.STATE_CONNECT_MDNS:
                log = "STATE_CONNECT_MDNS";
                break;
            case BleConnectState.STATE_FAIL:
                log = "STATE_FAIL";
                break;
            case BleConnectState.STATE_DEFAULT:
                log = "STATE_DEFAULT";
                break;
            default:
                return;
        }
        L.d(TAG, log);
    }
    /**
     * Runs on the main looper; each message is a stage deadline armed with
     * sendEmptyMessageDelayed, and its what codes are the same numbers listeners see through
     * onMessage. The first three fail only when PXCForCar is not connecting by the deadline;
     * MESSAGE_START_SCAN fails unless compareDevice holds.
     */
    public final Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MESSAGE_BLUETOOTH_CONNECT: {
                    boolean isConnecting = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting();
                    //组网失败
                    if (!isConnecting) {
                        setState(BleConnectState.STATE_FAIL);
                        notifyConnectError(connectListener, CONNECT_ERROR_GROUP_FAIL, "组网失败");
                    }
                    break;
                }
                // The isConnecting declared here is in scope for the rest of the switch block,
                // which is why the next case reassigns it without a type.
                case MESSAGE_START_CONNECT_BLUETOOTH:
                    boolean isConnecting = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting();
                    //未扫到蓝牙设备
                    if (!isConnecting) {
                        setState(BleConnectState.STATE_FAIL);
                        notifyConnectError(connectListener, CONNECT_ERROR_NOT_SCAN_BLUETOOTH_DEVICE, "未扫到蓝牙设备");
                    }
                    break;
                case MESSAGE_CREATE_AP_SUCCESS:
                    isConnecting = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting();
                    //互联失败
                    if (!isConnecting) {
                        setState(BleConnectState.STATE_FAIL);
                        notifyConnectError(connectListener, CONNECT_ERROR_CONNECT_FAIL, "互联失败");
                    }
                    break;
                case MESSAGE_START_SCAN: {
                    boolean connected = compareDevice();
                    if (!connected) {
                        setState(BleConnectState.STATE_FAIL);
                        notifyConnectError(connectListener, CONNECT_ERROR_BLUETOOTH_CONNECT_FAIL, "蓝牙连接失败");
                    }
                }
            }
        }
    };

    /**
     * True only when a HUD is connected and its address equals mapUrl "bm" exactly, case included;
     * TextUtils.equals also treats two nulls as equal, but a null address cannot match here unless
     * "bm" is also missing.
     */
    public boolean compareDevice() {
        String macUrl = mapUrl.get("bm");
        IDevice hudConnectedDevice = BleDispatcher.get().getHudConnectedDevice();
        if (hudConnectedDevice != null) {
            return TextUtils.equals(hudConnectedDevice.address, macUrl);
        }
        return false;
    }

    /**
     * Two-byte prefix that getMidetoDeviceName expects at the start of the manufacturer data.
     */
    public static final byte[] midetoHeader = new byte[]{(byte) 0xff, (byte) 0x00};

    /**
     * Returns null for null or short input, for a first two bytes other than midetoHeader, or on
     * any exception. Otherwise the remaining bytes are decoded with the platform default charset;
     * for example, a 9-byte array that starts with the header gives a 7-byte name, and exactly 2
     * header bytes give "".
     */
    @Nullable
    public static String getMidetoDeviceName(@Nullable byte[] manufacturerData) {
        try {
            if (manufacturerData == null || manufacturerData.length < 2) {
                return null;
            }
            byte[] headerKeyByte = new byte[2];
            ByteBuffer manufacturerDataBuf = ByteBuffer.wrap(manufacturerData);
            manufacturerDataBuf.get(headerKeyByte);
            if (midetoHeader.length == 2 && midetoHeader[0] == headerKeyByte[0] && midetoHeader[1] == headerKeyByte[1]) {
                // capacity() equals the wrapped array length, so this sizes the buffer for every
                // byte after the two-byte header.
                byte[] nameBytes = new byte[manufacturerDataBuf.capacity() - 2];
                //读取剩下的byte
                manufacturerDataBuf.get(nameBytes);
                return new String(nameBytes);
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return null;
    }


    /**
     * Accepts exactly 6 bytes and formats them as upper-case, colon-separated hex pairs. The &
     * 0xFF stops sign extension, so byte -1 becomes "FF" and not "ffffffff", and values under 0x10
     * get a leading 0. For example {0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F} gives "0A:1B:2C:3D:4E:5F"
     * after the trailing colon is deleted.
     */
    @Nullable
    public static String manufacturerDataConvertMac(@Nullable byte[] manufacturerData) {
        if (manufacturerData == null || manufacturerData.length != 6) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : manufacturerData) {
            String hexString = Integer.toHexString(b & 0xFF);
            if (hexString.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hexString.toUpperCase()).append(":");
        }
        return stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length()).toString();
    }

    /**
     * Checks, in this order: non-empty URL, no active PXC or wifi-direct link,
     * BLUETOOTH_SCAN/CONNECT on S and above, NEARBY_WIFI_DEVICES when both device and target SDK
     * are Tiramisu or above, location permission otherwise, adapter state, location service on,
     * and the 10 s throttle. Each early failure sets codeTemp/msgTemp and falls through to one
     * handleConnectError at the end. Only a URL whose parsed type is supported returns true. The
     * result then comes later through the handler timeouts or onSuccess. A null listener, as from
     * reconnectCurrentUrl, still replaces connectListener.
     */
    public boolean connectDevice(final String orgUrl, final OnConnectResultListener listener) {
        L.d(TAG, "checkMac  str = 1" + orgUrl);
        int codeTemp;
        String msgTemp;
        if (TextUtils.isEmpty(orgUrl)) {
            codeTemp = SCAN_ERROR_WRONG_QR;
            msgTemp = "不是有效的二维码";
        } else {
            // Replaced before the checks below, so even a rejected attempt (except an empty URL)
            // becomes the listener for later messages.
            connectListener = listener;
            Context ctx = MainApplication.getInstance();
            PXCForCar pxcForCar = PXCService.getInstance(ctx).getPXCForCar();
            boolean isConnecting = pxcForCar.isConnecting();
            ECP_C2P_CLIENT_INFO clientInfo = pxcForCar.getClientInfo();
            if (isConnecting ||
                    (clientInfo != null && WifiDirectService.mWifiDirectConnected)) {
                codeTemp = CONNECT_ERROR_CONNECTING;
                msgTemp = "设备已经连接";
                L.d(TAG, "verifyConnectCondition isConnecting = " + isConnecting + ", client_info = " + clientInfo + ", mWifiDirectConnected = " + WifiDirectService.mWifiDirectConnected);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (PermissionChecker.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_SCAN) != PermissionChecker.PERMISSION_GRANTED ||
                        PermissionChecker.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_CONNECT) != PermissionChecker.PERMISSION_GRANTED)) {
                    codeTemp = CONNECT_ERROR_BLUETOOTH_PERMISSION;
                    msgTemp = "缺少蓝牙连接或者扫描权限";
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        ctx.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU &&
                        PermissionChecker.checkSelfPermission(ctx, Manifest.permission.NEARBY_WIFI_DEVICES) != PermissionChecker.PERMISSION_GRANTED) {
                    codeTemp = CONNECT_ERROR_NEAR_BY_DEVICES_PERMISSION;
                    msgTemp = "缺少nearby devices 权限";
                } else if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ctx.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) &&
                        !LocationUtils.hasLocationPermission(ctx)) {
                    codeTemp = SCAN_ERROR_LOCATION;
                    msgTemp = "需要开启定位权限";
                } else {
                    BluetoothAdapter wlanAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (wlanAdapter == null || wlanAdapter.isEnabled()) {
                        if (!LocationUtils.isLocationEnabled(ctx)) {
                            codeTemp = SCAN_ERROR_GPS;
                            msgTemp = "需要开启GPS";
                        } else {
                            // handleConnectError and onSuccess both zero lastConnectTime, so only
                            // a call within 10 s of the last accepted call with no outcome since
                            // is rejected; for example, accepted at 0 ms and retried at 4 000 ms
                            // gives CONNECT_TOO_FAST.
                            if ((System.currentTimeMillis() - lastConnectTime) < 10000) {
                                handleConnectError(listener, CONNECT_TOO_FAST, "调用太快");
                                dispatchMessage(MESSAGE_FAST_CLICK, "fast click");
                                return false;
                            }
                            lastConnectTime = System.currentTimeMillis();
                            mapUrl.clear();
                            // setConnectParams, run from this callback, replaces mapUrl with the
                            // parsed map and sets currentUrl and currentConnectType, which the
                            // check below reads.
                            QrScanUtils.calculationType(orgUrl, (typeList, command) -> setConnectParams(typeList, command, orgUrl));
                            if (currentConnectType == QrScanUtils.TYPE_NOT_SUPPORTED) {
                                handleConnectError(listener, SCAN_ERROR_WRONG_QR, "不是有效的二维码");
                                return false;
                            }
                            if (isNetBleType()) {
                                BleNetHelper.get().setBleNet(true);
                            } else {
                                BleNetHelper.get().setBleNet(false);
                                BleBridge.getImpl().setNeedScanWhenDisconnectEC(true);
                            }
                            // Every refuse list is emptied so that devices refused in an earlier
                            // session can match again in this attempt.
                            MDNSClient.getInstance().clearRefuseList();
                            MDNSClient.getInstance().clearCarExitRefuseList();
                            ClientVerify.clearRefuseList();
                            clearRefuseList();
                            L.d(TAG, "connectDevice mapUrl = " + GsonUtils.toJson(mapUrl));
                            if (mapUrl != null) {
                                String carSn = mapUrl.get("sn");
                                if (carSn != null && carSn.length() > 0) {
                                    L.d(TAG, "set  car sn = " + carSn);
                                    ClientVerify.setCarUUID(carSn);
                                }
                                // Sets BLE pairing from whether "bm" contains "ftpair", before any
                                // device is connected.
                                setPairingConfig(mapUrl);
                            }
                            // Drops every pending stage timeout from an earlier attempt before the
                            // new sequence arms its own.
                            messageHandler.removeCallbacksAndMessages(null);
                            boolean connected = compareDevice();
                            if (connected) {
                                dispatchMessage(MESSAGE_RECONNECT_BLUETOOTH_DEVICE, "reconnect device : " + mapUrl.get("bm"));
                            }
                            BleBridge.getImpl().setNeedVerifyBle(false);
                            // The current HUD link is dropped and lastDisconnectTime stamped so
                            // the disconnect callback is skipped; scanning restarts after 1 s on
                            // the pool, and hasSucceeded is reset so this attempt can report
                            // success.
                            BleDispatcher.get().disconnectHudDevice(true);
                            lastDisconnectTime = System.currentTimeMillis();
                            CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(this::restartScan, 1000);
                            hasSucceeded = false;
                            return true;
                        }
                    } else {
                        codeTemp = CONNECT_ERROR_BLUETOOTH_CLOSED;
                        msgTemp = "蓝牙已关闭";
                    }
                }
            }
        }

        handleConnectError(listener, codeTemp, msgTemp);
        L.e(TAG, "connectDevice fail");
        return false;
    }

    /**
     * Starts a UI scan, cancels any pending ReConnectBleNet run and every stage timeout, then arms
     * a 20 s deadline that handleScanDevice cancels once it starts connecting a matching device;
     * otherwise CONNECT_ERROR_NOT_SCAN_BLUETOOTH_DEVICE is reported.
     */
    private void restartScan(){
        BleDispatcher.get().startUIScan();
        CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(reConnectBleNet);
        messageHandler.removeMessages(MESSAGE_START_SCAN);
        messageHandler.removeMessages(MESSAGE_BLUETOOTH_CONNECT);
        messageHandler.removeMessages(MESSAGE_START_CONNECT_BLUETOOTH);
        messageHandler.removeMessages(MESSAGE_CREATE_AP_SUCCESS);
        messageHandler.sendEmptyMessageDelayed(MESSAGE_START_CONNECT_BLUETOOTH, 20000);
    }

    /**
     * Clears only this class's list; the MDNSClient and ClientVerify lists are cleared separately
     * in connectDevice.
     */
    public void clearRefuseList() {
        refuseMacList.clear();
    }

    /**
     * 连接成功回调
     */
    public void onReceiveClientInfo(MCU_C2P_CLIENT_INFO clientInfo) {
        // Moves to STATE_CONNECTED even when the client info does not match. Success needs a
        // non-empty UUID equal to "sn" or a non-empty HUID equal to "huid", both ignoring case; an
        // empty mapUrl never succeeds.
        setState(BleConnectState.STATE_CONNECTED);
        if (clientInfo != null) {
            String clientInfoUUID = clientInfo.getUUID();
            String clientInfoHUID = clientInfo.getHUID();
            L.d(TAG, "callBackSuccess  mapUrl = " + mapUrl);
            if (mapUrl != null && !mapUrl.isEmpty()) {
                String carSn = mapUrl.get("sn");
                String carHuid = mapUrl.get("huid");
                L.d(TAG, "onReceiveClientInfo  car sn = " + carSn + ", uuid = " + clientInfoUUID + ", huid = "
                        + clientInfoHUID + ", huidForUrl = " + carHuid);
                if ((!TextUtils.isEmpty(clientInfoUUID) && clientInfoUUID.equalsIgnoreCase(carSn))
                        || (!TextUtils.isEmpty(clientInfoHUID) && clientInfoHUID.equalsIgnoreCase(carHuid))) {
                    onSuccess();
                }
            }
        }
    }

    /**
     * Decides whether this link counts as BLE and persists that choice. After a BLE link, a
     * non-wifi transport clears the flag, while a wifi transport appends "&huid=" to currentUrl
     * once, stores HUID and URL, and sets the flag. For example, "x?bm=AA" with HUID "H1" becomes
     * "x?bm=AA&huid=H1", and a second call leaves it unchanged. Otherwise the URL is restored from
     * storage by HUID. clientInfo is dereferenced without a null check.
     */
    public void onReceiveClientInfoEnd(ECP_C2P_CLIENT_INFO clientInfo) {
        Context context = MainApplication.getInstance();
        String huid = clientInfo.getHUID();
        if (isLastConnectByBle()) {
            if (!clientInfo.isWifiTransportType()){
                connectByBle = false;
                L.d(TAG, "clear connectType by ble");
            }else {
                L.d(TAG, "save connectType by ble");
                if (!TextUtils.isEmpty(currentUrl)) {
                    String siteHuid = "&huid=" + huid;
                    if (!currentUrl.contains(siteHuid)) {
                        currentUrl = currentUrl + siteHuid;
                    }
                    mapUrl.put("huid", huid);
                    // addBleInfo writes a one-element JSON array, so any earlier stored entry is
                    // replaced.
                    addBleInfo(currentUrl, clientInfo.getHUID());
                    connectByBle = true;
                } else {
                    restoreConnectedUrl(context, huid);
                }
            }
        } else {
            restoreConnectedUrl(context, huid);
        }
        L.d(TAG, "onReceiveClientInfoEnd connectByBle = " + connectByBle);
        SpUtil.put(context, "is_last_connect_by_ble", connectByBle);
        SpUtil.put(context, "is_last_connect_by_hud_ble", false);
        // BLE links go through the same UUID/HUID match as onReceiveClientInfo and hook activity
        // resumes for reconnects; other links let WifiHotspotUtils decide the persisted flag
        // through its callback.
        if (connectByBle) {
            handleClientInfo(clientInfo);
            if (!initialized) {
                ActivityStackManager.getInstance().addActivityLifeListener(activityLifeListener);
            }
        } else {
            L.d(TAG, "currentConnectType = " + currentConnectType);
            WifiHotspotUtils.getPreApSsidSameWithNow(result -> SpUtil.put(context, "is_last_connect_by_ble", result));
        }

    }

    /**
     * Runs on the pool, since connectDevice does permission and storage work; does nothing when
     * currentUrl is empty.
     */
    public void reconnect(OnReConnectActionListener listener) {
        L.d(TAG, "reconnect currentUrl = " + currentUrl);
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> reconnectCurrentUrl(listener));
    }

    public BleConnectDevice getCurrentConnectDevice() {
        return currentConnectDevice;
    }

    /**
     * Consulted by BleAutoConnectStateListener.onMessage so an automatic start is skipped while
     * isReconnecting() reports true.
     */
    public OnReConnectActionListener reConnectListener;

    public void resetReconnect() {
        reConnectListener = null;
    }

    /**
     * Shared single instance, so removeExecuteDelay can cancel the exact Runnable that
     * scheduleReconnect and restartScan queue. It acts only while PXCForCar is not connecting. It
     * starts a UI scan if no HUD is connected, clears AP info unless it must be built at app
     * start, and rebuilds the network only when auto-send by BLE is enabled, no MDNS device was
     * refused, and no connection stage is already active.
     */
    public static class ReConnectBleNet implements Runnable {
        private ReConnectBleNet() {
        }

        @Override
        public void run() {
            PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
            if (!pxcForCar.isConnecting()) {
                if (!BleDispatcher.get().isHudConnected()) {
                    BleDispatcher.get().startUIScan();
                }
                //需要在启动时创建 AP 则不清除 AP 信息
                if (BleNetHelper.get().isNeedBuildApOnAppStart()) {
                    L.d(TAG, "ReConnectBleNet Runnable isNeedBuildApOnAppStart");
                } else {
                    WifiHotspotUtils.clearApInfo();
                }
                boolean hasRefuse = MDNSClient.getInstance().hasRefuseDevice();
                L.d(TAG, "hasRefuse = " + hasRefuse);
                // 组网拒绝之后 不进行重连
                if (BleBridge.getImpl().isAutoSendBuildNetByBle() && !hasRefuse && !BleConnectHelper.get().isInAutoConnectingState()) {
                    BleNetHelper.get().reBuildNet();
                }
            }
        }
    }

    public static final ReConnectBleNet reConnectBleNet = new ReConnectBleNet();

    /**
     * Keeps the listener only when there is a URL to retry; connectDevice gets a null listener, so
     * connectListener becomes null for this attempt.
     */
    private void reconnectCurrentUrl(OnReConnectActionListener listener) {
        if (!TextUtils.isEmpty(currentUrl)) {
            this.reConnectListener = listener;
            connectDevice(currentUrl, null);
        }
    }

    /**
     * SpUtil key marking that the one-time "no 5G hotspot" dialog has been shown.
     */
    public static final String SP_ERROR_NOT_SUPPORT_5G_DIALOG = "not_support_5g_dialog";

    /**
     * Maps BleNetHelper hotspot and wifi events onto listener calls; it is registered in init and
     * removed in destroy.
     */
    public final BleNetHelper.OnEventListener bleNetEventListener = new BleNetHelper.OnEventListener() {

        @Override
        public void onCreateApp(boolean aBoolean) {
            // A failed AP is reported as missing 5G support when WifiDirectUtil says so, otherwise
            // with a message that depends on whether the phone hotspot is already open.
            if (!aBoolean) {
                if (!WifiDirectUtil.support5G()) {
                    notifyConnectError(connectListener, CREATE_AP_FAIL, "不支持5G");
                } else {
                    boolean apOpen = WifiUtls.isWifiApOpen(MainApplication.getInstance());
                    notifyConnectError(connectListener, CREATE_AP_FAIL, apOpen ?
                            "请关闭手机热点后重试"
                            : "热点创建失败，请重启wifi");
                }
            } else {
                // Only tells listeners through onMessage and starts MDNS discovery; the 15 s
                // CREATE_AP handler timeout is armed only by onCreateGroupSuccess.
                dispatchMessage(MESSAGE_CREATE_AP_SUCCESS, "create ap true");
                MDNSClient.getInstance().startDiscovery();
            }
        }

        @Override
        public void onCreateApFail(int i) {
            if (!WifiDirectUtil.support5G()) {
                notifyConnectError(connectListener, CREATE_AP_FAIL, "不支持5G");
            } else {
                // Code 0 under the VIRTUAL_MAP projection type shows a dialog once, kept by
                // SP_ERROR_NOT_SUPPORT_5G_DIALOG, and reports no error; code 0 under other types,
                // or any other code, reports CREATE_AP_FAIL.
                if (i == 0) {
                    if (BuildConfigBridge.getImpl().getProjectionType() != ProjectionType.VIRTUAL_MAP.value()) {
                        notifyConnectError(connectListener, CREATE_AP_FAIL, "5G热点创建失败，请重试或更换设备");
                    } else {
                        // 只提示一次不支持 5G 热点
                        if (!SpUtil.getBoolean(MainApplication.getInstance(), SP_ERROR_NOT_SUPPORT_5G_DIALOG, false)) {
                            MirrorStandardDialog dialog = DialogFactory.createDialog(MirrorStandardDialog.class);
                            if (dialog != null) {
                                dialog.setTitle("");
                                dialog.setContent("该手机不支持创建5G热点。为了确保连接成功，已为您自动创建2.4G热点连接，可能会出现部分投屏卡顿");
                                dialog.setCenterEnterText("我知道了");
                                dialog.show();
                                SpUtil.put(MainApplication.getInstance(), SP_ERROR_NOT_SUPPORT_5G_DIALOG, true);
                            }
                        }
                    }
                } else {
                    boolean apOpen = WifiUtls.isWifiApOpen(MainApplication.getInstance());
                    notifyConnectError(connectListener, CREATE_AP_FAIL, apOpen ?
                            "请关闭手机热点后重试"
                            : "热点创建失败，请重启wifi");
                }
            }
        }

        @Override
        public void notifyCarNetIpAddress(NotifyCarNetInfo.Data data) {
            L.d(TAG, "notifyCarNetInfo data = " + data);
            // Any non-null network info marks the link as BLE-made for the persistence in
            // onReceiveClientInfoEnd.
            if (data != null) {
                BleConnectHelper.get().setConnectByBle(true);
            }

        }

        @Override
        public void onCloseWifi() {
            L.d(TAG, "need close wifi");
            // When the top activity is not a BaseActivity the listener is asked to act on wifi;
            // otherwise the attempt is reported as CONNECT_ERROR_WIFI_STATE.
            boolean closeWifi = !(ActivityStackManager.getInstance().getTopActivity() instanceof BaseActivity);
            notifyActionClosWifi(closeWifi);
        }

        @Override
        public void onOpenWifi() {
            L.d(TAG, "need open wifi");
            boolean openWifi = !(ActivityStackManager.getInstance().getTopActivity() instanceof BaseActivity);
            notifyActionOpenWifi(openWifi);
        }
    };

    /**
     * The 2 s delay, with the cancel-then-schedule in scheduleReconnect, merges rapid resumes into
     * one reconnect run.
     */
    public void onAppResume() {
        scheduleReconnect(2000);
    }

    /**
     * Does nothing without connectListener; autoConnectListener is not told.
     */
    private void notifyActionOpenWifi(boolean finishCurrent) {
        if (connectListener != null) {
            if (finishCurrent) {
                connectListener.actionNeedOpenWifi();
            } else {
                notifyConnectError(connectListener, CONNECT_ERROR_WIFI_STATE, "互联失败");
            }
        }

    }

    /**
     * Same branching as notifyActionOpenWifi, for the close-wifi request.
     */
    private void notifyActionClosWifi(boolean finishCurrent) {
        if (connectListener != null) {
            if (finishCurrent) {
                connectListener.actionNeedCloseWifi();
            } else {
                notifyConnectError(connectListener, CONNECT_ERROR_WIFI_STATE, "互联失败");
            }
        }

    }

    /**
     * Guards onSuccess so listeners hear success once per attempt; reset by connectDevice and
     * onPxcDisConnect.
     */
    public boolean hasSucceeded = false;

    /**
     * lastConnectTime is zeroed before the guard, so even a repeat call lifts the 10 s throttle.
     * The first call cancels every pending stage timeout, so no late failure follows success, and
     * notifies on the main thread.
     */
    public void onSuccess() {
        L.d(TAG, "onSuccess" + hasSucceeded + "  listener:" + connectListener);
        lastConnectTime = 0;
        if (hasSucceeded) {
            return;
        }
        hasSucceeded = true;
        messageHandler.removeCallbacksAndMessages(null);
        CBThreadPoolExecutor.runOnMainThread(this::notifySuccess);
    }

    /**
     * connectListener is one-shot and is cleared after its success; autoConnectListener stays
     * registered.
     */
    private void notifySuccess() {
        if (connectListener != null) {
            connectListener.onSuccess();
            connectListener = null;
        }
        if (autoConnectListener != null) {
            autoConnectListener.onSuccess();
        }
    }

    /**
     * The failing listener is passed in rather than read from connectListener, so an attempt
     * rejected with a different listener still reaches the caller; autoConnectListener is always
     * told as well.
     */
    private void notifyFail(OnConnectResultListener listener, int errorCode, String msg) {
        if (listener != null) {
            listener.onFail(errorCode, msg);
        }
        if (autoConnectListener != null) {
            autoConnectListener.onFail(errorCode, msg);
        }
    }

    private void notifyBlueToothConnect(@NonNull IDevice iDevice) {
        if (connectListener != null) {
            connectListener.onBlueToothConnect(iDevice.address, iDevice.name);
        }
    }

    /**
     * Every dispatchMessage code reaches both listeners; BleAutoConnectStateListener relies on
     * this to start automatic connects.
     */
    private void notifyMessage(int code, String msg) {
        if (connectListener != null) {
            connectListener.onMessage(code, msg);
        }
        if (autoConnectListener != null) {
            autoConnectListener.onMessage(code, msg);
        }
    }

    private void notifyConnectError(OnConnectResultListener listener, int errorCode, String errorMsg) {
        handleConnectError(listener, errorCode, errorMsg);
    }

    /**
     * Resumes trigger scheduleReconnect, which acts only when the last link was BLE and no PXC
     * connection is in progress.
     */
    public final ActivityStackManager.OnActivityLifeListener activityLifeListener = new ActivityStackManager.OnActivityLifeListener() {

        @Override
        public void onActivityResume(Activity activity) {
            onAppResume();
        }
    };

    /**
     * @param supportBleConnect 是否支持蓝牙连接
     */
    public void setSupportBleConnect(boolean supportBleConnect) {
        // Persisted under "SUPPORT_BLE_CONNECT", the same key supportBleConnect reads and
        // clearPairInfo resets to false.
        L.d(TAG, "setSupportBleConnect supportBleConnect = " + supportBleConnect);
        SpUtil.put(MainApplication.getInstance(), "SUPPORT_BLE_CONNECT", supportBleConnect);
    }

    public boolean supportBleConnect() {
        boolean support = SpUtil.getBoolean(MainApplication.getInstance(), "SUPPORT_BLE_CONNECT", false);
        L.d(TAG, "supportBleConnect = " + support);
        return support;
    }

    public boolean supportBleNet() {
        return BleRespBridge.getImpl().supportBleNet();
    }

    /**
     * Wipes persisted pairing data and in-memory attempt state. currentUrl becomes null, not "",
     * so readers here check it with TextUtils.isEmpty or an explicit null test. The current device
     * is marked not scanned before but kept.
     */
    public void clearPairInfo() {
        L.d(TAG, "clearPairInfo");
        Context context = MainApplication.getInstance();
        SpUtil.remove(context, "ble_connected_info");
        SpUtil.put(context, "is_last_connect_by_ble", false);
        SpUtil.put(context, "is_last_connect_by_hud_ble", false);
        SpUtil.put(context, "SUPPORT_BLE_CONNECT", false);
        if (currentConnectDevice != null) {
            currentConnectDevice.isScanBefore = false;
        }
        currentConnectType = 0;
        connectByBle = false;
        currentUrl = null;
        refuseMacList.clear();
        if (mapUrl != null) {
            mapUrl.clear();
        }
    }

    /**
     * Undoes the registrations from init, except the HUD listener set on BleDispatcher, which is
     * not cleared here.
     */
    public void destroy() {
        BleNetHelper.get().unRegisterEventListener(bleNetEventListener);
        ActivityStackManager.getInstance().removeActivityLifeListener(activityLifeListener);
    }

    /**
     * Listeners are always called on the main thread, whatever thread raised the message.
     */
    private void dispatchMessage(int what, String msg) {
        L.d(TAG, "code = " + what + "message = " + msg);
        CBThreadPoolExecutor.runOnMainThread(() -> notifyMessage(what, msg));
    }

    /**
     * MTU is set to 200 when "bm" contains "ftpair" and to 23 otherwise. Scanning stops and
     * currentConnectDevice is rebuilt without logging. The HUD-BLE flag is persisted only when no
     * PXC connection is in progress. The scan and no-device timeouts are swapped for a 30 s
     * deadline that reports CONNECT_ERROR_GROUP_FAIL if networking has not started.
     */
    private void onDeviceConnected2(@NonNull IDevice iDevice) {
        L.cd(TAG, "onDeviceConnected()  device == " + iDevice);
        if (mapUrl != null) {
            String bleMac = mapUrl.get("bm");
            L.d(TAG, "onDeviceConnected()  ble_mac == " + bleMac);
            if (bleMac != null) {
                BleRespBridge.getImpl().setProtocolMtu(bleMac.contains("ftpair") ? 200 : 23);
            }
        }
        BleDispatcher.get().stopScan();
        currentConnectDevice = parseBleDevice(iDevice, false);
        PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        boolean isConnecting = pxcForCar.isConnecting();
        if (!isConnecting) {
            SpUtil.put(MainApplication.getInstance(), "is_last_connect_by_hud_ble", true);
        }
        messageHandler.removeMessages(MESSAGE_START_SCAN);
        messageHandler.removeMessages(MESSAGE_START_CONNECT_BLUETOOTH);
        messageHandler.sendEmptyMessageDelayed(MESSAGE_BLUETOOTH_CONNECT, 30000);
        setState(BleConnectState.STATE_BLE_INTERACT);
        dispatchMessage(MESSAGE_BLUETOOTH_CONNECT, "device connected");
        CBThreadPoolExecutor.runOnMainThread(() -> notifyBlueToothConnect(iDevice));
    }


    /**
     * Only for links last made over BLE and while PXC is not connecting; the earlier pending run
     * is cancelled first, so the newest delay wins.
     */
    private void scheduleReconnect(long delay) {
        boolean isType = isLastConnectByBle();
        if (!isType) {
            return;
        }
        PXCService pxcService = PXCService.getInstance(MainApplication.getInstance());
        if (!pxcService.getPXCForCar().isConnecting()) {
            CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(reConnectBleNet);
            CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(reConnectBleNet, (int) delay);
        }
    }

    /**
     * Finds the first stored entry whose "HUID" equals huid, ignoring case, and returns after it.
     * currentUrl is taken from that entry and given the "&huid=" suffix only when currentUrl was
     * empty, so an existing URL is never replaced. Parse errors are caught and logged.
     */
    private void restoreConnectedUrl(Context context, String huid) {
        String connectedInfo = SpUtil.getString(context, "ble_connected_info", "");
        if (!connectedInfo.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(connectedInfo);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    L.d(TAG, "connectedInfo   = " + jsonObject.toString());
                    if (huid.equalsIgnoreCase(jsonObject.optString("HUID"))) {
                        if (TextUtils.isEmpty(currentUrl)) {
                            currentUrl = jsonObject.optString("url");
                            String siteHuid = "&huid=" + huid;
                            if (!currentUrl.contains(siteHuid)) {
                                currentUrl = currentUrl + siteHuid;
                            }
                            mapUrl.put("huid", huid);
                            connectByBle = true;
                            L.d(TAG, "set currentUrl = " + currentUrl);
                        }
                        return;
                    }
                }
            } catch (Throwable e) {
                L.e(TAG, e);
            }
        }
    }

    /**
     * Stores a single-entry JSON array of HUID and URL under "ble_connected_info"; if put throws,
     * an empty array "[]" is stored.
     */
    private void addBleInfo(String currentUrl, String huid) {
        Context context = MainApplication.getInstance();
        List<JSONObject> connectInfo = new ArrayList<>();
        try {
            JSONObject object = new JSONObject();
            object.put("HUID", huid);
            object.put("url", currentUrl);
            connectInfo.add(object);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        L.d(TAG, "addBleInfo");
        SpUtil.put(context, "ble_connected_info", connectInfo.toString());
    }

    public boolean isLastConnectByHudBle() {
        return SpUtil.getBoolean(MainApplication.getInstance(), "is_last_connect_by_hud_ble", false);
    }

    /**
     * A TYPE_NOT_SUPPORTED result blanks currentUrl; the parsed map replaces mapUrl as a whole
     * instead of being merged.
     */
    private void setConnectParams(Map<String, String> typeList, int command, String afterUrl) {
        currentUrl = command == QrScanUtils.TYPE_NOT_SUPPORTED ? "" : afterUrl;
        mapUrl = typeList;
        currentConnectType = command;
        L.d(TAG, "connectDevice currentUrl =" + currentUrl);
    }

    /**
     * Pairing is required only when "bm" contains "ftpair"; a missing "bm" leaves the
     * BleDispatcher setting unchanged.
     */
    private void setPairingConfig(Map<String, String> mapUrl) {
        L.d(TAG, "setPairingConfig mapUrl = " + mapUrl);
        if (mapUrl != null) {
            String bleMac = mapUrl.get("bm");
            if (bleMac != null) {
                BleDispatcher.get().setBleNeedPairing(bleMac.contains("ftpair"));
            }
        } else {
            L.e(TAG, "setPairingConfig: [mapUrl = null]");
        }
    }

    /**
     * Success checks run only for wifi transport; the state still becomes STATE_CONNECTED for any
     * input, null included.
     */
    public void onReceiveClientInfo(ECP_C2P_CLIENT_INFO clientInfo) {
        setState(BleConnectState.STATE_CONNECTED);
        if (clientInfo != null) {
            boolean isWifiTransportType = clientInfo.isWifiTransportType();
            if (isWifiTransportType) {
                handleClientInfo(clientInfo);
            }
        }
    }

    /**
     * Success needs a non-empty UUID equal to "sn" or a non-empty HUID equal to "huid", ignoring
     * case; for example UUID "abc1" against sn "ABC1" matches. An empty mapUrl never succeeds.
     */
    private void handleClientInfo(ECP_C2P_CLIENT_INFO clientInfo) {
        String clientInfoUUID = clientInfo.getUUID();
        String clientInfoHUID = clientInfo.getHUID();
        L.d(TAG, "callBackSuccess  mapUrl = " + mapUrl);
        if (mapUrl != null && !mapUrl.isEmpty()) {
            String carSn = mapUrl.get("sn");
            String carHuid = mapUrl.get("huid");
            L.d(TAG, "onReceiveClientInfo  car sn = " + carSn + ", uuid = " + clientInfoUUID + ", huid = "
                    + clientInfoHUID + ", huidForUrl = " + carHuid);
            if ((!TextUtils.isEmpty(clientInfoUUID) && clientInfoUUID.equalsIgnoreCase(carSn))
                    || (!TextUtils.isEmpty(clientInfoHUID) && clientInfoHUID.equalsIgnoreCase(carHuid))) {
                onSuccess();
            }
        }
    }

    /**
     * Every failure goes through here: it lifts the 10 s throttle, posts EventConnectError on the
     * default EventBus for any subscriber, then notifies listeners on the main thread.
     */
    private void handleConnectError(OnConnectResultListener listener, int errorCode, String msg) {
        L.d(TAG, "onConnectError code = " + errorCode + ", message = " + msg);
        lastConnectTime = 0;

        EventBus.getDefault().post(new EventConnectError(errorCode, msg));
        runOnMainThread(() -> notifyFail(listener, errorCode, msg));
    }

    private static void runOnMainThread(Runnable runnable){
        CBThreadPoolExecutor.runOnMainThread(runnable);
    }

    private void setConnectByBle(boolean connectByBle) {
        this.connectByBle = connectByBle;
    }

    /**
     * True for the in-progress stages CONNECT_BLE, BLE_INTERACT and CONNECT_MDNS, and for any
     * value outside the known set.
     */
    public boolean isInAutoConnectingState() {
       return  connectState != BleConnectState.STATE_DEFAULT &&
                connectState != BleConnectState.STATE_FAIL &&
                connectState != BleConnectState.STATE_CONNECTED;
    }

    public void stopListenAutoConnectState() {
        autoConnectListener = null;
    }

    /**
     * Passing null clears the listener. While a manual connectListener reports isInnerScan,
     * nothing starts; otherwise startBleConnect fires at once if a stage is active, PXC is idle
     * and the last link was BLE.
     */
    public void listenAutoConnectState(BleAutoConnectStateListener listener) {
        autoConnectListener = listener;
        if (connectListener != null && connectListener.isInnerScan()) {
            return;
        }
        if (listener != null && isInAutoConnectingState()) {
            Context ctx = MainApplication.getInstance();
            PXCService instance = PXCService.getInstance(ctx);
            if (!instance.getPXCForCar().isConnecting() && isLastConnectByBle()) {
                listener.startBleConnect();
            }
        }
    }

    /**
     * 蓝牙连接
     */
    public static abstract class BleAutoConnectStateListener implements OnConnectResultListener {

        /**
         * Base for automatic-connect observers; success and failure both end with stopBleConnect,
         * and each onMessage may call startBleConnect again, so it can run once per dispatched
         * message.
         */
        @Override
        public void onSuccess() {
            stopBleConnect();
        }

        @Override
        public void actionNeedCloseWifi() {

        }

        @Override
        public void actionNeedOpenWifi() {

        }

        @Override
        public void onBlueToothConnect(String mac, String name) {

        }

        @Override
        public void onFail(int errorCode, String msg) {
            stopBleConnect();
        }

        @Override
        public void onMessage(int code, String message) {
            BleConnectHelper connectHelper = BleConnectHelper.get();
            L.d(TAG, " ble connect state = " + connectHelper.connectState + " listener = " + (connectHelper.connectListener == null ? "null" : connectHelper.connectListener.isInnerScan()));
            // Automatic start is suppressed while a manual inner-scan listener is active or a
            // reconnect reports isReconnecting().
            if (connectHelper.connectListener == null || !connectHelper.connectListener.isInnerScan()) {
                if (connectHelper.isInAutoConnectingState()) {
                    PXCService instance = PXCService.getInstance(MainApplication.getInstance());
                    if (!instance.getPXCForCar().isConnecting() && connectHelper.isLastConnectByBle() &&
                            (connectHelper.reConnectListener == null || !connectHelper.reConnectListener.isReconnecting())) {
                        startBleConnect();
                    }
                }
            }
        }

        /**
         * 开始连接
         */
        public void startBleConnect() {
        }

        /**
         * 停止连接
         */
        public void stopBleConnect() {
        }
    }

    /**
     * Checks in order: a substring of currentUrl, then mapUrl through containsMacInMap, then each
     * persisted URL parsed with QrScanUtils.parseResult. A stored match copies its map into mapUrl
     * only when mapUrl is empty, so a scan can seed the connect parameters. Parse errors are
     * caught and end in false.
     */
    public boolean isScanBefore(String mac, boolean log) {
        if (currentUrl != null && mac != null && currentUrl.contains(mac)) {
            if (log) {
                L.d(TAG, "isScanBefore bm = " + mac + ", currentUrl = " + currentUrl);
            }
            return true;
        }
        if (containsMacInMap(mapUrl, mac, log)) {
            if (log) {
                L.d(TAG, "isScanBefore bm = " + mac + ", mapUrl = " + mapUrl);
            }
            return true;
        }
        String connectedInfo = SpUtil.getString(MainApplication.getInstance(), "ble_connected_info", "");
        if (!connectedInfo.isEmpty()) {
            if (log) {
                L.d(TAG, "isScanBefore bm = " + mac + ", connectedInfo = " + connectedInfo);
            }
            try {
                Map<String, String> mapTemp;
                String urlValue;

                JSONArray jsonArray = new JSONArray(connectedInfo);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    urlValue = jsonObject.getString("url");
                    if (!TextUtils.isEmpty(urlValue)) {
                        mapTemp = QrScanUtils.parseResult(urlValue);
                        if (containsMacInMap(mapTemp, mac, log)) {
                            if (mapUrl.size() == 0) {
                                mapUrl.putAll(mapTemp);
                            }
                            if (log) {
                                L.d(TAG, "isScanBefore map = " + mapTemp);
                            }
                            return true;
                        }
                    }
                }
             } catch (Throwable e) {
                L.e(TAG, e);
            }
        }
        if (log) {
            L.e(TAG, "isScanBefore not match");
        }
        return false;
    }

    /**
     * When "bm" contains "_" a substring match is enough, else equality is needed; for example
     * "bm" "AA:BB:CC:DD:EE:FF_ftpair" matches "AA:BB:CC:DD:EE:FF". Failing that, any map value
     * equal to mac also counts.
     */
    private boolean containsMacInMap(Map<String, String> map, String mac, boolean log) {
        if (log) {
            L.d(TAG, "containMacInMap mapUrl = " + GsonUtils.toJson(map) + " bm = " + mac);
        }
        String macUrl = map.get("bm");
        if (macUrl != null) {
            boolean contain = macUrl.contains("_") ? macUrl.contains(mac) : TextUtils.equals(macUrl, mac);
            if (contain) {
                if (log) {
                    L.d(TAG, "containMacInMap macUrl   = " + macUrl);
                }
                return true;
            }
        }
        for (String value : map.values()) {
            if (value != null && value.equals(mac)) {
                if (log) {
                    L.d(TAG, "containMacInMap value   = " + value);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Compares connectMac, so a device whose connectMac could not be derived matches only if null
     * was added to the list.
     */
    public boolean isInRefuseList(BleConnectDevice device) {
        if (device == null) {
            return false;
        }
        L.d(TAG, "mRefuseMacList = " + refuseMacList);
        return refuseMacList.contains(device.connectMac);
    }

    /**
     * Parses currentUrl again each call and looks for "_ftpair" in "bm", a stricter test than the
     * "ftpair" used by setPairingConfig and onDeviceConnected2.
     */
    public boolean isFtUrl() {
        boolean isFtUrl = false;
        if (!TextUtils.isEmpty(currentUrl)) {
            Map<String, String> urlValue = QrScanUtils.parseResult(currentUrl);
            String macUrl = urlValue.get("bm");
            if (!TextUtils.isEmpty(macUrl)) {
                isFtUrl = macUrl.contains("_ftpair");
            }
        }
        return isFtUrl;
    }

    /**
     * A net-BLE QR type counts as BLE regardless of the persisted flag or connectByBle.
     */
    public boolean isLastConnectByBle() {
        // 网络蓝牙连接 直接返回true
        if (isNetBleType()) {
            return true;
        }
        return SpUtil.getBoolean(MainApplication.getInstance(), "is_last_connect_by_ble", false) || connectByBle;
    }

    /**
     * Adds connectMac only while the last link counts as BLE; the entry holds until connectDevice
     * or clearPairInfo clears the list.
     */
    public void add2RefuseList() {
        if (isLastConnectByBle()) {
            if (currentConnectDevice != null) {
                refuseMacList.add(currentConnectDevice.connectMac);
            }
        }
    }

    /**
     * Stored raw for getLinkHandShakeResponse to parse later; null is kept as "".
     */
    public void onBleHandShakeResponse(String response, boolean isOpenBt) {
        String key = "BLE_HANDSHAKE_RESPONSE";
        SpUtil.put(MainApplication.getInstance(),key,response == null ? "" : response);
    }

    /**
     * Plain holder filled by getLinkHandShakeResponse; missing ints are 0 and missing strings "".
     */
    public static class HandShakeResponse {
        @Override
        public String toString() {
            return "HandShakeResponse{" +
                    "supportFunction=" + supportFunction +
                    ", channel='" + channel + '\'' +
                    ", flavor='" + flavor + '\'' +
                    ", carConfig='" + carConfig + '\'' +
                    ", carBrand='" + carBrand + '\'' +
                    ", carModel='" + carModel + '\'' +
                    ", uuid='" + uuid + '\'' +
                    ", blesdk=" + blesdk +
                    '}';
        }

        public int supportFunction;

        public String channel;

        public String flavor;

        public String carConfig;

        public String carBrand;

        public String carModel;

        public String uuid;

        public int blesdk;
    }

    /**
     * An empty or non-JSON stored value throws JSONException and yields null; absent keys fall
     * back through optInt and optString.
     */
    public HandShakeResponse getLinkHandShakeResponse() {
        Context context = MainApplication.getInstance();
        String key = "BLE_HANDSHAKE_RESPONSE";
        String response = SpUtil.getString(context,key,"");
        try {
            JSONObject supportFunctionObject = new JSONObject(response);
            int supportFunction = supportFunctionObject.optInt("supportFunction");
            String channel = supportFunctionObject.optString("channel");
            String flavor = supportFunctionObject.optString("flavor");
            String carConfig = supportFunctionObject.optString("carConfig");
            String carBrand = supportFunctionObject.optString("carBrand");
            String carModel = supportFunctionObject.optString("carModel");
            String uuid = supportFunctionObject.optString("uuid");
            int blesdk = supportFunctionObject.optInt("blesdk");
            HandShakeResponse handShakeResponse = new HandShakeResponse();
            handShakeResponse.supportFunction = supportFunction;
            handShakeResponse.channel = channel;
            handShakeResponse.flavor = flavor;
            handShakeResponse.carConfig = carConfig;
            handShakeResponse.carBrand = carBrand;
            handShakeResponse.carModel = carModel;
            handShakeResponse.uuid = uuid;
            handShakeResponse.blesdk = blesdk;
            return handShakeResponse;
        } catch (JSONException e) {
            String message = e.getMessage();
            L.e(TAG, "getLinkHandShakeResponse e:" + message);
            return null;
        }
    }

    /**
     * The default connectMac is the address itself when it equals "bm", ignoring case, with
     * isScanBefore forced true. Otherwise, manufacturer data holding a "Mideto-" name becomes the
     * identity. Failing that, 6-byte data becomes a MAC string. Each fallback recomputes
     * isScanBefore for its own identity. When neither fits, connectMac stays null and isScanBefore
     * is the result for the plain address.
     */
    public BleConnectDevice parseBleDevice(@NonNull IDevice iDevice, boolean log) {
        BleConnectDevice connectDevice = new BleConnectDevice();
        String mac = iDevice.address;
        connectDevice.mac = mac;
        connectDevice.isScanBefore = isScanBefore(mac, log);
        if (iDevice.address.equalsIgnoreCase(mapUrl.get("bm"))) {
            connectDevice.connectMac = iDevice.address;
            connectDevice.isScanBefore = true;
        } else {
            String midetoDeviceName = getMidetoDeviceName(iDevice.manufacturerData);
            if (!TextUtils.isEmpty(midetoDeviceName) && log) {
                L.d(TAG, "isDeviceScan() midetoDeviceName:" + midetoDeviceName);
            }
            if (midetoDeviceName != null && midetoDeviceName.startsWith("Mideto-")) {
                // 以设备名作为连接标识
                connectDevice.connectMac = midetoDeviceName;
                connectDevice.isScanBefore = isScanBefore(midetoDeviceName, log);
            } else {
                // 从厂商数据中解析 mac
                String macTemp = BleConnectHelper.manufacturerDataConvertMac(iDevice.manufacturerData);
                if (!TextUtils.isEmpty(macTemp) && log) {
                    L.d(TAG, "isDeviceScan() manufacturer mac :" + macTemp);
                }
                if (TextUtils.isEmpty(macTemp)) {
                    return connectDevice;
                }
                connectDevice.connectMac = macTemp;
                connectDevice.isScanBefore = isScanBefore(macTemp, log);
            }
        }
        return connectDevice;
    }

    /**
     * Single source for the net-BLE check used by connectDevice and isLastConnectByBle.
     */
    public boolean isNetBleType() {
        return currentConnectType == QrScanUtils.TYPE_NET_BLE;
    }

    public interface OnReConnectActionListener {
        boolean isReconnecting();
    }

    /**
     * mac is the radio address; connectMac is the identity used for refuse lists, which may be the
     * address, a name, or a MAC decoded from manufacturer data.
     */
    public static class BleConnectDevice {
        public String mac;
        public String connectMac;
        public boolean isScanBefore = false;

        @Override
        public String toString() {
            return "BleConnectDevice{" +
                    "mac='" + mac + '\'' +
                    ", connectMac='" + connectMac + '\'' +
                    ", isScanBefore=" + isScanBefore +
                    '}';
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageType {

    }

    /**
     * Re-enables success reporting, resets the state so failure guards no longer apply, and
     * schedules a reconnect after 5 s if the last link was BLE.
     */
    public void onPxcDisConnect() {
        hasSucceeded = false;
        setState(BleConnectState.STATE_DEFAULT);
        scheduleReconnect(5000);
    }

    /**
     * Wiring comes first so scan and network callbacks reach this class. For a link last made over
     * BLE, net mode is enabled, a resume reconnect is scheduled if the app is already started, and
     * activity resumes are watched from then on.
     */
    public void init(Context context) {
        BleBridge.getImpl().initByBleNet(context);
        BleDispatcher.get().setHudConnectListener(hudConnectListener);
        BleNetHelper.get().registerEventListener(bleNetEventListener);
        boolean lastConnectByBle = isLastConnectByBle();
        if (lastConnectByBle) {
            BleNetHelper.get().setBleNet(true);
            if (ActivityStackManager.getInstance().isAppStarted()) {
                onAppResume();
            }
            ActivityStackManager.getInstance().addActivityLifeListener(activityLifeListener);
            initialized = true;
        }
    }

    /**
     * Callbacks from connectDevice attempts and, through BleAutoConnectStateListener, from
     * automatic connects; every method is called on the main thread through
     * CBThreadPoolExecutor.runOnMainThread.
     */
    public interface OnConnectResultListener {

        /**
         * 连接成功
         */
        void onSuccess();

        /**
         * Called when wifi must be closed and the top activity is not a BaseActivity.
         */
        void actionNeedCloseWifi();

        /**
         * Called when wifi must be opened and the top activity is not a BaseActivity.
         */
        void actionNeedOpenWifi();

        /**
         * 蓝牙设备已连接
         *
         * @param mac  mac地址
         * @param name 设备名称
         */
        void onBlueToothConnect(String mac, String name);

        /**
         * 连接失败
         *
         * @param errorCode 错误码
         * @param msg       错误描述
         */
        void onFail(int errorCode, String msg);

        /**
         * Receives the MESSAGE_* codes from dispatchMessage; the default only logs.
         */
        default void onMessage(int code, String message) {
            L.d(TAG, "code = " + code + ",message = " + message);
        }

        /**
         * True stops listenAutoConnectState and BleAutoConnectStateListener from starting
         * automatic connects while this listener is connectListener.
         */
        default boolean isInnerScan() {
            return false;
        }
    }

}
