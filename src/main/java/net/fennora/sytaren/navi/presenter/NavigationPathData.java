package net.fennora.sytaren.navi.presenter;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

/**
 * The route being navigated; setPath(path) takes the path the SDK planned or re-planned.
 */
public class NavigationPathData {
    public final Context context;
    private AMapNaviPath path;

    public NavigationPathData(Context context) {
        this.context = context;
    }

    public synchronized void setPath(AMapNaviPath path) {
        this.path = path;
    }


    public synchronized LatLng getStartPoint() {
        return toLatLng(path == null ? null : path.getStartPoint());
    }

    public synchronized LatLng getEndPoint() {
        return toLatLng(path == null ? null : path.getEndPoint());
    }

    private static LatLng toLatLng(NaviLatLng p) {
        return p == null ? null : new LatLng(p.getLatitude(), p.getLongitude());
    }
}
