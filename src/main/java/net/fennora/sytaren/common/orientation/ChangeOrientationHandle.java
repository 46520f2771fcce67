package net.fennora.sytaren.common.orientation;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import net.fennora.sytaren.utils.L;

/**
 * Forces the phone into landscape while mirroring: state 100 lays an invisible overlay window
 * that asks for landscape, state 200 removes it and lets the phone turn freely again.
 */
public class ChangeOrientationHandle {
    private static final String TAG = "ChangeOrientationHandle";
    public static final int STATE_LANDSCAPE = 100;
    public static final int STATE_RELEASE = 200;
    private static int sState = STATE_RELEASE;
    private static View sOverlay;

    public static boolean checkDrawOverlay(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static int getState() {
        return sState;
    }

    /** Whether the landscape overlay is in place. */
    public static boolean isOrientationFocused() {
        return sOverlay != null;
    }

    public static synchronized void setOrientation(int state, Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }
        if (state == STATE_LANDSCAPE) {
            if (sOverlay == null && checkDrawOverlay(context)) {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(0, 0,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                View overlay = new View(context.getApplicationContext());
                try {
                    wm.addView(overlay, lp);
                    sOverlay = overlay;
                } catch (RuntimeException e) {
                    L.e(TAG, e);
                    return;
                }
            }
        } else if (sOverlay != null) {
            try {
                wm.removeView(sOverlay);
            } catch (RuntimeException e) {
                L.e(TAG, e);
            }
            sOverlay = null;
        }
        sState = state;
    }
}
