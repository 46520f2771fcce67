package net.fennora.sytaren.utils;

import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.bluetoothpair.BluetoothAutoLinkHelper;
import net.fennora.sytaren.permission.CheckingPermission;
import net.fennora.sytaren.permission.CheckingPermissionEntityUtils;

/**
 * The "dangerous" permissions the car screen needs from the phone (reading notifications for the
 * message cards) and the first-time ask for them that car pages wait behind.
 */
public class DangerPermissionCheckHelper {

    private static final String TAG = "DangerPermissionCheckHelper";
    /** The debug switch (DebugFragment, EcDebugActivity) that makes every connect a first ask. */
    private static final String KEY_FIRST_REQUEST_DEBUG = "first_permission_request_for_debug";

    /** True while the first ask is forced: car pages then open the permission page first. */
    public static boolean isFirstRequest() {
        return SpUtil.getBoolean(MainApplication.getInstance(), KEY_FIRST_REQUEST_DEBUG, false);
    }

    /** Whether the app may read the phone's notifications (the WeChat messages come that way). */
    public static boolean wechatPermissionSuccess() {
        return CheckingPermissionEntityUtils.getCheckingPermissionFromType(MainApplication.getInstance(),
                CheckingPermissionEntityUtils.TYPE_READ_NOTIFICATION).checkPermission() == CheckingPermission.PermissionState.STATE_GRANT;
    }

    /** Tells the driver by voice to finish the permissions on the phone. */
    public static void showTTSForPermission(String from) {
        L.d(TAG, "showTTSForPermission " + from);
        BluetoothAutoLinkHelper.getInstance().showTTS("Permission -- " + from, R.string.please_grant_permission_on_phone);
    }
}
