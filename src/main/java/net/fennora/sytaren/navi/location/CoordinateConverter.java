package net.fennora.sytaren.navi.location;

import android.content.Context;

import com.amap.api.location.DPoint;

import net.fennora.sytaren.utils.L;

/**
 * Turns a fix of Android's own GPS (WGS-84) into the map's coordinates, by the AMap location SDK's
 * converter.
 */
public class CoordinateConverter {
    private static final String TAG = "CoordinateConverter";

    /** {latitude, longitude} on the map, or null when the conversion fails. */
    public static double[] androidGpsConvertAMap(Context context, double latitude, double longitude) {
        try {
            DPoint p = new com.amap.api.location.CoordinateConverter(context)
                    .from(com.amap.api.location.CoordinateConverter.CoordType.GPS)
                    .coord(new DPoint(latitude, longitude))
                    .convert();
            return new double[]{p.getLatitude(), p.getLongitude()};
        } catch (Exception e) {
            L.e(TAG, "androidGpsConvertAMap " + e);
            return null;
        }
    }
}
