/*
 * Holds the inputs for route selection: a start point, an end point, an optional waypoint list, a
 * note address and a favourite address. DriverData keeps one instance in routeSelectDriverData.
 * The accessors only read or assign the public fields, so callers share any list passed to
 * setWaysList rather than receiving a copy.
 */
package net.fennora.sytaren.navi.driver.bean;

import com.amap.api.navi.model.NaviLatLng;

import java.util.List;

import net.fennora.sytaren.navi.database.model.SearchAddress;

public class RouteSelectDriverData {

    /**
     * 备注地址
     */
    public String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * 起点
     */
    public NaviLatLng start;
    /**
     * 终点
     */
    public NaviLatLng end;
    /**
     * 途径点
     */
    public List<NaviLatLng> waysList;

    public NaviLatLng getStart() {
        return start;
    }

    public void setStart(NaviLatLng start) {
        this.start = start;
    }

    public NaviLatLng getEnd() {
        return end;
    }

    public void setEnd(NaviLatLng end) {
        this.end = end;
    }

    public List<NaviLatLng> getWaysList() {
        return waysList;
    }

    /**
     * Stores the reference, so later changes to the caller's list show up here.
     */
    public void setWaysList(List<NaviLatLng> waysList) {
        this.waysList = waysList;
    }

    public SearchAddress getFavorite() {
        return favorite;
    }

    public void setFavorite(SearchAddress favorite) {
        this.favorite = favorite;
    }

    /**
     * 收藏点
     */
    public SearchAddress favorite;

}
