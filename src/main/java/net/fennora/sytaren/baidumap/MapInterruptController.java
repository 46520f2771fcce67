package net.fennora.sytaren.baidumap;

import android.app.Activity;

import androidx.annotation.Nullable;

import net.fennora.sytaren.ActivityStackManager;

/**
 * Tells whether the Baidu map hosted by an activity is interrupted: another activity has come over
 * it while it is still alive, so a back press belongs to that activity and not to the map's pages.
 */
public class MapInterruptController {
    private static volatile MapInterruptController sInstance;

    public static MapInterruptController getInstance() {
        if (sInstance == null) {
            synchronized (MapInterruptController.class) {
                if (sInstance == null) {
                    sInstance = new MapInterruptController();
                }
            }
        }
        return sInstance;
    }

    public boolean isInterruptBaiduMap(@Nullable Activity mapActivity) {
        if (mapActivity == null || mapActivity.isFinishing()) {
            return false;
        }
        Activity top = ActivityStackManager.getInstance().getTopActivity();
        return top != null && top != mapActivity;
    }
}
