/*
 * Runs a full-screen QR scanner on the HMS scan kit RemoteView and acts on the first decoded code.
 * Depending on the Config build checks and the QrScanUtils classification, the text goes back raw
 * to the caller's callback or is routed to BLE network setup, classic Bluetooth pairing, a hotspot
 * join or a Wi-Fi Direct connection. For Wi-Fi Direct, the scanned name, mac and sn are kept in
 * fields, and findWifiP2pDevice looks the name up in the scanner's peer list. If the name is
 * absent, it waits behind a loading dialog for EventBus device-change events or a 20-second
 * timeout, and then resolveDevice and connectDevice hand a device to WifiDirectHandler.
 * DiscoverRunnable restarts stopped peer discovery once a second for a bounded number of tries.
 * The static request2QrFragment and onRequestPermissionsResult open the page only once camera and
 * location permissions are granted.
 */
package net.fennora.sytaren.qr;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;

import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.ble.BleDispatcher;
import net.fennora.sytaren.ble_net.BleNetHelper;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseDialog;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.SdpApManager;
import net.fennora.sytaren.common.base.WifiDirectConnectHelper;
import net.fennora.sytaren.common.base.WifiDirectDevice;
import net.fennora.sytaren.common.base.WifiDirectHandler;
import net.fennora.sytaren.common.base.WifiDirectScanner;
import net.fennora.sytaren.common.base.WifiDirectService;
import net.fennora.sytaren.common.base.WifiDirectUtil;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorLoadingDialog;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.common.dialog.OnDismissListener;
import net.fennora.sytaren.common.dialog.StandardDialog;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.common.inter.OnQrScanExecuteListener;
import net.fennora.sytaren.common.inter.StandardOnActionListener;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.fragment.WifiDirectErrorFragment;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.MDNSClient;
import net.fennora.sytaren.system.fragment.personal.HUDMainFragment;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.BleConnectHelper;
import net.fennora.sytaren.utils.BluetoothUtil;
import net.fennora.sytaren.utils.ClientVerify;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.LocationUtils;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.PermissionUtils;
import net.fennora.sytaren.utils.PxcUtils;
import net.fennora.sytaren.utils.QrScanUtils;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.utils.TranslucentStatusUtil;
import net.fennora.sytaren.utils.WifiNetworkOwner;
import net.fennora.sytaren.utils.WifiUtls;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Nested runnables and listeners reach the public fields directly. deviceName, deviceMac and
 * carUuid hold the scanned Wi-Fi Direct target from handleScanAction until connectDevice, and
 * restartScan clears them.
 */
public class HWQrFragment extends BaseFragment {

    /**
     * Requested with request code 1. onRequestPermissionsResult maps code 1 to the
     * camera-permission dialog and code 2 to the location one.
     */
    public static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    public ViewGroup scanViewContainer;
    public QrScanHintView scanHintView;
    public QrScanLine scanLine;

    @Nullable
    public RemoteView remoteView;

    public TextView titleView;
    public ImageView backButton;
    public ViewGroup titleBar;
    /**
     * Format passed to the RemoteView builder. onViewCreated replaces it before the view is built,
     * using 0 whenever the KEY_SCAN_CODE_TYPE argument is missing or is not SCAN_TYPE_QR_CODE.
     */
    public int scanType = HmsScanBase.QRCODE_SCAN_TYPE;
    public String scanCodeType = "SCAN_TYPE_QR_CODE";

    /**
     * Scheduled for 20 s whenever the wait dialog is shown. It is removed when the device is
     * found, when the dialog is dismissed with type 2, or in onDestroy. It finds the fragment by
     * itself at run time instead of holding a reference.
     */
    public final Runnable timeOutRunnable = new TimeOutRunnable();
    public OnQrScanExecuteListener scanCallback;
    /**
     * With matches() the whole text must be digits, so a code such as 123456 is dropped. The empty
     * string would also match, but it is rejected earlier.
     */
    public static final Pattern NUMERIC_PATTERN = Pattern.compile("[0-9]*");
    /**
     * Set to 1 on the Wi-Fi Direct path and to 2 once a BLE network code is handled.
     * DiscoverRunnable restarts discovery only in mode 1.
     */
    public int scanMode = 1;

    public MirrorLoadingDialog loadingDialog;
    @Nullable
    public String deviceName;
    @Nullable
    public String deviceMac;
    @Nullable
    public String carUuid;
    /**
     * Created once per fragment and reused; restartDiscovery resets its retry count instead of
     * making a new instance.
     */
    public final DiscoverRunnable discoverRunnable = new DiscoverRunnable(this);
    public BleScanPresenter bleScanPresenter;
    public ClassicBluetoothPresenter classicBluetoothPresenter;
    /**
     * Work deferred until the user enables Bluetooth. onActivityResult runs it for request 10031
     * on RESULT_OK.
     */
    public Runnable pendingAction;

    /**
     * Builds the scan box and its mask from screen pixels: a 240 dp square, centred horizontally
     * and raised 40 dp above centre. On a 1080x2340 screen at density 3 the box is 720 px, with
     * left 180, right 900, top 1170 - 360 - 120 = 690 and bottom 1410. The scanner is then created
     * for the chosen format and attached full-size to scanViewContainer, and the hint view gets
     * the box and masks.
     */
    private void initScanView2() {
        // 全屏宽高
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
        // 镂空大小：240dp转像素值
        int scannerSize = (int) (240 * dm.density);
        centerRect = new Rect();
        centerRect.left = screenWidth / 2 - scannerSize / 2;
        centerRect.right = screenWidth / 2 + scannerSize / 2;
        centerRect.top = screenHeight / 2 - scannerSize / 2
                - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mActivity.getResources().getDisplayMetrics());
        // Bottom comes from the width, so the box stays square.
        centerRect.bottom = centerRect.top + centerRect.width();

        // The four masks tile the screen around the box without overlap: full-width bands above
        // and below, and side strips only as tall as the box.
        ArrayList<Rect> maskRectList = new ArrayList<>();
        Rect rectTop = new Rect();
        rectTop.left = 0;
        rectTop.top = 0;
        rectTop.right = screenWidth;
        rectTop.bottom = centerRect.top;
        maskRectList.add(rectTop);

        Rect rectLeft = new Rect();
        rectLeft.left = 0;
        rectLeft.top = centerRect.top;
        rectLeft.right = centerRect.left;
        rectLeft.bottom = centerRect.bottom;
        maskRectList.add(rectLeft);

        Rect rectRight = new Rect();
        rectRight.left = centerRect.right;
        rectRight.top = centerRect.top;
        rectRight.right = screenWidth;
        rectRight.bottom = centerRect.bottom;
        maskRectList.add(rectRight);

        Rect rectBottom = new Rect();
        rectBottom.left = 0;
        rectBottom.top = centerRect.bottom;
        rectBottom.right = screenWidth;
        rectBottom.bottom = screenHeight;
        maskRectList.add(rectBottom);

        L.d("HWQrFragment", "initScanView() mCenterRect: " + centerRect);

        //1. 创建RemoteView实例，参数1为当前Activity。
        //2. 参数2为扫描界面扫码框的矩形区域，一般是屏幕中心区域，单位为px，开发者可以根据实际情况来决定如何设置扫码框矩形区域。
        //3. 参数3为要识别的码制格式，开发者可以根据实际情况设置要识别的码制格式，建议开发者尽量缩小识别码制格式的范围，以提升识别速度和准确率。
        remoteView = new RemoteView.Builder().setContext(mActivity).setBoundingBox(centerRect).setFormat(scanType).setContinuouslyScan(false).build();
        //设置扫码结果回调
        remoteView.setOnResultCallback(this::onScanResult);
        remoteView.setOnErrorCallback(code -> L.e("HWQrFragment", "onError() code: " + code));

        //通过Activity布局的方式，将RemoteView的视窗添加到页面布局中。
        scanViewContainer.addView(remoteView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scanHintView.setRect(centerRect, maskRectList, mActivity.getString(R.string.qr_scan_hint));
        // The RemoteView gets onCreate here. The fragment's onStart and onStop forward the later
        // lifecycle calls, and onDestroy releases it.
        remoteView.onCreate(null);
        L.d("HWQrFragment", "vScanView.onCreate()");
    }

    /**
     * The loop only logs each entry; only result[0] is acted on. The raw text goes back to
     * scanCallback unprocessed when a Config moto check or the PXC marker matches. Otherwise it is
     * classified through handleScannedText, and in Config.isMoto builds its URL query is also
     * parsed into a map for the callback.
     */
    public final void onScanResult(HmsScan[] result) {
        try {
            if (result == null) {
                L.e("HWQrFragment", "onScanResult is null");
            } else {
                for (int i = 0; i < result.length; i++) {
                    HmsScan hmsScan = result[i];
                    if (hmsScan == null) {
                        L.d("HWQrFragment", "result is null index: " + i);
                    } else {
                        L.d("HWQrFragment", "result: " + hmsScan.getOriginalValue());
                    }
                }
            }
        } catch (Exception e) {
            L.e("HWQrFragment", e);
        }


        //result为空或长度为0，则说明没有识别到码。
        if (result != null && result.length > 0 && result[0] != null) {
            String scanResult = result[0].getOriginalValue();
            if (TextUtils.isEmpty(scanResult)) {
                return;
            }
            Matcher isNum = NUMERIC_PATTERN.matcher(scanResult);
            if (isNum.matches()) {
                L.d("HWQrFragment", "scan result error, rescan");
                return;
            }
            // Plain substring test, so the marker may appear anywhere in the text.
            boolean isPXC = scanResult.contains("rom.mideto.lo");
            if (Config.isMotorGy() || Config.isMotoOrEasyRide() || isPXC) {// 摩托车版本二维码扫描后直接return扫描结果,
                // finish() is called before the callback receives the raw string.
                finish();
                if (scanCallback != null) {
                    scanCallback.onScanCallBack(scanResult);
                }
            } else {
                handleScannedText(scanResult);
                if (Config.isMoto() && scanCallback != null) {
                    // Query parsing example: ?a=1&b=x%20y&c gives {a=1, b=x y}. Items without '='
                    // are skipped, and a repeated key keeps its last value. Text that is not a
                    // URL, or a URL with no query (getQuery returns null), raises an exception
                    // that is logged. The callback still receives whatever was collected, possibly
                    // an empty map.
                    HashMap<String, String> returnParams = new HashMap<>();
                    try {
                        URL url = new URL(scanResult);
                        String queryStrs = url.getQuery();
                        String[] split = queryStrs.split("&");
                        for (String s : split) {
                            int itemIndex = s.indexOf("=");
                            if (itemIndex == -1) continue;
                            String key = s.substring(0, itemIndex);
                            String value = URLDecoder.decode(s.substring(itemIndex + 1), "UTF-8");
                            if (value != null) returnParams.put(key, value);
                        }
                        L.d("HWQrFragment", "params parse result:" + returnParams);
                    } catch (Exception e) {
                        L.e("HWQrFragment", e);
                    }
                    scanCallback.onScanCallBack(returnParams);
                }
            }
        }
    }

    /**
     * Vibrates for 200 ms when a vibrator exists. It then lets QrScanUtils.calculationType
     * classify the text and passes the parsed map and type to handleScanAction.
     */
    private void handleScannedText(@NonNull String content) {
        if (content.length() <= 0) return;
        //震动0.2s
        try {
            Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) vibrator.vibrate(200);
        } catch (Exception e) {
            L.e("HWQrFragment", e);
        }

        QrScanUtils.calculationType(content, (parse, type) -> {
            handleScanAction(content, parse, type);
        });
    }

    /**
     * Runs action only when Bluetooth is ready. For URLs accepted by the special URL check in
     * QrScanUtils, the bm device must already be bonded. Otherwise a dialog offers Bluetooth
     * settings, the page finishes and action is dropped; action must be non-null on this branch.
     * For other results, a disabled adapter defers action through pendingAction and request 10031
     * to onActivityResult, and an enabled one runs it at once.
     */
    public final void checkBluetoothThen(String result, Runnable action) {
        Map<String, String> parse = QrScanUtils.parseResult(result);
        if (QrScanUtils.isFordUrl(result)) {
            String mac = parse.get("bm");
            if (!TextUtils.isEmpty(mac)) {
                // A bm value ending in _ftpair is looked up without that suffix. A null or empty
                // value is passed on unchanged.
                mac = mac.replace("_ftpair", "");
            }
            int bondState = BluetoothUtil.getBondState(mac);
            L.d("HWQrFragment", "ft bluetooth state = " + bondState + ", mac = " + mac);
            // The prompt appears only when both bond checks fail.
            if (bondState != BluetoothDevice.BOND_BONDED && !BluetoothUtil.isBonded(mac)) {
                MirrorStandardDialog dialog = DialogFactory.createDialog(MirrorStandardDialog.class);
                if (dialog != null) {
                    dialog.setContent(R.string.ec_please_connect_bluetooth_first);
                    dialog.setEnterText(R.string.to_setting);
                    dialog.setActionListener(new StandardOnActionListener() {
                        @Override
                        public void onEnterClick() {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                            try {
                                mActivity.startActivityForResult(intent, 10008);
                            } catch (Throwable er) {
                                L.e("HWQrFragment", er);
                            }
                        }
                    });
                    dialog.show();
                }
                // finish runs even when the dialog could not be created.
                finish();
                return;
            }
            action.run();
        } else if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            pendingAction = action;
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 10031);
        } else if (action != null) {
            action.run();
        }
    }

    /**
     * Chooses one branch in this order: missing action, BLE network, Bluetooth without mac,
     * classic Bluetooth with QR_ACTION_BT, hotspot, and otherwise Wi-Fi Direct. A TYPE_BT code
     * whose action mode is not QR_ACTION_BT falls through to the later branches.
     */
    public final void handleScanAction(String result, Map<String, String> parsedMap, int type) {
        String action = parsedMap.get("action");
        String wifiName = parsedMap.get("name");
        String wifiMac = parsedMap.get("mac");
        String ssid = parsedMap.get("ssid");
        String pwd = parsedMap.get("pwd");
        String sn = parsedMap.get("sn");
        String ip = parsedMap.get("ip");
        // A null action gives mode 0; only element 0 of calAction is used.
        int connectMode = action == null ? 0 : QrScanUtils.calAction(action)[0];

        // An empty or missing action shows the invalid-code error whatever the type.
        if (TextUtils.isEmpty(action)) {
            showErrorFragment(createBoolBundle("scannedINVALID", true));
        } else if (type == QrScanUtils.TYPE_NET_BLE) {
            // Clears earlier AP and Wi-Fi Direct state. Setting scanMode to 2 keeps
            // DiscoverRunnable from restarting peer discovery while BLE setup runs.
            BleNetHelper.get().clearPreApInfo();
            WifiDirectService.disconnect(MainApplication.getInstance());
            SdpApManager.getInstance().setApType(false);
            scanMode = 2;
            // Permission group 12 must be granted; a refusal closes the page.
            PermissionCheck.startCheckPermission(12, success -> {
                if (success) {
                    checkBluetoothThen(result, () -> {
                        BleNetHelper.get().setIsScanBle(true);
                        // Scanning and the scan-line animation are paused before the BLE presenter
                        // takes over.
                        if (remoteView != null) remoteView.pauseContinuouslyScan();
                        if (scanLine != null) scanLine.pause();
                        bleScanPresenter.connectByBleNet(result);
                    });
                } else {
                    finish();
                }
            });
        } else if (type == QrScanUtils.TYPE_BT_NO_MAC) {
            SdpApManager.getInstance().setApType(false);
            // No connection is started here; the page is replaced by the HUD main fragment.
            ActivityBridge.getImpl().replaceFragment(new HUDMainFragment());
        } else if (type == QrScanUtils.TYPE_BT && connectMode == QrScanUtils.QR_ACTION_BT) {
            // onScanValidated receives the mac field and the outcome of the permission check.
            PermissionCheck.startCheckPermission(12, success -> {
                onScanValidated(result, wifiMac, parsedMap, success);
            });
        } else if (type == QrScanUtils.TYPE_QR_HOTSPOT) {
            // Below Android 10 (API 29) only an explanatory dialog is shown. In every hotspot case
            // the page finishes afterwards.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                MirrorStandardDialog dialog = DialogFactory.createPhoneDialog(MirrorStandardDialog.class);
                if (dialog != null) {
                    dialog.setTitle(null);
                    dialog.setContent(R.string.ap_version_below);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCenterEnterText(R.string.close);
                    dialog.show();
                }
            } else {
                // With Wi-Fi off, only a toast is shown.
                if (!WifiUtls.isWifiEnabled(MainApplication.getInstance())) {
                    MToast.showPhone(R.string.wifi_not_open);
                } else {
                    if (!TextUtils.isEmpty(sn)) {// 传递sn 如果有的话
                        ClientVerify.setCarUUID(sn);
                    }
                    // The show_hotspot_by_hand flag stays false until the notice dialog has been
                    // confirmed once; after that, later hotspot codes connect straight away.
                    // Either way, the Wi-Fi Direct executor is stopped before the ip is stored and
                    // the ssid/pwd connection is requested.
                    if (SpUtil.getBoolean(mActivity, "show_hotspot_by_hand", false)) {
                        WifiDirectConnectHelper.getInstance(getContext()).stopWifiDirectExecutor();
                        WifiNetworkOwner wifiNetworkOwner = WifiNetworkOwner.getInstance();
                        wifiNetworkOwner.setIpAddress(ip);
                        wifiNetworkOwner.requestWifiConnection(ssid, pwd);
                    } else {
                        MirrorStandardDialog dialog = DialogFactory.createPhoneDialog(MirrorStandardDialog.class);
                        if (dialog != null) {
                            dialog.setTitle(mActivity.getString(R.string.easy_conn_notice));
                            dialog.setContent(getString(R.string.please_connect_hotspot_by_hand));
                            dialog.setCenterEnterText(R.string.function_i_know);
                            dialog.setActionListener(new StandardOnActionListener() {
                                @Override
                                public void onCenterEnterClick() {
                                    WifiDirectConnectHelper.getInstance(HWQrFragment.this.getContext()).stopWifiDirectExecutor();
                                    WifiNetworkOwner wifiNetworkOwner = WifiNetworkOwner.getInstance();
                                    wifiNetworkOwner.setIpAddress(ip);
                                    wifiNetworkOwner.requestWifiConnection(ssid, pwd);
                                    SpUtil.put(mActivity, "show_hotspot_by_hand", true);
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            }
            finish();

        } else {
            // Wi-Fi Direct path. Mode 1 lets DiscoverRunnable keep restarting discovery.
            scanMode = 1;
            if ("wifi".equalsIgnoreCase(action)) {
                // A wifi action with no name but with both ssid and pwd goes to the scannedIOS
                // error page.
                if ((wifiName == null || wifiName.length() <= 0) && (ssid != null && !ssid.isEmpty() && pwd != null && !pwd.isEmpty())) {//ios的二维码
                    showErrorFragment(createBoolBundle("scannedIOS", true));
                    return;
                }
            } else {
                // A numeric action above 0 must support AP internet access or Wi-Fi P2P, or the
                // invalid-code page is shown. Zero or negative values pass, and a non-numeric
                // action is only logged before the code continues.
                try {
                    int mode = Integer.parseInt(action);
                    if (mode > 0 && !(ECP_C2P_CLIENT_INFO.supportApModeAccessInternet(mode) || ECP_C2P_CLIENT_INFO.supportWifiP2pMode(mode))) {
                        showErrorFragment(createBoolBundle("scannedINVALID", true));
                        return;
                    }
                } catch (NumberFormatException nfe) {
                    L.e("HWQrFragment", "convert action error action: " + action);
                }
            }
            // Stored for findMatchingDevice, resolveDevice and connectDevice.
            deviceName = wifiName;
            deviceMac = wifiMac;
            carUuid = sn;
            // Without a device name nothing can be matched, so the page closes and the help page
            // opens.
            if (wifiName == null || wifiName.isEmpty()) {
                finish();
                ActivityBridge.getImpl().toEasyHelpFragment(0, mActivity.getString(R.string.user_help));
            } else {
                // While the phone's Wi-Fi hotspot is on, the connected=false error page is shown
                // instead. Otherwise BLE scanning and pairing state is cleared and the scanner is
                // asked to close the hotspot. findWifiP2pDevice(true) follows, and it shows the
                // wait dialog if the device is still absent.
                if (!WifiUtls.isWifiApOpen(getContext())) {
                    L.d("HWQrFragment", "device name is:" + deviceName);
                    SdpApManager.getInstance().setApType(false);
                    BleNetHelper.get().setIsScanBle(false);
                    BleDispatcher.get().stopScan();
                    BleConnectHelper.get().clearPairInfo();
                    WifiDirectScanner.getInstance(mActivity).tryCloseWifiAp(() -> findWifiP2pDevice(true));

                    // Also checked right away: if discovery has stopped and the name is not listed
                    // yet, discovery is restarted.
                    WifiDirectDevice device = findMatchingDevice();
                    if (WifiDirectService.mDiscoverStateStopped && device == null) {
                        restartDiscovery();
                    }
                } else {
                    showErrorFragment(createBoolBundle("connected", false));
                }
            }
        }
    }

    /**
     * Called with the camera-permission result. On success with the fragment attached, it restarts
     * discovery and clears the target fields. On the first call only, it also builds the scanner
     * and starts it by calling onStart() directly. Otherwise the page closes.
     */
    private void restartScan(boolean isOpen) {
        if (isOpen && isAdded()) {
            restartDiscovery();
            deviceName = null;
            deviceMac = null;
            carUuid = null;
            if (remoteView == null) {
                initScanView2();
                onStart();
            }
        } else {
            finish();
        }

    }

    /**
     * A permission refusal closes the page. With the Wi-Fi hotspot on, an error page passed
     * through commonErrorStr asks the user to close it and reconnect Bluetooth. Otherwise
     * Bluetooth readiness is checked before the classic connection.
     */
    public final void onScanValidated(String result, String macAddress, Map<String, String> parse, boolean success) {
        if (success) {
            if (WifiUtls.isWifiApOpen(mActivity)) {
                L.d("HWQrFragment", "wifi ap open");
                String msg = getString(R.string.please_close_wifi_ap_reconnect_bluetooth);
                Bundle bundle = new Bundle();
                bundle.putString("commonErrorStr", msg);
                showErrorFragment(bundle);
            } else {
                checkBluetoothThen(result, () -> {
                    connectClassicDevice(macAddress, parse);
                });
            }
        } else {
            finish();
        }
    }

    /**
     * Uses the mac field when present and falls back to bm. The result may still be null when
     * neither exists.
     */
    public final void connectClassicDevice(String macAddress, Map<String, String> parse) {
        String mac = macAddress;
        if (mac == null) {
            mac = parse.get("bm");
        }
        classicBluetoothPresenter.connectByClassicBluetooth(mac);
    }


    public static void request2QrFragment(Context context) {
        request2QrFragment(context, null);
    }

    /**
     * Acts only for a BaseActivity context. Camera is checked first (request code 1), then
     * location (code 2), so at most one permission request is made per call. The fragment is added
     * only when both are already granted.
     */
    public static void request2QrFragment(Context context, OnQrScanExecuteListener callback) {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            if (PermissionCheck.checkPermissionGrant(CAMERA_PERMISSIONS)) {
                if (LocationUtils.hasLocationPermission(context)) {
                    ActivityBridge.getImpl().addFragment(new HWQrFragment(callback));
                } else {
                    L.w("HWQrFragment", "location permission not granted");
                    ActivityCompat.requestPermissions(activity, LocationUtils.LOCATION_PERMISSION, 2);
                }
            } else {
                L.w("HWQrFragment", "location permission not granted");
                ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, 1);
            }
        }
    }

    private void checkCameraPermission() {
        PermissionCheck.startCheckPermission(9, success -> {
            restartScan(success);
        });
    }

    /**
     * Builds a virtual StandardDialog in Config.isMotoOrEasyRide builds and a phone
     * MirrorStandardDialog otherwise. Confirming opens the app's permission settings, and nothing
     * is shown when the factory returns null.
     */
    private static void showPermissionDialog(@StringRes int title, @StringRes int msg) {
        BaseDialog dialog;
        if (Config.isMotoOrEasyRide()) {
            dialog = VirtualDialogFactory.create(StandardDialog.class);
        } else {
            dialog = DialogFactory.createPhoneDialog(MirrorStandardDialog.class);
        }
        if (dialog != null) {
            dialog.setTitle(title);
            dialog.setContent(msg);
            dialog.setEnterText(R.string.to_setting);
            dialog.setActionListener(new StandardDialog.OnActionListener() {
                @Override
                public void onEnterClick() {
                    PermissionUtils.startAppPermissionDefault(MainApplication.getInstance());
                }
            });
            dialog.show();
        }
    }

    /**
     * Handles only codes 1 and 2 and reads only the first entry. A grant re-enters
     * request2QrFragment without a callback, which requests the next missing permission or opens
     * the page. A denial shows a settings dialog only when the system would not show a rationale,
     * as after the user chose not to be asked again; otherwise the denial is just logged.
     */
    public static void onRequestPermissionsResult(Activity act, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if ((requestCode == 1 || requestCode == 2)
                && grantResults.length > 0 && permissions.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                request2QrFragment(act);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(act, permissions[0])) {
                    L.d("HWQrFragment", "shouldShowRequestPermissionRationale true permission: " + permissions[0]);
                } else {
                    if (requestCode == 1) {
                        showPermissionDialog(R.string.pemission_tips, R.string.please_open_camera_permission);
                    } else if (requestCode == 2) {
                        showPermissionDialog(R.string.pemission_tips, R.string.please_open_location_permission);
                    }
                }
            }
        }
    }

    /**
     * The fragment framework uses this public no-argument constructor when it recreates the
     * fragment. Fields set by the other constructors are not restored that way.
     */
    public HWQrFragment() {
    }

    /**
     * With a non-empty mac, onViewCreated posts a search for this device.
     */
    public HWQrFragment(String deviceName, String deviceMac) {
        this.deviceName = deviceName;
        this.deviceMac = deviceMac;
    }

    public HWQrFragment(OnQrScanExecuteListener scanCallback) {
        this.scanCallback = scanCallback;
    }


    /**
     * Scan-box rectangle from initScanView2. It stays null until the scanner is built, and onStart
     * hands it to scanLine.
     */
    public Rect centerRect;

    @NonNull
    public final Bundle createBoolBundle(String key, boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, value);
        return bundle;
    }

    /**
     * Work is posted to the main thread. When mActivity is not a BaseActivity nothing happens, not
     * even finish. The argument keys used are scannedINVALID, scannedIOS, connected and
     * commonErrorStr.
     */
    private void showErrorFragment(Bundle args) {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            if (mActivity instanceof BaseActivity) {
                finish();
                ActivityBridge.getImpl().addFragment(new WifiDirectErrorFragment(), args);
            }
        });
    }

    /**
     * The connected=false error is shown when Wi-Fi Direct is disabled, or when there is no device
     * and no mac, or when the last discoverPeers failed. With a mac and a successful discovery, an
     * unlisted device is built as a new WifiP2pDevice from deviceName and deviceMac with AVAILABLE
     * status, so connectDevice can still try it.
     */
    public final void resolveDevice(@Nullable WifiP2pDevice wifiP2pDevice) {
        if (!WifiDirectUtil.isEnable()) {
            showErrorFragment(createBoolBundle("connected", false));
            return;
        }
        if (wifiP2pDevice == null) {
            L.d("HWQrFragment", deviceName + " not in device list");
            if (TextUtils.isEmpty(deviceMac)) {
                L.d("HWQrFragment", "macAddress is null, to error view");
                showErrorFragment(createBoolBundle("connected", false));
                return;
            } else {
                boolean result = WifiDirectScanner.getInstance(MainApplication.getInstance()).getDiscoverPeersResult();
                if (!result) {
                    L.d("HWQrFragment", "discoverPeers failed, to error view");
                    showErrorFragment(createBoolBundle("connected", false));
                    return;
                } else {
                    L.d("HWQrFragment", "new WifiP2pDevice object by mac:" + deviceMac);
                    wifiP2pDevice = new WifiP2pDevice();
                    wifiP2pDevice.deviceName = deviceName;
                    wifiP2pDevice.deviceAddress = deviceMac;
                    wifiP2pDevice.status = WifiP2pDevice.AVAILABLE;
                }
            }
        } else {
            L.d("HWQrFragment", wifiP2pDevice.deviceName + " in device list, status:" + WifiDirectService.formatStatus(wifiP2pDevice.status));
        }
        connectDevice(wifiP2pDevice);
    }

    /**
     * Records carUuid and deviceName in ClientVerify, then picks one case. If already connected to
     * a device of the same name, mDNS discovery is rerun and the connecting view shown. A
     * CONNECTED peer while a connection exists gives the connected=true error. If another
     * connection is active, it is dropped and connectToDevice2 runs 100 ms later on the executor.
     * With no connection, an ongoing attempt only has its dialog shown; otherwise a new connection
     * starts. Each case but the error finishes here, and the error case finishes through
     * showErrorFragment.
     */
    public final void connectDevice(@NonNull WifiP2pDevice wifiP2pDevice) {
        if (mActivity == null) {
            L.w("HWQrFragment", "mActivity is null");
            return;
        }
        if (carUuid != null && carUuid.length() > 0) {
            ClientVerify.setCarUUID(carUuid);
        }
        if (deviceName != null && deviceName.length() > 0) {
            ClientVerify.setCarHUName(deviceName);
        }
        if ((WifiDirectService.mWifiDirectConnected
                && wifiP2pDevice.deviceName.equals(WifiDirectService.mConnectedName))) {
            L.e("HWQrFragment", "return because connected " + wifiP2pDevice);
            MDNSClient.getInstance().executeDiscoverDelay();
            WifiDirectHandler.getInstance(mActivity).showEcConnecting(wifiP2pDevice.deviceAddress);
            finish();
        } else {
            if (wifiP2pDevice.status == WifiP2pDevice.CONNECTED && WifiDirectService.mWifiDirectConnected) {//已经连接
                showErrorFragment(createBoolBundle("connected", true));
            } else {
                if (WifiDirectService.mWifiDirectConnected) {
                    L.d("HWQrFragment", "other device is connected, disconnect it");
                    WifiDirectService.disconnect(mActivity);
                    WifiDirectHandler.getInstance(mActivity).dismissMirrorLoadingDialog();
                    CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(() -> connectToDevice2(wifiP2pDevice), 100);
                } else {
                    WifiDirectHandler wifiDirectHandler = WifiDirectHandler.getInstance(mActivity);
                    WifiDirectHandler.getInstance(mActivity).dismissMirrorLoadingDialog();
                    if (wifiDirectHandler.isConnecting()) {
                        L.d(getSelfTag(), "current is doing connecting");
                        wifiDirectHandler.showConnectingDialog(mActivity);
                    } else {
                        wifiDirectHandler.connectToDevice(mActivity, wifiP2pDevice, true);
                    }
                }
                finish();
            }
        }
    }

    /**
     * Delayed target of connectDevice; it reads mActivity when it runs, not when it is scheduled.
     */
    public final void connectToDevice2(WifiP2pDevice device) {
        WifiDirectHandler.getInstance(mActivity).connectToDevice(mActivity, device, true);
    }

    /**
     * A found device stops event listening, cancels the timeout, closes the wait dialog and goes
     * to resolveDevice. A miss returns quietly when showDialog is false, as for device-change
     * events. With true, it pauses scanning, shows a wait dialog that outside touches cannot
     * close, and schedules the 20 s timeout only if the dialog was created.
     */
    private void findWifiP2pDevice(boolean showDialog) {
        WifiDirectDevice findDevice = findMatchingDevice();
        if (findDevice != null) {
            L.d("HWQrFragment", "findWifiP2pDeviceObject match device:" + deviceName + ", showDialog:" + showDialog);
            unregisterEventBus();
            CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(timeOutRunnable);
            dismissLoadingDialog();
            resolveDevice(findDevice.getWifiP2pDevice());
        } else {
            if (!showDialog) {
                return;
            }
            L.d("HWQrFragment", "show dialog and wait for device available");
            if (remoteView != null) remoteView.pauseContinuouslyScan();
            if (scanLine != null) scanLine.pause();
            loadingDialog = DialogFactory.createPhoneDialog(MirrorLoadingDialog.class);
            if (loadingDialog != null) {
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnDismissListener(new DismissListener((BaseActivity) mActivity));
                loadingDialog.show();
                CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(timeOutRunnable, 20 * 1000);
            }
        }
    }

    /**
     * Returns the first scanner entry whose name equals deviceName, or null. TextUtils.equals
     * treats two nulls as equal, so a null deviceName matches an entry with no name.
     */
    public final WifiDirectDevice findMatchingDevice() {
        WifiDirectDevice findDevice = null;
        List<WifiDirectDevice> devices = WifiDirectScanner.getInstance(MainApplication.getInstance()).getDeviceList();
        for (WifiDirectDevice device : devices) {
            if (TextUtils.equals(device.getName(), deviceName)) {
                findDevice = device;
                break;
            }
        }
        return findDevice;
    }

    /**
     * Sets the retry budget to 10 and starts the scanner. It then removes any queued copy before
     * scheduling the runnable 1 s later, so only one chain of retries runs.
     */
    private void restartDiscovery() {
        discoverRunnable.reset();
        WifiDirectScanner manager = WifiDirectScanner.getInstance(MainApplication.getInstance());
        manager.startScanner(false);
        CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(discoverRunnable);
        CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(discoverRunnable, 1000);
    }

    @Override
    public String getSelfTag() {
        return "QrFragment";
    }


    /**
     * Binds the views and reads the scan type; a mac passed to the constructor triggers a posted
     * device search. Presenters are created once. Pending classic Bluetooth setup is cancelled and
     * PXC connecting is paused while the scanner is open.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scanViewContainer = view.findViewById(R.id.rim);
        titleView = view.findViewById(R.id.tv_title);
        titleBar = view.findViewById(R.id.rl_title);
        scanHintView = view.findViewById(R.id.qr_scan_hint);
        scanLine = view.findViewById(R.id.qr_scan_line);
        backButton = view.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        backButton.setImageDrawable(ThemeManager.get().forceGetDarkTheme().drawable(mActivity, R.drawable.theme_ivi_common_title_ic_back));
        if (deviceMac != null && !deviceMac.isEmpty()) {
            // Posted so the search runs after this callback returns.
            titleView.post(() -> {
                findWifiP2pDevice(true);
            });
        }
        if (getArguments() != null) {
            scanCodeType = getArguments().getString("KEY_SCAN_CODE_TYPE");
            this.scanType = TextUtils.equals(scanCodeType, "SCAN_TYPE_QR_CODE") ? HmsScanBase.QRCODE_SCAN_TYPE : 0;
        }
        if (bleScanPresenter == null) {
            bleScanPresenter = new BleScanPresenter(mActivity);
        }
        if (classicBluetoothPresenter == null) {
            classicBluetoothPresenter = new ClassicBluetoothPresenter();
        }

        ClassicBluetoothBuildNetHelper.getInstance().cancelAll();
        PxcUtils.pauseConnect();
        // On BAKLAVA (API 36, newer than the SDK this builds against) targets the activity's bottom padding is removed while this page shows and
        // restored in onDestroy.
        if (Build.VERSION.SDK_INT >= 36 && MainApplication.getInstance().getApplicationInfo().targetSdkVersion >= 36) {
            if (getActivity() instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                View root = baseActivity.getRootView();
                TranslucentStatusUtil.cancelBottomPadding(root);
            }
        }
    }

    /**
     * The isRegistered check avoids registering twice, which EventBus rejects with an exception.
     * The camera check then builds the scanner through restartScan.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        checkCameraPermission();
    }

    /**
     * Only the Bluetooth-enable request 10031 is handled: RESULT_OK runs pendingAction, and any
     * other result closes the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (10031 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (pendingAction != null) pendingAction.run();
            } else {
                finish();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_hw_qr, container, false);
    }

    /**
     * titleBar and titleView are used without null checks, so this must run only after
     * onViewCreated.
     */
    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        View root = getView();
        if (root != null) {
            root.setBackgroundColor(theme.color(R.color.C_Main_BG));
        }
        titleBar.setBackgroundColor(theme.color(R.color.C_Main_BG));
        titleView.setTextColor(theme.color(R.color.C_Text_Main));
    }

    /**
     * Restores the status-bar text colour and, on API 36 targets, the bottom padding. Cancels both
     * delayed runnables so neither fires after destruction. Releases the presenters, the scanner
     * and the wait dialog, then unregisters from EventBus and drops scanCallback.
     */
    @Override
    public void onDestroy() {
        TranslucentStatusUtil.setTextDark(getContext(), Config.get().isStatusColorDark());
        if (Build.VERSION.SDK_INT >= 36 && MainApplication.getInstance().getApplicationInfo().targetSdkVersion >= 36) {
            if (getActivity() instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                View root = baseActivity.getRootView();
                TranslucentStatusUtil.applyBottomPadding(root);
            }
        }
        WifiDirectConnectHelper.getInstance(getContext()).resetExecutorState();
        CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(timeOutRunnable);
        CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(discoverRunnable);
        bleScanPresenter.onDestroy();
        classicBluetoothPresenter.onDestroy();
        if (remoteView != null) {
            remoteView.onDestroy();
            L.d("HWQrFragment", "vScanView.onDestroy()");
        }
        dismissLoadingDialog();
        super.onDestroy();
        unregisterEventBus();
        scanCallback = null;
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            L.d("HWQrFragment", "removeEventBus");
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissNew();
        }
    }

    /**
     * The RemoteView is started before super.onStart, and only once initScanView2 has built it.
     * scanLine gets the box rectangle on each start.
     */
    @Override
    public void onStart() {
        if (remoteView != null) {
            remoteView.onStart();
            scanLine.setRect(centerRect);
            L.d("HWQrFragment", "vScanView.onStart()");
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (remoteView != null) {
            remoteView.onStop();
            L.d("HWQrFragment", "vScanView.onStop()");
        }
        super.onStop();
    }

    /**
     * On each device-change event, re-checks the peer list without a new dialog, and only while a
     * target name is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String action) {
        if (TextUtils.equals(action, "wifi_direct_device_change") && deviceName != null) {
            L.d("HWQrFragment", "onEventMainThread:" + action);
            findWifiP2pDevice(false);
        }
    }

    /**
     * Switches status-bar text to light while the page shows; onDestroy restores the configured
     * colour.
     */
    @Override
    public void onResume() {
        super.onResume();
        TranslucentStatusUtil.setTextDark(getContext(), false);
    }

    /**
     * Holds the fragment weakly, so a queued run does not keep it alive. Each run spends one
     * retry. While discovery is stopped and scanMode is 1, it restarts the scanner and requeues
     * itself 1 s later; once discovery is running or the mode changes, the chain ends. After
     * reset, counts 10 down to 1 pass the check, giving at most 10 restarts.
     */
    public static final class DiscoverRunnable implements Runnable {
        public final WeakReference<HWQrFragment> fragmentRef;
        /**
         * Starts at 5, but restartDiscovery sets it to 10 before the first scheduled run.
         */
        public int retryCount = 5;

        public DiscoverRunnable(HWQrFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        public void reset() {
            retryCount = 10;
        }

        @Override
        public void run() {
            HWQrFragment activity = fragmentRef.get();
            if (activity == null) {
                L.e("HWQrFragment", "destroyed fragment");
                return;
            }
            if (retryCount-- > 0) {
                if (WifiDirectService.mDiscoverStateStopped && activity.scanMode == 1) {
                    L.d("HWQrFragment", "reStartScanner");
                    CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(this);
                    WifiDirectScanner manager = WifiDirectScanner.getInstance(MainApplication.getInstance());
                    manager.startScanner(false);
                    CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(this, 1000);
                }
            }
        }
    }

    /**
     * Fires after the 20 s wait. On the main thread, it looks up the current activity's top
     * fragment and acts only if that fragment is an HWQrFragment. It then dismisses the dialog,
     * stops events and calls resolveDevice(null), which shows an error or connects by mac.
     */
    public static class TimeOutRunnable implements Runnable {

        private TimeOutRunnable() {
        }

        @Override
        public void run() {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                Activity activity = CheckFrontAppUtils.getCurrentActivity();
                if (activity instanceof BaseActivity) {
                    BaseFragment fragment = ((BaseActivity) activity).getTopFragment();
                    if (fragment instanceof HWQrFragment) {
                        L.d("HWQrFragment", "wait time out runnable run");
                        ((HWQrFragment) fragment).dismissLoadingDialog();
                        ((HWQrFragment) fragment).unregisterEventBus();
                        ((HWQrFragment) fragment).resolveDevice(null);
                    }
                }
            });
        }
    }

    /**
     * Only dismissal type 2 finishes the top HWQrFragment and cancels its timeout. Other types are
     * only logged, and the timeout stays queued.
     */
    public static class DismissListener implements OnDismissListener {
        public final BaseActivity activity;

        public DismissListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(int type) {
            L.d("HWQrFragment", "onDismiss() dismissType:" + type);
            BaseFragment topFragment = activity.getTopFragment();
            if (topFragment instanceof HWQrFragment) {
                if (type == 2) {
                    topFragment.finish();
                    CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(((HWQrFragment) topFragment).timeOutRunnable);
                }
            }
        }
    }
}
