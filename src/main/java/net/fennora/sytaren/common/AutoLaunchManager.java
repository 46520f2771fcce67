package net.fennora.sytaren.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import net.fennora.sytaren.common.base.MainApplication;

/**
 * Whether the app may bring itself to the front from the background: Android 10 and later allow it
 * only with the draw-over-apps permission.
 */
public class AutoLaunchManager {

    public static boolean getAutoLaunchPermissionIsOpen(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(context);
    }

    public static boolean isCanLaunchSelf() {
        return getAutoLaunchPermissionIsOpen(MainApplication.getInstance());
    }
}
