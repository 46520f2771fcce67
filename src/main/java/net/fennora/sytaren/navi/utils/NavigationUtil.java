package net.fennora.sytaren.navi.utils;

import android.util.Pair;

import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;

import java.util.List;

/**
 * Texts of route points for the logs, and the fixed test route that, once set, replaces the ends
 * of every plan.
 */
public class NavigationUtil {
    private static Pair<NaviLatLng, NaviLatLng> testCoordinate;

    public static void setTestCoordinate(Pair<NaviLatLng, NaviLatLng> coordinate) {
        testCoordinate = coordinate;
    }

    public static Pair<NaviLatLng, NaviLatLng> getTestCoordinate() {
        return testCoordinate;
    }

    public static String formatNaviPoi(NaviPoi poi) {
        if (poi == null) {
            return "null";
        }
        return poi.getName() + "(" + poi.getCoordinate() + ")";
    }

    public static String formatNaviPoi(List<NaviPoi> pois) {
        if (pois == null) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder("[");
        for (NaviPoi poi : pois) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(formatNaviPoi(poi));
        }
        return sb.append("]").toString();
    }
}
