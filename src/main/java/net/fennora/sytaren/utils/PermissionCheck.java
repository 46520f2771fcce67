package net.fennora.sytaren.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.R;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.permission.CheckingPermission;
import net.fennora.sytaren.permission.CheckingPermissionEntityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The program's permission checks and requests. A type number names a group of Android
 * permissions (getRequestPermissions); a request goes through PermissionRequestManager, which asks
 * on the phone (PermissionRequestActivity) or shows the ask on the car, and tells the listener.
 */
public class PermissionCheck {

    public interface RequestResultListener {
        void onResult(boolean isRequestOk);
    }

    /** A direct request for some Android permissions, with the text that explains it. */
    public static class PermissionsCache {
        public final String message;
        public final int requestCode;
        public final String[] permissions;
        @Nullable
        public final RequestResultListener listener;
        public int permissionType = -1;

        public PermissionsCache(String message, int requestCode, String[] permissions, @Nullable RequestResultListener listener) {
            this.message = message;
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.listener = listener;
        }

        public void setPermissionType(int permissionType) {
            this.permissionType = permissionType;
        }
    }

    /** The Android permissions of a type; those the running OS does not have are left out. */
    @NonNull
    public static String[] getRequestPermissions(int type) {
        int sdk = Build.VERSION.SDK_INT;
        switch (type) {
            case 1:
            case 22:
                return new String[]{sdk >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE};
            case 2:
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case 4:
                return new String[]{Manifest.permission.READ_CONTACTS};
            case 6:
            case 8:
            case 13:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case 9:
                return new String[]{Manifest.permission.CAMERA};
            case 11:
                return sdk >= Build.VERSION_CODES.S ? new String[]{Manifest.permission.BLUETOOTH_SCAN}
                        : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            case 12:
                if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                    return new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.NEARBY_WIFI_DEVICES};
                }
                return sdk >= Build.VERSION_CODES.S ? new String[]{Manifest.permission.BLUETOOTH_CONNECT}
                        : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            case 14:
                return new String[]{Manifest.permission.READ_PHONE_STATE};
            case 16:
                return new String[]{sdk >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE};
            case 18:
                return sdk >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.POST_NOTIFICATIONS} : new String[0];
            default:
                return new String[0];
        }
    }

    public static boolean checkPermissionGrant(String... permissions) {
        return checkPermissionGrant(MainApplication.getInstance(), permissions);
    }

    public static boolean checkPermissionGrant(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermissionGrant(Context context, int type) {
        return CheckingPermissionEntityUtils.getCheckingPermissionFromType(context, type).checkPermission()
                == CheckingPermission.PermissionState.STATE_GRANT;
    }

    public static boolean checkAnyPermissionsGrant(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return permissions.length == 0;
    }

    public static boolean isAllPermissionOk(@Nullable List<CheckingPermission> permissions) {
        if (permissions != null) {
            for (CheckingPermission permission : permissions) {
                if (permission.checkPermission() != CheckingPermission.PermissionState.STATE_GRANT) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The user is on the phone, not on a projecting car screen. */
    public static boolean isPhone() {
        return !MediaProjectService.getInstance().isProjectionConnected();
    }

    public static void startCheckPermission(int type) {
        startCheckPermission(type, null);
    }

    public static void startCheckPermission(int type, @Nullable RequestResultListener listener) {
        checkFennoRaPermissions(CheckingPermissionEntityUtils.getCheckingPermissionFromType(MainApplication.getInstance(), type), listener);
    }

    public static void checkFennoRaPermissions(@NonNull CheckingPermission permission, @Nullable RequestResultListener listener) {
        checkFennoRaPermissions(Collections.singletonList(permission), listener);
    }

    /** Asks for what the open-on-car flow of dialogTips still needs. */
    public static void checkFennoRaPermissions(@NonNull DialogTips dialogTips, @Nullable RequestResultListener listener) {
        checkFennoRaPermissions(CheckingPermissionEntityUtils.getFennoRaCheckingPermission(MainApplication.getInstance(), dialogTips, false), listener);
    }

    /** Asks for those not yet granted; with none left the listener hears true at once. */
    public static void checkFennoRaPermissions(@NonNull List<CheckingPermission> permissions, @Nullable RequestResultListener listener) {
        List<CheckingPermission> missing = new ArrayList<>();
        for (CheckingPermission permission : permissions) {
            if (permission.checkPermission() != CheckingPermission.PermissionState.STATE_GRANT) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onResult(true);
            }
            return;
        }
        PermissionRequestManager.getManager().requestPermission(missing, listener);
    }

    /** Asks on the phone for the cache's permissions, showing its message while asking. */
    public static void startCheckPermissionRunnable(@Nullable Activity activity, @NonNull PermissionsCache cache) {
        if (checkPermissionGrant(cache.permissions)) {
            if (cache.listener != null) {
                cache.listener.onResult(true);
            }
            return;
        }
        CheckingPermission permission = new CheckingPermission(MainApplication.getInstance(), cache.permissionType, cache.permissions, cache.message);
        PermissionRequestManager.getManager().requestPermissionOnPhone(Collections.singletonList(permission), cache.listener);
    }

    /** The car lost the projection it needs; only the phone mirror can go on. */
    public static void onlySupportMirrorShowDialog(String reason) {
        L.d("PermissionCheck", "onlySupportMirrorShowDialog: " + reason);
        MToast.showCar(MainApplication.getInstance().getString(R.string.permission_only_support_mirror));
    }
}
