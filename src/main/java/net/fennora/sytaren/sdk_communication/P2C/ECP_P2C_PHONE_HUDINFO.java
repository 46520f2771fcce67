/*
 * Builds the navigation status message that the phone sends to the car head-up display. A caller
 * fills a HUDINFO holder through its setters, passes it in with setHudinfo, and can check isValid
 * before sending. preRequest then turns the holder into a JSON object, adds the phone's time zone
 * and a computed arrival timestamp, and stores the JSON text as the request body for the command
 * code from getCMD. The NAVI_ICON and NAVI_CAMERA enums give names to numeric icon and camera
 * codes, but the holder stores plain ints, so nothing in this class converts between the two.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.TimeZone;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Car connected device navigation information request
 */
public class ECP_P2C_PHONE_HUDINFO extends SendCmdProcessor {
    private static final String TAG = "ECP_P2C_PHONE_HUDINFO";
    //Car HUD
    public HUDINFO hudinfo;

    public ECP_P2C_PHONE_HUDINFO(@NonNull Context context) {
        super(context);
    }


    /**
     * Keeps the reference rather than a copy, so any later change to the same HUDINFO object still
     * shows up in the next preRequest.
     */
    public void setHudinfo(ECP_P2C_PHONE_HUDINFO.HUDINFO hudinfo) {
        this.hudinfo = hudinfo;
    }
    /** 0 */
    public final static int ECP_NAVI_STATUS_ACTIVE = 0;
    /** 1 */
    public final static int ECP_NAVI_STATUS_INACTIVE = 1;

    @Override
    public int preRequest() {
        JSONObject navi = new JSONObject();

        try {
            navi.put("status", hudinfo.getStatus());
            navi.put("currentRoad", hudinfo.getCurrentRoad());
            navi.put("carDirection", hudinfo.getCarDirection());
            navi.put("cameraType", hudinfo.getCameraType());
            navi.put("cameraSpeed", hudinfo.getCameraSpeed());
            navi.put("cameraDistance", hudinfo.getCameraDistance());
            navi.put("naviIcon", hudinfo.getNaviIcon());
            navi.put("nextRoad", hudinfo.getNextRoad());
            navi.put("roadRemainingDistance", hudinfo.getRoadRemainingDistance());
            navi.put("roadRemainingTime", hudinfo.getRoadRemainingTime());
            navi.put("destinationRemainingDistance", hudinfo.getDestinationRemainingDistance());
            navi.put("destinationRemainingTime", hudinfo.getDestinationRemainingTime());
            // The default zone ID goes out next to arriveTime, which is an absolute epoch value,
            // so the receiver gets both the instant and the phone's zone.
            TimeZone tz = TimeZone.getDefault();
            navi.put("arriveTimeZone", tz.getID());
            // arriveTime is the current time plus the remaining destination time, counted in
            // seconds. For example, 600 remaining seconds at epoch 1,000,000 ms gives 1,600,000
            // ms. Zero or a negative value leaves the current time unchanged. getTimeInMillis is
            // epoch milliseconds whatever zone the Calendar uses.
            Calendar arriveTime = Calendar.getInstance(tz);
            int destinationRemainingTime = hudinfo.getDestinationRemainingTime();
            if (destinationRemainingTime > 0) {
                arriveTime.add(Calendar.SECOND, destinationRemainingTime);
            }
            navi.put("arriveTime", arriveTime.getTimeInMillis());
            // This key is sent as 1 or 2 by the getter, never as a boolean.
            navi.put("signalIntensity", hudinfo.getSignalIntensity());
            navi.put("naviDestination", hudinfo.getNaviDestination());
        } catch (JSONException e) {
            L.e(TAG, e);
        }

        L.d(TAG, navi.toString());

        // The logged text is encoded with the platform default charset and becomes the request
        // body.
        mCmdBaseReq.setByteData(navi.toString().getBytes());

        return 0;
    }

    @Override
    public int getCMD() {
        // This is the fixed command code handed to SendCmdProcessor for this message.
        return 131344;
    }

    /**
     * Returns false when no holder has been set; otherwise it defers to HUDINFO.isValid.
     */
    public boolean isValid() {
        return hudinfo != null && hudinfo.isValid();
    }

    /**
     * A plain mutable holder with public fields and accessors. Int fields start at 0 and strings
     * start as null until a setter or direct assignment changes them.
     */
    public static class HUDINFO {
        public int status;
        public String currentRoad;
        public int carDirection;
        public int cameraType;
        public int cameraSpeed;
        public int cameraDistance;
        public int naviIcon;
        public String nextRoad;
        public int roadRemainingDistance;
        public int roadRemainingTime;
        public int destinationRemainingDistance;
        public int destinationRemainingTime;
        public boolean signalIntensity;
        public String naviDestination;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getCurrentRoad() {
            return currentRoad;
        }

        public void setCurrentRoad(String currentRoad) {
            this.currentRoad = currentRoad;
        }

        public int getCarDirection() {
            return carDirection;
        }

        public void setCarDirection(int carDirection) {
            this.carDirection = carDirection;
        }

        public int getCameraType() {
            return cameraType;
        }

        public void setCameraType(int cameraType) {
            this.cameraType = cameraType;
        }

        public int getCameraSpeed() {
            return cameraSpeed;
        }

        public void setCameraSpeed(int cameraSpeed) {
            this.cameraSpeed = cameraSpeed;
        }

        public int getCameraDistance() {
            return cameraDistance;
        }

        public void setCameraDistance(int cameraDistance) {
            this.cameraDistance = cameraDistance;
        }

        public int getNaviIcon() {
            return naviIcon;
        }

        public void setNaviIcon(int naviIcon) {
            this.naviIcon = naviIcon;
        }

        public String getNextRoad() {
            return nextRoad;
        }

        public void setNextRoad(String nextRoad) {
            this.nextRoad = nextRoad;
        }

        public int getRoadRemainingDistance() {
            return roadRemainingDistance;
        }

        public void setRoadRemainingDistance(int roadRemainingDistance) {
            this.roadRemainingDistance = roadRemainingDistance;
        }

        public int getRoadRemainingTime() {
            return roadRemainingTime;
        }

        public void setRoadRemainingTime(int roadRemainingTime) {
            this.roadRemainingTime = roadRemainingTime;
        }

        public int getDestinationRemainingDistance() {
            return destinationRemainingDistance;
        }

        public void setDestinationRemainingDistance(int destinationRemainingDistance) {
            this.destinationRemainingDistance = destinationRemainingDistance;
        }

        public int getDestinationRemainingTime() {
            return destinationRemainingTime;
        }

        public void setDestinationRemainingTime(int destinationRemainingTime) {
            this.destinationRemainingTime = destinationRemainingTime;
        }

        /**
         * true maps to 1 and false, the default, maps to 2, so the JSON never carries 0 for this
         * key.
         */
        public int getSignalIntensity() {
            return signalIntensity?1:2;
        }

        public void setSignalIntensity(boolean signalIntensity) {
            this.signalIntensity = signalIntensity;
        }

        public String getNaviDestination() {
            return naviDestination;
        }

        public void setNaviDestination(String naviDestination) {
            this.naviDestination = naviDestination;
        }

        /**
         * True when at least one route field is non-empty or non-zero. TextUtils.isEmpty treats
         * null and "" alike. status, signalIntensity and naviDestination are not checked, so a
         * holder with only those set counts as invalid.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(currentRoad)
                    || carDirection != 0
                    || cameraType != 0
                    || cameraSpeed != 0
                    || cameraDistance != 0
                    || naviIcon != 0
                    || !TextUtils.isEmpty(nextRoad)
                    || roadRemainingDistance != 0
                    || roadRemainingTime != 0
                    || destinationRemainingDistance != 0
                    || destinationRemainingTime != 0;
        }
    }

    /**
     * Maps icon names to codes 0 through 19. Its value field has package access and no getter,
     * unlike NAVI_CAMERA.
     */
    public enum NAVI_ICON {
        /**
         * <pre>
         * None type
         * </pre>
         *
         * <code>NAVI_ICON_UNDEFINED = 0;</code>
         */
        NAVI_ICON_UNDEFINED(0),
        /**
         * <pre>
         * 车辆自车位标
         * </pre>
         *
         * <code>NAVI_ICON_VEHICLE = 1;</code>
         */
        NAVI_ICON_VEHICLE(1),
        /**
         * <pre>
         * 左转
         * </pre>
         *
         * <code>NAVI_ICON_LEFT = 2;</code>
         */
        NAVI_ICON_LEFT(2),
        /**
         * <pre>
         * 右转
         * </pre>
         *
         * <code>NAVI_ICON_RIGHT = 3;</code>
         */
        NAVI_ICON_RIGHT(3),
        /**
         * <pre>
         *  左前方行驶
         * </pre>
         *
         * <code>NAVI_ICON_LEFT_FRONT = 4;</code>
         */
        NAVI_ICON_LEFT_FRONT(4),
        /**
         * <pre>
         *  右前方行驶
         * </pre>
         *
         * <code>NAVI_ICON_RIGHT_FRONT = 5;</code>
         */
        NAVI_ICON_RIGHT_FRONT(5),
        /**
         * <pre>
         * 左后方行驶
         * </pre>
         *
         * <code>NAVI_ICON_LEFT_REAR = 6;</code>
         */
        NAVI_ICON_LEFT_REAR(6),
        /**
         * <pre>
         * 右后方行驶
         * </pre>
         *
         * <code>NAVI_ICON_RIGHT_REAR = 7;</code>
         */
        NAVI_ICON_RIGHT_REAR(7),
        /**
         * <pre>
         * 掉头
         * </pre>
         *
         * <code>NAVI_ICON_TURN_LEFT = 8;</code>
         */
        NAVI_ICON_TURN_LEFT(8),
        /**
         * <pre>
         * 直行
         * </pre>
         *
         * <code>NAVI_ICON_GO_STRAIGHT = 9;</code>
         */
        NAVI_ICON_GO_STRAIGHT(9),
        /**
         * <pre>
         * 到达途经点
         * </pre>
         *
         * <code>NAVI_ICON_ARRIVE_VIA_POINT = 10;</code>
         */
        NAVI_ICON_ARRIVE_VIA_POINT(10),
        /**
         * <pre>
         * 进入环岛
         * </pre>
         *
         * <code>NAVI_ICON_ENTER_ROUNDABOUT = 11;</code>
         */
        NAVI_ICON_ENTER_ROUNDABOUT(11),
        /**
         * <pre>
         * 驶出环岛
         * </pre>
         *
         * <code>NAVI_ICON_EXIT_ROUNDABOUT = 12;</code>
         */
        NAVI_ICON_EXIT_ROUNDABOUT(12),
        /**
         * <pre>
         * 到达服务区
         * </pre>
         *
         * <code>NAVI_ICON_ARRIVE_SERVICE_AREA = 13;</code>
         */
        NAVI_ICON_ARRIVE_SERVICE_AREA(13),
        /**
         * <pre>
         * 到达收费站
         * </pre>
         *
         * <code>NAVI_ICON_ARRIVE_TOLLGATE = 14;</code>
         */
        NAVI_ICON_ARRIVE_TOLLGATE(14),
        /**
         * <pre>
         * 到达目的地
         * </pre>
         *
         * <code>NAVI_ICON_ARRIVE_DESTINATION = 15;</code>
         */
        NAVI_ICON_ARRIVE_DESTINATION(15),
        /**
         * <pre>
         * 进入隧道
         * </pre>
         *
         * <code>NAVI_ICON_ENTER_TUNNEL = 16;</code>
         */
        NAVI_ICON_ENTER_TUNNEL(16),
        /**
         * <pre>
         * 经过人行横道
         * </pre>
         *
         * <code>NAVI_ICON_PASS_CROSSWALK = 17;</code>
         */
        NAVI_ICON_PASS_CROSSWALK(17),
        /**
         * <pre>
         * 经过高架
         * </pre>
         *
         * <code>NAVI_ICON_PASS_OVERPASS = 18;</code>
         */
        NAVI_ICON_PASS_OVERPASS(18),
        /**
         * <pre>
         * 经过地下通道
         * </pre>
         *
         * <code>NAVI_ICON_PASS_UNDERGROUND = 19;</code>
         */
        NAVI_ICON_PASS_UNDERGROUND(19);

        /**
         * This is the numeric code given to each constant's constructor.
         */
        int value;

        NAVI_ICON(int value) {
            this.value = value;
        }

    }

    // HUDINFO 一级类型
    public enum NAVI_CAMERA {

        /**
         * <pre>
         * 限速摄像
         * </pre>
         *
         * <code>ECP_NAVI_CAMERA_SPEED = 0;</code>
         */
        NAVI_CAMERA_SPEED(0),
        /**
         * <pre>
         * 禁令/间谱摄像
         * </pre>
         *
         * <code>ECP_NAVI_CAMERA_SPY = 1;</code>
         */
        NAVI_CAMERA_SPY(1),
        /**
         * <pre>
         * 红绿灯摄像
         * </pre>
         *
         * <code>ECP_NAVI_CAMERA_REDLIGHT = 2;</code>
         */
        NAVI_CAMERA_REDLIGHT(2),
        /**
         * <pre>
         * 违章摄像
         * </pre>
         *
         * <code>ECP_NAVI_CAMERA_VIOLATION = 3;</code>
         */
        NAVI_CAMERA_VIOLATION(3),
        /**
         * <pre>
         * 公交车道摄像
         * </pre>
         *
         * <code>ECP_NAVI_CAMERA_BUS = 4;</code>
         */
        NAVI_CAMERA_BUS(4),
        /**
         * <pre>
         * 应急车道摄像
         * </pre>
         *
         * <code>ECP_NAVI_CAMERA_EMERGENCY = 5;</code>
         */
        NAVI_CAMERA_EMERGENCY(5),
        /**
         * This lone semicolon ends the constant list after the trailing comma, so that the field
         * and methods can follow.
         */
        ;


        NAVI_CAMERA(int value) {
            this.value = value;
        }

        int value;

        /**
         * Returns the code passed to the constructor; for example, NAVI_CAMERA_REDLIGHT gives 2.
         */
        public int getValue() {
            return value;
        }
    }

}
