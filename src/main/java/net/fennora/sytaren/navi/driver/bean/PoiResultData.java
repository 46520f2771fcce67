/*
 * Carries the outcome of a point-of-interest search: an end point, the list of found addresses, a
 * result code and a resultNearby flag. The fields are public, and the accessors only read or
 * assign them, with no copying or validation.
 */
package net.fennora.sytaren.navi.driver.bean;

import com.amap.api.navi.model.NaviLatLng;

import java.util.List;

import net.fennora.sytaren.navi.database.model.SearchAddress;

public class PoiResultData {
    public NaviLatLng endPoint;

    public List<SearchAddress> addresses;

    public int code;

    public boolean isResultNearby() {
        return resultNearby;
    }

    public void setResultNearby(boolean resultNearby) {
        this.resultNearby = resultNearby;
    }

    public boolean resultNearby;

    public void setEndPoint(NaviLatLng endPoint) {
        this.endPoint = endPoint;
    }

    public NaviLatLng getEndPoint() {
        return endPoint;
    }

    public void setAddresses(List<SearchAddress> addresses) {
        this.addresses = addresses;
    }

    public List<SearchAddress> getAddresses() {
        return addresses;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
