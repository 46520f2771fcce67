package net.fennora.sytaren.speech.utils;

import java.util.regex.Pattern;

/**
 * What a custom wake word may be made of: Chinese characters only.
 */
public final class WakeUpNameUtils {
    public static final Pattern pattern = Pattern.compile("^[\\u4e00-\\u9fa5]+$");

    private WakeUpNameUtils() {
    }
}
