package net.fennora.sytaren.navi.driver.view.child;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * The remaining distance and time of a navigation as styled text: figures large, units small.
 */
public class NavigationInfoView {

    /** prefix + text, the digits of text in numberSize/numberColor and the rest in unitSize/unitColor (sizes in dip). */
    public static SpannableStringBuilder createSurplusDistanceTimeString(String text, int numberSize, int numberColor,
                                                                        int unitSize, int unitColor, String prefix) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        append(sb, prefix, unitSize, unitColor);
        int i = 0;
        while (i < text.length()) {
            boolean number = isNumberChar(text.charAt(i));
            int j = i;
            while (j < text.length() && isNumberChar(text.charAt(j)) == number) {
                j++;
            }
            append(sb, text.substring(i, j), number ? numberSize : unitSize, number ? numberColor : unitColor);
            i = j;
        }
        return sb;
    }

    /** prefix + text + suffix, text in numberSize/numberColor, prefix and suffix in unitSize/unitColor. */
    public static SpannableStringBuilder createSurplusString(String text, int numberSize, int numberColor,
                                                            int unitSize, int unitColor, String prefix, String suffix) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        append(sb, prefix, unitSize, unitColor);
        append(sb, text, numberSize, numberColor);
        append(sb, suffix, unitSize, unitColor);
        return sb;
    }

    private static boolean isNumberChar(char c) {
        return Character.isDigit(c) || c == '.' || c == ':';
    }

    private static void append(SpannableStringBuilder sb, String part, int size, int color) {
        if (part == null || part.isEmpty()) {
            return;
        }
        int start = sb.length();
        sb.append(part);
        sb.setSpan(new AbsoluteSizeSpan(size, true), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(color), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
