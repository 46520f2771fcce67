package net.fennora.sytaren.navi.presenter;

import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.NaviInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fennora.sytaren.navi.presenter.bean.ServiceAreaInfo;

/**
 * The latest guidance of the running navigation: roads, the next manoeuvre, what is left, and the
 * cameras and service areas ahead. The setters take each update of the SDK; clear() clears all.
 */
public class NavigationInfo {
    private String currentRoadName = "";
    private String nextRoadName = "";
    private int crossIconType;
    private int curStepRetainDistance;
    private int curStepRetainTime;
    private int retainAllDistance;
    private int retainAllTime;
    private List<AMapNaviCameraInfo> cameraInfo = new ArrayList<>();
    private List<ServiceAreaInfo> serviceAreaInfo = new ArrayList<>();

    public synchronized void clear() {
        currentRoadName = "";
        nextRoadName = "";
        crossIconType = 0;
        curStepRetainDistance = 0;
        curStepRetainTime = 0;
        retainAllDistance = 0;
        retainAllTime = 0;
        cameraInfo = new ArrayList<>();
        serviceAreaInfo = new ArrayList<>();
    }

    public synchronized void setNaviInfo(NaviInfo info) {
        currentRoadName = info.getCurrentRoadName();
        nextRoadName = info.getNextRoadName();
        crossIconType = info.getIconType();
        curStepRetainDistance = info.getCurStepRetainDistance();
        curStepRetainTime = info.getCurStepRetainTime();
        retainAllDistance = info.getPathRetainDistance();
        retainAllTime = info.getPathRetainTime();
    }

    public synchronized void setCameraInfo(AMapNaviCameraInfo[] infos) {
        cameraInfo = infos == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(infos));
    }

    public synchronized void setServiceAreaInfo(AMapServiceAreaInfo[] infos) {
        List<ServiceAreaInfo> list = new ArrayList<>();
        if (infos != null) {
            for (AMapServiceAreaInfo info : infos) {
                list.add(new ServiceAreaInfo(info));
            }
        }
        serviceAreaInfo = list;
    }

    public String getCurrentRoadName() { return currentRoadName; }
    public String getNextRoadName() { return nextRoadName; }
    public int getCrossIconType() { return crossIconType; }
    public int getCurStepRetainDistance() { return curStepRetainDistance; }
    public int getCurStepRetainTime() { return curStepRetainTime; }
    public int getRetainAllDistance() { return retainAllDistance; }
    public int getRetainAllTime() { return retainAllTime; }
    public List<AMapNaviCameraInfo> getCameraInfo() { return cameraInfo; }
    public List<ServiceAreaInfo> getServiceAreaInfo() { return serviceAreaInfo; }
}
