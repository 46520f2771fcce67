// Stand-in for the navi SDK's AMapNavi (served in navi-3dmap, but its route engine is the SDK's native library,
// which this machine can't load): plans a route through the given points (no road network: straight legs from
// start through the waypoints to the end, its length and time from the distance), runs an emulated navigation
// along it (one step a second at the set speed) or a GPS navigation on the positions handed in, and tells the
// listeners as the SDK does: route result, start, location, guidance (NaviInfo), arrival. Only the members the
// program calls.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.enums.TravelStrategy;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;
import com.amap.api.navi.model.StandInPaths;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AMapNavi {
    private static final int ERROR_START_POINT = 3;
    private static final int ERROR_END_POINT = 6;
    private static final double DRIVE_SPEED = 40 / 3.6;
    private static final double RIDE_SPEED = 15 / 3.6;
    private static final double ELE_BIKE_SPEED = 20 / 3.6;
    private static AMapNavi instance;
    private static boolean ttsPlaying;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "AMapNavi-emulator");
        thread.setDaemon(true);
        return thread;
    });
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<>();
    private final List<TTSPlayListener> ttsListeners = new CopyOnWriteArrayList<>();
    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
    private final NaviSetting naviSetting;
    private int nextRouteId = 12;
    private int selectedId = -1;
    private double speed = DRIVE_SPEED;
    private int emulatorSpeed = 60;
    private int broadcastMode;
    private boolean speaking = true;
    private NaviLatLng lastPosition;
    /** 0 when not navigating, else 1 (GPS) or 2 (emulator). */
    private int naviType;
    private double travelled;
    private ScheduledFuture<?> ticking;

    private AMapNavi(Context context) {
        this.context = context.getApplicationContext();
        naviSetting = newSetting(this.context);
    }

    /** The served NaviSetting, made without the native engine's control (its type has no Java name). */
    private static NaviSetting newSetting(Context context) {
        try {
            return (NaviSetting) NaviSetting.class.getConstructors()[0].newInstance(context, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized AMapNavi getInstance(Context context) throws AMapException {
        if (context == null) {
            throw new AMapException("context is null");
        }
        if (instance == null) {
            instance = new AMapNavi(context);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.stopNavi();
            instance.clock.shutdownNow();
            instance.listeners.clear();
            instance = null;
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void setFullLinkLogCallback(FullLinkLogCallback callback) {
        // the engine's full-link log comes from its native core: there is none to hand on
    }

    public static void setTtsPlaying(boolean playing) {
        ttsPlaying = playing;
    }

    public static boolean isTtsPlaying() {
        return ttsPlaying;
    }

    /** The multiple-route strategy that the flags ask for, as the SDK numbers them (10-20). */
    public int strategyConvert(boolean congestion, boolean avoidHighway, boolean avoidCost, boolean prioritiseHighway,
                               boolean multipleRoute) {
        if (prioritiseHighway) {
            return congestion ? 20 : 19;
        }
        if (avoidHighway && avoidCost) {
            return congestion ? 18 : 16;
        }
        if (avoidHighway) {
            return congestion ? 15 : 13;
        }
        if (avoidCost) {
            return congestion ? 17 : 14;
        }
        return congestion ? 12 : 10;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public void addParallelRoadListener(ParallelRoadListener listener) {
        // no road network, so no parallel road is ever found to tell of
    }

    public void removeParallelRoadListener(ParallelRoadListener listener) {
    }

    public void addAimlessModeListener(AimlessModeListener listener) {
        // cruise (aimless) information comes from road data the stand-in doesn't hold
    }

    public void removeAimlessModeListener(AimlessModeListener listener) {
    }

    public void addTTSPlayListener(TTSPlayListener listener) {
        ttsListeners.add(listener);
    }

    public void removeTTSPlayListener(TTSPlayListener listener) {
        ttsListeners.remove(listener);
    }

    public void setMultipleRouteNaviMode(boolean multiple) {
    }

    public void setIsUseExtraGPSData(boolean use) {
    }

    /** A position from the app's own GPS: where the car is; in a GPS navigation it moves the guidance on. */
    public void setExtraGPSData(int type, Location location) {
        lastPosition = new NaviLatLng(location.getLatitude(), location.getLongitude());
        AMapNaviPath path = getNaviPath();
        if (naviType == 1 && path != null) {
            List<NaviLatLng> points = path.getCoordList();
            int nearest = 0;
            for (int i = 1; i < points.size(); i++) {
                if (StandInPaths.distance(points.get(i), lastPosition)
                        < StandInPaths.distance(points.get(nearest), lastPosition)) {
                    nearest = i;
                }
            }
            travelled = Math.max(travelled, StandInPaths.length(points, 0, nearest));
            if (location.hasSpeed() && location.getSpeed() > 0) {
                speed = location.getSpeed();
            }
            main.post(this::guide);
        }
    }

    public void setUseInnerVoice(boolean inner, boolean textOut) {
    }

    public void setSoTimeout(int timeout) {
    }

    public void setConnectionTimeout(int timeout) {
    }

    public void setCarInfo(AMapCarInfo carInfo) {
    }

    public NaviSetting getNaviSetting() {
        return naviSetting;
    }

    public void setTrafficStatusUpdateEnabled(boolean enabled) {
        naviSetting.setTrafficStatusUpdateEnabled(enabled);
    }

    public void setTrafficSignalEnable(boolean enabled) {
    }

    public void setEmulatorNaviSpeed(int kmh) {
        emulatorSpeed = kmh;
    }

    public boolean setBroadcastMode(int mode) {
        broadcastMode = mode;
        return true;
    }

    public void switchParallelRoad(int type) {
        // no road network: there is no parallel road to switch to
    }

    public void startAimlessMode(int mode) {
    }

    public void stopAimlessMode() {
    }

    public void startSpeak() {
        speaking = true;
    }

    public void stopSpeak() {
        speaking = false;
    }

    /** Speaks the text (told to the TTS listeners) unless speaking is stopped; forcePlay speaks it anyway. */
    public boolean playTTS(String text, boolean forcePlay) {
        if (!speaking && !forcePlay) {
            return false;
        }
        for (TTSPlayListener listener : ttsListeners) {
            listener.onPlayStart(text);
            listener.onPlayEnd(text);
        }
        return true;
    }

    public boolean calculateDriveRoute(NaviPoi start, NaviPoi end, List<NaviPoi> wayPoints, int strategy) {
        return calculate(start, wayPoints, end, DRIVE_SPEED, 0);
    }

    public boolean calculateRideRoute(NaviPoi start, List<NaviPoi> wayPoints, NaviPoi end, TravelStrategy strategy) {
        return calculate(start, wayPoints, end, RIDE_SPEED, 1);
    }

    public boolean calculateEleBikeRoute(NaviPoi start, NaviPoi end, TravelStrategy strategy) {
        return calculate(start, null, end, ELE_BIKE_SPEED, 1);
    }

    /** A new route from where the car is to the end of the route driven, through its waypoints not yet passed. */
    public boolean reCalculateRoute(int strategy) {
        AMapNaviPath path = getNaviPath();
        if (path == null) {
            return false;
        }
        List<NaviLatLng> points = new ArrayList<>();
        points.add(lastPosition != null ? lastPosition : path.getStartPoint());
        List<NaviLatLng> route = path.getCoordList();
        for (int i = 1; i < route.size(); i++) {
            if (StandInPaths.length(route, 0, i) > travelled) {
                points.add(route.get(i));
            }
        }
        return plan(points, DRIVE_SPEED, 0);
    }

    private boolean calculate(NaviPoi start, List<NaviPoi> wayPoints, NaviPoi end, double metresPerSecond, int type) {
        List<NaviLatLng> points = new ArrayList<>();
        NaviLatLng from = start != null && start.getCoordinate() != null
                ? new NaviLatLng(start.getCoordinate().latitude, start.getCoordinate().longitude) : lastPosition;
        if (from == null) {
            return fail(ERROR_START_POINT, type);
        }
        points.add(from);
        if (wayPoints != null) {
            for (NaviPoi way : wayPoints) {
                if (way != null && way.getCoordinate() != null) {
                    points.add(new NaviLatLng(way.getCoordinate().latitude, way.getCoordinate().longitude));
                }
            }
        }
        if (end == null || end.getCoordinate() == null) {
            return fail(ERROR_END_POINT, type);
        }
        points.add(new NaviLatLng(end.getCoordinate().latitude, end.getCoordinate().longitude));
        return plan(points, metresPerSecond, type);
    }

    private boolean plan(List<NaviLatLng> points, double metresPerSecond, int type) {
        int id = nextRouteId++;
        paths.clear();
        paths.put(id, StandInPaths.build(points, metresPerSecond, ""));
        speed = metresPerSecond;
        if (naviType != 0) {
            // re-planned while navigating: the navigation goes on along the new route
            selectedId = id;
            travelled = 0;
        }
        AMapCalcRouteResult result = new AMapCalcRouteResult();
        result.setErrorCode(0);
        result.setRouteid(new int[] {id});
        result.setCalcRouteType(type);
        main.post(() -> {
            for (AMapNaviListener listener : listeners) {
                listener.onCalculateRouteSuccess(result);
            }
        });
        return true;
    }

    private boolean fail(int code, int type) {
        AMapCalcRouteResult result = new AMapCalcRouteResult(code);
        result.setErrorCode(code);
        result.setCalcRouteType(type);
        main.post(() -> {
            for (AMapNaviListener listener : listeners) {
                listener.onCalculateRouteFailure(result);
            }
        });
        return false;
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return new HashMap<>(paths);
    }

    public boolean selectRouteId(int id) {
        if (!paths.containsKey(id)) {
            return false;
        }
        selectedId = id;
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return paths.get(selectedId);
    }

    /** The online engine (0): the only one the stand-in has. */
    public int getEngineType() {
        return 0;
    }

    /** Starts a GPS (1) or emulated (2) navigation along the selected route. */
    public boolean startNavi(int type) {
        if (getNaviPath() == null || (type != 1 && type != 2)) {
            return false;
        }
        stopTicking();
        naviType = type;
        travelled = 0;
        main.post(() -> {
            for (AMapNaviListener listener : listeners) {
                listener.onStartNavi(type);
            }
            guide();
        });
        if (type == 2) {
            speed = emulatorSpeed / 3.6;
            ticking = clock.scheduleAtFixedRate(() -> main.post(() -> {
                travelled += speed;
                guide();
            }), 1, 1, TimeUnit.SECONDS);
        }
        return true;
    }

    public void stopNavi() {
        stopTicking();
        naviType = 0;
    }

    public boolean readNaviInfo() {
        if (naviType == 0) {
            return false;
        }
        main.post(this::guide);
        return true;
    }

    public void refreshNaviInfo() {
        readNaviInfo();
    }

    private void stopTicking() {
        if (ticking != null) {
            ticking.cancel(false);
            ticking = null;
        }
    }

    /** Tells the listeners where the car is on the route and what lies ahead; at the end, the arrival. */
    private void guide() {
        AMapNaviPath path = getNaviPath();
        if (naviType == 0 || path == null) {
            return;
        }
        List<NaviLatLng> points = path.getCoordList();
        double total = path.getAllLength();
        double at = Math.min(travelled, total);
        int step = 0;
        while (step < points.size() - 2 && StandInPaths.length(points, 0, step + 1) <= at) {
            step++;
        }
        NaviLatLng from = points.get(step);
        NaviLatLng to = points.get(step + 1);
        double leg = StandInPaths.distance(from, to);
        double into = at - StandInPaths.length(points, 0, step);
        double f = leg == 0 ? 1 : Math.min(1, into / leg);
        NaviLatLng here = new NaviLatLng(from.getLatitude() + f * (to.getLatitude() - from.getLatitude()),
                from.getLongitude() + f * (to.getLongitude() - from.getLongitude()));
        lastPosition = here;
        AMapNaviLocation location = new AMapNaviLocation();
        location.setCoord(here);
        location.setBearing(StandInPaths.bearing(from, to));
        location.setSpeed((float) (speed * 3.6));
        location.setTime(System.currentTimeMillis());
        location.setCurStepIndex(step);
        location.setMatchStatus(1);
        NaviInfo info = new NaviInfo();
        info.setNaviType(naviType);
        info.setPathId(selectedId);
        info.setCurStep(step);
        info.setCurrentSpeed((int) Math.round(speed * 3.6));
        int stepLeft = (int) Math.round(leg - into);
        int pathLeft = (int) Math.round(total - at);
        info.setCurStepRetainDistance(Math.max(stepLeft, 0));
        info.setCurStepRetainTime((int) Math.round(Math.max(stepLeft, 0) / speed));
        info.setPathRetainDistance(pathLeft);
        info.setPathRetainTime((int) Math.round(pathLeft / speed));
        // the end of this leg: a waypoint (10) or the destination (15)
        info.setIconType(step + 1 == points.size() - 1 ? 15 : 10);
        for (AMapNaviListener listener : listeners) {
            listener.onLocationChange(location);
            listener.onNaviInfoUpdate(info);
        }
        if (pathLeft <= 0) {
            int type = naviType;
            stopNavi();
            for (AMapNaviListener listener : listeners) {
                listener.onArriveDestination();
                if (type == 2) {
                    listener.onEndEmulatorNavi();
                }
            }
        }
    }
}
