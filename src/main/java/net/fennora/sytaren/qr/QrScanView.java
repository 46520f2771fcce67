/*
 * Hosts a camera QR scanner that reads a device link and uses it to start a Wi-Fi Direct
 * connection. The static helpers ask for camera and then location permission before opening the
 * scan fragment. The hosting code calls setBundle, then onActivityCreated, onStart, onStop and
 * onDestroy. A decoded code flows from handleScanResult through parseQueryParams into the device
 * fields, then to searchWifiP2pDevice, connectWifiDirectDevice and connectToP2pDevice. The waiting
 * step shares the loading dialog, the EventBus subscription and the timeout runnable; whichever of
 * device match, timeout or dialog dismissal comes first cancels the others.
 */
package net.fennora.sytaren.qr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;

import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseDialog;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.WifiDirectDevice;
import net.fennora.sytaren.common.base.WifiDirectHandler;
import net.fennora.sytaren.common.base.WifiDirectScanner;
import net.fennora.sytaren.common.base.WifiDirectService;
import net.fennora.sytaren.common.base.WifiDirectUtil;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.MirrorLoadingDialog;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.common.dialog.OnDismissListener;
import net.fennora.sytaren.common.dialog.StandardDialog;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.common.inter.OnQrScanExecuteListener;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.fragment.WifiDirectErrorFragment;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.ClientVerify;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.LocationUtils;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.PermissionUtils;
import net.fennora.sytaren.utils.WifiUtls;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QrScanView extends LinearLayout {
    private static final String TAG = "QrScanView";
    private static final String KEY_SCANNED_IOS = "scannedIOS";
    private static final String KEY_CONNECTED = "connected";
    private static final int defaultFlag = 0;
    private static final String[] cameraPermissions = {Manifest.permission.CAMERA};
    /**
     * Matches strings made only of digits; a scan such as "4006128" is treated as a misread and
     * ignored.
     */
    private static final Pattern digitsPattern = Pattern.compile("[0-9]*");
    @Nullable
    private RemoteView remoteView;
    private ViewGroup scanContainer;
    private Rect centerRect;
    private QrScanLine scanLine;
    private QrScanHintView hintView;
    private ImageView backButton;
    private OnScanActionListener actionListener;
    @Nullable
    private String deviceName;
    @Nullable
    private String macAddress;
    @Nullable
    private String serialNumber;
    private OnQrScanExecuteListener executeListener;
    private MirrorLoadingDialog loadingDialog;
    private Activity activity;
    /**
     * Barcode format passed to the scanner builder; readScanType sets it to 0 for any key other
     * than the QR key.
     */
    private int scanType = HmsScanBase.QRCODE_SCAN_TYPE;
    private Bundle scanExtras;
    private String scanTypeKey = "SCAN_TYPE_QR_CODE";

    /**
     * Kept as one instance so that removeExecuteDelay can cancel the exact runnable that
     * executeDelay scheduled.
     */
    private final Runnable timeoutRunnable = this::postWaitTimeout;

    public static void request2QrFragment(Context context) {
        request2QrFragment(context, null);
    }

    /**
     * Only a BaseActivity context is handled; any other context does nothing. Camera is checked
     * first with request code 1, then location with code 2. The fragment opens only when both are
     * granted, so each grant must re-enter this method to check the next permission.
     */
    public static void request2QrFragment(Context context, OnQrScanExecuteListener listener) {
        String[] permissions = cameraPermissions;
        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;
            boolean isCameraGrant = PermissionCheck.checkPermissionGrant(permissions);
            if (isCameraGrant) {
                boolean isLocationGrant = PermissionCheck.checkPermissionGrant(LocationUtils.LOCATION_PERMISSION);
                if (isLocationGrant) {
                    ActivityBridge.getImpl().addFragment(new HWQrFragment(listener));
                } else {
                    L.w(TAG, "location permission not granted");
                    ActivityCompat.requestPermissions(baseActivity, LocationUtils.LOCATION_PERMISSION, 2);
                }
            } else {
                L.w(TAG, "location permission not granted");
                ActivityCompat.requestPermissions(baseActivity, permissions, 1);
            }
        }
    }

    /**
     * Handles only request codes 1 and 2 and looks at just the first permission. A grant re-runs
     * request2QrFragment, which then asks for location or opens the fragment. A denial shows the
     * settings dialog only when no rationale should be shown, which Android reports after the user
     * has chosen not to be asked again.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1 || requestCode == 2) {
            if (grantResults.length > 0 && permissions.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    request2QrFragment(activity);
                } else {
                    boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]);
                    if (shouldShow) {
                        L.d(TAG, "shouldShowRequestPermissionRationale true permission: " + permissions[0]);
                    } else {
                        int titleResId;
                        int messageResId;
                        if (requestCode == 1) {
                            titleResId = R.string.pemission_tips;
                            messageResId = R.string.please_open_camera_permission;
                        } else {
                            if (requestCode != 2) {
                                return;
                            }

                            titleResId = R.string.pemission_tips;
                            messageResId = R.string.please_open_location_permission;
                        }

                        showPermissionSettingsDialog(titleResId, messageResId);
                    }
                }
            }
        }
    }

    /**
     * The dialog class depends on Config.isMotoOrEasyRide. If the factory returns null, nothing is
     * shown. Pressing the enter button opens the app's permission settings through
     * PermissionUtils.
     */
    private static void showPermissionSettingsDialog(@StringRes int title, @StringRes int content) {
        BaseDialog dialog;
        if (Config.isMotoOrEasyRide()) {
            dialog = VirtualDialogFactory.create(StandardDialog.class);
        } else {
            dialog = DialogFactory.createPhoneDialog(MirrorStandardDialog.class);
        }

        if (dialog != null) {
            dialog.setTitle(title);
            dialog.setContent(content);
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

    public QrScanView(Context context) {
        this(context, null);
    }

    public QrScanView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, defaultFlag);
    }

    public QrScanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Takes whatever activity is on top of the stack at construction time. It is later used
        // for the scanner context, vibration and connections, and is never refreshed.
        activity = ActivityStackManager.getInstance().getTopActivity();
        initView();
    }

    /**
     * Releases the scanner, closes any loading dialog on the main thread, stops event delivery and
     * drops the execute listener. The timeout runnable is not cancelled here.
     */
    public void onDestroy() {
        if (remoteView != null) {
            remoteView.onDestroy();
            L.d(TAG, "vScanView.onDestroy()");
        }

        postDismissLoadingDialog();
        unregisterEventBus();
        executeListener = null;
    }

    private void initView() {
        // Inflating with this as root attaches the layout directly to this LinearLayout.
        View itemView = View.inflate(getContext(), R.layout.layout_qr_scan, this);
        scanContainer = itemView.findViewById(R.id.rim);
        hintView = itemView.findViewById(R.id.qr_scan_hint);
        scanLine = itemView.findViewById(R.id.qr_scan_line);
        backButton = itemView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                notifyFinish();
            }
        });

        // The device fields are only set through setDeviceData or a scan, so this retry runs only
        // if they already hold a MAC address when initView runs.
        if (macAddress != null && !macAddress.isEmpty()) {
            post(this::retrySearchDevice);
        }

        readScanType();
    }

    /**
     * A missing key makes getString return null. That fails the equality check and sets the format
     * to 0, the same as any non-QR key.
     */
    private void readScanType() {
        if (scanExtras != null) {
            scanTypeKey = scanExtras.getString("KEY_SCAN_CODE_TYPE");
            scanType = TextUtils.equals(scanTypeKey,"SCAN_TYPE_QR_CODE") ?
                    HmsScanBase.QRCODE_SCAN_TYPE : 0;
        }
    }

    public void setDeviceData(String deviceName, String macAddress) {
        this.deviceName = deviceName;
        this.macAddress = macAddress;
    }

    public void setOnActionListener(OnScanActionListener onActionListener) {
        actionListener = onActionListener;
    }

    private void notifyFinish() {
        if (actionListener != null) {
            actionListener.onFinish();
        }
    }

    public void onThemeChanged(@NonNull Theme theme) {
    }

    /**
     * Registers for EventBus only once, since a second register call on a registered subscriber
     * would throw. Scanning starts only when permission check 9 reports success, so setBundle must
     * be called before this for its scan type to reach the scanner builder.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        PermissionCheck.startCheckPermission(9, new PermissionResultCallback() {
            @Override
            public void onResult(boolean result, String[] storagePermission) {
                if (result) {
                    resetAndStartScan();
                }
            }
        });
    }

    // Clears the pending device data and creates the scanner if it does not exist yet.
    private void resetAndStartScan() {
        deviceName = null;
        macAddress = null;
        serialNumber = null;
        if (remoteView == null) {
            initScanView();
            onStart();
        }
    }

    public void setOnExecuteListener(OnQrScanExecuteListener listener) {
        executeListener = listener;
    }

    /**
     * Must run before the scanner is built. initScanView reads scanType only once, when it builds
     * the scanner.
     */
    public void setBundle(Bundle bundle) {
        scanExtras = bundle;
        readScanType();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String msg) {
        if (TextUtils.equals(msg, "wifi_direct_device_change") && deviceName != null) {
            L.d(TAG, "onEventMainThread:" + msg);
            searchWifiP2pDevice(false);
        }
    }

    /**
     * Builds a square scan window 240 dp wide, centered horizontally and raised 40 dp above
     * vertical center. For example, at density 3 on a 1080x2340 screen: size 720, left 180, right
     * 900, top 1170-360-120 = 690, bottom 690+720 = 1410. The four block rects (top, left, right,
     * bottom) cover everything outside that window for the hint overlay.
     */
    private void initScanView() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        int rectSize = (int) (240 * metrics.density);
        centerRect = new Rect();
        centerRect.left = widthPixels / 2 - rectSize / 2;
        centerRect.right = widthPixels / 2 + rectSize / 2;
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        centerRect.top = heightPixels / 2 - rectSize / 2 - topMargin;
        // Bottom uses the computed width so the window stays square even after integer rounding.
        centerRect.bottom = centerRect.top + centerRect.width();

        List<Rect> blockRects = new ArrayList<>();
        Rect topRect = new Rect();
        topRect.left = 0;
        topRect.top = 0;
        topRect.right = widthPixels;
        topRect.bottom = centerRect.top;
        blockRects.add(topRect);
        Rect leftRect = new Rect();
        leftRect.left = 0;
        leftRect.top = centerRect.top;
        leftRect.right = centerRect.left;
        leftRect.bottom = centerRect.bottom;
        blockRects.add(leftRect);
        Rect rightRect = new Rect();
        rightRect.left = centerRect.right;
        rightRect.top = centerRect.top;
        rightRect.right = widthPixels;
        rightRect.bottom = centerRect.bottom;
        blockRects.add(rightRect);
        Rect bottomRect = new Rect();
        bottomRect.left = 0;
        bottomRect.top = centerRect.bottom;
        bottomRect.right = widthPixels;
        bottomRect.bottom = heightPixels;
        blockRects.add(bottomRect);
        L.d(TAG, "initScanView() mCenterRect: " + centerRect);
        // Single-shot scanning, limited to the center window and the chosen format, with results
        // routed to handleScanResult.
        remoteView = new RemoteView.Builder().setContext(activity).setBoundingBox(centerRect).setFormat(scanType).setContinuouslyScan(false).build();
        remoteView.setOnResultCallback(this::handleScanResult);
        remoteView.setOnErrorCallback(code -> L.e(TAG, "onError() code: " + code));
        scanContainer.addView(remoteView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        hintView.setRect(centerRect, blockRects, getContext().getString(R.string.qr_scan_hint));
        // onCreate must come before onStart, which resetAndStartScan calls right after this
        // method.
        remoteView.onCreate(null);
        L.d(TAG, "vScanView.onCreate()");
    }

    /**
     * Does nothing until initScanView has built the scanner; the scan line is then laid over the
     * same center window.
     */
    public void onStart() {
        if (remoteView != null) {
            remoteView.onStart();
            scanLine.setRect(centerRect);
            L.d(TAG, "vScanView.onStart()");
        }
    }

    public void onStop() {
        if (remoteView != null) {
            remoteView.onStop();
            L.d(TAG, "vScanView.onStop()");
        }
    }

    /**
     * Only the first result is acted on. An empty or all-digit value returns without doing
     * anything. On the Config.isMotorGy or Config.isMotoOrEasyRide builds, the view finishes and
     * the raw text goes to the execute listener. Otherwise the query parameters decide between the
     * iOS flag fragment, a Wi-Fi Direct connection attempt, the connected=false fragment, or the
     * help page.
     */
    private void handleScanResult(HmsScan[] results) {
        // Check the result.
        try {
            if (results == null) {
                L.e(TAG, "onScanResult is null");
                return;
            }

            for (int i = 0; i < results.length; i++) {
                HmsScan result = results[i];
                if (result == null) {
                    L.d(TAG, "result is null index: " + i);
                } else {
                    L.d(TAG, "result: " + result.getOriginalValue());
                }
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }

        if (results != null && results.length > 0 && results[0] != null) {
            String qrCode = results[0].getOriginalValue();
            if (qrCode == null || qrCode.length() <= 0) {
                return;
            }
            if (digitsPattern.matcher(qrCode).matches()) {
                L.d(TAG, "scan result error, rescan");
                return;
            }
            if (Config.isMotorGy() || Config.isMotoOrEasyRide()) {
                notifyFinish();
                if (executeListener != null) {
                    executeListener.onScanCallBack(qrCode);
                }
                // On these builds the listener also receives the parsed parameter map, after the
                // raw string.
                if (Config.isMotoOrEasyRide() && executeListener != null) {
                    executeListener.onScanCallBack(parseQueryParams(qrCode));
                }
                return;
            }
            // Always true here because empty values already returned above. Vibration failures are
            // logged and do not stop the flow.
            if (qrCode.length() > 0) {
                try {
                    Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    if (v != null) {
                        v.vibrate(200);
                    }
                } catch (Exception e) {
                    L.e(TAG, e);
                }

                Map<String, String> params = parseQueryParams(qrCode);

                String action = params.get("action");
                String devName = params.get("name");
                String mac = params.get("mac");
                String ssid = params.get("ssid");
                String pwd = params.get("pwd");
                String sn = params.get("sn");

                // An "wifi" action with no device name but both ssid and pwd shows the fragment
                // with scannedIOS=true. A positive numeric action that supports neither AP
                // internet access nor Wi-Fi P2P mode does the same. A non-numeric, non-wifi action
                // is logged and falls through to the name check.
                if (action != null && action.length() > 0) {
                    if (action.equalsIgnoreCase("wifi")) {
                        if (devName == null || devName.length() <= 0) {
                            if (ssid != null && ssid.length() > 0 &&
                                    pwd != null && pwd.length() > 0) {
                                postShowFragment(buildResultBundle(KEY_SCANNED_IOS, true));
                                return;
                            }
                        }
                    } else {
                        try {
                            int scanType = Integer.parseInt(action);
                            if (scanType > 0) {
                                if (!ECP_C2P_CLIENT_INFO.supportApModeAccessInternet(scanType) && !ECP_C2P_CLIENT_INFO.supportWifiP2pMode(scanType)) {
                                    postShowFragment(buildResultBundle(KEY_SCANNED_IOS, true));
                                    return;
                                }
                            }
                        } catch (NumberFormatException e) {
                            L.e(TAG, "convert action error action: " + action);
                        }
                    }
                }

                // Overwrites all three fields even when the code lacks them, so values from an
                // earlier scan never carry over.
                this.deviceName = devName;
                this.macAddress = mac;
                this.serialNumber = sn;

                // With a name present, a device search starts only while the Wi-Fi hotspot is off.
                // An open hotspot shows the fragment with connected=false. A code with no name
                // closes the scanner and opens the help page.
                if (deviceName != null && deviceName.length() > 0) {
                    if (!WifiUtls.isWifiApOpen(getContext())) {
                        L.d(TAG, "device name is:" + deviceName);
                        searchWifiP2pDevice(true);
                    } else {
                        postShowFragment(buildResultBundle(KEY_CONNECTED, false));
                    }
                } else {
                    notifyFinish();
                    ActivityBridge.getImpl().toEasyHelpFragment(defaultFlag, activity.getString(R.string.user_help));
                }
            }
        }
    }

    @NonNull
    private Map<String, String> parseQueryParams(String qrCode) {
        Map<String, String> params = new HashMap<>();
        try {
            URL url = new URL(qrCode);
            String query = url.getQuery();
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                if (idx != -1) {
                    String key = pair.substring(0, idx);
                    String value = pair.substring(idx + 1);
                    String decodedValue = URLDecoder.decode(value, "UTF-8");
                    L.e(TAG, "parseResult: key = " + key);
                    L.e(TAG, "parseResult: value = " + value);
                    if (decodedValue != null) {
                        params.put(key, decodedValue);
                    }
                }
            }
            L.d(TAG, "params parse result:" + params);
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return params;
    }

    @NonNull
    private Bundle buildResultBundle(String key, boolean result) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, result);
        return bundle;
    }

    /**
     * Looks for an exact name match in the scanner's current list. On a match it stops listening
     * for events, cancels the timeout and closes the dialog before connecting. Without a match,
     * only the first call (isShowWaitDialog true) pauses scanning, shows a non-cancelable-by-touch
     * loading dialog and schedules the timeout. Later event-driven calls just return.
     */
    private void searchWifiP2pDevice(boolean isShowWaitDialog) {
        WifiDirectScanner scanner = WifiDirectScanner.getInstance(MainApplication.getInstance());
        List<WifiDirectDevice> deviceList = scanner.getDeviceList();
        for (WifiDirectDevice device : deviceList) {
            if (TextUtils.equals(device.getName(), deviceName)) {
                L.d(TAG, "findWifiP2pDeviceObject match device:" + deviceName + ", showDialog:" + isShowWaitDialog);
                unregisterEventBus();
                CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(timeoutRunnable);
                postDismissLoadingDialog();
                WifiP2pDevice p2pDevice = device.getWifiP2pDevice();
                connectWifiDirectDevice(p2pDevice);
                return;
            }
        }

        if (!isShowWaitDialog) {
            return;
        }

        L.d(TAG, "show dialog and wait for device available");
        if (remoteView != null) {
            remoteView.pauseContinuouslyScan();
        }

        if (scanLine != null) {
            scanLine.pause();
        }

        loadingDialog = DialogFactory.createPhoneDialog(MirrorLoadingDialog.class);
        if (loadingDialog != null) {
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnDismissListener(new OnDismissListener() {
                public void onDismiss(int dismissType) {
                    L.d(TAG, "onDismiss() dismissType:" + dismissType);
                    // Only dismiss type 2 closes the view and cancels the timeout; other dismiss
                    // types leave the timeout pending.
                    if (dismissType == 2) {
                        notifyFinish();
                        CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(QrScanView.this.timeoutRunnable);
                    }
                }
            });
            loadingDialog.show();
            // If no matching device shows up within 20000 ms, postWaitTimeout hands control to
            // onWaitTimeout.
            CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(timeoutRunnable, 20000);
        }
    }

    /**
     * A null target comes from the timeout path. It then needs both a MAC address and a successful
     * discoverPeers; if either is missing, or Wi-Fi Direct is disabled, the connected=false
     * fragment is shown. Otherwise a device object is built from the scanned name and MAC and
     * marked AVAILABLE, so the connection can be attempted without a scan entry.
     */
    private void connectWifiDirectDevice(@Nullable WifiP2pDevice targetDevice) {
        if (!WifiDirectUtil.isEnable()) {
            postShowFragment(buildResultBundle(KEY_CONNECTED, false));
            return;
        }

        WifiP2pDevice p2pDevice = targetDevice;
        if (targetDevice == null) {
            L.d(TAG, deviceName + " not in device list");
            String msg;
            if (TextUtils.isEmpty(macAddress)) {
                msg = "macAddress is null, to error view";
                L.d(TAG, msg);
                postShowFragment(buildResultBundle(KEY_CONNECTED, false));
                return;
            }

            WifiDirectScanner scanner = WifiDirectScanner.getInstance(MainApplication.getInstance());
            boolean discoverResult = scanner.getDiscoverPeersResult();
            if (!discoverResult) {
                msg = "discoverPeers failed, to error view";
                L.d(TAG, msg);
                postShowFragment(buildResultBundle(KEY_CONNECTED, false));
                return;
            }

            L.d(TAG, "new WifiP2pDevice object by mac:" + macAddress);
            p2pDevice = new WifiP2pDevice();
            p2pDevice.deviceName = deviceName;
            p2pDevice.deviceAddress = macAddress;
            p2pDevice.status = WifiP2pDevice.AVAILABLE;
        } else {
            L.d(TAG, targetDevice.deviceName + " in device list, status:" + targetDevice.status);
        }

        connectToP2pDevice(p2pDevice);
    }

    /**
     * Stores the serial number as the car UUID when present. If this device is already CONNECTED
     * while the service reports a connection, it shows the connected=true fragment and returns.
     * Otherwise an existing connection is dropped and the connection is retried after 100 ms, an
     * in-progress connection shows the connecting dialog, and a fresh connection starts directly.
     * Each of these non-returning branches ends by closing the view.
     */
    private void connectToP2pDevice(@NonNull WifiP2pDevice p2pDevice) {
        if (activity == null) {
            L.w(TAG, "mActivity is null");
            return;
        }

        if (serialNumber != null && serialNumber.length() > 0) {
            ClientVerify.setCarUUID(serialNumber);
        }

        if (p2pDevice.status == WifiP2pDevice.CONNECTED && WifiDirectService.mWifiDirectConnected) {
            postShowFragment(buildResultBundle(KEY_CONNECTED, true));
            return;
        }

        if (WifiDirectService.mWifiDirectConnected) {
            L.d(TAG, "other device is connected, disconnect it");
            WifiDirectService.disconnect(activity);
            CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(new Runnable() {
                public void run() {
                    QrScanView.this.reconnectToDevice(p2pDevice);
                }
            }, 100);
        } else {
            WifiDirectHandler handler = WifiDirectHandler.getInstance(activity);
            if (handler.isConnecting()) {
                L.d(TAG, "current is doing connecting");
                handler.showConnectingDialog(activity);
            } else {
                handler.connectToDevice(activity, p2pDevice, true);
            }
        }

        notifyFinish();
    }

    private void reconnectToDevice(WifiP2pDevice p2pDevice) {
        WifiDirectHandler.getInstance(activity).connectToDevice(activity, p2pDevice, true);
    }

    /**
     * Switches to the main thread because this can be reached from the executor's timeout
     * runnable.
     */
    private void postShowFragment(Bundle bundle) {
        CBThreadPoolExecutor.runOnMainThread(() -> QrScanView.this.showErrorFragment(bundle));
    }

    /**
     * Shows the fragment only when the captured activity is a BaseActivity; otherwise the bundle
     * is dropped and the view stays open.
     */
    private void showErrorFragment(Bundle bundle) {
        if (activity instanceof BaseActivity) {
            notifyFinish();
            ActivityBridge.getImpl().addFragment(new WifiDirectErrorFragment(), bundle);
        }
    }

    private void retrySearchDevice() {
        searchWifiP2pDevice(true);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void postDismissLoadingDialog() {
        CBThreadPoolExecutor.runOnMainThread(() -> QrScanView.this.dismissLoadingDialog());
    }

    /**
     * Runs on the executor thread when the delay expires, so the timeout work is moved back to the
     * main thread.
     */
    private void postWaitTimeout() {
        CBThreadPoolExecutor.runOnMainThread(() -> QrScanView.this.onWaitTimeout());
    }

    /**
     * Stops event-driven retries and closes the dialog, then connects with a null device, which
     * uses the MAC-address path.
     */
    private void onWaitTimeout() {
        L.d(TAG, "wait time out runnable run");
        unregisterEventBus();
        postDismissLoadingDialog();
        connectWifiDirectDevice((WifiP2pDevice)null);
    }

    /**
     * The isRegistered check keeps repeated calls from the match, timeout and destroy paths from
     * throwing.
     */
    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            L.d(TAG, "removeEventBus");
        }
    }
}
