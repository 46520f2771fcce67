/*
 * Describes one candidate route for display. It holds an id, traffic light count and toll cost
 * with flags for showing them, total distance and time with their formatted text, engine type,
 * strategy text, traffic statuses, the AMap path, its points and an optional map overlay.
 * setAllDistance and setAllTime store a raw value together with text formatted by MapUtil, so both
 * stay in step; writing the public fields directly leaves the text unchanged. setPoints turns
 * navigation coordinates into map LatLng points.
 */
package net.fennora.sytaren.navi.driver.bean;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.navi.presenter.overlay.AMapRouteOverLay;
import net.fennora.sytaren.navi.utils.MapUtil;

/**
 * Bean描述:路线Bean
 */
public class RouteData {
    //路线id
    public int routeId = -10001;
    //是否显示道路交通灯个数
    public boolean showTrafficLightCount;
    public int trafficLightCount;
    //是否显示收费详情
    public boolean showTollCost;
    public int tollCost;
    //总距离
    public int allDistance;
    //格式化的总距离
    public String formatDistance;
    //总时间
    public int allTime;
    //格式化的总时间
    public String formatTime;
    //在线还是离线
    public int engineType;
    //策略文案
    public String strategyText;
    //路况信息
    public List<AMapTrafficStatus> trafficStatuses;
    //路线线路
    public AMapNaviPath aMapNaviPath;
    //线路点
    public List<LatLng> points;
    //地图显示图层
    @Nullable
    public AMapRouteOverLay routeOverLay;
    //是否推荐
    public boolean recommend = false;

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    /**
     * Null until an overlay is assigned, so callers must check before drawing or removing it.
     */
    @Nullable
    public AMapRouteOverLay getRouteOverLay() {
        return routeOverLay;
    }

    public void setRouteOverLay(@Nullable AMapRouteOverLay routeOverLay) {
        this.routeOverLay = routeOverLay;
    }

    public boolean isShowTrafficLightCount() {
        return showTrafficLightCount;
    }

    public void setShowTrafficLightCount(boolean showTrafficLightCount) {
        this.showTrafficLightCount = showTrafficLightCount;
    }

    public int getTrafficLightCount() {
        return trafficLightCount;
    }

    public void setTrafficLightCount(int trafficLightCount) {
        this.trafficLightCount = trafficLightCount;
    }

    public boolean isShowTollCost() {
        return showTollCost;
    }

    public void setShowTollCost(boolean showTollCost) {
        this.showTollCost = showTollCost;
    }

    public int getTollCost() {
        return tollCost;
    }

    public void setTollCost(int tollCost) {
        this.tollCost = tollCost;
    }

    /**
     * Converts each NaviLatLng into a LatLng with the same latitude and longitude. A null or empty
     * argument leaves the current points untouched rather than clearing them, so earlier points,
     * or null, remain.
     */
    public void setPoints(List<NaviLatLng> points) {
        if (points != null && points.size() > 0) {
            // A new list on each non-empty call, so a list returned earlier by getPoints is not
            // changed by later calls.
            this.points = new ArrayList<>();
            for (NaviLatLng point : points) {
                this.points.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }
        }
    }

    /**
     * Null until setPoints has been called with a non-empty list.
     */
    public List<LatLng> getPoints() {
        return points;
    }

    public List<AMapTrafficStatus> getTrafficStatuses() {
        return trafficStatuses;
    }

    public void setTrafficStatuses(List<AMapTrafficStatus> trafficStatuses) {
        this.trafficStatuses = trafficStatuses;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public int getAllDistance() {
        return allDistance;
    }

    /**
     * Stores the raw distance and the text MapUtil formats from it together; the Context is passed
     * through to MapUtil for that formatting.
     */
    public void setAllDistance(@NonNull Context context, int allDistance) {
        this.allDistance = allDistance;
        this.formatDistance = MapUtil.getFormatDistance(context, allDistance);
    }

    public String getFormatDistance() {
        return formatDistance;
    }

    public int getAllTime() {
        return allTime;
    }

    /**
     * Same pattern as setAllDistance: the raw time and the text MapUtil formats from it are set
     * together.
     */
    public void setAllTime(@NonNull Context context, int allTime) {
        this.allTime = allTime;
        this.formatTime = MapUtil.getFormatUseTime(context, allTime);
    }

    public String getFormatTime() {
        return formatTime;
    }

    public int getEngineType() {
        return engineType;
    }

    public void setEngineType(int engineType) {
        this.engineType = engineType;
    }

    public String getStrategyText() {
        return strategyText;
    }

    public void setStrategyText(String strategyText) {
        this.strategyText = strategyText;
    }

    public AMapNaviPath getAMapNaviPath() {
        return aMapNaviPath;
    }

    public void setAMapNaviPath(AMapNaviPath path) {
        aMapNaviPath = path;
    }

}
