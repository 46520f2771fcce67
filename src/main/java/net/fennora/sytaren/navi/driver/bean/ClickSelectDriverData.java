package net.fennora.sytaren.navi.driver.bean;

import com.amap.api.maps.model.LatLng;

/**
 * What the click-select page opens with: a point, its address if known, and the group room the
 * picked point is for (null outside a room).
 */
public class ClickSelectDriverData {
    private LatLng point;
    private String address;
    private String roomId;

    public ClickSelectDriverData(LatLng point, String address, String roomId) {
        this.point = point;
        this.address = address;
        this.roomId = roomId;
    }

    public LatLng getPoint() {
        return point;
    }

    public String getAddress() {
        return address;
    }

    public String getRoomId() {
        return roomId;
    }
}
