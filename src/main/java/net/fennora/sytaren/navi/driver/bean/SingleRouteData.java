/*
 * Summarizes one route for display: distance and time with their formatted text, a road-status
 * bitmap, a strategy code, the names of roads passed and the traffic light count. setAllDistance
 * and setAllTime format their values through MapUtil using a Context. The one-argument constructor
 * sets only allDistance and leaves formatDistance null. getFormatWayRoad joins the road names with
 * dashes.
 */
package net.fennora.sytaren.navi.driver.bean;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.util.List;

import net.fennora.sytaren.navi.utils.MapUtil;

public class SingleRouteData {
    //总距离
    public int allDistance;
    //格式化的总距离
    public String formatDistance;
    //总时间
    public int allTime;
    //格式化的总时间
    public String formatTime;
    //路况图
    public Bitmap roadStatus;
    //导航策略
    public int stragety;
    //途径道路名称
    public List<String> wayRoad;
    //红绿灯个数
    public int trafficLightSize;

    public SingleRouteData() {
    }

    /**
     * Only the raw distance is set; formatDistance stays null until setAllDistance is called.
     */
    public SingleRouteData(int allDistance) {
        this.allDistance = allDistance;
    }

    public void setAllDistance(@NonNull Context context, int allDistance) {
        this.allDistance = allDistance;
        this.formatDistance = MapUtil.getFormatDistance(context, allDistance);

    }

    public int getAllDistance() {
        return allDistance;
    }

    public String getFormatDistance() {
        return formatDistance;
    }

    public void setAllTime(@NonNull Context context, int allTime) {
        this.allTime = allTime;
        this.formatTime = MapUtil.getFormatUseTime(context, allTime);
    }

    public int getAllTime() {
        return allTime;
    }

    public String getFormatTime() {
        return formatTime;
    }

    public void setRoadStatus(Bitmap roadStatus) {
        this.roadStatus = roadStatus;
    }

    public Bitmap getRoadStatus() {
        return roadStatus;
    }

    public void setStragety(int stragety) {
        this.stragety = stragety;
    }

    public int getStragety() {
        return stragety;
    }

    public void setWayRoad(List<String> wayRoad) {
        this.wayRoad = wayRoad;
    }

    @NonNull
    public String getFormatWayRoad() {
        String formatWayRoad = "";
        for (String roadName : wayRoad) {
            formatWayRoad += roadName + "-";
        }
        return formatWayRoad.length() > 1 ? formatWayRoad.substring(0, formatWayRoad.length() - 1) : formatWayRoad;
    }

    public void setTrafficLightSize(int trafficLightSize) {
        this.trafficLightSize = trafficLightSize;
    }

    public int getTrafficLightSize() {
        return trafficLightSize;
    }
}
