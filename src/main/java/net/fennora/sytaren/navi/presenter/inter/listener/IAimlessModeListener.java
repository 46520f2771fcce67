package net.fennora.sytaren.navi.presenter.inter.listener;

import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;

/**
 * Cruise mode (driving with no route): following the car as IFollowLocationListener does, plus
 * the cameras and facilities ahead and the congestion.
 */
public interface IAimlessModeListener extends IFollowLocationListener {
    default void onUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
    }

    default void onUpdateAimlessModeElecCameraInfo(AMapNaviTrafficFacilityInfo[] infos) {
    }

    default void updateAimlessModeStatistics(AimLessModeStat stat) {
    }

    default void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {
    }
}
