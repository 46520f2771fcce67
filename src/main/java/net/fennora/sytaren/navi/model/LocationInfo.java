package net.fennora.sytaren.navi.model;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;

/**
 * One position with its resolved address. code: 0 resolved, 1 a pre-query whose result is not
 * dispatched, any other value an error told by errorDescription.
 */
public class LocationInfo {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_PRE_QUERY = 1;
    public static final int CODE_ERROR = 2;

    public int code = CODE_SUCCESS;
    public String errorDescription;
    public double latitude;
    public double longitude;
    public float angle;
    public float speed;
    public long time;
    public LatLng point;
    public NaviLatLng naviPoint;
    public String address;
    public String province;
    public String city;
    public String cityCode;
    public String district;
    public String adCode;
    public String street;
    public String streetNum;
    public String poiName;

    public LocationInfo() {
    }

    public LocationInfo(double latitude, double longitude) {
        setPoint(latitude, longitude);
    }

    public LocationInfo(Location location) {
        setPoint(location.getLatitude(), location.getLongitude());
        angle = location.getBearing();
        speed = location.getSpeed();
        time = location.getTime();
    }

    public LocationInfo(AMapLocation location) {
        this((Location) location);
        address = location.getAddress();
        province = location.getProvince();
        city = location.getCity();
        cityCode = location.getCityCode();
        district = location.getDistrict();
        adCode = location.getAdCode();
        street = location.getStreet();
        streetNum = location.getStreetNum();
        poiName = location.getPoiName();
    }

    public void setPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        point = new LatLng(latitude, longitude);
        naviPoint = new NaviLatLng(latitude, longitude);
    }

    @Override
    public String toString() {
        return "LocationInfo{code=" + code + ", " + latitude + "," + longitude + ", address=" + address
                + ", district=" + district + ", adCode=" + adCode + "}";
    }
}
