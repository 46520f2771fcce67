package net.fennora.sytaren.navi.presenter.bean;

import com.amap.api.navi.model.AMapServiceAreaInfo;

/**
 * A service area or toll gate ahead on the route.
 */
public class ServiceAreaInfo {
    public final String name;
    public final int remainDistance;
    public final int type;

    public ServiceAreaInfo(AMapServiceAreaInfo info) {
        name = info.getName();
        remainDistance = info.getRemainDist();
        type = info.getType();
    }
}
