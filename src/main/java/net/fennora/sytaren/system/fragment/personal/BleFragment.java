/*
 * Base for screens that scan for BLE devices. When the activity is created it registers a
 * location-mode receiver and a Bluetooth-state listener on BleDispatcher. onDestroy removes both
 * and stops scanning. Each location-mode change and each Bluetooth turn-on calls startScan again,
 * and Bluetooth turning off calls the subclass's onBluetoothDisable. A scan starts only with the
 * needed permission and Bluetooth on; otherwise the code asks the system to enable Bluetooth,
 * requests permission or shows a settings dialog.
 */
package net.fennora.sytaren.system.fragment.personal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.fennora.sytaren.ble.BleDispatcher;
import net.fennora.sytaren.ble.listener.InterceptBluetoothStateListener;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.dialog.StandardDialog;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.BluetoothUtil;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.SpUtil;

public abstract class BleFragment extends BaseFragment {
    /**
     * Request code sent by startScanBle and matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_ACCESS_FINE_LOCATION = 1022;
    public static final String PERMISSION_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String[] PERMISSION_FINE_LOCATION_ARRAY = new String[]{PERMISSION_FINE_LOCATION};
    public static final String[] PERMISSION_BLUETOOTH_SCAN_FOR_31
            = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    /**
     * Preference flag set once a location permission request has been made; it separates a first
     * request from a later refusal.
     */
    public static final String PREFS_PERMISSION_REQUESTED = "permission_requested";
    public static final long SCAN_TIME = 10000;
    /**
     * The value stored under this key is what isLocationRequired returns: true by default, false
     * after markLocationNotRequired.
     */
    public static final String PREFS_LOCATION_NOT_REQUIRED = "location_not_required";
    /**
     * One dialog shared by toSetting and toLocationSetting, created on first use and reused
     * afterwards.
     */
    public StandardDialog dialog;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and undone in onDestroy, so the receiver and listener live from activity
        // creation to fragment destruction.
        registerBroadcastReceivers();
        BleDispatcher.get().setInterceptBluetoothStateListener(mInterceptBluetoothStateListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location changes and Bluetooth state callbacks are cut off before the scan is stopped,
        // since both paths call startScan.
        unRegisterBroadcastReceivers();
        BleDispatcher.get().setInterceptBluetoothStateListener(null);
        BleDispatcher.get().stopScan();
    }

    public abstract void onBluetoothDisable();

    /**
     * Hook run right after a scan starts; empty by default so subclasses can override it.
     */
    public void onScanStart() {
    }

    public void startScan() {
        // On Android 12 and later, permission handling goes through PermissionCheck. Its callback
        // scans only when access is granted and Bluetooth is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PermissionCheck.startCheckPermission(11, isAccess -> {
                if (isAccess) {
                    if (BluetoothUtil.isBlueToothOpen()) {
                        BleDispatcher.get().startUIScan();
                        onScanStart();
                    } else {
                        // With Bluetooth off, this asks the system to enable it. If the activity's
                        // cover view is showing, the screen is lit and a toast tells the user to
                        // act on the phone.
                        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                        if(isAdded() && mActivity instanceof BaseActivity && ((BaseActivity) mActivity).getCoverRoot() != null && ((BaseActivity) mActivity).getCoverRoot().isShowing()) {
                            ((BaseActivity) mActivity).lightScreenAndDarkLater();
                            MToast.show(R.string.please_operation_phone);
                        }
                    }
                }
            });

        } else {
            scanBySDKLessThan31();
        }
    }

    /**
     * Does nothing without an attached activity. With fine location granted it matches the Android
     * 12 path, then offers location settings when location is required but switched off. Without
     * the permission, the PermissionCheck callback starts the scan on grant without checking
     * Bluetooth.
     */
    public final void scanBySDKLessThan31() {
        if (this.mActivity != null) {
            if(PermissionCheck.checkPermissionGrant(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (BluetoothUtil.isBlueToothOpen()) {
                    BleDispatcher.get().startUIScan();
                    onScanStart();
                    if (isLocationRequired(this.mActivity) && !isLocationEnabled(this.mActivity)) {
                        toLocationSetting();
                    }
                } else {
                    startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                    if(isAdded() && mActivity instanceof BaseActivity && ((BaseActivity) mActivity).getCoverRoot() != null && ((BaseActivity) mActivity).getCoverRoot().isShowing()) {
                        ((BaseActivity) mActivity).lightScreenAndDarkLater();
                        MToast.show(R.string.please_operation_phone);
                    }
                }
            }else{
                PermissionCheck.startCheckPermission(6, isAccess -> {
                    if (isAccess) {
                        BleDispatcher.get().startUIScan();
                        onScanStart();
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made by startScanBle is handled: a grant leads back to startScan, a
        // denial opens the settings dialog.
        if (requestCode == BleFragment.REQUEST_ACCESS_FINE_LOCATION) {
            if (isLocationPermissionsGranted(mActivity)) {
                startScan();
            } else {
                toSetting();
            }
        }
    }

    public final void toSetting() {
        L.ps(getSelfTag(), "toSetting()");
        // A dialog already on screen is left as it is rather than rebuilt.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (dialog == null) {
            dialog = VirtualDialogFactory.create(StandardDialog.class);
        }
        if (dialog != null) {
            dialog.setTitle(R.string.easy_conn_notice);
            // The text depends on GPS: when it is on, the app permission is the problem; when it
            // is off, the location service is.
            dialog.setContent(NetUtils.isOpenGPS(mActivity)
                    ? R.string.ble_need_location_permission_hint
                    : R.string.ble_need_open_gps_server);
            dialog.setActionListener(new StandardDialog.OnActionListener() {
                @Override
                public void onEnterClick() {
                    if (mActivity != null) {
                        Intent intent;
                        // GPS on opens this app's details page so the permission can be granted;
                        // GPS off opens the system location settings.
                        if (NetUtils.isOpenGPS(mActivity)) {
                            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                            intent.setData(uri);
                        } else {
                            intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        startActivity(intent);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Opened after a scan starts while location is required but off; it builds the same title,
     * content and settings targets as toSetting.
     */
    public final void toLocationSetting() {
        L.ps(getSelfTag(), "toLocationSetting()");
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (dialog == null) {
            dialog = VirtualDialogFactory.create(StandardDialog.class);
        }
        if (dialog != null) {
            dialog.setTitle(R.string.easy_conn_notice);
            dialog.setContent(NetUtils.isOpenGPS(mActivity) ? R.string.ble_need_location_permission_hint : R.string.ble_need_open_gps_server);
            dialog.setActionListener(new StandardDialog.OnActionListener() {
                @Override
                public void onEnterClick() {

                    Intent intent;
                    if (NetUtils.isOpenGPS(mActivity)) {
                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                        intent.setData(uri);
                    } else {
                        intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }

    @NonNull
    @Override
    public String getSelfTag() {
        return "BleFragment";
    }

    /**
     * Always returns true, so every check guarded by it runs and isLocationPermissionsGranted
     * reduces to the fine-location check.
     */
    public static boolean isMarshmallowOrAbove() {
        return true;
    }

    public static boolean isLocationPermissionsGranted(@NonNull Context context) {
        return !isMarshmallowOrAbove() ||
                PermissionChecker.checkSelfPermission(context, PERMISSION_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationPermissionDeniedForever(@NonNull Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        // Counts as denied forever only with an attached activity, no grant, an earlier request
        // recorded, and no rationale offered by the system.
        return activity != null &&
                !isLocationPermissionsGranted(activity) &&
                SpUtil.getBoolean(activity, PREFS_PERMISSION_REQUESTED, false) &&
                !fragment.shouldShowRequestPermissionRationale(PERMISSION_FINE_LOCATION);
    }

    public static void markLocationPermissionRequested(@NonNull Context context) {
        SpUtil.put(context, PREFS_PERMISSION_REQUESTED, true);
    }

    @SuppressLint("MissingPermission")
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without a Bluetooth adapter reports false.
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isLocationEnabled(@NonNull Context context) {
        if (isMarshmallowOrAbove()) {
            // Android 9 and later ask LocationManager directly; if it is unavailable, the method
            // falls through to true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                LocationManager locationManager = context.getSystemService(LocationManager.class);
                if (locationManager != null) {
                    return locationManager.isLocationEnabled();
                }
            } else {
                int mode = Settings.Secure.LOCATION_MODE_OFF;
                try {
                    // This is Deprecated in API 28
                    mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                } catch (Settings.SettingNotFoundException ignored) {
                }
                // Earlier versions read the secure location mode; a missing setting leaves it OFF,
                // which gives false.
                return (mode != Settings.Secure.LOCATION_MODE_OFF);
            }
        }
        return true;
    }

    public static boolean isLocationRequired(@NonNull Context context) {
        // Defaults to true until markLocationNotRequired stores false.
        return SpUtil.getBoolean(context, PREFS_LOCATION_NOT_REQUIRED, BleFragment.isMarshmallowOrAbove());
    }

    public static void markLocationNotRequired(@NonNull Context context) {
        SpUtil.put(context, BleFragment.PREFS_LOCATION_NOT_REQUIRED, false);
    }

    public final void registerBroadcastReceivers() {
        if (mActivity != null && isMarshmallowOrAbove()) {
            // From Android 8 the receiver is registered with an explicit export flag; older
            // versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mActivity.registerReceiver(locationProviderChangedReceiver,
                        new IntentFilter(LocationManager.MODE_CHANGED_ACTION), Context.RECEIVER_EXPORTED);
            } else {
                mActivity.registerReceiver(locationProviderChangedReceiver,
                        new IntentFilter(LocationManager.MODE_CHANGED_ACTION));
            }
        }
    }

    public final BroadcastReceiver locationProviderChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any location mode change, whether on or off, retries the scan.
            startScan();
        }
    };

    private void unRegisterBroadcastReceivers() {
        if (mActivity != null && isMarshmallowOrAbove()) {
            // Uses the same condition as registration, so the receiver is removed on exactly the
            // path that added it.
            mActivity.unregisterReceiver(locationProviderChangedReceiver);
        }
    }

    public void startScanBle() {
        L.d("startScanBle", "startScanBle()");
        if (mActivity != null) {
            // Granted: scan. Not granted: a denied-forever state, or no rationale after an earlier
            // request, opens the settings dialog. Otherwise the request is recorded and then asked for.
            if (isLocationPermissionsGranted(mActivity)) {
                // With Bluetooth off, the enable request is skipped when Config.isMotoOrEasyRide
                // or Config.isMotorGy returns true.
                if (isBluetoothEnabled()) {
                    BleDispatcher.get().startUIScan();
                    onScanStart();
                    // The scan keeps running with location off; the dialog only prompts, and
                    // onScanDevice can later clear the requirement.
                    if (isLocationRequired(this.mActivity) && !isLocationEnabled(this.mActivity)) {
                        toLocationSetting();
                    }
                } else if (!Config.isMotoOrEasyRide() && !Config.isMotorGy()) {
                    // ask the user to turn Bluetooth on
                    startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                }
            } else {
                if (isLocationPermissionDeniedForever(this)) {
                    toSetting();
                } else {
                    if (shouldShowRequestPermissionRationale(PERMISSION_FINE_LOCATION)
                            || !SpUtil.getBoolean(this.mActivity, PREFS_PERMISSION_REQUESTED, false)) {
                        markLocationPermissionRequested(this.mActivity);
                        requestPermissions(PERMISSION_FINE_LOCATION_ARRAY, REQUEST_ACCESS_FINE_LOCATION);
                    } else {
                        toSetting();
                    }
                }
            }
        }
    }

    public void onScanDevice() {
        // Called while location is required but switched off, this records it as not required, so
        // later scans stop opening the location dialog.
        if (this.mActivity != null && isLocationRequired(this.mActivity) && !isLocationEnabled(this.mActivity)) {
            markLocationNotRequired(this.mActivity);
        }
    }

    public InterceptBluetoothStateListener mInterceptBluetoothStateListener = new InterceptBluetoothStateListener() {
        @Override
        public void onStartBgScan() {
        }

        @Override
        public void onBindService(boolean result) {
        }

        @Override
        public void onBluetoothStateChanged(boolean result) {
            // True restarts scanning; false hands over to the subclass.
            if (result) {
                startScan();
            } else {
                onBluetoothDisable();
            }
        }
    };

    @NonNull
    public String getDisconnectMessage(int code) {
        String msg;
        // Success gives an empty string. Link loss and termination by either side share the same
        // disconnect text. Any code not listed is passed as the format argument of
        // conn_disconnect_code.
        switch (code) {
            case BleDispatcher.REASON_TIMEOUT:
                msg = getString(R.string.conn_timeout);
                break;
            case BleDispatcher.REASON_NOT_SUPPORTED:
                msg = getString(R.string.device_not_support);
                break;
            case BleDispatcher.REASON_LINK_LOSS:
                msg = getString(R.string.conn_disconnect);
                break;
            case BleDispatcher.REASON_SUCCESS:
                msg = "";
                break;
            case BleDispatcher.REASON_TERMINATE_PEER_USER:
                msg = getString(R.string.conn_disconnect);
                break;
            case BleDispatcher.REASON_TERMINATE_LOCAL_HOST:
                msg = getString(R.string.conn_disconnect);
                break;
            case BleDispatcher.REASON_UNKNOWN:
                msg = getString(R.string.conn_failure_please_retry);
                break;
            default:
                msg = getString(R.string.conn_disconnect_code, code);
                break;
        }
        return msg;
    }
}
