/*
 * Decides when to show location permission prompts, through one lazily created shared instance.
 * The splash flow runs at most once per install: a flag persisted in preferences is read at
 * construction and written before the first prompt. The standalone background request runs at most
 * once per process, through a static flag. requestPermissionBySplash gathers only the checks not
 * yet granted and hands them to PermissionCheck, whose callback reaches handleSplashResult; that
 * method clears requesting and reports the result. requestLocationPermission chains two permission
 * checks on Q and above, and makes one check below Q.
 */
package net.fennora.sytaren.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.permission.CheckingPermission;
import net.fennora.sytaren.permission.CheckingPermissionEntityUtils;

public class LocationPermissionManager {

    /**
     * volatile is required by the double-checked locking in getInstance, so a thread that reads a
     * non-null value also sees the constructor's writes.
     */
    public static volatile LocationPermissionManager instance;
    //是否已由开屏页请求过定位权限（持久化保存）
    public boolean hasRequestedBySplash;
    /**
     * Preference key for the splash flag. requestPermissionBySplash writes true under it, and the
     * constructor reads it.
     */
    public static final String SP_FIRST_REQUESTED_LOCATION = "first_request_location";

    // 内部控制定位弹框可弹出的次数，每次应用启动后，只会弹一次
    public static boolean hasRequestedBackgroundLocation;

    //是否正在请求
    public boolean requesting;

    public LocationPermissionManager() {
        // Reads the persisted flag, so a splash request made in an earlier launch still suppresses
        // the prompt. A missing key counts as false.
        hasRequestedBySplash = SpUtil.getBoolean(MainApplication.getInstance(), SP_FIRST_REQUESTED_LOCATION, false);
    }

    public static LocationPermissionManager getInstance() {
        if (instance == null) {
            synchronized (LocationPermissionManager.class) {
                // The second null test inside the lock stops two threads that both passed the
                // outer test from each building an instance.
                if (instance == null) {
                    instance = new LocationPermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 已获得后台定位权限
     *
     * @param context {@link Context}
     * @return 是否已获得
     */
    public boolean hasBackgroundPermission(Context context) {
        // 定位权限已全部获得标识
        boolean hasLocationPermission;
        // Only Q and above have a separate background location permission to test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Q+ 多申请一个后台定位权限
            hasLocationPermission = PermissionCheck.checkPermissionGrant(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            // Below Q there is nothing extra to grant, so callers such as handleSplashResult
            // always get true here.
            hasLocationPermission = true;
        }
        return hasLocationPermission;
    }

    /**
     * 初始期间是否向后台申请过定位权限
     */
    public boolean isHasRequestBackgroundLocationPermission() {
        return hasRequestedBackgroundLocation;
    }

    public boolean isRequesting() {
        return requesting;
    }

    /**
     * 单独请求后台定位权限
     */
    public void requestBackgroundLocationPermission(final Activity activityTop) {
        requestBackgroundLocationPermission(activityTop, null);
    }

    /**
     * 单独请求后台定位权限
     *
     * @param listener    请求结果返回
     */
    public void requestBackgroundLocationPermission(final Activity activityTop, PermissionCheck.RequestResultListener listener) {
        // Once the flag is set, every later call in the process answers false at once and shows
        // nothing, even if the permission has since been granted.
        if (hasRequestedBackgroundLocation){
            if (listener != null){
                listener.onResult(false);
            }
            return;
        }
        // The flag is set before prompting, so a repeated call made while the dialog is up is
        // refused.
        hasRequestedBackgroundLocation = true;
        String appName = activityTop.getString(R.string.app_name);
        // The app name is passed twice because the message format takes two arguments.
        String message = activityTop.getString(R.string.dialog_background_location_content, appName, appName);
        PermissionCheck.PermissionsCache permissionsTypeProperty = new PermissionCheck.PermissionsCache(message,
                10022,
                new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, listener);
        // The request code and the type value are passed through to PermissionCheck as they stand.
        permissionsTypeProperty.setPermissionType(8);
        PermissionCheck.startCheckPermissionRunnable(activityTop, permissionsTypeProperty);
    }

    public void requestLocationPermission(PermissionCheck.RequestResultListener onRequestPermissionListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 先申前台定位，后申后台定位
            PermissionCheck.startCheckPermission(13, granted -> {
                if (granted) {
                    // The second check's own result is ignored: the listener gets true whenever
                    // the first check was granted.
                    PermissionCheck.startCheckPermission(8, granted1 -> { if (onRequestPermissionListener != null) onRequestPermissionListener.onResult(true); });
                } else {
                    if (onRequestPermissionListener != null) {
                        onRequestPermissionListener.onResult(false);
                    }
                }
            });
        } else {
            PermissionCheck.startCheckPermission(6, onRequestPermissionListener);
        }
    }

    /**
     * 开屏页请求权限回调
     */
    public void requestPermissionBySplash(@NonNull FragmentActivity activity,
                                          @NonNull OnLocationPermissionRequestCallback callback) {
        // From the second call onward, in any launch, the callback only gets onBreak.
        if (hasRequestedBySplash) {
            callback.onBreak();
            return;
        }
        hasRequestedBySplash = true;
        // The flag is persisted before the prompt, so a launch that is killed during the dialog
        // still counts as having asked.
        SpUtil.put(MainApplication.getInstance(), SP_FIRST_REQUESTED_LOCATION, Boolean.TRUE);
        callback.onRequesting();
        ArrayList<CheckingPermission> mCheckings = new ArrayList<>();
        CheckingPermission checkingLocation = CheckingPermissionEntityUtils.getCheckingPermissionFromType(activity,
                13);
        CheckingPermission.PermissionState locationResult = checkingLocation.checkPermission();
        // A check joins the list only when it is not already granted, so the request covers just
        // what is missing.
        if (locationResult != CheckingPermission.PermissionState.STATE_GRANT) {
            mCheckings.add(checkingLocation);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CheckingPermission checkingBackLocation = CheckingPermissionEntityUtils.getCheckingPermissionFromType(activity,
                    8);
            CheckingPermission.PermissionState backLocationResult = checkingBackLocation.checkPermission();
            if (backLocationResult != CheckingPermission.PermissionState.STATE_GRANT) {
                mCheckings.add(checkingBackLocation);
            }
        }

        PermissionCheck.checkFennoRaPermissions(mCheckings, granted -> handleSplashResult(callback, activity, granted));
        // handleSplashResult sets this back to false when the result arrives.
        requesting = true;
    }

    public final void handleSplashResult(OnLocationPermissionRequestCallback callback,
                                         FragmentActivity activity,
                                         boolean granted) {
        requesting = false;
        if (granted) {
            // The first argument is always true, in both branches.
            callback.onRequestPermissionResult(true, true);
        } else {
            // On refusal, the actual background permission state is reported. Below Q this is
            // always true, so the caller sees (true, true).
            boolean hasLocationPermission = hasBackgroundPermission(activity);
            callback.onRequestPermissionResult(true, hasLocationPermission);
        }
    }

}
