/*
 * Converts dp values and dimension resources to pixels using a Context's display metrics, and
 * tests whether a screen point lies on a View. Every Context-based method logs an error and
 * returns 0 for a null Context instead of throwing. The two integer dp conversions differ only in
 * how they round.
 */
package net.fennora.sytaren.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.DimenRes;

public class DimenUtil {
    public final static String TAG = "DimenUtil";


    public static float dp2Pixel(Context context, float dp){
        if (context == null) {
            L.e(TAG, "dp2Pixel() context null");
            return 0f;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int dp2PixelSize(Context context, float dp){
        float px = dp2Pixel(context, dp);
        // Rounds half away from zero: 2 dp at density 2.75 is 5.5 px and gives 6, and -5.5 gives
        // -6.
        return (int) ( px >= 0 ? (px + 0.5f) : (px - 0.5f) );
    }

    public static int dp2PixelSizeOffset(Context context, float dp){
        float px = dp2Pixel(context, dp);
        // Truncates toward zero, so the same 5.5 px gives 5 and -5.5 gives -5.
        return (int) px;
    }

    public static float getDimension(Context context, @DimenRes int resId) {
        if (context == null) {
            L.e(TAG, "getDimension() context null");
            return 0f;
        }
        return context.getResources().getDimension(resId);
    }

    public static int getDimensionPixelSize(Context context, @DimenRes int resId) {
        if (context == null) {
            L.e(TAG, "getDimensionPixelSize() context null");
            return 0;
        }
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static int getDimensionPixelOffset(Context context, @DimenRes int resId) {
        if (context == null) {
            L.e(TAG, "getDimensionPixelOffset() context null");
            return 0;
        }
        return context.getResources().getDimensionPixelOffset(resId);
    }


    /**
     * 判断给定的X,Y是否在指定的View上
     *
     * @param view      View
     * @param xInScreen X坐标
     * @param yInScreen Y坐标
     */
    public static boolean isTouchPointInView(final View view,
                                             final int xInScreen, final int yInScreen) {
        // Bounds come from the on-screen position plus the measured size, and both edges are
        // inclusive. A view at (100, 200) measuring 50 × 40 accepts x from 100 to 150 and y from
        // 200 to 240.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (yInScreen >= top && yInScreen <= bottom && xInScreen >= left
                && xInScreen <= right) {
            return true;
        }
        return false;
    }
}
