/*
 * Static helpers that check the runtime location permissions, check whether the device location
 * setting is on, and open the system location settings screen. Below Marshmallow both checks
 * report true without querying anything.
 */
package net.fennora.sytaren.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.ChecksSdkIntAtLeast;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class LocationUtils {

    /**
     * The annotation tells lint that this flag is an SDK_INT check for M, so guarded calls don't
     * raise API warnings.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.M)
    public final static boolean isMarshmallowOrAbove = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);

    public static final String[] LOCATION_PERMISSION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * 检查是否已获得定位权限
     *
     * @param context {@link Context}
     * @return 是否已获得
     */
    public static boolean hasLocationPermission(@NonNull Context context) {
        // Both fine and coarse location must be granted. The first one missing returns false.
        if (isMarshmallowOrAbove) {
            for (String permission : LOCATION_PERMISSION) {
                int result = ContextCompat.checkSelfPermission(context, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } else {
            // Before M, permissions are granted at install time, so there is nothing to check at
            // runtime.
            return true;
        }
        return true;
    }

    /**
     * 检查系统定位是否已开启
     *
     * @param context {@link Context}
     * @return 是否已开启
     */
    public static boolean isLocationEnabled(@NonNull Context context) {
        boolean hasLocation = true;
        if (isMarshmallowOrAbove) {
            // P and above ask LocationManager directly. If the service is null, the default true
            // is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                LocationManager locationManager = context.getSystemService(LocationManager.class);
                if (locationManager != null) {
                    hasLocation = locationManager.isLocationEnabled();
                }
            } else {
                int locationMode = 0;
                try {
                    locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                } catch (Settings.SettingNotFoundException e) {
                    // 取不到时按关闭处理
                }
                // Any mode other than off, for example sensors only or battery saving, counts as
                // enabled.
                hasLocation = locationMode != Settings.Secure.LOCATION_MODE_OFF;
            }
        }
        return hasLocation;
    }

    public static void toLocationSettings(@NonNull Context context) {
        // The intent carries no new-task flag, so the caller should pass an Activity context.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

}
