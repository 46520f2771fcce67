package com.galvato.miaokong.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.navi.NaviSetting;
import com.amap.apis.utils.core.api.AMapUtilCoreApi;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.example.amap_flutter_search.AmapFlutterSearchPlugin;
import com.galvato.miaokong.Start;

import net.fennora.server.AppServer;
import net.fennora.sytaren.EcActivity;
import net.fennora.sytaren.HomeBaseActivity;
import net.fennora.sytaren.PhoneStandardRoot;
import net.fennora.sytaren.baidumap.BMapDataController;
import net.fennora.sytaren.baidumap.layer.BaiduMapLayer;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.sytaren.baidumap.communication.DataInputManager;
import net.sytaren.baidumap.model.StoragePoiInfo;
import net.sytaren.baidumap.utils.StoragePoiManager;
import net.sytaren.baidumap.view.SearchSpeechView;
import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.HttpResponseCallbackImpl;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.bluetooth.AccessoryRadio;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.common.httpapi.AppServerEnv;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.mapengine.MapEngineController;
import net.fennora.sytaren.navi.NewMapView;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.database.dao.UserDestinationsDao;
import net.fennora.sytaren.navi.database.dao.UserHistoryDao;
import net.fennora.sytaren.navi.database.model.SearchAddress;
import net.fennora.sytaren.navi.driver.ClickSelectDriver;
import net.fennora.sytaren.navi.driver.bean.DriverData;
import net.fennora.sytaren.navi.driver.bean.SearchResultDriverData;
import net.fennora.sytaren.navi.layer.AMapLayer;
import net.fennora.sytaren.navi.layer.WechatSendLocationGuideLayer;
import net.fennora.sytaren.navi.layer.driver.MirrorFollowDriver;
import net.fennora.sytaren.navi.layer.driver.MirrorRouteDriver;
import net.fennora.sytaren.navi.layer.driver.MirrorSearchDetailDriver;
import net.fennora.sytaren.navi.model.LocationInfo;
import net.fennora.sytaren.navi.utils.SearchResultUtil;
import net.fennora.sytaren.navi.driver.model.BaseSearchModel;
import net.fennora.sytaren.amap3d.database.YoungSQLiteOpenHelper;
import android.database.Cursor;
import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.rxjava3.core.Observable;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.navi.map_license.MapLicenseManager;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.navi.presenter.NavigationSetting;
import net.fennora.sytaren.navi.presenter.inter.callback.NavigationTtsCallback;
import net.fennora.sytaren.navi.presenter.inter.listener.IPlanRoutesListener;
import net.fennora.sytaren.navi.driver.bean.RouteData;
import net.fennora.sytaren.navi.state.CarType;
import net.fennora.sytaren.navi.state.NavigationPage;
import net.fennora.sytaren.navi.state.NavigationStopType;
import net.fennora.sytaren.navi.utils.AMapMotoLicenseUtil;
import net.fennora.sytaren.navi.utils.NaviRingPlayUtil;
import net.fennora.sytaren.navi.utils.PSNChecker;
import net.fennora.sytaren.navi.utils.WechatSendMsgUtils;
import net.fennora.sytaren.navi.utils.WeatherPresenter;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_ENABLE_DOWNLOAD_PHONE_AUDIO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_ENABLE_DOWNLOAD_PHONE_HUD;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_START;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_TTS_DATA;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_QUERY_WEATHER;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_NAVI_STATUS;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_WEATHER_RESULT;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.weather.entity.WeatherInfo;
import net.sytaren.baidumap.utils.BdNaviDataManager;
import net.sytaren.baidumap.bridge.EngineBaiduBridge;
import net.sytaren.engine.map.baidu.bridge.EngineBaiduBridgeImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.flutter.embedding.engine.FlutterEngine;

import standin.amap.AMapWebServer;
import standin.ble.BleAccessory;
import standin.carlink.HeadUnit;
import standin.carlink.LicenseServer;

/**
 * Navigation and maps driven from the running program: each job's steps are one method here that
 * returns what it saw; run prints it, the job's test asserts on it.
 */
public final class NaviJobs {
    static final int HUDINFO = 131344;

    private NaviJobs() {
    }

    public static void run(Activity home) throws Exception {
        print("amap_flutter_search channel", searchChannel(home));
        print("engine", engine(home));
        print("Baidu relay", baiduRelay(home));
        print("Baidu map forward", baiduMapForward(home));
        print("Baidu map home button", baiduMapHomeButton(home));
        print("location", location(home));
        print("map drivers", mapDrivers(home));
        print("click select", clickSelect(home));
        print("click select favourite", clickSelectFavorite(home));
        print("Baidu map pages", baiduPages(home));
        print("weather to the car", weatherToCar(home));
        print("weather cache", weatherCache(home));
        print("licence", licence(home));
        print("PSN", psn(home));
        print("WeChat push", wechat(home));
        print("young.db", youngDb(home));
        print("prompt sounds", promptSounds(home));
    }

    static void print(String job, String seen) {
        System.out.println("[navi] " + job + ": " + seen);
    }

    /** The phone home as the host opens it (the SDK started first), for a job's test. */
    public static ActivityController<EcActivity> openHome(Application app) {
        // an earlier test's car link may still hold 10922
        if (PXCService.sInstance != null) {
            PXCService.sInstance.release();
        }
        EcManager.getManager().preInit(app, "FENNORA_APP_KEY_PLACEHOLDER");
        Start.freshStart(app);
        return Robolectric.buildActivity(EcActivity.class).setup();
    }

    public static void closeHome(ActivityController<EcActivity> home) {
        LayerManager.get().releasePhoneImpl();
        // the Baidu navigation's relay that the home's start registered (the next home registers its own)
        BMapDataController.get().destroy();
        home.pause().stop().destroy();
        Start.stopSdk();
    }

    public static void idleUntil(HeadUnit car, List<HeadUnit.Frame> got, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            if (car != null) {
                car.received.drainTo(got);
            }
            Thread.sleep(20);
        }
    }

    /** The car leaves; returns once the phone has seen the link go. */
    static void unlink(Activity home, HeadUnit car) throws InterruptedException {
        car.close();
        for (int i = 0; i < 4 && PXCService.getInstance(home).getPXCForCar().isConnecting(); i++) {
            idleUntil(null, null, () -> !PXCService.getInstance(home).getPXCForCar().isConnecting());
        }
    }

    static String linked(Activity home) {
        PXCForCar link = PXCService.getInstance(home).getPXCForCar();
        return "car linked " + link.isConnecting() + " (takes HUD info " + link.isPhoneHUDDownload2Car() + ")";
    }

    static List<String> carGot(List<HeadUnit.Frame> got, int cmd) {
        List<String> texts = new ArrayList<>();
        for (HeadUnit.Frame f : got) {
            if (f.cmd == cmd) {
                texts.add(f.text());
            }
        }
        return texts;
    }

    /** AMap's web server (its stand-in) that the jobs after the search channel ask, while one is open. */
    static AMapWebServer amap;
    static int amapUsers;

    /**
     * Opens AMap's web server as the program reaches it: Dart gives the search SDK the privacy consent and the key on
     * the amap_flutter_search channel (as the search job's Dart does), AMap's net proxy setting names the server. It
     * holds the places around 人民广场 (twelve petrol stations within 3 km of it) and the live weather and forecast of
     * 黄浦区. Each open is closed by closeAmap.
     */
    public static AMapWebServer openAmap(Context context) throws Exception {
        if (amapUsers++ > 0) {
            return amap;
        }
        amap = new AMapWebServer();
        amap.put(new AMapWebServer.Place("人民广场", "广场", 31.2304, 121.4737, "上海市", "上海市", "021", "黄浦区",
                "310101", "人民大道"));
        // at the location job's fix (its GPS fix as AMap's coordinates)
        amap.put(new AMapWebServer.Place("上海市人民政府", "政府机构", 31.2285, 121.4782, "上海市", "上海市", "021", "黄浦区",
                "310101", "人民大道200号"));
        for (int i = 1; i <= 12; i++) {
            amap.put(new AMapWebServer.Place("中石化加油站(" + i + "号站)", "加油站", 31.2304 + i * 0.002, 121.4737, "上海市",
                    "上海市", "021", "黄浦区", "310101", "西藏中路" + i + "号"));
        }
        amap.put(new AMapWebServer.Weather("上海市", "黄浦区", "310101", "雷阵雨", 19, "东南", "4", 85, "2026-12-16 12:00:00")
                .day("2026-12-16", 3, "雷阵雨", "小雨", 21, 15, "东南", "4")
                .day("2026-12-17", 4, "多云", "晴", 18, 11, "北", "≤3"));
        AMapUtilCoreApi.setNetProxy((host, path) -> host.endsWith(".amap.com") ? amap.hostAndPort() : null);
        FlutterEngine engine = new FlutterEngine(context.getApplicationContext());
        try {
            engine.getPlugins().add(new AmapFlutterSearchPlugin());
            consentAndKey(engine);
        } finally {
            engine.destroy();
        }
        return amap;
    }

    /** Dart's privacy consent and key for the search SDK, on the amap_flutter_search channel; the replies. */
    static List<String> consentAndKey(FlutterEngine engine) {
        Map<String, Object> privacy = new HashMap<>();
        privacy.put("hasContains", true);
        privacy.put("hasShow", true);
        privacy.put("hasAgree", true);
        List<String> replies = new ArrayList<>();
        replies.addAll(Start.callDart(engine.getDartExecutor(), "amap_flutter_search", "updatePrivacyStatement", privacy));
        Map<String, Object> key = new HashMap<>();
        key.put("android", "test-key");
        replies.addAll(Start.callDart(engine.getDartExecutor(), "amap_flutter_search", "setApiKey", key));
        return replies;
    }

    public static void closeAmap() {
        if (--amapUsers == 0) {
            AMapUtilCoreApi.setNetProxy(null);
            amap.stop();
            amap = null;
        }
    }

    /** How many times the server was asked on this path. */
    static long asked(String path) {
        return amap.paths.stream().filter(path::equals).count();
    }

    /**
     * The amap_flutter_search channel as Dart calls it on an engine with the plugin registered as the launcher
     * registers it: privacy, key, an empty keyword, a keyword and a search around, the served SDK asking AMap's web
     * server (its stand-in on loopback, holding four places; AMap's net proxy setting names it for AMap's hosts).
     */
    public static String searchChannel(Activity home) throws Exception {
        AMapWebServer server = new AMapWebServer();
        server.put(new AMapWebServer.Place("中石化加油站(南京西路)", "加油站", 31.2315, 121.4712, "上海市", "上海市", "021",
                "黄浦区", "310101", "南京西路1号"));
        server.put(new AMapWebServer.Place("中石油加油站(世纪大道)", "加油站", 31.2397, 121.4998, "上海市", "上海市", "021",
                "浦东新区", "310115", "世纪大道8号"));
        server.put(new AMapWebServer.Place("人民广场", "广场", 31.2304, 121.4737, "上海市", "上海市", "021", "黄浦区",
                "310101", "人民大道"));
        server.put(new AMapWebServer.Place("中石化加油站(长安街)", "加油站", 39.9087, 116.3975, "北京市", "北京市", "010",
                "东城区", "110101", "长安街1号"));
        AMapUtilCoreApi.setNetProxy((host, path) -> host.endsWith(".amap.com") ? server.hostAndPort() : null);
        FlutterEngine engine = new FlutterEngine(home.getApplicationContext());
        try {
            // registered as MainActivity registers it (its instrument_nav neighbour would start the SDK a second time)
            engine.getPlugins().add(new AmapFlutterSearchPlugin());
            List<String> replies = consentAndKey(engine);
            StringBuilder seen = new StringBuilder("updatePrivacyStatement and setApiKey answer " + replies.size() + " replies");
            Map<String, Object> empty = new HashMap<>();
            empty.put("keyword", "");
            seen.append("; empty keyword -> ").append(search(engine, "searchKeyword", empty));
            Map<String, Object> keyword = new HashMap<>();
            keyword.put("keyword", "加油站");
            keyword.put("city", "021");
            seen.append("; searchKeyword 加油站 -> ").append(search(engine, "searchKeyword", keyword));
            Map<String, Object> around = new HashMap<>(keyword);
            around.put("latitude", 31.23);
            around.put("longitude", 121.47);
            around.put("radius", 1000);
            seen.append("; searchAround 1000 m -> ").append(search(engine, "searchAround", around));
            // a second search asked before the first one's answer: each call gets its own answer
            List<String> first = Start.callDart(engine.getDartExecutor(), "amap_flutter_search", "searchKeyword", keyword);
            List<String> second = search(engine, "searchAround", around);
            idleUntil(null, null, () -> !first.isEmpty());
            seen.append("; two at once -> ").append(first.size()).append(" + ").append(second.size()).append(" replies");
            return seen + "; the server was asked " + server.paths.stream().filter(p -> p.startsWith("/v5/place")).count()
                    + " searches";
        } finally {
            engine.destroy();
            AMapUtilCoreApi.setNetProxy(null);
            server.stop();
        }
    }

    /** A search's replies, a list of places given by their names and districts. */
    static List<String> search(FlutterEngine engine, String method, Map<String, Object> args) throws Exception {
        List<String> replies = Start.callDart(engine.getDartExecutor(), "amap_flutter_search", method, args);
        idleUntil(null, null, () -> !replies.isEmpty());
        List<String> seen = new ArrayList<>();
        for (String reply : replies) {
            Matcher place = Pattern.compile("district=([^,}]+).*?name=([^,}]+)").matcher(reply);
            StringBuilder names = new StringBuilder();
            while (place.find()) {
                names.append(names.length() == 0 ? "" : ", ").append(place.group(2)).append(" ").append(place.group(1));
            }
            seen.add(reply.startsWith("success") ? "[" + names + "]" : reply);
        }
        return seen;
    }

    /**
     * The navigation engine with the car linked: a route planned by the navi SDK (its engine's stand-in), an
     * emulated navigation started on it as the debug page's setting asks, its guidance, a re-plan and the user's
     * stop, and what the car got of it.
     */
    public static String engine(Activity home) throws Exception {
        Context app = home.getApplicationContext();
        // the host's AMap privacy consent (the Flutter side's map plugin gives it once the user agrees)
        NaviSetting.updatePrivacyShow(app, true, true);
        NaviSetting.updatePrivacyAgree(app, true);
        HeadUnit car = Start.linkCar(home);
        // the car takes the phone's HUD info
        car.sendJson(ECP_C2P_ENABLE_DOWNLOAD_PHONE_HUD.CMD, "{\"hud\":true}");
        List<HeadUnit.Frame> got = new ArrayList<>();
        NaviDataManager manager = NaviDataManager.get();
        manager.init(app, 0);
        List<RouteData> routes = new ArrayList<>();
        List<String> plan = new ArrayList<>();
        NaviLatLng end = new NaviLatLng(31.2200, 121.4700);
        manager.planRoutes(app, new NaviLatLng(31.2304, 121.4737), end, null, new IPlanRoutesListener() {
            @Override
            public void onPlanSuccess(ArrayList<RouteData> found) {
                routes.addAll(found);
                for (RouteData route : found) {
                    plan.add(route.getAMapNaviPath().getAllLength() + " m");
                }
            }

            @Override
            public void onPlanFailure(int code, String message) {
                plan.add(code + " " + message);
            }
        });
        idleUntil(null, null, () -> !plan.isEmpty());
        StringBuilder seen = new StringBuilder(linked(home) + "; plan: " + plan);
        if (routes.isEmpty()) {
            unlink(home, car);
            return seen.toString();
        }
        // the debug page's "emulate navigation"
        DebugManager.get().setEmulateNavigation(true);
        manager.lastHudUpdateTime = 0;
        manager.startNavigation(routes.get(0).getRouteId(), end, null, true);
        // the start's guidance, then the car moved on (a step a second)
        idleUntil(car, got, () -> carGot(got, HUDINFO).size() >= 2);
        seen.append("; emulated start: navigating ").append(NaviDataManager.isOnNavigation())
                .append(", car got status ").append(carGot(got, ECP_P2C_NAVI_STATUS.CMD))
                .append(" and HUD ").append(hud(carGot(got, HUDINFO)));
        got.clear();
        // the SDK tells of a weak GPS signal: the car's HUD says so, then the signal is back
        manager.onGpsSignalWeak(true);
        manager.sendHudInfo2Car();
        idleUntil(car, got, () -> signal(carGot(got, HUDINFO)) == 2);
        manager.onGpsSignalWeak(false);
        seen.append("; weak GPS: HUD signal ").append(signal(carGot(got, HUDINFO)));
        got.clear();
        manager.againPlanRoutes(app);
        seen.append("; re-plan: planning ").append(manager.isPlaning());
        idleUntil(null, null, () -> !manager.isPlaning());
        seen.append(", then ").append(manager.isPlaning());
        manager.stopNavigation(NavigationPage.MAIN_NAVIGATION, NavigationStopType.CLICK);
        idleUntil(car, got, () -> carGot(got, ECP_P2C_NAVI_STATUS.CMD).size() > 0);
        DebugManager.get().setEmulateNavigation(false);
        seen.append("; stop: navigating ").append(NaviDataManager.isOnNavigation())
                .append(", car got status ").append(carGot(got, ECP_P2C_NAVI_STATUS.CMD));
        unlink(home, car);
        return seen.toString();
    }

    /** The last HUD frame's signal intensity (1 strong, 2 weak), 0 without one. */
    static int signal(List<String> frames) {
        Matcher m = Pattern.compile("\"signalIntensity\":(\\d)").matcher(frames.isEmpty() ? "" : frames.get(frames.size() - 1));
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** The HUD frames' status, icon and remaining distances. */
    static List<String> hud(List<String> frames) throws Exception {
        List<String> seen = new ArrayList<>();
        for (String frame : frames) {
            JSONObject json = new JSONObject(frame);
            seen.add("status " + json.getInt("status") + " icon " + json.getInt("naviIcon") + " step "
                    + json.getInt("roadRemainingDistance") + " m, left " + json.getInt("destinationRemainingDistance") + " m");
        }
        return seen;
    }

    /** The Baidu navigation's guidance relayed to the car, at most one HUD update every 500 ms, then its stop. */
    public static String baiduRelay(Activity home) throws Exception {
        HeadUnit car = Start.linkCar(home);
        List<HeadUnit.Frame> got = new ArrayList<>();
        BMapDataController controller = BMapDataController.get();
        controller.lastNaviSendTime = 0;
        BdNaviDataManager.get().notifyNaviStart(BMapBridge.StartType.SPEECH,
                new BMapBridge.RoutePlanInfo(new BMapBridge.RoutePlanNode("人民广场", "")));
        BMapBridge.get().dispatchNaviData(l -> l.onGuideInfoUpdate(new BMapBridge.BNaviGuideInfo("bsdk_drawable_rg_ic_turn_left.png", 120, "南京路")));
        BMapBridge.get().dispatchNaviData(l -> l.onGuideInfoUpdate(new BMapBridge.BNaviGuideInfo("bsdk_drawable_rg_ic_turn_right.png", 80, "西藏路")));
        idleUntil(car, got, () -> !carGot(got, HUDINFO).isEmpty() && !carGot(got, ECP_P2C_NAVI_STATUS.CMD).isEmpty());
        String seen = linked(home) + "; start: car got status " + carGot(got, ECP_P2C_NAVI_STATUS.CMD) + " and HUD " + carGot(got, HUDINFO);
        got.clear();
        BMapBridge.get().stopNavigation(BMapBridge.StopType.CLICK);
        idleUntil(car, got, () -> !carGot(got, ECP_P2C_NAVI_STATUS.CMD).isEmpty());
        unlink(home, car);
        return seen + "; stop: navigating " + BMapBridge.get().isNavigation() + ", car got status "
                + carGot(got, ECP_P2C_NAVI_STATUS.CMD);
    }

    /**
     * The phone home's Baidu map, made in the home (its navi tab makes it only with the channel's Baidu switch, which
     * the SDK build takes from no channel: the job makes the root's call) and hidden under my settings by the "Me" tab;
     * with a HUD (the stand-in) linked and showing navigation, a Baidu navigation started by voice (the Baidu SDK's
     * start, played here) brings the map forward over the home's layers.
     */
    public static String baiduMapForward(Activity home) throws Exception {
        PhoneStandardRoot phone = showHomeBaiduMap(home);
        home.findViewById(net.fennora.sytaren.ec.R.HomeCardIds.v_user).performClick();
        ShadowLooper.idleMainLooper();
        LayerManagerImpl layers = LayerManager.get().getPhoneImpl();
        String seen = "the home's Baidu map (made by the job) shown " + phone.getBaiduMapPresenter().isBaiduMapVisibility() + " under "
                + layers.getTop().getClass().getSimpleName();
        BleAccessory hud = new BleAccessory("HUD-A1", "11:22:33:44:55:66", "SN-1", "2.0");
        AccessoryRadio.Tap tap = BleJobs.connectHud(hud);
        try {
            tap.notify(hud.data, BleAccessory.frame(0x14, new byte[] {1, 53, 0, 4, 0}));
            AccessoryRadio.waitFor(() -> BMapDataController.get().isCanStartSendBleHudInfo());
            BdNaviDataManager.get().notifyNaviStart(BMapBridge.StartType.SPEECH,
                    new BMapBridge.RoutePlanInfo(new BMapBridge.RoutePlanNode("人民广场", "")));
            AccessoryRadio.waitFor(() -> layers.getLayerCount() == 0);
            seen += "; HUD " + hud.name + " linked, navigation started by voice: Baidu map shown "
                    + phone.getBaiduMapPresenter().isBaiduMapVisibility() + ", layers over it " + layers.getLayerCount();
            BMapBridge.get().stopNavigation(BMapBridge.StopType.CLICK);
        } finally {
            BleJobs.disconnectHud();
            phone.hideBaiduMapView();
        }
        return seen;
    }

    /** The phone home's root with its Baidu map made and shown (the job makes the root's call, as above). */
    static PhoneStandardRoot showHomeBaiduMap(Activity home) throws Exception {
        Field root = HomeBaseActivity.class.getDeclaredField("phoneRoot");
        root.setAccessible(true);
        PhoneStandardRoot phone = (PhoneStandardRoot) root.get(home);
        // the rider allowed Bluetooth and the location, all the time, before (the map asks for it)
        BleJobs.allow(home.getApplication());
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        phone.showBaiduMapView();
        return phone;
    }

    /**
     * The Baidu map's home button, as the Baidu map engine calls it on the program's bridge (EngineBaiduBridgeImpl) with
     * the home, over the home's Baidu map (made by the job, as above) and no Baidu map page open: the map is hidden.
     */
    public static String baiduMapHomeButton(Activity home) throws Exception {
        PhoneStandardRoot phone = showHomeBaiduMap(home);
        Field impl = EngineBaiduBridge.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        String seen = "Baidu map shown " + phone.getBaiduMapPresenter().isBaiduMapVisibility() + ", Baidu map page open "
                + (LayerManager.get().findLayerByTag("BaiduMapLayer") != null);
        ShadowLog.clear();
        ((EngineBaiduBridgeImpl) impl.get(EngineBaiduBridge.getImpl())).onHomeBtnClick(home);
        ShadowLooper.idleMainLooper();
        List<String> errors = new ArrayList<>();
        ShadowLog.getLogsForTag(EngineBaiduBridgeImpl.TAG).stream().filter(log -> log.type == Log.ERROR).forEach(log -> errors.add(log.msg));
        return seen + "; home button -> shown " + phone.getBaiduMapPresenter().isBaiduMapVisibility() + ", errors logged " + errors;
    }

    /**
     * The Baidu map pages, opened on the car screen by the map page's own entry (BaiduMapLayer.toSearchPage: nothing
     * in the program calls it): the car keyboard's search key searches the places searched before; words said on
     * the car's voice page drive the map (the voice session hands them to the page shown on the car).
     */
    public static String baiduPages(Activity home) throws Exception {
        SpeechJobs.listen();
        HeadUnit car = SpeechJobs.linkCar(home, ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_VR_TEXT, ECP_C2P_CLIENT_INFO.ECP_SPEECH_ENGINE_TXZ);
        try {
            SpeechJobs.voiceHelper(home);
            ProjectionJobs.carScreen(home);
            return baiduPages(home, car);
        } finally {
            ProjectionJobs.carLeaves();
            SpeechJobs.stopListening();
            SpeechJobs.unlink(home, car);
        }
    }

    public static String baiduPages(Activity home, HeadUnit car) throws Exception {
        StoragePoiManager.get().addHistoryPoi(home, new StoragePoiInfo("西湖", "杭州市西湖区", 30.25, 120.15, "u1"));
        BaiduMapLayer.toSearchPage();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        BaiduMapLayer layer = (BaiduMapLayer) LayerManager.get().getTop();
        SearchSpeechView page = SearchSpeechView.getShown();
        StringBuilder seen = new StringBuilder("search page " + page.getClass().getSimpleName() + " lists "
                + page.getResults().size());
        DataInputManager.get().onKeyboardSearchClick();
        seen.append(", after the car keyboard's search key: ").append(page.getResults().get(0).getKey());
        layer.mapView.onBackPressed();
        com.baidu.mapapi.map.BaiduMap map = layer.mapView.mapView.getMap();
        seen.append("; the map: traffic ").append(map.isTrafficEnabled()).append(", overlook ").append(map.getMapStatus().overlook);
        for (String words : new String[] {"打开实时路况", "3D车头朝上", "请打开路况"}) {
            Layer top = LayerManager.get().getTopExcludeSpeech();
            String answer = SpeechJobs.saySession(car, words);
            ShadowLooper.idleMainLooper();
            seen.append("; \"").append(words).append("\" to ").append(top == null ? null : top.getClass().getSimpleName())
                    .append(answer.isEmpty() ? " not taken" : " answered \"" + answer + "\"")
                    .append(": traffic ").append(map.isTrafficEnabled()).append(", overlook ").append(map.getMapStatus().overlook);
        }
        layer.finish();
        ShadowLooper.idleMainLooper();
        return seen.toString();
    }

    /**
     * The map drivers on the map page that the phone home's navi tab opens: a place tapped on the map opens its card,
     * whose "nearby" lists the kinds of places, and the petrol stations around it that AMap's web server (its
     * stand-in) finds are listed with the first chosen; "go here" plans the route from the current fix (the location
     * job's) on the route page, whose start asks for the navigation terms first and, once agreed, gives way to the
     * navigation page.
     */
    public static String mapDrivers(Activity home) throws Exception {
        openAmap(home);
        try {
            return mapDrivers(home, amap);
        } finally {
            closeAmap();
        }
    }

    static String mapDrivers(Activity home, AMapWebServer server) throws Exception {
        ensureFix(home);
        MapEngineController.get().admitCurrentMap(MapEngineController.MAP_TYPE_GD);
        home.findViewById(net.fennora.sytaren.ec.R.HomeCardIds.v_navi).performClick();
        ShadowLooper.idleMainLooper();
        AMapLayer map = (AMapLayer) LayerManager.get().getPhoneImpl().getTop();
        // the map's tap on a place (its POI click)
        ((MirrorFollowDriver) map.getTopDriver()).showPoiCard(new SearchAddress("人民广场", "黄浦区", 31.2304, 121.4737));
        map.getTopDriver().view.findViewById(R.id.tv_nearby).performClick();
        ShadowLooper.idleMainLooper();
        StringBuilder seen = new StringBuilder("the place's nearby opens " + map.getTopDriver().getClass().getSimpleName());
        TextView petrol = CoreJobs.findText(map.getTopDriver().view, "加油站");
        petrol.performClick();
        idleUntil(null, null, () -> map.getTopDriver() instanceof MirrorSearchDetailDriver);
        if (!(map.getTopDriver() instanceof MirrorSearchDetailDriver)) {
            LayerManager.get().getPhoneImpl().popAll();
            return seen + ", its 加油站 shows \"" + ShadowToast.getTextOfLatestToast() + "\" " + amap.paths;
        }
        MirrorSearchDetailDriver detail = (MirrorSearchDetailDriver) map.getTopDriver();
        seen.append(", its 加油站 (the server asked ").append(server.paths.stream().filter("/v3/place/around"::equals).count())
                .append(" around search) opens search detail \"").append(detail.titleView.getText()).append("\" listing ")
                .append(detail.adapter.getItemCount()).append(", chosen ").append(detail.selectedAddress.getName());
        detail.routeLineView.performClick();
        idleUntil(null, null, () -> map.getTopDriver() instanceof MirrorRouteDriver
                && ((android.view.ViewGroup) map.getTopDriver().view.findViewById(R.id.ll_routes)).getChildCount() > 0);
        seen.append("; \"").append(home.getString(R.string.go_here)).append("\" opens ")
                .append(map.getTopDriver().getClass().getSimpleName());
        if (map.getTopDriver() instanceof MirrorRouteDriver) {
            android.view.ViewGroup routes = map.getTopDriver().view.findViewById(R.id.ll_routes);
            for (int i = 0; i < routes.getChildCount(); i++) {
                seen.append(i == 0 ? " listing \"" : ", \"").append(((TextView) routes.getChildAt(i)).getText()).append("\"");
            }
            map.getTopDriver().view.findViewById(R.id.tv_start_navi).performClick();
            ShadowLooper.idleMainLooper();
            TextView agree = CoreJobs.findText(home.getWindow().getDecorView(), home.getString(R.string.navi_protocol_agree));
            seen.append("; its start asks for the terms: ").append(agree != null);
            if (agree != null) {
                agree.performClick();
                idleUntil(null, null, () -> !(LayerManager.get().getPhoneImpl().getTop() instanceof AMapLayer));
                seen.append(", agreed: navigating ").append(NaviDataManager.isOnNavigation()).append(", top page ")
                        .append(LayerManager.get().getPhoneImpl().getTop().getClass().getSimpleName());
                NaviDataManager.get().stopNavigation(NavigationPage.MAIN_NAVIGATION, NavigationStopType.CLICK);
                ShadowLooper.idleMainLooper();
            }
        } else {
            seen.append(", the phone shows \"").append(ShadowToast.getTextOfLatestToast()).append("\"");
        }
        LayerManager.get().getPhoneImpl().popAll();
        return seen.toString();
    }

    /** The current location as the location job gives it, unless the program has one. */
    public static void ensureFix(Context home) throws Exception {
        if (LocationProviderProxy.get().getCurrentLocation() == null || LocationProviderProxy.get().getDistrictCode() == null) {
            location(home);
        }
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Picking a point on the phone map as the home: refused while the page has no address; the location button takes
     * the current fix (the location job's) and AMap's reverse geocoding (its web server stand-in, from its places)
     * gives its address, and the pick is stored as the home.
     */
    public static String clickSelect(Activity home) throws Exception {
        openAmap(home);
        try {
            ensureFix(home);
            NewMapView map = new NewMapView(home);
            DriverData page = new DriverData();
            page.setOrderId(UserDestinationsDao.TYPE_HOME);
            map.replaceDriver(NewMapView.TYPE_CLICK_SELECT, page);
            ShadowLooper.idleMainLooper();
            ClickSelectDriver driver = (ClickSelectDriver) map.getDriver();
            TextView address = driver.driverView.findViewById(R.id.tv_address);
            TextView action = driver.driverView.findViewById(R.id.tv_action);
            action.performClick();
            String seen = "\"" + action.getText() + "\" without an address: " + ShadowToast.getTextOfLatestToast();
            driver.driverView.findViewById(R.id.iv_location).performClick();
            idleUntil(null, null, () -> address.length() > 0);
            seen += "; the location button: \"" + address.getText() + "\"";
            action.performClick();
            idleUntil(null, null, () -> map.getDriver() == null);
            net.fennora.sytaren.navi.database.model.Destination homePlace =
                    UserDestinationsDao.get().queryItem(home, UserDestinationsDao.TYPE_HOME);
            return seen + ", home is " + (homePlace == null ? "not set" : homePlace.name) + ", picking mode left "
                    + (map.getDriver() == null);
        } finally {
            closeAmap();
        }
    }

    /**
     * A plain pick on the phone map (neither home nor company asked): the location button's point, not a favourite,
     * is offered to be one, and a tap adds it to young.db's favourites.
     */
    public static String clickSelectFavorite(Activity home) throws Exception {
        openAmap(home);
        try {
            ensureFix(home);
            NewMapView map = new NewMapView(home);
            map.replaceDriver(NewMapView.TYPE_CLICK_SELECT, new DriverData());
            ShadowLooper.idleMainLooper();
            ClickSelectDriver driver = (ClickSelectDriver) map.getDriver();
            TextView address = driver.driverView.findViewById(R.id.tv_address);
            TextView favorite = driver.driverView.findViewById(R.id.tv_favorite);
            driver.driverView.findViewById(R.id.iv_location).performClick();
            idleUntil(null, null, () -> address.length() > 0);
            String offered = favorite.getText().toString();
            favorite.performClick();
            idleUntil(null, null, () -> !offered.contentEquals(favorite.getText()));
            String seen = "\"" + address.getText() + "\" offers \"" + offered + "\", tapped: \"" + favorite.getText()
                    + "\", a favourite " + await(BaseSearchModel.getFavorite(home,
                    SearchResultUtil.convert(driver.selectedLocation))).get().isFavorite();
            map.onDestroy();
            return seen;
        } finally {
            closeAmap();
        }
    }

    /**
     * The GPS provider started as navigation starts it: refused without the location permission; with it, the
     * served AMap location client takes the GPS fixes and satellites that Robolectric's location manager gives
     * (one a second, as the client asks), and the provider reports them (as GCJ-02), keeps the satellite count and has
     * the current location. Then a one-time LBS fix as the weather asks it, taken from the receiver as the debug page's
     * "inner GPS" setting has it: a satellite fix is given its address by AMap's reverse geocoding (the stand-in
     * server's places), and its district is kept.
     */
    public static String location(Context home) throws Exception {
        Application app = (Application) home.getApplicationContext();
        // the host's AMap privacy consent (the Flutter side's location plugin gives it once the user agrees)
        com.amap.api.location.AMapLocationClient.updatePrivacyShow(app, true, true);
        com.amap.api.location.AMapLocationClient.updatePrivacyAgree(app, true);
        // the providers are made anew after the consent, as at init (a client made before it is refused by the SDK)
        LocationProviderProxy.get().destroy();
        LocationProviderProxy proxy = LocationProviderProxy.get();
        proxy.init(app);
        List<String> fixes = new ArrayList<>();
        LocationProviderProxy.ILocationListener listener = new LocationProviderProxy.ILocationListener() {
            @Override
            public void onGpsLocationProvider(com.amap.api.location.AMapLocation location) {
                fixes.add(String.format(java.util.Locale.ROOT, "%.4f,%.4f with %d satellites",
                        location.getLatitude(), location.getLongitude(), location.getSatellites()));
            }

            @Override
            public void onLbsLocationProvider(LocationInfo info) {
                fixes.add(String.format(java.util.Locale.ROOT, "%.4f,%.4f", info.latitude, info.longitude));
            }

            @Override
            public void onLocationError(int code, String msg) {
                fixes.add("error " + code + " " + msg);
            }
        };
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        proxy.startGps(listener);
        idleUntil(null, null, () -> !fixes.isEmpty());
        String seen = "without the location permission: " + fixes;
        fixes.clear();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        proxy.startGps(listener);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        idleUntil(null, null, () -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        receive(manager, fixes);
        boolean started = proxy.gpsProvider.started.get();
        LocationInfo current = proxy.getCurrentLocation();
        proxy.stopGps(listener);
        seen += "; with it, GPS provider " + proxy.gpsProvider.getClass().getSimpleName() + " started " + started
                + ", fixes heard " + fixes + ", satellites kept " + proxy.getmSatellites() + ", current location "
                + (current == null ? "none" : String.format(java.util.Locale.ROOT, "%.4f,%.4f", current.latitude, current.longitude));
        fixes.clear();
        openAmap(app);
        DebugManager.get().setEnableNaviInnerGps(true);
        try {
            proxy.startLbsOnce(listener);
            idleUntil(null, null, () -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
            receive(manager, fixes);
        } finally {
            DebugManager.get().setEnableNaviInnerGps(false);
            closeAmap();
        }
        return seen + "; LBS fix " + fixes + " kept in " + proxy.getDistrict() + " (" + proxy.getDistrictCode() + "), "
                + proxy.getStreet();
    }

    /** The receiver's fixes and satellites, one a second, until the listener heard one. */
    static void receive(LocationManager manager, List<String> heard) throws InterruptedException {
        android.location.GnssStatus.Builder sky = new android.location.GnssStatus.Builder();
        for (int i = 1; i <= 8; i++) {
            sky.addSatellite(android.location.GnssStatus.CONSTELLATION_GPS, i, 40, 45, 36 * i, true, true, true,
                    false, 0, false, 0);
        }
        for (int i = 0; i < 3 && heard.isEmpty(); i++) {
            ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
            shadowOf(manager).simulateGnssStatus(sky.build());
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.2304);
            fix.setLongitude(121.4737);
            fix.setAccuracy(5);
            // a receiver's fix: height, heading, speed and the satellites used (the SDK takes a bare one as mocked)
            fix.setAltitude(12);
            fix.setBearing(90);
            fix.setSpeed(1.5f);
            Bundle extras = new Bundle();
            extras.putInt("satellites", 8);
            fix.setExtras(extras);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            idleUntil(null, null, () -> !heard.isEmpty());
        }
    }

    /**
     * The car asks for the weather (ECP_C2P_QUERY_WEATHER): the live weather of the district of the location job's
     * fix goes back to it (AMapWeatherQuery), from AMap's weather (the served search SDK's WeatherSearch) that AMap's
     * web server stand-in answers.
     */
    public static String weatherToCar(Activity home) throws Exception {
        openAmap(home);
        try {
            ensureFix(home);
            HeadUnit car = Start.linkCar(home);
            List<HeadUnit.Frame> got = new ArrayList<>();
            car.send(ECP_C2P_QUERY_WEATHER.CMD, new byte[0]);
            // the query waits for the district and retries every 2 s
            for (int i = 0; i < 4 && carGot(got, ECP_P2C_WEATHER_RESULT.CMD).isEmpty(); i++) {
                idleUntil(car, got, () -> !carGot(got, ECP_P2C_WEATHER_RESULT.CMD).isEmpty());
            }
            String seen = linked(home) + " in district " + WeatherPresenter.getPresenter().getCityCode()
                    + "; the car's query is answered " + carGot(got, ECP_P2C_WEATHER_RESULT.CMD);
            unlink(home, car);
            return seen;
        } finally {
            closeAmap();
        }
    }

    static String weatherText(WeatherInfo info) {
        return info == null ? "none" : info.getCity() + " " + info.getLives().getTemperature() + "℃";
    }

    /**
     * The weather presenter asked twice for the live weather of the district of the location job's fix: AMap's
     * server once, then the two-hour cache.
     */
    public static String weatherCache(Context context) throws Exception {
        openAmap(context);
        try {
            ensureFix(context);
            long asked = asked("/v3/weather/weatherInfo");
            List<String> answers = new ArrayList<>();
            String district = WeatherPresenter.getPresenter().getCityCode();
            // the location fix asks afresh (forced), a page then asks again
            WeatherPresenter.getPresenter().getWeatherInfo(true, district, true, info -> answers.add(weatherText(info)));
            idleUntil(null, null, () -> answers.size() == 1);
            WeatherPresenter.getPresenter().getWeatherInfo(true, district, info -> answers.add(weatherText(info)));
            idleUntil(null, null, () -> answers.size() == 2);
            return "district " + district + ": answers " + answers + ", the server asked "
                    + (asked("/v3/weather/weatherInfo") - asked) + " time(s)";
        } finally {
            closeAmap();
        }
    }

    /**
     * The map licences: the Baidu map's activation asked of the activation server (its stand-in refuses) and the
     * Baidu route planning told; the moto binding of AMap navigation without a connected moto.
     */
    public static String licence(Activity home) throws Exception {
        LicenseServer server = new LicenseServer();
        try {
            DebugManager.get().setEnvironmentJson(DebugManager.get().getEnvironmentType(),
                    "{\"type\":0,\"url\":\"http://127.0.0.1:1\",\"url_activate\":\"" + server.url() + "\"}");
            Field environment = BuildConfigBridge.class.getDeclaredField("environment");
            environment.setAccessible(true);
            environment.set(BuildConfigBridge.getImpl(), null);
            // the car tells its channel and unit id (EcManager hands them on; from the start the linked car did)
            MapLicenseManager.getManager().onReceiveClientInfoEnd("123456", "HU0001");
            List<String> told = new ArrayList<>();
            CountDownLatch answered = new CountDownLatch(1);
            new EngineBaiduBridgeImpl().activeBMapLicense(new net.sytaren.baidumap.bridge.EngineBaiduBridge.OnActiveBaiduCallBack() {
                @Override
                public void onSuccess() {
                    told.add("activated");
                    answered.countDown();
                }

                @Override
                public void onError(BMapBridge.RoutePlanError error) {
                    told.add("error " + error);
                    answered.countDown();
                }
            });
            answered.await(10, TimeUnit.SECONDS);
            String seen = "Baidu map activation: server asked " + server.commands + ", told " + told
                    + ", active " + MapLicenseManager.getManager().isActiveBaiduMap();
            List<String> binding = new ArrayList<>();
            NaviDataManager.get().init(home, 0);
            NaviDataManager.get().setupBinding(new AMapMotoLicenseUtil.OnBindingCallBack() {
                @Override
                public void onBinding() {
                    binding.add("binding");
                }

                @Override
                public void onFailure(int code, String message) {
                    binding.add(code + " " + message);
                }

                @Override
                public void onSuccess() {
                    binding.add("bound");
                }
            });
            // a car that was linked gave the unit id: the key is then asked of the licence server
            for (int i = 0; i < 3 && (binding.isEmpty() || binding.get(binding.size() - 1).equals("binding")); i++) {
                idleUntil(null, null, () -> binding.size() > 1);
            }
            return seen + "; moto binding: " + binding;
        } finally {
            server.stop();
        }
    }

    /**
     * The SDK key asked of the key server (the app server's dispatcher, its stand-in refuses: every key expired), with
     * the PSN rights check of moto navigation among its parameters: the key is not valid and the flavor gate closed;
     * the PSN check then runs as the answer has it, and without a PSN token the caller is told and the moto is left.
     */
    public static String psn(Activity home) throws Exception {
        AppServer server = AppServerEnv.get();
        server.putSdkKey("psn-key", new JSONObject().put("checkFlavor", 1).put("flavors", new JSONArray().put("16"))
                .put("channels", new JSONArray().put("chA")).put("parameters",
                        new JSONArray().put(new JSONObject().put("key", "supportAmapPSN").put("value", true))));
        List<Boolean> answered = new ArrayList<>();
        KeyConfig.sdkConfig().requestDispatcher(BuildConfigBridge.getImpl().getEnvironment().getUrl_japi(),
                "psn-key", answered::add);
        idleUntil(null, null, () -> !answered.isEmpty());
        String seen = "key server answered " + answered + ": key valid " + KeyConfig.sdkConfig().isKeyValid()
                + ", flavor 16 of channel chA passes " + KeyConfig.get().verifyFlavor(16, "chA");
        NaviDataManager.get().init(home, 0);
        NaviDataManager.get().setCurrentCarType(CarType.MOTO);
        List<String> told = new ArrayList<>();
        PSNChecker.checkCarMotoPSN(new HttpResponseCallbackImpl() {
            @Override
            public void onError(int code, String msg) {
                told.add("error " + code);
            }
        }, () -> told.add("complete"));
        ShadowLooper.idleMainLooper();
        seen += "; PSN check on " + KeyConfig.sdkConfig().isSupportCheckMapPSN() + ", told " + told + ", vehicle now "
                + NaviDataManager.get().getNavigationSetting().getCurrentCarType();
        // the program keeps the answer for the run; the test JVM's later tests start without one
        Field dispatcher = KeyConfig.sdkConfig().getClass().getDeclaredField("dispatcher");
        dispatcher.setAccessible(true);
        dispatcher.set(KeyConfig.sdkConfig(), null);
        return seen;
    }

    /**
     * WeChat pushes as the push service hands them over (nothing in the program receives them): the bound user on
     * the guide page, a push for another user not taken, a place routed from the position fix (the location job's)
     * on the map's route page.
     */
    public static String wechat(Activity home) throws Exception {
        LayerManager.get().getPhoneImpl().replaceAll(new WechatSendLocationGuideLayer(), new Bundle());
        ShadowLooper.idleMainLooper();
        View guide = LayerManager.get().getTop().getView();
        TextView state = guide.findViewById(R.id.tv_wechat_bind_state);
        StringBuilder seen = new StringBuilder("guide shows \"" + state.getText() + "\"");
        String user = HttpApiBase.getUserId(home);
        WechatSendMsgUtils.getInstance().processWechatMsg(home.getApplication(), new JSONObject().put("userid", user)
                .put("type", "user_info").put("data", "{\"nickname\":\"小周\"}").toString());
        seen.append("; user_info -> \"").append(state.getText()).append("\"");
        WechatSendMsgUtils.getInstance().processWechatMsg(home.getApplication(), new JSONObject().put("userid", user + "x")
                .put("type", "unbindDevice").toString());
        seen.append("; another user's unbind -> \"").append(state.getText()).append("\"");
        WechatSendMsgUtils.getInstance().processWechatMsg(home.getApplication(), new JSONObject().put("userid", user)
                .put("type", "unbindDevice").toString());
        seen.append("; unbind -> \"").append(state.getText()).append("\"");
        ensureFix(home);
        WechatSendMsgUtils.getInstance().processWechatMsg(home.getApplication(), new JSONObject().put("userid", user)
                .put("type", "location").put("data", new JSONObject().put("wxmsg_poi",
                        new JSONObject().put("latitude", 31.22).put("longitude", 121.47)).toString()).toString());
        idleUntil(null, null, () -> LayerManager.get().getTop() instanceof AMapLayer
                && ((AMapLayer) LayerManager.get().getTop()).getTopDriver() instanceof MirrorRouteDriver);
        seen.append("; a place -> top page ").append(LayerManager.get().getTop().getClass().getSimpleName());
        if (LayerManager.get().getTop() instanceof AMapLayer) {
            seen.append(" on ").append(((AMapLayer) LayerManager.get().getTop()).getTopDriver().getClass().getSimpleName());
        }
        LayerManager.get().getPhoneImpl().popAll();
        return seen.toString();
    }

    /** young.db as the map pages keep it: the history keeps one row per place; a favourite is added, found, removed. */
    public static String youngDb(Activity home) throws Exception {
        SearchAddress airport = new SearchAddress("机场", "宝安区", 22.63, 113.81);
        int before = historyRows(home);
        UserHistoryDao.get().addHistory(home, airport);
        UserHistoryDao.get().addHistory(home, airport);
        String seen = "history grew by " + (historyRows(home) - before) + " row(s) for the same place twice";
        LocationInfo place = new LocationInfo(22.5431, 113.9298);
        place.address = "南山区科技园";
        await(BaseSearchModel.addFavorite(home, place));
        seen += "; favourite added: " + await(BaseSearchModel.getFavorite(home, SearchResultUtil.convert(place))).get().isFavorite();
        await(BaseSearchModel.removeFavorite(home, place));
        return seen + ", after removal: " + await(BaseSearchModel.getFavorite(home, SearchResultUtil.convert(place))).get().isFavorite();
    }

    static int historyRows(Context context) {
        try (Cursor c = YoungSQLiteOpenHelper.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT name FROM history", null)) {
            return c.getCount();
        }
    }

    static <T> T await(Observable<T> o) throws InterruptedException {
        AtomicReference<T> value = new AtomicReference<>();
        o.subscribe(value::set);
        idleUntil(null, null, () -> value.get() != null);
        return value.get();
    }

    /**
     * The navi SDK's prompt sounds reach the navigation's voice (the speech side's callback, set as the speech side
     * starts) as PCM, which it plays on the car taking the phone's speech; nothing while the navigation is muted.
     */
    public static String promptSounds(Activity home) throws Exception {
        // the host's AMap privacy consent (the Flutter side's map plugin gives it once the user agrees)
        NaviSetting.updatePrivacyShow(home, true, true);
        NaviSetting.updatePrivacyAgree(home, true);
        // the navigation runs on AMap's map (a Baidu map page opened before leaves Baidu's the current map, and with it
        // the AMap navigation counts as none)
        MapEngineController.get().admitCurrentMap(MapEngineController.MAP_TYPE_GD);
        NaviDataManager manager = NaviDataManager.get();
        manager.init(home, 0);
        HeadUnit car = Start.linkCar(home);
        car.sendJson(ECP_C2P_ENABLE_DOWNLOAD_PHONE_AUDIO.CMD, "{\"tts\":true}");
        List<HeadUnit.Frame> got = new ArrayList<>();
        idleUntil(car, got, () -> PXCService.getInstance(home).getPXCForCar().isPhoneTTSAudioDownload2Car());
        // the speech side starts, and with it the navigation's voice
        EngineManager.getEngine();
        StringBuilder seen = new StringBuilder(linked(home) + ", navigation voice " + (NaviDataManager.navigationTtsCallback != null));
        // a navigation (emulated, as the debug page's setting asks) on the navi SDK's planned route
        RouteData route = planRoute(home, manager);
        DebugManager.get().setEmulateNavigation(true);
        manager.startNavigation(route.getRouteId(), END, null, true);
        idleUntil(car, got, NaviDataManager::isOnNavigation);
        seen.append(", navigating ").append(NaviDataManager.isOnNavigation());
        // the navi SDK's words, spoken by the speech side on the car
        manager.naviListener.onGetNavigationText(1, "前方路口右转");
        idleUntil(car, got, () -> !carGot(got, ECP_P2C_AUDIO_TTS_DATA.CMD).isEmpty());
        seen.append("; words -> the car got ").append(audio(got));
        Thread.sleep(1500);
        idleUntil(car, got, () -> false);
        got.clear();
        // the navi SDK's reroute sound
        manager.naviListener.onPlayRing(1);
        idleUntil(car, got, () -> !carGot(got, ECP_P2C_AUDIO_TTS_DATA.CMD).isEmpty());
        seen.append("; reroute ring -> the car got ").append(audio(got));
        got.clear();
        int mode = manager.naviSetting.broadcastMode();
        manager.naviSetting.setBroadcastMode(NavigationSetting.BROADCAST_MUTE, () -> { });
        manager.naviListener.onPlayRing(100);
        idleUntil(car, got, () -> !carGot(got, ECP_P2C_AUDIO_TTS_DATA.CMD).isEmpty());
        manager.naviSetting.setBroadcastMode(mode, () -> { });
        seen.append("; muted -> ").append(audio(got));
        manager.stopNavigation(NavigationPage.MAIN_NAVIGATION, NavigationStopType.CLICK);
        DebugManager.get().setEmulateNavigation(false);
        unlink(home, car);
        return seen.toString();
    }

    static final NaviLatLng END = new NaviLatLng(31.2200, 121.4700);

    /** The navi SDK's first route from 人民广场 to END, as the navigation plans it. */
    public static RouteData planRoute(Context context, NaviDataManager manager) throws InterruptedException {
        List<RouteData> routes = new ArrayList<>();
        manager.planRoutes(context, new NaviLatLng(31.2304, 121.4737), END, null, new IPlanRoutesListener() {
            @Override
            public void onPlanSuccess(ArrayList<RouteData> found) {
                routes.addAll(found);
            }

            @Override
            public void onPlanFailure(int code, String message) {
            }
        });
        idleUntil(null, null, () -> !routes.isEmpty());
        return routes.get(0);
    }

    /** The audio start (its sample rate) and the PCM bytes the car got. */
    static String audio(List<HeadUnit.Frame> got) throws Exception {
        int bytes = 0;
        String start = "no start";
        for (HeadUnit.Frame f : got) {
            if (f.cmd == ECP_P2C_AUDIO_TTS_DATA.CMD) {
                bytes += f.body.length;
            } else if (f.cmd == ECP_P2C_AUDIO_START.CMD) {
                start = "start at " + new JSONObject(f.text()).optInt("sampleRate") + " Hz";
            }
        }
        return start + ", " + bytes + " bytes of sound";
    }
}
