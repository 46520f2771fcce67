/*
 * Holds one navigation snapshot: turn icon, distance to the next step, current road name, speed,
 * and the distance and time left on the path. The fields are public and the getters and setters
 * only read and write them. Nothing validates, converts or defaults the values, so units and
 * ranges are whatever the producer stores.
 */
package net.fennora.sytaren.ble.wrapper;

/**
 * Writing a field directly and calling its setter have the same effect, because the accessors add
 * no logic.
 */
public class NaviInfoWrapper {

    /** 转向图标 */
    public int iconType;
    /** 下一目标距离 */
    public int currStepRetainDistance;
    /**
     * Stays null until set, because no constructor or setter supplies a default.
     */
    public String currentRoadName;
    /** 当前速度 */
    public int currentSpeed;
    /** 剩余距离 */
    public int pathRetainDistance;
    /** 剩余时间 */
    public int pathRetainTime;

    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public int getCurrStepRetainDistance() {
        return currStepRetainDistance;
    }

    public void setCurrStepRetainDistance(int currStepRetainDistance) {
        this.currStepRetainDistance = currStepRetainDistance;
    }

    public String getCurrentRoadName() {
        return currentRoadName;
    }

    public void setCurrentRoadName(String currentRoadName) {
        this.currentRoadName = currentRoadName;
    }

    public int getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(int currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    public void setPathRetainDistance(int pathRetainDistance) {
        this.pathRetainDistance = pathRetainDistance;
    }

    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public void setPathRetainTime(int pathRetainTime) {
        this.pathRetainTime = pathRetainTime;
    }
}
