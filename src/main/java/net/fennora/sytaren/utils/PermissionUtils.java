package net.fennora.sytaren.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Sends the user to this app's page in the system settings, where permissions are granted.
 */
public class PermissionUtils {

    public static void skipSetting(Context context) {
        startAppPermissionDefault(context);
    }

    public static void startAppPermissionDefault(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.e("PermissionUtils", e);
        }
    }
}
