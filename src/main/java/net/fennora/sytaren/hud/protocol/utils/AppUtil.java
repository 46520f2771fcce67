package net.fennora.sytaren.hud.protocol.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * This app's package name and version, for the HUD server's client header.
 */
public final class AppUtil {

    private AppUtil() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo info(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getAppVersionName(Context context) {
        try {
            return info(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static long getAppVersionCode(Context context) {
        try {
            return info(context).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
