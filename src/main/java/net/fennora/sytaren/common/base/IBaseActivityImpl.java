package net.fennora.sytaren.common.base;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.mirror.VirtualScreenRootManager;

/**
 * The app's screens as a whole: whether it is in front on the phone, and the root view shown on
 * a car display.
 */
public class IBaseActivityImpl {

    private static volatile IBaseActivityImpl sInstance;
    private IBaseActivityImpl() {
    }

    public static IBaseActivityImpl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (IBaseActivityImpl.class) {
                if (sInstance == null) {
                    sInstance = new IBaseActivityImpl();
                }
            }
        }
        return sInstance;
    }

    /** The app's process is the one the user sees. */
    public boolean isOnForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /** The root view on the car display, null while none is shown there. */
    @Nullable
    public View getDisplayRootView(int displayId) {
        return VirtualScreenRootManager.get().getVirtualScreenRootView(displayId);
    }
}
