package net.fennora.sytaren.navi.presenter.inter;

import android.content.Context;

import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPathSituationInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.List;

import net.fennora.sytaren.navi.driver.bean.NavigationCompleteData;
import net.fennora.sytaren.navi.presenter.bean.AgainNavigationData;
import net.fennora.sytaren.navi.presenter.inter.listener.IAimlessModeListener;
import net.fennora.sytaren.navi.presenter.inter.listener.IFollowLocationListener;
import net.fennora.sytaren.navi.presenter.inter.listener.IPlanRoutesListener;
import net.fennora.sytaren.navi.state.ActionFrom;
import net.fennora.sytaren.navi.state.CarType;
import net.fennora.sytaren.navi.state.NavigationPage;
import net.fennora.sytaren.navi.state.NavigationStopType;

/**
 * The navigation engine: what its screens ask of it, and the map SDK's events that the listener
 * adapters (AMapNaviListenerImpl and the others) hand on to it.
 */
public interface INaviDataManager {
    AMapNaviLocation getCurrentLocation();

    void setCurrentCarType(CarType type);

    void planRoutes(Context context, NaviLatLng start, NaviLatLng end, List<NaviLatLng> wayPoints, IPlanRoutesListener listener);

    void againPlanRoutes();

    boolean startFollow(IFollowLocationListener listener);

    void stopFollow(IFollowLocationListener listener);

    boolean startAimless(int mode, IAimlessModeListener listener);

    void stopAimless(IAimlessModeListener listener);

    void stopNavigation(NavigationPage page, NavigationStopType stopType, AgainNavigationData naviData);

    void onNavigationComplete(NavigationCompleteData completeData);

    void refreshNavigationData();

    void refreshNavigationSetting();

    void setBroadcastMode(int mode, ActionFrom from);

    void refreshLogoPosition();

    void destroy();

    // the map SDK's events
    void onPlanMultipleRoutesSuccess(AMapCalcRouteResult result);

    void onRouteFailure(AMapCalcRouteResult result);

    void onReCalculateRouteForYaw();

    void onReCalculateRouteForTrafficJam();

    void onStartNavigation(int naviType);

    void onEmulatorNavigationFinish();

    void onArriveDestination();

    void onRecordNavigationTimeArrive();

    void onPlayNavigationText(int navigationType, String naviTips);

    void onPlayRing(int type);

    void onGpsSignalWeak(boolean weak);

    void onTrafficStatusUpdate();

    void onLocationChange(AMapNaviLocation location);

    void onNaviInfoUpdate(NaviInfo naviInfo);

    void onUpdatePathSituation(AMapNaviPathSituationInfo[] situationInfos);

    void updateCameraInfo(AMapNaviCameraInfo[] infos);

    void updateIntervalCameraInfo(AMapNaviCameraInfo startCamera, AMapNaviCameraInfo endCamera, int status);

    void onServiceAreaUpdate(AMapServiceAreaInfo[] infos);

    void onShowCross(AMapNaviCross cross);

    void onHideCross();

    void onShowModeCross(AMapModelCross modelCross);

    void onHideModeCross();

    void onShowLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneData, byte[] laneBackgroundInfo);

    void onShowLaneInfo(AMapLaneInfo laneInfo);

    void onHideLaneInfo();

    void onUpdateCarUpwards(boolean upwards, boolean changed);

    void notifyParallelRoad(AMapNaviParallelRoadStatus status);

    void onUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos);

    void onUpdateAimlessModeElecCameraInfo(AMapNaviTrafficFacilityInfo[] infos);

    void updateAimlessModeStatistics(AimLessModeStat stat);

    void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info);
}
