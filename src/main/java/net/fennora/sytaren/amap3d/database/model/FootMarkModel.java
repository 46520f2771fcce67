package net.fennora.sytaren.amap3d.database.model;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One finished navigation (a foot mark): a row of young.db's foot_mark table or an entry of the
 * server's history, with the driven track once its points are known (geohash texts, comma
 * separated).
 */
public class FootMarkModel {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    public int _id = -1;
    public String navigation_code;
    public String origin_name;
    public String destination_name;
    public float distance;
    public float max_speed;
    public long navigation_start_time;
    public long navigation_end_time;
    private final List<LatLng> realPoints = new ArrayList<>();

    public String getNavigation_code() { return navigation_code; }
    public String getOrigin_name() { return origin_name; }
    public String getDestination_name() { return destination_name; }
    public long getNavigation_start_time() { return navigation_start_time; }
    public long getNavigation_end_time() { return navigation_end_time; }
    public float getDistance() { return distance; }

    /** Distance in km with one decimal. */
    public String getFormatDistance() {
        return String.format(Locale.CHINA, "%.1f", distance / 1000f);
    }

    /** Driving time in whole minutes. */
    public String getFormatUseMinute() {
        return String.valueOf(Math.max(0, (navigation_end_time - navigation_start_time) / 60000));
    }

    /** Average speed in km/h with one decimal. */
    public String getFormatAverageHourSpeed() {
        long ms = navigation_end_time - navigation_start_time;
        return String.format(Locale.CHINA, "%.1f", ms <= 0 ? 0f : distance / 1000f / (ms / 3600000f));
    }

    public String getFormatMaxHourSpeed() {
        return String.format(Locale.CHINA, "%.1f", max_speed);
    }

    public void setRealAllGeoHashPoints(String geoHashes) {
        realPoints.clear();
        if (geoHashes == null) {
            return;
        }
        for (String hash : geoHashes.split(",")) {
            LatLng p = decode(hash.trim());
            if (p != null) {
                realPoints.add(p);
            }
        }
    }

    public LatLng getRealStartPoint() {
        return realPoints.isEmpty() ? null : realPoints.get(0);
    }

    public LatLng getRealEndPoint() {
        return realPoints.isEmpty() ? null : realPoints.get(realPoints.size() - 1);
    }

    public PolylineOptions getPolylineOptions(Context context) {
        return new PolylineOptions().addAll(realPoints).width(12f).color(Color.parseColor("#FF1E88E5"));
    }

    public LatLngBounds getLatLngBounds() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng p : realPoints) {
            builder.include(p);
        }
        return builder.build();
    }

    /** The centre of a geohash cell, or null for an empty or invalid text. */
    static LatLng decode(String hash) {
        if (hash.isEmpty()) {
            return null;
        }
        double[] lat = {-90, 90};
        double[] lng = {-180, 180};
        boolean even = true;
        for (char c : hash.toCharArray()) {
            int v = BASE32.indexOf(c);
            if (v < 0) {
                return null;
            }
            for (int bit = 4; bit >= 0; bit--) {
                double[] range = even ? lng : lat;
                double mid = (range[0] + range[1]) / 2;
                if (((v >> bit) & 1) == 1) {
                    range[0] = mid;
                } else {
                    range[1] = mid;
                }
                even = !even;
            }
        }
        return new LatLng((lat[0] + lat[1]) / 2, (lng[0] + lng[1]) / 2);
    }
}
