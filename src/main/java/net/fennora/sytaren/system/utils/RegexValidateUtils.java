package net.fennora.sytaren.system.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of the contact a user leaves with feedback.
 */
public class RegexValidateUtils {
    private static final Pattern CELLPHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");

    /** A mainland mobile number: 11 digits starting 13 to 19. */
    public static boolean checkCellphone(String text) {
        return !TextUtils.isEmpty(text) && CELLPHONE.matcher(text).matches();
    }

    public static boolean checkEmail(String text) {
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text).matches();
    }

    /** A QQ number: 5 to 11 digits, not starting with 0. */
    public static boolean checkQQ(String text) {
        return !TextUtils.isEmpty(text) && QQ.matcher(text).matches();
    }
}
