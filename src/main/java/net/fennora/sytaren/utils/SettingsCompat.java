package net.fennora.sytaren.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The "draw over other apps" permission: whether it is held, and the settings page that grants it.
 */
public class SettingsCompat {

    public static boolean hasSystemAlertWindowPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static void requestOverLay(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.e("SettingsCompat", e);
        }
    }
}
