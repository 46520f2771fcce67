package net.fennora.sytaren.utils;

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
}
