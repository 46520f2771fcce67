package net.fennora.sytaren.utils;

import android.content.Context;

import net.fennora.sytaren.common.eventbus.EventCover;

import org.greenrobot.eventbus.EventBus;

/**
 * <p/>
 * 驾驶模式工具
 */
public class DrivingModeUtils {

    /**
     * Shared flag for all callers; the setter stores it, then posts an event.
     */
    public static boolean drivingMode = false;

    public static boolean isDrivingMode(Context context) {
        L.d("DrivingModeUtils", "isDrivingMode=" + drivingMode);
        return drivingMode;
    }
    /**
     * The flag is stored before the event is posted, so a subscriber handling it on the posting
     * thread reads the new value from isDrivingMode.
     */
    public static void setDrivingMode(Context context, boolean drivingMode) {
        L.d("DrivingModeUtils", "setDrivingMode=" + drivingMode);
        DrivingModeUtils.drivingMode = drivingMode;

        EventBus.getDefault().post(new EventCover(drivingMode ? "event_car_info_driving" : "event_car_info_stop"));
    }

}
