/*
 * Collects turn-by-turn guidance from map navigation callbacks for car and bike modes into one
 * shared mutable NaviInfo, then pushes it to the connected car link as status, HUD-info and
 * picture commands, and optionally to BleRespBridge. init registers three callback objects only
 * when NaviBridge enables it, and destroy unregisters them. Callbacks write fields into naviInfo
 * and then call sendNaviInfo2, either directly or through refreshNaviInfo, which also re-arms a
 * 3-second main-thread timer while navigation is active. sendNaviInfo2 drops calls closer than 500
 * ms apart. sendNaviEnd2 sends stop and hide commands and replaces naviInfo with a fresh instance.
 */
package net.fennora.sytaren.baidumap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.trinea.android.common.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sytaren.baidumap.utils.BdNaviDataManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.bridge.BleRespBridge;
import net.fennora.sytaren.bridge.NaviBridge;
import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.navi.hud.HUDManager;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_NAVI_STATUS;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_PHONE_HUDINFO;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_PHONE_HUDINFO_LANE_GUIDANCE_PICTURE;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_PHONE_HUDINFO_ROAD_JUNCTION_PICTURE;
import net.fennora.sytaren.sdk_communication.PXCBasePair;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.BitmapCompressUtils;
import net.fennora.sytaren.utils.ImageUtils;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.UmengStatisticsUtil;

/**
 * Process-wide controller whose fields are shared by the inner callback classes through
 * BMapDataController.this, so every callback reads and writes the same naviInfo and send
 * timestamps.
 */
public class BMapDataController {

    /**
     * 百度地图导航数据控制器
     */

    private static final String TAG = "BMapDataController";

    /**
     * Holder idiom: the JVM creates instance when the holder class is first initialized, so the
     * singleton is built lazily on the first get() and class initialization makes that creation
     * thread-safe.
     */
    public static class BMapDataControllerHolder{
        public static final BMapDataController instance =new BMapDataController();
        public static BMapDataController getInstance(){
            return instance;
        }
    }

    /**
     * Private, so get() is the only way to obtain the controller and all callbacks share one
     * state.
     */
    private BMapDataController() {
    }

    public static BMapDataController get(){
        return BMapDataControllerHolder.getInstance();
    }

    /**
     * Strips a leading "到达", "到" or "沿" and captures the rest in group 1. "到达" is tried before
     * "到", so "到达人民路" yields "人民路" rather than "达人民路". Without MULTILINE or DOTALL, text
     * containing a line break does not match at all.
     */
    public final Pattern roadNamePattern = Pattern.compile("^(?:到达|到|沿)(.*)$");

    /**
     * These three callback fields stay null until init runs with the feature enabled; destroy
     * null-checks each one before unregistering it.
     */
    public BMapNaviStatusCallback naviStatusCallback = null;

    public BMapNaviDataInterface naviDataInterface = null;

    public BMapBridge.BikeDataInterface bikeDataInterface = null;

    /**
     * Mutable guidance state written by every callback and read by the send methods. sendNaviEnd2
     * replaces the whole object, so a reference held across a navigation end points at the
     * discarded instance.
     */
    @NonNull
    public NaviInfo naviInfo = new NaviInfo();

    /**
     * Receives the debug text built on each successful sendNaviInfo2 pass; the second argument
     * passed there is always an empty string.
     */
    @Nullable
    public HudDebugListener hudDebugListener;

    /**
     * Gate for the BleRespBridge path: when false, sendNaviInfo2 and sendNaviEnd2 skip their BLE
     * calls but still talk to the car link.
     */
    public boolean canStartSendBleHudInfo = false;

    public BMapSendBleCallback sendBleCallback = null;


    public void setHudDebugListener(@Nullable HudDebugListener listener) {
        this.hudDebugListener = listener;
    }

    /**
     * Creates and registers the status, car data and bike data callbacks, but only when
     * NaviBridge.getImpl().enableBaidu() is true; otherwise the fields stay null and no guidance
     * ever reaches this controller.
     */
    public void init() {
        if (NaviBridge.getImpl().enableBaidu()) {
            naviStatusCallback = new BMapNaviStatusCallback();
            BdNaviDataManager.get().registerNaviStatusCallback(naviStatusCallback);
            naviDataInterface = new BMapNaviDataInterface();
            bikeDataInterface = new BMapBikeDataInterface();
            BMapBridge.get().registerNaviDataCallBack(naviDataInterface);
            BMapBridge.get().registerBikeDataCallBack(bikeDataInterface);
        }
    }

    /**
     * Checks the same flag as init and unregisters each callback that exists. The fields, naviInfo
     * and any pending delayed refresh are left as they are.
     */
    public void destroy() {
        if (NaviBridge.getImpl().enableBaidu()) {
            if (naviStatusCallback != null) {
                BdNaviDataManager.get().unregisterNaviStatusCallback(naviStatusCallback);
            }
            if (naviDataInterface != null) {
                BMapBridge.get().unregisterNaviDataCallBack(naviDataInterface);
            }
            if (bikeDataInterface != null) {
                BMapBridge.get().unregisterBikeDataCallBack(bikeDataInterface);
            }
        }
    }

    public void setBMapSendBleCallback(BMapSendBleCallback callback){
        this.sendBleCallback = callback;
    }


    public boolean isCanStartSendBleHudInfo(){ return this.canStartSendBleHudInfo;}


    /**
     * Stores the flag and notifies sendBleCallback synchronously with the new value, even when the
     * value has not changed.
     */
    public void setCanStartSendBleHudInfo(boolean canStart){
        L.d(TAG,"setCanStartSendBleHudInfo :  canStartSendBleHudInfo = " + canStart);
        this.canStartSendBleHudInfo = canStart;
        if(this.sendBleCallback != null){
            this.sendBleCallback.onStartSendBleChange(canStart);
        }
    }

    /**
     * Navigation lifecycle hooks: a start sends the "navigating" status to the car and records an
     * analytics action when the channel parameters are non-null; an exit runs the full end
     * sequence. The remaining hooks do nothing.
     */
    public final class BMapNaviStatusCallback implements BMapBridge.OnNaviStatusCallback {


        @Override
        public void onNaviStart(BMapBridge.StartType startType) {

            // Only the status goes out here; guidance values reach the car later through the data
            // callbacks.
            notifyNaviStart(BMapDataController.this);

            Map<String, String> mapParams = UmengStatisticsUtil.getParamsWithChannel();
            if(mapParams != null){
                MobclickAgent.onAction(NewMotion.START_NAVIGATION, mapParams);
            }
        }

        @Override
        public void onNaviExit(BMapBridge.StopType stopType) {
            endNavi(BMapDataController.this);
        }

        @Override
        public void onExitRoutePlan() {
        }

        @Override
        public void onHomeClick(int flag) {

        }

        @Override
        public void onRefuseProtocol() {
        }

    }

    /**
     * Car-mode guidance callbacks. Speed, remaining info, guide info, enlarged junction maps, lane
     * info and guide end act; every other hook is empty.
     */
    public final class BMapNaviDataInterface implements BMapBridge.NaviDataInterface{


        @Override
        public void onSpeedUpdate(int currSpeed, int limitSpeed) {
            // Negative speeds are clamped, for example -1 becomes 0, so the HUD never shows a
            // negative value.
            currSpeed = currSpeed < 0 ? 0 : currSpeed;

            getNaviInfo(BMapDataController.this).setSpeed(currSpeed);
            // refreshNaviInfo sends now, subject to the 500 ms throttle, and pushes the 3-second
            // fallback timer back, so a steady stream of speed updates keeps postponing the timer.
            scheduleNaviInfoRefresh(BMapDataController.this);
        }

        @Override
        public void onRemainInfoUpdate(int remainDistance, int remainTime) {
            getNaviInfo(BMapDataController.this).setRemainDis(remainDistance);
            getNaviInfo(BMapDataController.this).setRemainTime(remainTime);
            scheduleNaviInfoRefresh(BMapDataController.this);
        }

        @Override
        public void onGuideInfoUpdate(@NonNull BMapBridge.BNaviGuideInfo bNaviGuideInfo) {
            // The same icon name is stored both as turnIconName and baiduIconName and is mapped to
            // a numeric cross code; an empty name maps to 0.
            String turnIconName = bNaviGuideInfo.getTurnIconName();
            getNaviInfo(BMapDataController.this).setTurnIconName(turnIconName);
            L.d(TAG, "BMapNaviDataInterface turnIconName=" + turnIconName);
            getNaviInfo(BMapDataController.this).setBaiduIconName(bNaviGuideInfo.getTurnIconName());
            getNaviInfo(BMapDataController.this).setCrossCode(getCrossCodeForIcon(BMapDataController.this, turnIconName));
            getNaviInfo(BMapDataController.this).setCrossDestDis(bNaviGuideInfo.getDistance());
            getNaviInfo(BMapDataController.this).setRoadName(bNaviGuideInfo.getRoadName());
            // Sends directly through the throttle without touching the delayed refresh timer.
            updateNaviInfo(BMapDataController.this, true);
        }

        @Override
        public void onArriveDestination() {
        }

        @Override
        public void onLocationChange(BMapBridge.NaviLocation naviLocation) {
        }

        @Override
        public void onGuideModeChanged(int mode) {
        }

        @Override
        public void onPreferChanged(int newPrefer) {
        }

        @Override
        public void onRoadNameUpdate(String roadName) {
        }

        @Override
        public void onDayNightChanged(int dayOrNight) {
        }

        @Override
        public void onMapStateChange(int state) {
        }

        @Override
        public void onStartYawing(String bdMapUrl) {
        }

        @Override
        public void onYawingSuccess() {
        }

        @Override
        public void onArrivedWayPoint(int index) {
        }

        @Override
        public void onNotificationShow(String notify) {
        }

        @Override
        public void onYawingArriveViaPoint(int index) {
        }

        @Override
        public void onViaListRemainInfoUpdate(int[] remainDistance, int[] remainTime) {
        }

        @Override
        public void onFastExitWayInfoUpdate(int type, String name, int distance, String location) {
        }

        @Override
        public void onDiyVoiceModeChanged(int diyVoiceMode) {
        }

        @Override
        public void onHeavyTraffic() {
        }

        @Override
        public void onAutoScaleChanged(boolean autoScale) {
        }

        @Override
        public void onVoiceModeChanged(int newVoiceMode) {
        }

        @Override
        public void onHighWayInfoUpdate(int hiPosition, String roadName) {
        }

        @Override
        public void onRoadConditionInfoUpdate(double curentPosPercent, String nextRoadCondition) {
        }

        @Override
        public void onCarLogoToEndRedLineChanged(boolean show) {
        }

        @Override
        public void onMainSideBridgeUpdate(int main_side) {
        }

        @Override
        public void onFullViewModeChanged(int fullViewModel) {
        }

        @Override
        public void onMainRouteChange(int mainRouteIndex) {
        }

        @Override
        public void onEnlargeMapUpdate(BMapBridge.EnlargeMapInfo enlargeMapInfo) {
            // A null payload is ignored; otherwise the action decides between hiding the junction
            // picture and rendering the supplied view.
            if (enlargeMapInfo != null) {
                sendRoadPicture2Car(BMapDataController.this, enlargeMapInfo.getEnlargeAction(), enlargeMapInfo.getEnlargeMap());
            }
        }

        @Override
        public void onGuideViewModeChanged(int mode) {
        }

        @Override
        public void onRoadEnlargeViewChanged(boolean isShow) {
        }

        @Override
        public void onLaneInfoUpdate(int action, List<BMapBridge.BNavLineInfo> bNavLineItems) {
            // Passed on unchanged; action 2 hides the lane picture, and any other value renders
            // the list.
            sendLaneGuidancePicture2Car(BMapDataController.this, action, bNavLineItems);
        }

        @Override
        public void onOverSpeed(int currentSpeed, int limitSpeed) {
        }

        @Override
        public void onNaviGuideEnd() {
            // Guide end triggers the same end sequence as onNaviExit, so the car receives the stop
            // and hide commands whichever callback arrives.
            endNavi(BMapDataController.this);
        }
    }

    /**
     * Bike-mode callbacks writing into the same naviInfo. nextRouteName caches the upcoming road
     * from simple map info and serves as a fallback road name in onRoadGuideTextUpdate.
     */
    public final class BMapBikeDataInterface implements BMapBridge.BikeDataInterface {

        public String nextRouteName = "";

        /**
         * True when the string holds any digit, for example "G15"; null or empty gives false.
         */
        public boolean containsNumber(String str) {
            if (str == null || str.isEmpty()) {
                return false;
            }
            return str.matches(".*\\d.*");
        }

        @Override
        public void onGetRouteDetailInfo(BMapBridge.IBikeRouteDetailInfo iBikeRouteDetailInfo) {
            // Only stores the speed, cast to float; it is sent with the next send triggered by
            // another callback or by the timer.
            getNaviInfo(BMapDataController.this).setSpeed((float) iBikeRouteDetailInfo.getSpeed());
        }

        @Override
        public void onRoadGuideTextUpdate(CharSequence charSequence, CharSequence charSequence1) {
            // String.equals is used, so this holds only when charSequence is a String with exactly
            // that text, not an equal-looking Spannable. When it holds, the icon is forced to a
            // fixed icon name and its cross code.
            if ("GPS信号弱".equals(charSequence)) {
                getNaviInfo(BMapDataController.this).setBaiduIconName("bsdk_drawable_rg_ic_gps.png");
                getNaviInfo(BMapDataController.this).setCrossCode(getCrossCodeForIcon(BMapDataController.this, "bsdk_drawable_rg_ic_gps.png"));
                L.d(TAG,"GPS信号弱  诱导信息  ");
            }

            // Road name fallback order: the weak-signal text itself, then the road extracted from
            // the first text, then from the second, then the cached nextRouteName, then "当前道路".
            // For example, a first text without a prefix and a second text "到达人民路" give "人民路".
            String str = "GPS信号弱".equals(charSequence) ? "GPS信号弱" : extractRoadName(BMapDataController.this, charSequence);
            if (TextUtils.isEmpty(str)) {
                str = extractRoadName(BMapDataController.this, charSequence1);
            }
            if (TextUtils.isEmpty(str) && !TextUtils.isEmpty(nextRouteName)) {
                str = nextRouteName;
            }
            if (TextUtils.isEmpty(str)) {
                str = "当前道路";
            }
            getNaviInfo(BMapDataController.this).setRoadName(str);

            L.d(TAG, "BMapBikeDataInterface guideOne=" + charSequence + " guideTwo=" + charSequence1 + getNaviInfo(BMapDataController.this));
            updateNaviInfo(BMapDataController.this, true);
        }

        @Override
        public void onRemainTimeUpdate(int remainTime) {
            // Stored without sending; the value goes out with the next send.
            getNaviInfo(BMapDataController.this).setRemainTime(remainTime);
        }

        @Override
        public void onRemainDistanceUpdate(int remainDis) {
            L.d(TAG, "BMapBikeDataInterface remainDistance=" + remainDis);
            // Stored without sending, like the remaining time.
            getNaviInfo(BMapDataController.this).setRemainDis(remainDis);
        }

        @Override
        public void onSimpleMapInfoUpdate(BMapBridge.IBikeSimpleMapInfo iBikeSimpleMapInfo) {
            // Above 1000, values whose remainder modulo 100 is at least 50 drop by 50: 1260
            // becomes 1210, 1240 stays 1240, and 1000 itself is left alone because the test is
            // strictly greater.
            int nextDistance = iBikeSimpleMapInfo.getDistToNextGP();
            if (nextDistance > 1000) {
                nextDistance = nextDistance % 100 >= 50 ? nextDistance - 50 : nextDistance;
            }
            int totalDistance = iBikeSimpleMapInfo.getParagraphLength();
            // Replaced on every update and may be null; the fallback in onRoadGuideTextUpdate uses
            // TextUtils.isEmpty, which treats null as empty.
            nextRouteName = iBikeSimpleMapInfo.getNextRouteName();
            L.d(TAG, "BMapBikeDataInterface distToNextGP=" + nextDistance + " paragraphLength=" + totalDistance + " nextRouteName=" + nextRouteName);
            getNaviInfo(BMapDataController.this).setCrossDestDis(nextDistance);
            scheduleNaviInfoRefresh(BMapDataController.this);
        }

        @Override
        public void onRouteGuideIconInfoUpdate(BMapBridge.IBikeRouteIconInfo iBikeRouteIconInfo) {
            String iconName = iBikeRouteIconInfo.getIconName();
            // Depends on the road name set earlier by onRoadGuideTextUpdate: while it is still the
            // weak-signal text, every incoming icon is replaced by the fixed icon until a later
            // text update changes the road name.
            if ("GPS信号弱".equals(getNaviInfo(BMapDataController.this).getRoadName())) {
                L.d(TAG,"GPS信号弱  图标  ");
                iconName = "bsdk_drawable_rg_ic_gps.png";
            }

            getNaviInfo(BMapDataController.this).setBaiduIconName(iconName);
            getNaviInfo(BMapDataController.this).setCrossCode(getCrossCodeForIcon(BMapDataController.this, iconName));
            L.d(TAG, "BMapBikeDataInterface iconName=" + iconName + getNaviInfo(BMapDataController.this));
            updateNaviInfo(BMapDataController.this, true);
        }

        @Override
        public void onArriveDest() {
            L.d(TAG, "BMapBikeDataInterface onArriveDest ");
            // Arrival runs the full end sequence, the same as car-mode exit.
            endNavi(BMapDataController.this);
        }

    }

    // ---------------------

    public long lastNaviSendTime = System.currentTimeMillis();

    /**
     * Sends only when more than 500 ms have passed since the last send and navigation is active;
     * dropped calls are not queued. lastNaviSendTime starts at construction time, so for example
     * with last = 1000, a call at 1400 is dropped and one at 1501 is sent. sendDefaultNaviInfo
     * sets it to 0 to force a send.
     */
    public final void sendNaviInfo2() {
        final long curTime = System.currentTimeMillis();
        if (curTime - lastNaviSendTime > 500 && BMapBridge.get().isNavigation()) {
            NaviInfo naviInfo= this.naviInfo;
            String naviDestination = "";
            BMapBridge.RoutePlanInfo routePlanInfo = BMapBridge.get().getRoutePlanInfo();
            if (routePlanInfo != null && routePlanInfo.endNode != null &&
                    (!TextUtils.isEmpty(routePlanInfo.endNode.name) ||
                            !TextUtils.isEmpty(routePlanInfo.endNode.description))) {
                // Prefers the end node's name over its description and keeps at most 30
                // characters, so a 45-character name is cut to its first 30.
                naviDestination = TextUtils.isEmpty(routePlanInfo.endNode.name) ? routePlanInfo.endNode.description : routePlanInfo.endNode.name;
                int MAX_LENGTH = 30;
                if (naviDestination.length() > MAX_LENGTH) {
                    naviDestination = naviDestination.substring(0, MAX_LENGTH);
                }
            }
            // Written into the shared naviInfo before the car send, so the car HUD always receives
            // the freshly computed destination.
            naviInfo.setNaviDestination(naviDestination);
            L.d(TAG, "sendNaviInfo:" + naviInfo);
            lastNaviSendTime = curTime;

            // The car HUD info goes out before the BLE branch below blanks the destination, so
            // only the BLE path loses it.
            sendHudInfo2Car(true);
            if (canStartSendBleHudInfo) {
                // The destination is blanked for BLE unless the HUD supports destinations or the
                // debug HUD-icon display is on; the next send recomputes it at the assignment
                // above.
                if (!HUDManager.isSupportNaviHudDestination()&&!DebugManager.get().isShowHudIcon()){//destination 蓝牙 名称显示
                    naviInfo.setNaviDestination("");
                }
                // The BLE packet is skipped while cross code, distance and road name are all at
                // their defaults, for example right after sendNaviEnd2 created a fresh NaviInfo
                // with 0, 0 and null.
                if (naviInfo.getCrossCode() != 0 || naviInfo.getCrossDestDis() != 0 || !TextUtils.isEmpty(naviInfo.getRoadName())) {
                    BleRespBridge.getImpl().sendNaviInfo(naviInfo.getCrossCode(), naviInfo.getCrossDestDis(), naviInfo.getRoadName(),
                            naviInfo.getSpeed(), naviInfo.getRemainDis(), naviInfo.getRemainTime(),naviInfo.getNaviDestination());
                }
            }

            // The values below only feed the log line and the debug listener; nothing here is sent
            // to a device.
            int max = HUDManager.maxNaviIcon;
            String icon = naviInfo.getBaiduIconName();

            String  msg = "max:"+max+" icon: "+icon+" 原始:"+BMapHudIconChangeUtil.Companion.getAllHudIcon(naviInfo.getBaiduIconName())
                    +" ->" + BMapHudIconChangeUtil.Companion.getBaiduHudIconCode(naviInfo.getBaiduIconName())
                    +"->"+naviInfo.getCrossCode()+" "+naviInfo.getCrossDestDis()+" 米 "+naviInfo.getRoadName();
            L.d(TAG, "sendNaviInfo()  :" + msg);
            if (hudDebugListener != null) {
                hudDebugListener.onHudInfoChange(msg, "");
            }
        }
    }

    /**
     * Returns silently when the car link is not connecting, so a status change made while
     * disconnected is not retried.
     */
    public final void sendNavigationStatus2Car2(boolean isNavigation) {
        L.d(TAG, "sendNavigationStatus2Car() isNavigation =" + isNavigation);
        PXCBasePair pxcInstance = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        if (!pxcInstance.isConnecting()) {
            return;
        }
        ECP_P2C_NAVI_STATUS navi_status = new ECP_P2C_NAVI_STATUS(MainApplication.getInstance());
        navi_status.setNaviStatus(isNavigation);
        pxcInstance.addSendCmdIfConnected(navi_status);
    }

    /**
     * While navigating, sends status 0 with the turn code, roads, distances, time and destination,
     * and queues it only if hudinfo.isValid(). Otherwise it sends status 1 with no guidance fields
     * and always queues it.
     */
    public final void sendHudInfo2Car(boolean isNavi) {
        PXCBasePair pxcInstance = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        if (!pxcInstance.isConnecting()) {
            return;
        }
        ECP_P2C_PHONE_HUDINFO hudinfo = new ECP_P2C_PHONE_HUDINFO(MainApplication.getInstance());
        ECP_P2C_PHONE_HUDINFO.HUDINFO info = new ECP_P2C_PHONE_HUDINFO.HUDINFO();
        if(isNavi) {
            info.setStatus(0);
            info.setNaviIcon(naviInfo.getCrossCode());
            // This local naviInfo shadows the field, which is why the remaining lines use
            // this.naviInfo; when the bridge returns null, the current road is simply left unset.
            BMapBridge.NavigationInfo naviInfo = BMapBridge.get().getNavigationInfo();
            if (naviInfo != null) {
                info.setCurrentRoad(naviInfo.getCurrentRoad());
            }
            info.setNextRoad(this.naviInfo.getRoadName());
            info.setRoadRemainingDistance(this.naviInfo.getCrossDestDis());
            info.setDestinationRemainingDistance(this.naviInfo.getRemainDis());
            info.setDestinationRemainingTime(this.naviInfo.getRemainTime());
            info.setNaviDestination(this.naviInfo.getNaviDestination());
            hudinfo.setHudinfo(info);
            if (hudinfo.isValid())
                pxcInstance.addSendCmdIfConnected(hudinfo);
        } else {
            info.setStatus(1);
            hudinfo.setHudinfo(info);
            pxcInstance.addSendCmdIfConnected(hudinfo);
        }
    }


    /**
     * Builds a junction-picture command in its hide state; it is skipped when the car link is not
     * connecting.
     */
    public final void sendHideRoadPicture2Car() {
        L.d(TAG, "sendHideRoadPicture2Car");
        PXCBasePair pxcInstance = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        if (!pxcInstance.isConnecting()) {
            return;
        }
        ECP_P2C_PHONE_HUDINFO_ROAD_JUNCTION_PICTURE mPhoneHudInfoRoadJunctionPicture = new ECP_P2C_PHONE_HUDINFO_ROAD_JUNCTION_PICTURE(MainApplication.getInstance());
        mPhoneHudInfoRoadJunctionPicture.hide();
        pxcInstance.addSendCmdIfConnected(mPhoneHudInfoRoadJunctionPicture);
    }

    /**
     * Same as the junction hide, for the lane guidance picture; the variable name is reused from
     * the junction method.
     */
    public final void sendHideLaneGuidancePicture2Car() {
        L.d(TAG, "sendHideLaneGuidancePicture2Car");
        PXCBasePair pxcInstance = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        if (!pxcInstance.isConnecting()) {
            return;
        }
        ECP_P2C_PHONE_HUDINFO_LANE_GUIDANCE_PICTURE mPhoneHudInfoRoadJunctionPicture = new ECP_P2C_PHONE_HUDINFO_LANE_GUIDANCE_PICTURE(MainApplication.getInstance());
        mPhoneHudInfoRoadJunctionPicture.hide();
        pxcInstance.addSendCmdIfConnected(mPhoneHudInfoRoadJunctionPicture);
    }

    /**
     * Re-sends the current state on demand, only when the customization response supports it.
     * While navigating, it resets the throttle timestamp to 0 so sendNaviInfo2 cannot be dropped,
     * sends the status and info, and restarts the 3-second timer. Otherwise it runs the end
     * sequence, which also resets naviInfo.
     */
    public void sendDefaultNaviInfo() {
        if (CustomMadeManager.get().getNonNullResponse().supportBaiduNavi()) {
            L.d(TAG, "sendDefaultNaviInfo");
            if (BMapBridge.get().isNavigation()) {
                lastNaviSendTime = 0;
                L.d(TAG, "sendNaviStart");
                sendNavigationStatus2Car2(true);
                sendNaviInfo2();
                // Removing before posting keeps at most one pending refresh for this runnable.
                CBThreadPoolExecutor.removeOnMainDelayRunnable(delayedNaviInfoRefresh);
                if (BMapBridge.get().isNavigation()) {
                    CBThreadPoolExecutor.runOnMainThread(delayedNaviInfoRefresh, 3000);
                }
            } else {
                sendNaviEnd2();
            }
        }
    }

    /**
     * Plain holder for the guidance values. Fields default to 0 or null, so readers must tolerate
     * null strings; toString feeds the log lines.
     */
    public static final class NaviInfo {
        public int crossCode;
        public String baiduIconName;
        public int crossDestDis;
        public String roadName;
        public float speed;
        public int remainDis;
        public int remainTime;
        public String turnIconName;
        public String naviDestination;

        public String getBaiduIconName() {
            return baiduIconName;
        }

        public int getCrossCode() {
            return crossCode;
        }

        public int getCrossDestDis() {
            return crossDestDis;
        }

        public String getNaviDestination() {
            return this.naviDestination;
        }

        public int getRemainDis() {
            return remainDis;
        }

        public int getRemainTime() {
            return remainTime;
        }

        public String getRoadName() {
            return roadName;
        }

        public float getSpeed() {
            return speed;
        }

        public String getTurnIconName() {
            return turnIconName;
        }

        public void setBaiduIconName(String baiduIconName) {
            this.baiduIconName = baiduIconName;
        }

        public void setCrossCode(int crossCode) {
            this.crossCode = crossCode;
        }

        public void setCrossDestDis(int crossDestDis) {
            this.crossDestDis = crossDestDis;
        }

        public void setNaviDestination(String naviDestination) {
            this.naviDestination = naviDestination;
        }

        public void setRemainDis(int remainDis) {
            this.remainDis = remainDis;
        }

        public void setRemainTime(int remainTime) {
            this.remainTime = remainTime;
        }

        public void setRoadName(String roadName) {
            this.roadName = roadName;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public void setTurnIconName(String turnIconName) {
            this.turnIconName = turnIconName;
        }

        @Override
        public String toString() {
            return "NaviInfo{" +
                    "crossCode=" + crossCode +
                    ", baiduIconName='" + baiduIconName + '\'' +
                    ", crossDestDis=" + crossDestDis +
                    ", roadName='" + roadName + '\'' +
                    ", speed=" + speed +
                    ", remainDis=" + remainDis +
                    ", remainTime=" + remainTime +
                    ", turnIconName='" + turnIconName + '\'' +
                    ", naviDestination='" + naviDestination + '\'' +
                    '}';
        }
    }

    /**
     * Each of the four car commands checks the connection on its own, so some may be skipped while
     * the rest are sent. naviInfo is then replaced so values from this session cannot leak into
     * the next one. A pending delayed refresh still runs but sends nothing and does not re-arm
     * while isNavigation() is false.
     */
    public final void sendNaviEnd2() {
        L.d(TAG, "sendNaviEnd");

        sendNavigationStatus2Car2(false);
        sendHudInfo2Car(false);
        sendHideRoadPicture2Car();
        sendHideLaneGuidancePicture2Car();

        naviInfo = new NaviInfo();

        if (canStartSendBleHudInfo) {
            BleRespBridge.getImpl().sendNaviEnd();
        }
    }

    /**
     * The static helpers take the controller explicitly; this one sends only the navigating
     * status.
     */
    public static void notifyNaviStart(BMapDataController controller) {
        L.d(TAG, "sendNaviStart");
        controller.sendNavigationStatus2Car2(true);
    }

    /**
     * Delegates to the throttled sendNaviInfo2; the boolean does not change the path.
     */
    public static void updateNaviInfo(BMapDataController controller, boolean isImportantInfo) {
        controller.sendNaviInfo2();
    }

    /**
     * Self-rescheduling loop: each run sends, subject to the throttle, and posts itself again
     * after 3000 ms while navigation is active, so the car gets periodic updates even when no
     * callback fires. Timer-driven sends pass the 500 ms throttle unless another send happened in
     * the last 500 ms.
     */
    public final void refreshNaviInfo() {
        sendNaviInfo2();
        CBThreadPoolExecutor.removeOnMainDelayRunnable(delayedNaviInfoRefresh);
        if (BMapBridge.get().isNavigation()) {
            CBThreadPoolExecutor.runOnMainThread(delayedNaviInfoRefresh, 3000);
        }
    }

    /**
     * Kept as one field so the same Runnable object is posted and removed; a fresh method
     * reference each time could not be found by removeOnMainDelayRunnable.
     */
    public final Runnable delayedNaviInfoRefresh = this::refreshNaviInfo;

    /**
     * Junction and lane pictures have separate 500 ms windows, so one kind of picture never blocks
     * the other; both start at construction time.
     */
    public long lastRoadPictureSendTime = System.currentTimeMillis();
    public long lastLanePictureSendTime = System.currentTimeMillis();

    /**
     * Requires the car link to be connecting and the car to have enabled road pictures. HIDE
     * bypasses the throttle. A show within 500 ms of the previous attempt is dropped, and the
     * timestamp is updated before the view type and bitmap checks, so a rejected attempt still
     * uses up the window.
     */
    public static void sendRoadPicture2Car(BMapDataController controller, BMapBridge.Action action, View view) {
        PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        if (!(pxcForCar.isConnecting() && pxcForCar.isDownloadRoadPicture2Car())) {
            L.w(TAG, "sendRoadPicture2Car: !(pxcForCar.isConnecting() " +
                    "&& pxcForCar.isDownloadRoadPicture2Car())");
            return;
        }
        if (action == BMapBridge.Action.HIDE) {
            controller.sendHideRoadPicture2Car();
            return;
        }
        long curTime = System.currentTimeMillis();
        if (curTime - controller.lastRoadPictureSendTime <= 500) {
            return;
        }
        controller.lastRoadPictureSendTime = curTime;
        if (!(view instanceof ImageView) ) {
            return;
        }

        Drawable drawable = ((ImageView) view).getDrawable();
        Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
        if (bitmap == null) {
            L.e(TAG, "sendRoadPicture2Car bitmap==null");
            return;
        }
        L.d(TAG, "sendShowRoadPicture2Car bitmap=" + bitmap);

        PXCBasePair pxcInstance = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        if (!pxcInstance.isConnecting()) {
            return;
        }
        // The picture is scaled by BitmapCompressUtils with factor 0.5 before being attached to
        // the show command.
        Bitmap bitmapRescaled = BitmapCompressUtils.scaleBitmap(bitmap, 0.5f);
        ECP_P2C_PHONE_HUDINFO_ROAD_JUNCTION_PICTURE mPhoneHudInfoRoadJunctionPicture =
                new ECP_P2C_PHONE_HUDINFO_ROAD_JUNCTION_PICTURE(MainApplication.getInstance());
        mPhoneHudInfoRoadJunctionPicture.show(bitmapRescaled);
        pxcInstance.addSendCmdIfConnected(mPhoneHudInfoRoadJunctionPicture);
    }

    /**
     * Requires a connecting link with lane pictures enabled. Action 2 hides without throttling;
     * other actions are throttled to 500 ms, and the timestamp is consumed even when the list then
     * turns out to be null or empty.
     */
    public static void sendLaneGuidancePicture2Car(BMapDataController controller, int action, List<BMapBridge.BNavLineInfo> bNavLineItems) {
        PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        if (!(pxcForCar.isConnecting() && pxcForCar.isEnableDownloadLaneGuidancePicture())) {
            L.w(TAG, "sendLaneGuidancePicture2Car: !(pxcForCar.isConnecting() " +
                    "&& pxcForCar.isEnableDownloadLaneGuidancePicture())");
            return;
        }
        if (action == 2) {
            controller.sendHideLaneGuidancePicture2Car();
            return;
        }

        long curTime = System.currentTimeMillis();
        if (curTime - controller.lastLanePictureSendTime <= 500) {
            return;
        }
        controller.lastLanePictureSendTime = curTime;
        if (bNavLineItems == null || bNavLineItems.size() == 0) {
            L.e(TAG, "sendLaneGuidancePicture2Car bNavLineItems is null or size == 0");
            return;
        }

        // lane icons are drawn side by side into one bitmap
        int width = 0;
        // The width sums every icon's intrinsic width, while the height is taken from the last
        // icon only. For example, icons 40×60, 40×60 and 50×60 give a 130×60 bitmap. Every
        // drawable must report positive intrinsic sizes, or Bitmap.createBitmap throws
        // IllegalArgumentException.
        int height = 0;
        for (BMapBridge.BNavLineInfo bNavLineInfo : bNavLineItems) {
            Drawable drawable = bNavLineInfo.getDrawable();
            width = width + drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        int left = 0;
        for (BMapBridge.BNavLineInfo bNavLineInfo : bNavLineItems) {
            Drawable drawable = bNavLineInfo.getDrawable();
            int iconWidth = drawable.getIntrinsicWidth();
            int iconHeight = drawable.getIntrinsicHeight();
            // Each icon is drawn from the top at its own height, advancing left by its width: 0,
            // 40, 80 in the example above. Shorter icons leave transparent space below them, and
            // taller ones are clipped.
            drawable.setBounds(left, 0, left + iconWidth, iconHeight);
            drawable.draw(canvas);
            left += iconWidth;
        }

        // Detaches the canvas so it holds no reference to the bitmap and cannot draw into it after
        // this point.
        canvas.setBitmap(null);

        L.d(TAG, "sendShowLaneGuidancePicture2Car bitmap=" + bitmap);

        PXCBasePair pxcInstance = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        if (!pxcInstance.isConnecting()) {
            return;
        }
        ECP_P2C_PHONE_HUDINFO_LANE_GUIDANCE_PICTURE mPhoneHudInfoLaneGuidancePicture =
                new ECP_P2C_PHONE_HUDINFO_LANE_GUIDANCE_PICTURE(MainApplication.getInstance());
        mPhoneHudInfoLaneGuidancePicture.show(bitmap);
        pxcInstance.addSendCmdIfConnected(mPhoneHudInfoLaneGuidancePicture);
    }

    /**
     * Returns the live object, not a copy, so callers' setters change what the next send
     * transmits.
     */
    public static NaviInfo getNaviInfo(BMapDataController controller) {
        return controller.naviInfo;
    }

    public static void endNavi(BMapDataController controller) {
        controller.sendNaviEnd2();
    }

    public static void scheduleNaviInfoRefresh(BMapDataController controller){
        controller.refreshNaviInfo();
    }

    /**
     * A null or empty name returns 0 without a lookup; otherwise the code comes from
     * BMapHudIconChangeUtil.
     */
    public static int getCrossCodeForIcon(BMapDataController controller, String turnIconName) {
        return StringUtils.isEmpty(turnIconName)
                ? 0
                : BMapHudIconChangeUtil.Companion.getBaiduHudIconCode(turnIconName);
    }

    /**
     * Returns null for null or empty text, for no match, or for an empty group, for example "到达".
     * The emptiness check runs before trim, so "到 " returns an empty string, which callers'
     * TextUtils.isEmpty also treats as empty; "沿 人民路 " returns "人民路".
     */
    public static String extractRoadName(BMapDataController controller, CharSequence guideText) {
        String roadName = null;
        if (guideText != null && !TextUtils.isEmpty(guideText)) {
            Matcher matcher = controller.roadNamePattern.matcher(guideText);
            if (matcher.find()) {
                String group = matcher.group(1);
                if (!TextUtils.isEmpty(group)) {
                    roadName = group.trim();
                }
            }
        }
        return roadName;
    }

    /**
     * Debug hook called after each successful sendNaviInfo2 pass with the formatted icon and
     * distance summary.
     */
    public interface HudDebugListener {
        /**
         * HUD的调试信息
         * */
        void onHudInfoChange(String msg, String turnIconName);
    }

    /**
     * Notified from setCanStartSendBleHudInfo on every call, with the value just stored.
     */
    public interface BMapSendBleCallback {
        void onStartSendBleChange(boolean canStart);
    }
}
