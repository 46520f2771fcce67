/*
 * Finds the physical screen resolution once and caches it in a shared Point. The point is
 * normalized so x is the long side and y the short side, whatever the current rotation.
 */
package net.fennora.sytaren.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public class DisplayMetricsUtil {

    @NonNull
    public static final Point mDisplayRealSize = new Point();


    public static Point getPhoneDisplaySize(@NonNull Context context) {
        // The size is computed only while both coordinates are still 0 or less. If the window
        // service or display is unavailable, the point stays (0, 0) and the next call retries. The
        // returned object is the cache itself, so writing to it changes every later result.
        if (mDisplayRealSize.x <= 0 && mDisplayRealSize.y <= 0) {
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    Point realSize = new Point();
                    display.getRealSize(realSize);
                    int width = realSize.x;
                    int height = realSize.y;

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    display.getRealMetrics(displayMetrics);
                    // If getRealMetrics reports a larger width or height than getRealSize, both of
                    // its values replace the size.
                    if (displayMetrics.widthPixels > width || displayMetrics.heightPixels > height) {
                        width = displayMetrics.widthPixels;
                        height = displayMetrics.heightPixels;
                    }

                    // For example, 1080 × 2400 in portrait is stored as x = 2400, y = 1080.
                    mDisplayRealSize.x = Math.max(width, height);
                    mDisplayRealSize.y = Math.min(width, height);
                }
            }
        }
        return mDisplayRealSize;
    }
}
