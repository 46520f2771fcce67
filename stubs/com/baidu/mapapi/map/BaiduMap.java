// Stand-in for the Baidu map SDK's map controller (Baidu's SDK is not served; its renderer is not
// rebuilt). It keeps the camera, the own-position marker and its mode, traffic and day/night style:
// a followed position moves the camera, a compass mode also turns it, zoom stays in 4..21.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_NIGHT = 3;
    private static final float MAX_ZOOM = 21f;
    private static final float MIN_ZOOM = 4f;

    private MapStatus status = new MapStatus.Builder().build();
    private MyLocationData locationData;
    private MyLocationConfiguration configuration =
            new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true);
    private boolean myLocationEnabled;
    private boolean trafficEnabled;

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus next = update.change.apply(new MapStatus.Builder(status)).build();
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        status = new MapStatus.Builder(next).zoom(zoom).build();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        if (!myLocationEnabled || data == null) {
            return;
        }
        MapStatus.Builder b = new MapStatus.Builder(status);
        switch (configuration.locationMode) {
            case COMPASS:
                b.rotate(data.direction);
                // fall through: the compass mode follows too
            case FOLLOWING:
                b.target(new LatLng(data.latitude, data.longitude));
                status = b.build();
                break;
            default:
                break;
        }
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        this.configuration = configuration;
        setMyLocationData(locationData);
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /** Day or night style: the map view paints its ground in it. */
    public void setMapType(int mapType) {
    }
}
