package net.fennora.sytaren.navi.utils;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Distances between points and the distance and time texts of the map screens.
 */
public class MapUtil {
    private static final double EARTH_RADIUS = 6371008.8;

    /** Great-circle distance in metres. */
    public static float calculateTowPointDistance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a))));
    }

    public static float calculateTowPointDistance(LatLng a, LatLng b) {
        if (a == null || b == null) {
            return 0;
        }
        return calculateTowPointDistance(a.latitude, a.longitude, b.latitude, b.longitude);
    }

    public static float calculateTowPointDistance(LatLng a, LatLonPoint b) {
        if (a == null || b == null) {
            return 0;
        }
        return calculateTowPointDistance(a.latitude, a.longitude, b.getLatitude(), b.getLongitude());
    }

    public static float calculateTowPointDistance(NaviLatLng a, NaviLatLng b) {
        if (a == null || b == null) {
            return 0;
        }
        return calculateTowPointDistance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    public static float calculateTowPointDistance(NaviPoi a, NaviPoi b) {
        if (a == null || b == null) {
            return 0;
        }
        return calculateTowPointDistance(a.getCoordinate(), b.getCoordinate());
    }

    /** 850 -> "850米", 12345 -> "12.3公里". */
    public static String getFormatDistance(Context context, int meters) {
        if (meters < 1000) {
            return Math.max(meters, 0) + "米";
        }
        return String.format(Locale.CHINA, "%.1f公里", meters / 1000f);
    }

    public static String getFormatNaviDistance(Context context, int meters) {
        return getFormatDistance(context, meters);
    }

    /** The distance as navigation speaks it: whole kilometres are said without a decimal. */
    public static String getNaviFormatDistance(Context context, int meters) {
        if (meters >= 1000 && meters % 1000 < 100) {
            return meters / 1000 + "公里";
        }
        return getFormatDistance(context, meters);
    }

    /** 59 s -> "1分钟", 3720 s -> "1小时2分钟". */
    public static String getFormatUseTime(Context context, int seconds) {
        int minutes = Math.max(1, (seconds + 59) / 60);
        if (minutes < 60) {
            return minutes + "分钟";
        }
        return minutes % 60 == 0 ? minutes / 60 + "小时" : minutes / 60 + "小时" + minutes % 60 + "分钟";
    }

    public static String getPhoneNaviFormatTime(Context context, int seconds) {
        return getFormatUseTime(context, seconds);
    }

    /** The time left, or an empty text when nothing is left to drive. */
    public static String getFormatSurplusTime(Context context, int distance, int seconds) {
        if (distance <= 0 || seconds <= 0) {
            return "";
        }
        return getFormatUseTime(context, seconds);
    }

    /** Clock time of arrival after the given seconds, "HH:mm". */
    public static String getFormatArriveTime(int seconds) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis() + seconds * 1000L));
    }
}
