package net.fennora.sytaren.navi.database.model;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;

/**
 * A row of young.db's common_destination table: the home (order_id 0) or company (order_id 1)
 * address.
 */
public class Destination {
    public int _id = -1;
    public int orderId;
    public String name;
    public String address;
    public double latitude;
    public double longitude;
    public long time;

    public LatLng getPoint() {
        return new LatLng(latitude, longitude);
    }

    public NaviLatLng getLocation() {
        return new NaviLatLng(latitude, longitude);
    }
}
