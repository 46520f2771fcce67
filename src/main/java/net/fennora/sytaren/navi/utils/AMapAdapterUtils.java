package net.fennora.sytaren.navi.utils;

import com.amap.api.navi.AMapNavi;

import java.lang.reflect.Method;

import net.fennora.sytaren.utils.L;

/**
 * Calls on AMapNavi that differ between navi SDK builds: a call the build lacks is skipped.
 */
public class AMapAdapterUtils {
    private static final String TAG = "AMapAdapterUtils";

    /** Ride and e-bike routes are shown in the travel view, car routes not. */
    public static void setIsNaviTravelView(AMapNavi aMapNavi, boolean travelView) {
        try {
            Method m = AMapNavi.class.getMethod("setIsNaviTravelView", boolean.class);
            m.invoke(aMapNavi, travelView);
        } catch (Exception e) {
            L.d(TAG, "setIsNaviTravelView not in this SDK: " + e);
        }
    }

    /** Traffic lights are shown on the route. */
    public static void setIsOpenTaffficLight(AMapNavi aMapNavi) {
        aMapNavi.setTrafficSignalEnable(true);
    }
}
