package net.fennora.sytaren.utils;

import android.content.Context;

/**
 * This app's own details.
 */
public class AppInfoUtil {

    public static String getSelfAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
