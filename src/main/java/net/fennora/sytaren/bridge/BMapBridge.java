package net.fennora.sytaren.bridge;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;

import com.baidu.mapapi.SDKInitializer;

import java.util.List;

import net.sytaren.baidumap.event.ListenerImp;
import net.sytaren.baidumap.utils.BdNaviDataManager;
import net.fennora.sytaren.utils.L;

/**
 * The app's side of the Baidu map: whether it is on, its authorisation (key and device), the vehicle
 * it plans for, and the navigation it runs, whose guidance data goes to the registered listeners.
 */
public class BMapBridge {
    private static final String TAG = "BMapBridge";
    private static final String META_API_KEY = "com.baidu.lbsapi.API_KEY";
    private static final BMapBridge instance = new BMapBridge();

    private final ListenerImp<NaviDataInterface> naviDataCallbacks = new ListenerImp<>();
    private final ListenerImp<BikeDataInterface> bikeDataCallbacks = new ListenerImp<>();
    private final ListenerImp<RoutePlanListener> routePlanListeners = new ListenerImp<>();
    private final ListenerImp<OnMapStatusCallback> mapStatusCallbacks = new ListenerImp<>();
    private volatile boolean authKeyResult;
    private volatile boolean authMiniResult;
    private volatile Vehicle vehicle = Vehicle.CAR;

    public static BMapBridge get() {
        return instance;
    }

    public boolean enableBMap() {
        return NaviBridge.getImpl().enableBaidu();
    }

    /** Authorises the manifest's app key for this device; the listener hears the licence server's answer. */
    public void initialize(Context context, boolean isUtdid, boolean isB2B, LicenseListener l) {
        String apiKey = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            apiKey = metaData != null ? metaData.getString(META_API_KEY) : null;
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, "initialize " + e);
        }
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        L.d(TAG, "initialize isUtdid=" + isUtdid + " isB2B=" + isB2B);
        SDKInitializer.requestAuth(apiKey, deviceId, (code, msg) -> {
            authKeyResult = code == 0;
            answer(l, code, msg);
        });
    }

    /** Authorises the app key for the car's device id (the moto and bike navigation need it). */
    public void loadMiniAuth(String apiKey, String deviceId, LicenseListener l) {
        SDKInitializer.requestAuth(apiKey, deviceId, (code, msg) -> {
            authMiniResult = code == 0;
            answer(l, code, msg);
        });
    }

    private static void answer(LicenseListener l, int code, String msg) {
        if (l == null) {
            return;
        }
        if (code == 0) {
            l.onSuccess(true);
        } else {
            l.onError(code, msg);
        }
    }

    public boolean getAuthKeyResult() {
        return authKeyResult;
    }

    public boolean getAuthMiniResult() {
        return authMiniResult;
    }

    public Vehicle getVehicleType() {
        return vehicle;
    }

    public void setVehicleType(@NonNull Vehicle vehicle) {
        L.d(TAG, "setVehicleType " + vehicle);
        this.vehicle = vehicle;
    }

    /** The vehicle of a single supported navigation mode: 1 car, 2 moto, else bike. */
    public Vehicle valueVehicleOf(int supportMode) {
        if (supportMode == Vehicle.CAR.value) {
            return Vehicle.CAR;
        }
        return supportMode == Vehicle.MOTOR.value ? Vehicle.MOTOR : Vehicle.BIKE;
    }

    public boolean isNavigation() {
        return BdNaviDataManager.get().isNavigation();
    }

    public void stopNavigation(StopType stopType) {
        BdNaviDataManager.get().notifyNaviExit(stopType);
    }

    public RoutePlanInfo getRoutePlanInfo() {
        return BdNaviDataManager.get().getRoutePlanInfo();
    }

    public NavigationInfo getNavigationInfo() {
        return BdNaviDataManager.get().getNavigationInfo();
    }

    public void registerNaviDataCallBack(NaviDataInterface callback) {
        naviDataCallbacks.register(callback);
    }

    public void unregisterNaviDataCallBack(NaviDataInterface callback) {
        naviDataCallbacks.unregister(callback);
    }

    public void registerBikeDataCallBack(BikeDataInterface callback) {
        bikeDataCallbacks.register(callback);
    }

    public void unregisterBikeDataCallBack(BikeDataInterface callback) {
        bikeDataCallbacks.unregister(callback);
    }

    public void registerRoutePlanListener(RoutePlanListener listener) {
        routePlanListeners.register(listener);
    }

    public void unregisterRoutePlanListener(RoutePlanListener listener) {
        routePlanListeners.unregister(listener);
    }

    public void registerMapStatusCallback(OnMapStatusCallback callback) {
        mapStatusCallbacks.register(callback);
    }

    public void unregisterMapStatusCallback(OnMapStatusCallback callback) {
        mapStatusCallbacks.unregister(callback);
    }

    /** The guidance engine's car data, handed to each registered listener. */
    public void dispatchNaviData(java.util.function.Consumer<NaviDataInterface> event) {
        naviDataCallbacks.notifyAll(event);
    }

    /** The guidance engine's bike data, handed to each registered listener. */
    public void dispatchBikeData(java.util.function.Consumer<BikeDataInterface> event) {
        bikeDataCallbacks.notifyAll(event);
    }

    public enum Vehicle {
        CAR(1), MOTOR(2), BIKE(4);
        public final int value;

        Vehicle(int value) {
            this.value = value;
        }
    }

    public enum StartType { DEFAULT, CLICK, SPEECH }

    public enum StopType { DEFAULT, CLICK, SPEECH, AUTH }

    public enum RoutePlanType { DEFAULT, SPEECH }

    public enum Action { SHOW, HIDE }

    public enum RoutePlanError {
        ERROR_NO_NETWORK, ERROR_LICENSE, ERROR_MOTO_NO_UUID, ERROR_MOTO_AUTH, ERROR_BIKE_NO_UUID, ERROR_BIKE_AUTH
    }

    public interface LicenseListener {
        void onError(int errorCode, String msg);

        void onSuccess(boolean statusCode);
    }

    public interface OnNaviStatusCallback {
        void onNaviStart(StartType startType);

        void onNaviExit(StopType stopType);

        void onExitRoutePlan();

        void onHomeClick(int flag);

        void onRefuseProtocol();
    }

    public interface RoutePlanListener extends OnNaviStatusCallback {
        void onRoutePlanStart();

        void onRoutePlanSuccess();

        void onRoutePlanFailed(RoutePlanError error);
    }

    public interface NaviViewInterface {
        void onNaviBackClick();
    }

    public interface OnMapStatusCallback {
        void onMapLoaded(int naviType, long loadTime);
    }

    public interface NaviDataInterface {
        void onSpeedUpdate(int currSpeed, int limitSpeed);
        void onRemainInfoUpdate(int remainDistance, int remainTime);
        void onGuideInfoUpdate(@NonNull BNaviGuideInfo bNaviGuideInfo);
        void onArriveDestination();
        void onLocationChange(NaviLocation naviLocation);
        void onGuideModeChanged(int mode);
        void onPreferChanged(int newPrefer);
        void onRoadNameUpdate(String roadName);
        void onDayNightChanged(int dayOrNight);
        void onMapStateChange(int state);
        void onStartYawing(String bdMapUrl);
        void onYawingSuccess();
        void onArrivedWayPoint(int index);
        void onNotificationShow(String notify);
        void onYawingArriveViaPoint(int index);
        void onViaListRemainInfoUpdate(int[] remainDistance, int[] remainTime);
        void onFastExitWayInfoUpdate(int type, String name, int distance, String location);
        void onDiyVoiceModeChanged(int diyVoiceMode);
        void onHeavyTraffic();
        void onAutoScaleChanged(boolean autoScale);
        void onVoiceModeChanged(int newVoiceMode);
        void onHighWayInfoUpdate(int hiPosition, String roadName);
        void onRoadConditionInfoUpdate(double curentPosPercent, String nextRoadCondition);
        void onCarLogoToEndRedLineChanged(boolean show);
        void onMainSideBridgeUpdate(int main_side);
        void onFullViewModeChanged(int fullViewModel);
        void onMainRouteChange(int mainRouteIndex);
        void onEnlargeMapUpdate(EnlargeMapInfo enlargeMapInfo);
        void onGuideViewModeChanged(int mode);
        void onRoadEnlargeViewChanged(boolean isShow);
        void onLaneInfoUpdate(int action, List<BNavLineInfo> bNavLineItems);
        void onOverSpeed(int currentSpeed, int limitSpeed);
        void onNaviGuideEnd();
    }

    public interface BikeDataInterface {
        void onGetRouteDetailInfo(IBikeRouteDetailInfo iBikeRouteDetailInfo);
        void onRoadGuideTextUpdate(CharSequence charSequence, CharSequence charSequence1);
        void onRemainTimeUpdate(int remainTime);
        void onRemainDistanceUpdate(int remainDis);
        void onSimpleMapInfoUpdate(IBikeSimpleMapInfo iBikeSimpleMapInfo);
        void onRouteGuideIconInfoUpdate(IBikeRouteIconInfo iBikeRouteIconInfo);
        void onArriveDest();
    }

    public interface IBikeRouteDetailInfo {
        double getSpeed();
    }

    public interface IBikeSimpleMapInfo {
        int getDistToNextGP();
        int getParagraphLength();
        String getNextRouteName();
    }

    public interface IBikeRouteIconInfo {
        String getIconName();
    }

    /** The next manoeuvre: its turn icon, the distance to it and the road after it. */
    public static class BNaviGuideInfo {
        private final String turnIconName;
        private final int distance;
        private final String roadName;

        public BNaviGuideInfo(String turnIconName, int distance, String roadName) {
            this.turnIconName = turnIconName;
            this.distance = distance;
            this.roadName = roadName;
        }

        public String getTurnIconName() {
            return turnIconName;
        }

        public int getDistance() {
            return distance;
        }

        public String getRoadName() {
            return roadName;
        }
    }

    public static class NaviLocation {
        public double latitude;
        public double longitude;
    }

    /** The junction picture to show or hide. */
    public static class EnlargeMapInfo {
        private final Action enlargeAction;
        private final View enlargeMap;

        public EnlargeMapInfo(Action enlargeAction, View enlargeMap) {
            this.enlargeAction = enlargeAction;
            this.enlargeMap = enlargeMap;
        }

        public Action getEnlargeAction() {
            return enlargeAction;
        }

        public View getEnlargeMap() {
            return enlargeMap;
        }
    }

    /** One lane's arrow picture. */
    public static class BNavLineInfo {
        private final Drawable drawable;

        public BNavLineInfo(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public static class RoutePlanNode {
        public String name;
        public String description;

        public RoutePlanNode(String name, String description) {
            this.name = name;
            this.description = description;
        }
    }

    public static class RoutePlanInfo {
        public RoutePlanNode endNode;
        public RoutePlanType routePlanType = RoutePlanType.DEFAULT;

        public RoutePlanInfo(RoutePlanNode endNode) {
            this.endNode = endNode;
        }
    }

    public static class NavigationInfo {
        private String currentRoad = "";

        public String getCurrentRoad() {
            return currentRoad;
        }

        public void setCurrentRoad(String currentRoad) {
            this.currentRoad = currentRoad;
        }
    }

    /** A map view of the given type finished loading. */
    public void notifyMapLoaded(int naviType, long loadTime) {
        mapStatusCallbacks.notifyAll(c -> c.onMapLoaded(naviType, loadTime));
    }

    /** Drives the last planned route again; onCar: the car's screen is connected and shows it. */
    public void planRouteContinue(Context context, boolean onCar) {
        RoutePlanInfo plan = getRoutePlanInfo();
        L.d(TAG, "planRouteContinue plan=" + plan + " onCar=" + onCar);
        if (plan == null || isNavigation()) {
            return;
        }
        BdNaviDataManager.get().notifyRoutePlanStart(plan);
        BdNaviDataManager.get().notifyNaviStart(StartType.DEFAULT, plan);
    }

    /** Leaves the route planning: the navigation listeners hear it. */
    public void onExitRoutePlan() {
        BdNaviDataManager.get().notifyExitRoutePlan();
    }

    /** Plans the current route again, to the same end. */
    public void onRefreshRoutePlan(Context context) {
        RoutePlanInfo plan = getRoutePlanInfo();
        L.d(TAG, "onRefreshRoutePlan plan=" + plan);
        if (plan != null) {
            BdNaviDataManager.get().notifyRoutePlanStart(plan);
        }
    }

    /** A place of a search: its name, address, position and Baidu id. */
    public static class SuggestionInfo {
        private String key;
        private String address;
        private double latitude;
        private double longitude;
        private String uid;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

    /** A route planning event, handed to each registered route plan listener. */
    public void dispatchRoutePlan(java.util.function.Consumer<RoutePlanListener> event) {
        routePlanListeners.notifyAll(event);
    }
}
