package net.fennora.sytaren.navi.presenter.inter.listener;

import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;

/**
 * Cruise mode (driving with no route): position, cameras and facilities ahead, congestion.
 */
public interface IAimlessModeListener {
    default void onGpsLocationProvider(AMapNaviLocation location) {
    }

    default void onUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
    }

    default void onUpdateAimlessModeElecCameraInfo(AMapNaviTrafficFacilityInfo[] infos) {
    }

    default void updateAimlessModeStatistics(AimLessModeStat stat) {
    }

    default void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {
    }
}
