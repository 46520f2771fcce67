/*
 * Shows and removes a tiny overlay window above other apps through the system WindowManager, using
 * one shared instance obtained from get(). checkAddFloatView builds the view and its window
 * parameters and adds it, and checkRemoveFloatView takes it down again. A non-null floatView is
 * the only record that the overlay is up, so it must be set on add and cleared on removal or
 * failure. The WindowManager is fetched lazily and cached by whichever method needs it first.
 */
package net.fennora.sytaren.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.DebugManager;

public class ProjectionFloatWindowUtil {
    private static final String TAG = "ProjectionFloatWindowUt";

    /**
     * Volatile so the double-checked locking in get() never hands another thread a partly built
     * instance.
     */
    public static volatile ProjectionFloatWindowUtil instance = null;

    public View floatView = null;
    public WindowManager windowManager = null;

    public boolean isFloatViewShowing() {
        return floatView != null;
    }

    /**
     * 向WindowManager实例添加View
     */
    public void checkAddFloatView() {
        Context context = MainApplication.getInstance();

        // Each early return leaves state untouched: debug encode-fps mode suppresses the overlay,
        // a call while already showing does nothing, and without overlay permission the add is not
        // tried.
        if (DebugManager.get().showEncodeFps())
            return;

        if (isFloatViewShowing()) {
            return;
        }

        if (!SettingsCompat.hasSystemAlertWindowPermission(context)) {
            return;
        }

        try {
            // Alpha 1 of 255 keeps the window practically invisible; debug touch-coordinate mode
            // swaps in opaque red and, below, an 80x80 size so it can be seen.
            int color = Color.argb(0x01, 0x00, 0x00, 0x00);

            if (DebugManager.get().isDebugTouchCoord()) {
                color = Color.argb(0xFF, 0xFF, 0x00, 0x00);
            }

            floatView = new View(context);

            floatView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            floatView.setClickable(false);

            floatView.setBackgroundColor(color);

            context = context.getApplicationContext();

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

            // Android O and later accept only TYPE_APPLICATION_OVERLAY for app overlay windows;
            // older releases use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

            }

            layoutParams.format = PixelFormat.RGBA_8888;

            // Not focusable and not touch-modal, so key focus stays elsewhere and touches outside
            // this small window reach whatever lies behind it.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            layoutParams.gravity = Gravity.START | Gravity.TOP;


            layoutParams.width = 2;
            layoutParams.height = 2;

            if (DebugManager.get().isDebugTouchCoord()) {
                layoutParams.width = 80;
                layoutParams.height = 80;
            }


            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            windowManager.addView(floatView, layoutParams);

            L.d(TAG, "addFloatView() isHardwareAccelerated = " + floatView.isHardwareAccelerated());
        } catch (Exception e) {
            // floatView was assigned before addView, so it is cleared here; otherwise
            // isFloatViewShowing would report true and every later add would be skipped.
            floatView = null;
            L.e(TAG, e);
        }
    }

    public void checkRemoveFloatView() {
        if (floatView != null) {
            Context context = MainApplication.getInstance();

            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }

            windowManager.removeView(floatView);
            floatView = null;
            L.d(TAG, "removeFloatView()");
        }
    }

    public static ProjectionFloatWindowUtil get() {
        if (instance == null) {
            synchronized (ProjectionFloatWindowUtil.class) {
                if (instance == null) {
                    instance = new ProjectionFloatWindowUtil();
                }
            }
        }

        return instance;
    }
}
