package net.fennora.sytaren.navi.presenter;

import com.amap.api.navi.AimlessModeListener;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;

import net.fennora.sytaren.navi.presenter.inter.INaviDataManager;

/**
 * Hands the SDK's cruise-mode events on to the navigation engine.
 */
public class AMapAimlessModeListenerImpl implements AimlessModeListener {
    private final INaviDataManager manager;

    public AMapAimlessModeListenerImpl(INaviDataManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
        manager.onUpdateTrafficFacility(infos);
    }

    @Override
    public void onUpdateAimlessModeElecCameraInfo(AMapNaviTrafficFacilityInfo[] infos) {
        manager.onUpdateAimlessModeElecCameraInfo(infos);
    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat stat) {
        manager.updateAimlessModeStatistics(stat);
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {
        manager.updateAimlessModeCongestionInfo(info);
    }
}
