// Stand-in for the Baidu map SDK's own-position display mode (Baidu's SDK is not served).
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {
    public final LocationMode locationMode;
    public final boolean enableDirection;

    public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection) {
        this.locationMode = locationMode;
        this.enableDirection = enableDirection;
    }

    /** NORMAL: the map stays where it is; FOLLOWING: it follows the position; COMPASS: it also turns with the heading. */
    public enum LocationMode { NORMAL, FOLLOWING, COMPASS }
}
