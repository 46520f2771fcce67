package net.fennora.sytaren.navi.driver.bean;

import com.amap.api.maps.model.LatLng;

/**
 * A group room's shared destination, seen from the current position.
 */
public class RoomDestination {
    private String name;
    private String district;
    private LatLng point;
    private LatLng currentPoint;

    public RoomDestination(String name, String district, LatLng point, LatLng currentPoint) {
        this.name = name;
        this.district = district;
        this.point = point;
        this.currentPoint = currentPoint;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    public LatLng getPoint() {
        return point;
    }

    public LatLng getCurrentPoint() {
        return currentPoint;
    }
}
