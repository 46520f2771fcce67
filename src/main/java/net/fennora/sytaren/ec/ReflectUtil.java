package net.fennora.sytaren.ec;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.utils.L;

import java.lang.reflect.Method;

/**
 * Calls into hidden system methods the projection needs.
 */
public class ReflectUtil {

    private static final String TAG = "ReflectUtil";

    /**
     * Counts as user activity (PowerManager.userActivity), so the lock timer starts over while
     * the phone screen is off and the car still shows its content.
     */
    public static void onUpdateLockTimerWhenScreenOff() {
        PowerManager pm = (PowerManager) MainApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        try {
            Method userActivity = PowerManager.class.getMethod("userActivity", long.class, boolean.class);
            userActivity.invoke(pm, SystemClock.uptimeMillis(), false);
        } catch (Exception e) {
            L.e(TAG, "userActivity: " + e);
        }
    }
}
