package net.fennora.sytaren.navi.presenter.inter.listener;

import com.amap.api.navi.model.AMapNaviLocation;

/**
 * Follows the car on the map without a route.
 */
public interface IFollowLocationListener {
    void onGpsLocationProvider(AMapNaviLocation location);

    default void onGpsSwitchClose() {
    }

    void onUpdateCarUpwards(boolean isHeadUp, boolean isCar3D);
}
