/*
 * Shows a low-memory toast while playback is running, choosing the message by level and appending
 * the currently available memory in megabytes.
 */
package net.fennora.sytaren;

import android.app.ActivityManager;
import android.content.Context;

import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.ec.R;

/**
 * Description :内存提示
 */

public class MemoryNotice {

    public static long getMemOnly(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        if (am != null) {
            // If the ActivityManager is unavailable, the MemoryInfo keeps its default availMem of
            // 0.
            am.getMemoryInfo(outInfo);
        }

        // Shifting right by 20 turns bytes into MiB, e.g. 2147483648 >> 20 = 2048.
        return outInfo.availMem >> 20;
    }

    private static final int MEMORYNOTICE_4 = 80;
    private static final int MEMORYNOTICE_3 = 60;
    private static final int MEMORYNOTICE_2 = 40;
    public static void showToast(Context context, boolean isPlaying, int levelMem) {

        if (isPlaying) {
            // Only the exact levels 40, 60 and 80 show a toast; 40 uses memory_low_3 and 80 uses
            // memory_low, and any other value shows nothing.
            switch (levelMem) {
                case MEMORYNOTICE_2:
                    CToast.show(context.getString(R.string.memory_low_3) + " mem:" + getMemOnly(context) + "M");
                    break;
                case MEMORYNOTICE_3:
                    CToast.show(context.getString(R.string.memory_low_2) + " mem:" + getMemOnly(context) + "M");
                    break;
                case MEMORYNOTICE_4:
                    CToast.show(context.getString(R.string.memory_low) + " mem:" + getMemOnly(context) + "M");
                    break;

                default:
                    break;
            }
        }
    }
}
