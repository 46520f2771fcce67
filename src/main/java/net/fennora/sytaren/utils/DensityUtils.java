package net.fennora.sytaren.utils;

import android.content.Context;

/**
 * dp to px for a context's display.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return ScreenUtils.dp2px(context, dp);
    }

    public static int dip(Context context, float dp) {
        return ScreenUtils.dp2px(context, dp);
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static int dip2px(Context context, float dp) {
        return ScreenUtils.dp2px(context, dp);
    }
}
