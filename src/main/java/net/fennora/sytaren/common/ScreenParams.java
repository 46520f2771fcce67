package net.fennora.sytaren.common;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The phone screen's sides in pixels, whatever the orientation.
 */
public class ScreenParams {
    public static int STATUS_BAR_HEIGHT = statusBarHeight();

    private static int statusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getMax() {
        DisplayMetrics dm = metrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    public static int getMin() {
        DisplayMetrics dm = metrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /** The long side including the status bar, which getMax leaves out on some phones. */
    public static int getFullScreenMax() {
        return getMax() + STATUS_BAR_HEIGHT;
    }
}
