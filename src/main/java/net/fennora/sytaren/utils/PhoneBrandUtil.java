package net.fennora.sytaren.utils;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * The phone's maker, lower case ("huawei", "honor", "oppo", "vivo"...).
 */
public class PhoneBrandUtil {

    public static String getPhoneBrand() {
        String brand = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        return brand.toLowerCase(Locale.ROOT);
    }

    /** The project the program runs as: the host app's package name, or null without a context. */
    public static String getProject(Context context) {
        return context == null ? null : context.getPackageName();
    }
}
