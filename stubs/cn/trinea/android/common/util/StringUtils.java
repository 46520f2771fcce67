// Stand-in for trinea's android-common StringUtils (not served): the text helpers the app calls,
// written from its callers.
package cn.trinea.android.common.util;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** Keeps letters, digits and CJK characters, dropping punctuation, symbols and spaces. */
    public static String screenSign(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static boolean isWide(char c) {
        return c > 0xFF;
    }

    /** Display width: a Chinese (wide) character counts 2, others 1. */
    public static int getTextLength(String str) {
        if (str == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            length += isWide(str.charAt(i)) ? 2 : 1;
        }
        return length;
    }

    /** The longest start of str whose display width is at most len Chinese characters. */
    public static String subStringChineseLen(String str, int len) {
        if (str == null) {
            return null;
        }
        int max = len * 2;
        int width = 0;
        int end = 0;
        while (end < str.length()) {
            int w = isWide(str.charAt(end)) ? 2 : 1;
            if (width + w > max) {
                break;
            }
            width += w;
            end++;
        }
        return str.substring(0, end);
    }
}
