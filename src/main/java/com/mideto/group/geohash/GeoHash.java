package com.mideto.group.geohash;

import androidx.annotation.Nullable;

/**
 * Geohash encoding of a position: base32 text from interleaved longitude and latitude bits.
 */
public final class GeoHash {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    /** 12 characters, well under a metre. */
    private static final int PRECISION = 12;

    private GeoHash() {
    }

    public static String getGeoHash(double latitude, double longitude) {
        double[] lat = {-90, 90};
        double[] lon = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < PRECISION) {
            double[] range = even ? lon : lat;
            double value = even ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }

    /**
     * Centre of the cell, or null for an empty or invalid hash.
     */
    @Nullable
    public static Coordinate getCoordinate(@Nullable String geohash) {
        if (geohash == null || geohash.isEmpty()) {
            return null;
        }
        double[] lat = {-90, 90};
        double[] lon = {-180, 180};
        boolean even = true;
        for (char c : geohash.toLowerCase().toCharArray()) {
            int cd = BASE32.indexOf(c);
            if (cd < 0) {
                return null;
            }
            for (int mask = 16; mask > 0; mask >>= 1) {
                double[] range = even ? lon : lat;
                double mid = (range[0] + range[1]) / 2;
                if ((cd & mask) != 0) {
                    range[0] = mid;
                } else {
                    range[1] = mid;
                }
                even = !even;
            }
        }
        return new Coordinate((lat[0] + lat[1]) / 2, (lon[0] + lon[1]) / 2);
    }

    public static final class Coordinate {
        public final double latitude;
        public final double longitude;

        public Coordinate(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public String toString() {
            return "Coordinate(" + latitude + ", " + longitude + ")";
        }
    }
}
