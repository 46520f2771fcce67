// Stand-in for the Baidu map SDK's camera changes (Baidu's SDK is not served). The zoom steps are
// clamped to the map's range by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(b -> new MapStatus.Builder(status));
    }

    public static MapStatusUpdate newLatLng(LatLng target) {
        return new MapStatusUpdate(b -> b.target(target));
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(b -> b.zoom(zoom));
    }

    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate(b -> b.zoom(b.build().zoom + 1));
    }

    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate(b -> b.zoom(b.build().zoom - 1));
    }
}
