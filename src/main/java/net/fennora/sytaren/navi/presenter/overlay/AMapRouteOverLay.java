package net.fennora.sytaren.navi.presenter.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;

/**
 * The overlay of one planned route on a map; RouteData holds it with the route.
 */
public class AMapRouteOverLay {
    public final AMap aMap;
    public final AMapNaviPath path;

    public AMapRouteOverLay(AMap aMap, AMapNaviPath path) {
        this.aMap = aMap;
        this.path = path;
    }
}
