package net.fennora.sytaren.utils;

import android.app.Activity;
import android.view.View;

/**
 * Adapts the phone's windows to the device.
 */
public class DeviceHelper {

    /**
     * A full-screen activity gets its system bars hidden again (the soft keyboard brings them
     * back); other activities are left as they are.
     */
    public static void adapterFullScreen(Activity activity) {
        if (activity == null || !ScreenUtils.isFullScreen(activity)) {
            return;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
