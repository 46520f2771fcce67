/*
 * Holds one navigation update: turn code, distance to the next crossing, remaining distance and
 * time, destination, speed and road name. Apart from status, every field has a setter, and none of
 * them checks its value. The only constructor sets status to NAVI_ING (0x33).
 */
package net.fennora.sytaren.hud.protocol.bean;

public class NaviInfo {
    public static final byte NAVI_ING = 0x33;
    public static final byte NAVI_END = 0x35;
    public static final byte MAX_ROAD_NAME_LEN = 60;

    /**
     * This field is final and assigned only in the constructor, so every NaviInfo reports
     * NAVI_ING. This class never assigns NAVI_END.
     */
    public final byte status;
    public int crossCode;
    public int crossDestDis;
    public int remainDis;
    public int remainTime;
    public String naviDestination;
    /**
     * speed is a float, while every distance and time field is an int.
     */
    public float speed;
    public String roadName;

    public NaviInfo() {
        this.status = NAVI_ING;
    }

    public int getCrossCode() {
        return crossCode;
    }

    public void setCrossCode(int crossCode) {
        this.crossCode = crossCode;
    }

    public int getCrossDestDis() {
        return crossDestDis;
    }

    public void setCrossDestDis(int crossDestDis) {
        this.crossDestDis = crossDestDis;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getRemainDis() {
        return remainDis;
    }

    public void setRemainDis(int remainDis) {
        this.remainDis = remainDis;
    }

    public int getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    public String getNaviDestination() {
        return naviDestination;
    }

    public void setNaviDestination(String naviDestination) {
        this.naviDestination = naviDestination;
    }

    public byte getStatus() {
        return status;
    }
}
