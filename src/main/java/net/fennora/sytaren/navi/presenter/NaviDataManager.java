/*
 * Coordinates the AMapNavi SDK for the app: it plans routes, starts and stops guided navigation,
 * and runs two lighter modes, follow (plain GPS tracking) and aimless (cruising with no route).
 * The overriding methods take SDK-side events such as route results, positions, guidance info,
 * crossings and lanes. They update shared state (naviLocation, pathData, naviInfoHolder, laneInfo
 * and the static navigating flag) and fan it out to weakly held listeners through
 * dispatchCallbacks on the main thread. init() must run first because most paths read context and
 * handler. The usual order is planRoutes, then a route result in onPlanMultipleRoutesSuccess, then
 * startNavigation, then onStartNavigation setting navigating, then stopNavigation or arrival
 * ending in onNavigationComplete. While a PXCForCar link is connecting, navigation status, HUD
 * data and junction and lane pictures are also queued to it.
 */
package net.fennora.sytaren.navi.presenter;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.trinea.android.common.util.FileUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.CrossOverlay;
import com.amap.api.maps.model.CrossOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.TTSPlayListener;
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;
import com.amap.api.navi.enums.AimLessMode;
import com.amap.api.navi.enums.BroadcastMode;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.enums.PathPlanningErrCode;
import com.amap.api.navi.enums.TravelStrategy;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviForbiddenInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviPathSituationInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapRestrictionInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;
import com.amap.api.navi.view.DriveWayView;
import com.amap.api.reflect.AMapReflectUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.bridge.NaviDataBridge;
import net.fennora.sytaren.bridge.NavigationStatusBridge;
import net.fennora.sytaren.common.Constant;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.common.entity.EcMotoAuthUser;
import net.fennora.sytaren.common.entity.MotoPathStrategy;
import net.fennora.sytaren.common.entity.PathStrategy;
import net.fennora.sytaren.common.field.Motion;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.mapengine.MapEngineController;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.database.model.SearchAddress;
import net.fennora.sytaren.navi.driver.bean.NavigationCompleteData;
import net.fennora.sytaren.navi.driver.bean.RouteData;
import net.fennora.sytaren.navi.helper.NaviInfoManagerHelper;
import net.fennora.sytaren.navi.hud.HUDManager;
import net.fennora.sytaren.navi.inter.GeographicInfoListener;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.navi.model.LocationInfo;
import net.fennora.sytaren.navi.presenter.bean.AgainNavigationData;
import net.fennora.sytaren.navi.presenter.bean.ServiceAreaInfo;
import net.fennora.sytaren.navi.presenter.inter.INaviDataManager;
import net.fennora.sytaren.navi.presenter.inter.callback.INavigationBarCallback;
import net.fennora.sytaren.navi.presenter.inter.callback.NavigationDataCallback;
import net.fennora.sytaren.navi.presenter.inter.callback.NavigationStartCallBack;
import net.fennora.sytaren.navi.presenter.inter.callback.NavigationTtsCallback;
import net.fennora.sytaren.navi.presenter.inter.listener.IAgainPlanRouteListener;
import net.fennora.sytaren.navi.presenter.inter.listener.IAimlessModeListener;
import net.fennora.sytaren.navi.presenter.inter.listener.IFollowLocationListener;
import net.fennora.sytaren.navi.presenter.inter.listener.IPlanRoutesListener;
import net.fennora.sytaren.navi.presenter.model.NaviDataManagerModel;
import net.fennora.sytaren.navi.state.ActionFrom;
import net.fennora.sytaren.navi.state.CarType;
import net.fennora.sytaren.navi.state.NavigationPage;
import net.fennora.sytaren.navi.state.NavigationStopType;
import net.fennora.sytaren.navi.state.RoutePlanType;
import net.fennora.sytaren.navi.utils.AMapAdapterUtils;
import net.fennora.sytaren.navi.utils.AMapMotoLicenseUtil;
import net.fennora.sytaren.navi.utils.MapUtil;
import net.fennora.sytaren.navi.utils.NaviRingPlayUtil;
import net.fennora.sytaren.navi.utils.NavigationUtil;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_NAVI_STATUS;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_PHONE_HUDINFO;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_PHONE_HUDINFO_LANE_GUIDANCE_PICTURE;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_PHONE_HUDINFO_ROAD_JUNCTION_PICTURE;
import net.fennora.sytaren.sdk_communication.PXCBasePair;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.theme.ThemeMode;
import net.fennora.sytaren.utils.BitmapCompressUtils;
import net.fennora.sytaren.utils.BluetoothUtil;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.MyUuid;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.utils.UmengStatisticsUtil;
import net.fennora.sytaren.utils.ViewConvertUtils;

/**
 * Process-wide singleton reached through get(). destroy() drops the instance, so the next get()
 * builds a fresh manager with new settings and model. The static navigating flag and the static
 * TTS callback are kept across that rebuild.
 */
public class NaviDataManager implements INaviDataManager {

    private static final String TAG = "NaviDataManager";

    /**
     * Created lazily by get() and set back to null by destroy(). It holds only the application
     * context, which init() stores.
     */
    @SuppressLint("StaticFieldLeak")
    @Nullable public static NaviDataManager instance;

    /**
     * Static, so it outlives a destroyed instance. It becomes true only in onStartNavigation, when
     * it was false. onNavigationComplete and destroy() set it back to false.
     */
    @NonNull
    public static final AtomicBoolean navigating = new AtomicBoolean(false);

    /**
     * 用于记录是否是测试模式
     */
    public boolean isEmulatorNavigation;

    /**
     * Last satellite count reported by the GPS listener. It is zeroed when GPS is switched off and
     * when navigation starts, and onGpsSignalWeak forces it to 0 or 4. notifyAllInfo replays it
     * only when it is above zero.
     */
    public int satelliteCount;
    /**
     * True from calculateRoutes or againPlanRoutes until a route success or failure arrives,
     * navigation completes, or the 30-second replan timeout clears it during navigation.
     */
    public final AtomicBoolean planning = new AtomicBoolean(false);
    /**
     * Mirrors the inverse of the last onGpsSignalWeak value and is copied into the HUD info sent
     * to PXCForCar.
     */
    public final AtomicBoolean signalStrong = new AtomicBoolean(true);

    /**
     * GPS开启关闭
     */
    public boolean gpsOpen;

    /**
     * Creates the manager on first use. The constructor reads settings from MainApplication, so
     * the application object must already exist. Because the method is static synchronized, the
     * nested check runs under the same class lock and a second instance is never built while one
     * is set.
     */
    @NonNull
    public static synchronized NaviDataManager get() {
        if (instance == null) {
            synchronized (NaviDataManager.class) {
                if (instance == null) {
                    instance = new NaviDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reports false whenever MapEngineController says isPreMapTypeBd, even if the navigating flag
     * is true. Every navigation-only branch in this class follows that answer.
     */
    public static boolean isOnNavigation() {
        if (MapEngineController.get().isPreMapTypeBd()) {
            return false;
        }
        return navigating.get();
    }

    /**
     * True while at least one follow listener is registered and neither navigation nor aimless
     * mode has taken over. startNavigationNow and the stop and remove paths clear it.
     */
    public boolean onFollow = false;
    /**
     * True between a successful startAimless and the removal of its last listener, or until
     * navigation starts.
     */
    public boolean onAimless = false;
    /**
     * Set from whether the latest aimless statistics update was non-null. In aimless mode,
     * onPlayNavigationText only passes speech on once this is true.
     */
    public boolean hasAimlessStatistics = false;

    /**
     * Weak references, so a screen that registers here is not kept alive by the manager.
     * startFollow skips a listener already present by equals().
     */
    @NonNull
    public final Vector<WeakReference<IFollowLocationListener>> followListeners =
            new Vector<>();
    /**
     * Weak references to aimless-mode listeners, deduplicated by equals() in startAimless. This
     * list receives traffic facilities, cameras, congestion, statistics and raw positions in
     * aimless mode.
     */
    @NonNull
    public final Vector<WeakReference<IAimlessModeListener>> aimlessListeners =
            new Vector<>();
    /**
     * Order matters: isOnTop compares against the first live entry, while dispatches with lastOnly
     * reach only the last entry. registerDataCallback appends by default and inserts at the front
     * for any other index.
     */
    @NonNull public final Vector<WeakReference<NavigationDataCallback>> dataCallbacks =
            new Vector<>();
    /**
     * Held strongly, not weakly. A callback whose onNavigationStart returns true is removed after
     * that call, so it acts as a one-shot.
     */
    @NonNull public final Vector<NavigationStartCallBack> naviStartCallbacks =
            new Vector<>();
    /**
     * YAW after an off-route recalculation that was not caused by againPlanRoutes. It returns to
     * NORMAL when the recalculated route arrives or when navigation completes.
     */
    @NonNull public RoutePlanType routePlanType = RoutePlanType.NORMAL;
    /**
     * Counts off-route recalculations during one navigation and is reset to zero in
     * onNavigationComplete.
     */
    public int yawRecalcCount = 0;
    /**
     * Holds the latest NaviInfo, camera list and service areas. The HUD, preview speech and
     * navigation bar read it, and it is cleared at completion.
     */
    @NonNull public final NavigationInfo naviInfoHolder = new NavigationInfo();
    /**
     * Set when a model-cross overlay is added in onShowModeCross. onHideModeCross sends the hide
     * picture to PXCForCar only if this was set, then resets it.
     */
    @NonNull public final AtomicBoolean modelCrossShowing = new AtomicBoolean(false);
    public GeographicInfoListener geographicInfoListener;
    /**
     * Application context stored by init(). Route failure messages, speech strings, path data and
     * the PXCService lookups all read it, so init() must have run first.
     */
    @Nullable public Context context;
    /**
     * Main-looper handler created in init(). It only carries the delayed refreshNavigation2.
     * stopNavigation and delayRefreshNavigation wipe everything queued on it, and destroy() also
     * drops it.
     */
    @Nullable public Handler handler;
    /**
     * Latest known position. It comes from the SDK's onLocationChange, is rebuilt from raw GPS in
     * follow mode, or is seeded from LocationProviderProxy at navigation start. It is set back to
     * null when GPS closes and when follow, aimless or navigation ends.
     */
    @Nullable public AMapNaviLocation naviLocation;
    public NaviRingPlayUtil ringPlayUtil;
    /**
     * Wrapper around the current route. It is created from context when navigation starts or a
     * route is recalculated, refreshed from the SDK path on traffic updates, and cleared when a
     * new plan begins and at completion.
     */
    @Nullable public NavigationPathData pathData;
    /**
     * Obtained through AMapNavi.getInstance in planRoutes, startAimless or initGaoDeTTS.
     * destroyAMapNavi2 sets it back to null on a worker thread.
     */
    @Nullable public AMapNavi aMapNavi;
    /**
     * The navigation's voice: the speech side hands it once per process (EngineManager), so it outlives a manager made
     * anew after destroy().
     */
    @Nullable public static NavigationTtsCallback navigationTtsCallback;
    /**
     * One-shot: set by calculateRoutes and cleared after success or failure has been delivered to
     * it.
     */
    @Nullable public IPlanRoutesListener planRoutesListener;
    /**
     * One-shot listener for a recalculation during navigation. It is cleared, together with
     * isAgainPlanning, once success or failure is delivered.
     */
    @Nullable public IAgainPlanRouteListener againPlanRouteListener;
    /**
     * 主动重新规划路径中，下一次偏航回调不计数
     */
    public boolean isAgainPlanning;

    /**
     * 语音启动导航
     */
    public boolean readyToNaviByVoice = false;
    /**
     * Overlay used only to render a model-cross image. It is removed before a new one is added and
     * again once the image has been generated.
     */
    public CrossOverlay tempCo;
    /**
     * Last lane info shown. notifyAllInfo replays it to late subscribers; onHideLaneInfo and
     * completion set it back to null.
     */
    public AMapLaneInfo laneInfo;

    /**
     * Single receiver of navigation-bar updates. refreshNavigationDisplay decides whether it shows
     * or hides the step info.
     */
    public INavigationBarCallback navigationBarCallback;

    /**
     * Last GPS provider state seen. LocationReceiver compares the new state against it so that
     * repeated provider broadcasts with no change are ignored.
     */
    public boolean gpsEnabled;
    /**
     * Set true when a navigation position arrives and false when refreshSpeed finds no position.
     * refreshNavigationDisplay hides the bar while it is false.
     */
    public boolean isLocationValid;
    /**
     * Registered once in init() under this object's lock and unregistered under the same lock in
     * destroy().
     */
    @Nullable public BroadcastReceiver locationReceiver;
    public SearchAddress endAddress;

    /**
     * Keeps setupFullLinkLog from registering the SDK log callback more than once per manager.
     */
    public boolean fullLinkLogEnabled = false;

    /**
     * Listener handed to initGaoDeTTS. Together with a non-null aMapNavi it makes isInitInnerTTS
     * true, and destroyAMapNavi2 removes it from the SDK.
     */
    public TTSPlayListener ttsPlayListener;
    /**
     * Told by setCanStartSendBleHudInfo each time the permission to send BLE HUD info is set.
     */
    public AMapSendBleCallback bleCallback = null;

    /**
     * Message 1 is posted 2500 ms after each positive speed during navigation and cancelled by the
     * next position. If it fires, speed -1 is sent to the data callbacks and to
     * LocationProviderProxy. startFollow and startAimless also cancel any pending message.
     */
    public final Handler speedTimeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                L.d(TAG, "speed callback timeOut");
                dispatchCallbacks(dataCallbacks, callback -> callback.onUpdateSpeed(-1.0F));
                LocationProviderProxy.get().setSpeed(-1.0F);
            } else {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Gates whether onNaviInfoUpdate also forwards each throttled NaviInfo to NaviDataBridge.
     */
    public boolean canSendBleHudInfo = false;

    @NonNull public final NavigationSetting naviSetting;
    public final NaviDataManagerModel model;

    /**
     * Goes through get(), so calling it can create the manager.
     */
    @NonNull
    public static NavigationSetting setting() {
        return get().naviSetting;
    }


    /******************** private listener ************************/

    @NonNull
    public final LocationProviderProxy.ILocationListener gpsLocationListener = new LocationProviderProxy.ILocationListener() {
        @Override
        public void onGpsLocationProvider(@NonNull AMapLocation location) {
            if (isOnNavigation() || onAimless) {
                if (aMapNavi != null && !DebugManager.get().isEnableNaviInnerGps()) {
                    try {
                        // SDK exceptions are logged, so one failing position does not stop the
                        // stream of later ones.
                        aMapNavi.setExtraGPSData(2, location);
                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                }
            } else if (onFollow) {
                // A new object per position, so a listener holding the previous naviLocation does
                // not see it change.
                naviLocation = new AMapNaviLocation();
                naviLocation.setCoord(new NaviLatLng(location.getLatitude(),
                        location.getLongitude()));
                naviLocation.setAccuracy(location.getAccuracy());
                naviLocation.setAltitude(location.getAltitude());
                // Android gives speed in metres per second; times 3.6 gives km/h, so 10 m/s
                // becomes 36.
                naviLocation.setSpeed(location.getSpeed() * 3.6f);
                naviLocation.setBearing(location.getBearing());
                naviLocation.setTime(location.getTime());
                // The dispatch runs later on the main thread, and notifyFollowListener reads the
                // naviLocation field at that moment. A listener therefore gets whatever position
                // is current then.
                dispatchCallbacks(followListeners, this::notifyFollowListener);
                LocationProviderProxy.get().sendImGpsLocation(naviLocation);
            }
        }

        private void notifyFollowListener(IFollowLocationListener listener) {
            listener.onGpsLocationProvider(naviLocation);
        }

        // Marks GPS as open, refreshes the speed display, and restarts GPS only if follow, aimless
        // or navigation needs it.
        @Override
        public void onGpsSwitchOpen() {
            gpsOpen = true;
            refreshSpeed();
            if (onFollow || onAimless || isOnNavigation()) {
                LocationProviderProxy.get().startGps(this);
            }
        }

        // Clears the position and satellite count, stops GPS for this listener, and then tells
        // aimless listeners, or follow listeners if not in aimless mode. Aimless listeners are
        // also IFollowLocationListener, which is why the same method reference fits both lists.
        @Override
        public void onGpsSwitchClose() {
            gpsOpen = false;
            naviLocation = null;
            satelliteCount = 0;
            refreshSpeed();
            LocationProviderProxy.get().stopGps(this);
            if (onAimless) {
                dispatchCallbacks(aimlessListeners, IFollowLocationListener::onGpsSwitchClose);
            } else if (onFollow) {
                dispatchCallbacks(followListeners, IFollowLocationListener::onGpsSwitchClose);
            }
        }

        @Override
        public void onGpsSatellitesUpdate(int satelliteCount) {
            NaviDataManager.this.satelliteCount = satelliteCount;
            dispatchCallbacks(dataCallbacks, this::notifySatellites);
        }

        private void notifySatellites(NavigationDataCallback callback) {
            callback.onUpdateSatellites(satelliteCount);
        }
    };

    /**
     * Throttle timestamp for HUD sends, starting at construction time. With a start of T, info at
     * T+300 ms is not sent; info at T+600 ms is sent and becomes the new mark.
     */
    public long lastHudUpdateTime = System.currentTimeMillis();
    /**
     * 最后一次导航信息，超时后重新分发
     */
    public NaviInfo lastNaviInfo = null;

    /**
     * Posted 3000 ms after every NaviInfo during navigation. If no newer info arrives, it replays
     * lastNaviInfo through onNaviInfoUpdate, which posts it again, so the replay repeats every 3 s
     * while navigating.
     */
    public final Runnable hudTimeoutRunnable = this::onHudTimeout;

    /**
     * 重新规划路径超时后清除规划状态
     */
    public final Runnable planTimeoutRunnable = this::checkPlanTimeout;

    public final void onHudTimeout() {
        L.d(TAG, "hudTimeOutRunnable() ->>");
        onNaviInfoUpdate(lastNaviInfo);
    }

    public void setAMapSendBleCallback(AMapSendBleCallback bleCallback) {
        this.bleCallback = bleCallback;
    }

    public interface AMapSendBleCallback{
        void onStartSendBleChange(boolean canStartSendBleHudInfo);
    }

    /**
     * Settings are bound to the application instance rather than to init()'s context, so they are
     * ready before init() runs. The model gets a back reference to this manager.
     */
    public NaviDataManager() {
        naviSetting = new NavigationSetting(MainApplication.getInstance());
        model = new NaviDataManagerModel(this);
    }

    public boolean isCanStartSendBleHudInfo() {
        return canSendBleHudInfo;
    }

    /**
     * Walks from the front and answers for the first entry whose referent is still alive. Cleared
     * entries before it are skipped with a log line. An empty or fully cleared list gives false.
     */
    public boolean isOnTop(NavigationDataCallback callback) {
        for (WeakReference<NavigationDataCallback> weakRef : dataCallbacks) {
            if (weakRef != null && weakRef.get() != null) {
                return callback == weakRef.get();
            }
            L.d(TAG, "isOnTop callback = null");
        }
        return false;
    }

    /**
     * Only the first call with no stored context has an effect. Later calls, including ones with a
     * different mode, just log, so the supported navigation mode is set once per manager.
     */
    public void init(@NonNull Context context, int supportNaviMode) {
        long time = System.currentTimeMillis();
        if (this.context == null) {
            this.context = context.getApplicationContext();
            setSupportNaviMode(supportNaviMode);
            synchronized (this) {
                // The lock and null check keep the provider-change receiver from being registered
                // twice; destroy() unregisters it under the same lock.
                if (this.context != null && locationReceiver == null) {
                    gpsEnabled = NetUtils.isOpenGPS(this.context);
                    locationReceiver = new LocationReceiver();
                    // From API 26 the flag-taking overload is used and marked exported, so the
                    // system's provider-change broadcast reaches it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        this.context.registerReceiver(locationReceiver,
                                new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
                                Context.RECEIVER_EXPORTED);
                    } else {
                        this.context.registerReceiver(locationReceiver,
                                new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
                    }
                }
            }
            handler = new Handler(Looper.getMainLooper());
            ringPlayUtil = new NaviRingPlayUtil(this.context);
            // If the license helper cannot be built, the error is logged and motoLicenseUtil stays
            // null. The moto helpers below then return false or 0 or do nothing, and planRoutes
            // goes straight to calculation.
            try {
                motoLicenseUtil = new AMapMotoLicenseUtil();
            } catch (Exception e) {
                L.e(TAG, e);
            }
            setupFullLinkLog();
        }
        L.d(TAG, "init() mode: " + supportNaviMode + " cost: " + (
                System.currentTimeMillis() - time) + " deviceid : " + AMapNavi.getDeviceId(this.context));
    }

    /**
     * Registers the SDK full-link log callback only when debug log writing is on, forwarding each
     * line under the NAVI_DEBUG tag. Later calls do nothing once the flag is set.
     */
    public final void setupFullLinkLog() {
        if (DebugManager.get().isWriteLog() && !fullLinkLogEnabled) {
            AMapNavi.setFullLinkLogCallback(
                    (log, logLevel) -> L.d("NAVI_DEBUG", log)
            );
            fullLinkLogEnabled = true;
        }
    }

    public static final int WAY_POINT_MAX_SIZE = 3;

    /**
     * The static callback is read once into a local, so a concurrent change between the null check
     * and the call cannot reach a null reference.
     */
    public static void playTtsText(NaviDataManager manager, int ttsType, String ttsContent) {
        NavigationTtsCallback callback = navigationTtsCallback;
        if (callback != null) {
            callback.onPlayTts(ttsType, ttsContent);
        }
    }

    public final void playTtsTextNow(int ttsType, String ttsContent) {
        NavigationTtsCallback callback = navigationTtsCallback;
        if (callback != null) {
            callback.onPlayTts(ttsType, ttsContent);
        }
    }

    /**
     * Added to the SDK in calculateRoutes and startAimless. It is removed in onNavigationComplete
     * and destroyAMapNavi2.
     */
    public final AMapNaviListener naviListener = new AMapNaviListenerImpl(this);

    /**
     * Added in calculateRoutes and removed at completion and teardown.
     */
    public final ParallelRoadListenerImpl parallelRoadListener =
            new ParallelRoadListenerImpl(this);

    /**
     * Added in startAimless and removed when aimless mode stops, when navigation starts, or at
     * teardown.
     */
    public final AMapAimlessModeListenerImpl aimlessModeListener =
            new AMapAimlessModeListenerImpl(this);

    /**
     * Gives the SDK constant's name for logging and returns an empty string for any other mode.
     */
    public static String getAimlessModeName(int mode) {
        if (mode == AimLessMode.CAMERA_AND_SPECIALROAD_DETECTED) {
            return "CAMERA_AND_SPECIALROAD_DETECTED";
        } else if (mode == AimLessMode.SPECIALROAD_DETECTED) {
            return "SPECIALROAD_DETECTED";
        } else if (mode == AimLessMode.CAMERA_DETECTED) {
            return "CAMERA_DETECTED";
        }
        return "";
    }

    public void resetRoutesListener() {
        planRoutesListener = null;
    }

    public AMapMotoLicenseUtil motoLicenseUtil;

    @Override
    @Nullable
    public AMapNaviLocation getCurrentLocation() {
        return naviLocation;
    }

    /**
     * Each license helper reads motoLicenseUtil into a local once. With no helper it answers
     * false, 0, or a logged no-op instead of calling into it.
     */
    public boolean isBindDriver(int bind) {
        AMapMotoLicenseUtil util = motoLicenseUtil;
        return util != null && util.isBindDriver(bind);
    }

    public void setupBinding(AMapMotoLicenseUtil.OnBindingCallBack bindingCallBack) {
        AMapMotoLicenseUtil util = motoLicenseUtil;
        if (util != null) {
            util.setupBinding(0, bindingCallBack);
        }
    }

    public boolean isAuthMotoDriver() {
        AMapMotoLicenseUtil util = motoLicenseUtil;
        return util != null && util.isAuthMoto();
    }

    public int getBindDeviceType() {
        AMapMotoLicenseUtil util = motoLicenseUtil;
        return util != null ? util.getBindDeviceType() : 0;
    }

    @Override
    public void setCurrentCarType(CarType type) {
        naviSetting.setCurrentCarType(type);
    }

    public void setMotoAuthUser(@Nullable EcMotoAuthUser user, String mobile) {
        AMapMotoLicenseUtil util = motoLicenseUtil;
        if (util != null) {
            util.setMotoAuthUser(user, mobile);
        } else {
            L.e(TAG, "setMotoAuthUser() not init");
        }
    }

    public static boolean supportMotoDriver() {
        return setting().supportMotoDriver();
    }

    /**
     * 更新避免因子
     */
    public void updatePathStrategy(@Nullable PathStrategy pathStrategy) {
        updatePathStrategy(pathStrategy, null);
    }

    /**
     * Does nothing for null or an unchanged strategy. After setPathStrategy completes,
     * applySettingChange notifies callbacks and then runs afterRunnable, or recalculates the route
     * if navigating and no runnable was given.
     */
    public void updatePathStrategy(@Nullable PathStrategy pathStrategy,
                                      @Nullable Runnable afterRunnable) {
        if (pathStrategy != null) {
            CarSettings settings = naviSetting.getCarSettings();
            if (settings.differentPathStrategy(pathStrategy)) {
                settings.setPathStrategy(pathStrategy, () -> applySettingChange(afterRunnable));
            }
        }
    }

    /**
     * Checks are ordered, so the first true flag wins. Avoid-highway and avoid-cost both set give
     * 2002, because avoid-highway is tested first. No flags set gives 2001.
     */
    public int calculateMotoStrategy(MotoPathStrategy motoPathStrategy) {
        if (motoPathStrategy.isAvoidHighSpeed()) {
            return 2002;
        } else if (motoPathStrategy.isAvoidCost()) {
            return 2004;
        } else if (motoPathStrategy.isPriorityHighSpeed()) {
            return 2003;
        } else {
            return 2001;
        }
    }

    /**
     * 设置地图模式
     */
    public void setMapMode(ThemeMode mode) {
        naviSetting.setMapMode(mode);
    }

    /**
     * Saves the plate, pushes the new setting to every data callback, and recalculates the route
     * if a navigation is running.
     */
    public void setCarNumber(String licensePlate, String licensePlateEngineType) {
        naviSetting.setCarNumber(licensePlate, licensePlateEngineType);
        dispatchCallbacks(dataCallbacks, this::notifySettingCarNumber);
        if (isOnNavigation()) {
            againPlanRoutes();
        }
    }

    public final void notifySettingCarNumber(NavigationDataCallback callback) {
        callback.onUpdateNaviSetting(naviSetting);
    }

    /**
     * Only reloads and notifies. Unlike setCarNumber it does not recalculate, and callbacks hear
     * nothing outside navigation.
     */
    public void onCarNumberSettingChanged() {
        // 重新读取车牌信息
        naviSetting.reloadCarNumber();
        if (isOnNavigation()) {
            dispatchCallbacks(dataCallbacks, this::notifySettingChanged);
        }
    }

    /**
     * All four differences are computed before any write, so each is judged against the old
     * values. One notification goes out however many fields changed. A non-null afterRunnable
     * replaces the automatic recalculation.
     */
    public void updateMotoAgainRouteSetting(@Nullable MotoPathStrategy pathStrategy,
                                               boolean restrictions, String licensePlate,
                                               int motorcycleCC, @Nullable Runnable afterRunnable) {
        if (pathStrategy != null) {
            MotoSettings settings = naviSetting.getMotoSettings();
            boolean differentPathStrategy = settings.differentPathStrategy(pathStrategy);
            boolean differentRestrictions = settings.differentRestrictions(restrictions);
            boolean differentCarNumber = settings.differentCarNumber(licensePlate);
            boolean differentMotorcycleCC = settings.differentMotorcycleCC(motorcycleCC);
            if (differentPathStrategy) {
                settings.setPathStrategy(pathStrategy);
            }
            if (differentRestrictions) {
                settings.setRestrictions(restrictions);
            }
            if (differentCarNumber) {
                settings.setCarNumber(licensePlate);
            }
            if (differentMotorcycleCC) {
                settings.setMotorcycleCC(motorcycleCC);
            }
            if (differentPathStrategy || differentRestrictions || differentCarNumber || differentMotorcycleCC) {

                dispatchCallbacks(dataCallbacks, this::notifySettingMotoDetail);

                if (afterRunnable == null) {
                    if (isOnNavigation()) {
                        againPlanRoutes();
                    }
                } else {
                    afterRunnable.run();
                }

            }
        }
    }

    /**
     * Strategy-only variant of the moto update: nothing happens unless the strategy differs, then
     * the same notify-then-runnable-or-recalculate order applies.
     */
    public void updateMotoAgainRouteSetting(@Nullable MotoPathStrategy pathStrategy,
                                               @Nullable Runnable afterRunnable) {
        if (pathStrategy != null) {

            MotoSettings settings = naviSetting.getMotoSettings();

            boolean differentPathStrategy = settings.differentPathStrategy(pathStrategy);
            if (differentPathStrategy) {
                settings.setPathStrategy(pathStrategy);
            }

            if (differentPathStrategy) {

                dispatchCallbacks(dataCallbacks, this::notifySettingMoto);

                if (afterRunnable == null) {
                    if (isOnNavigation()) {
                        againPlanRoutes();
                    }
                } else {
                    afterRunnable.run();
                }

            }
        }
    }

    /**
     * Restrictions and plate are written immediately. A changed strategy is written with a
     * completion, so the notification and recalculation wait for that save; otherwise they run at
     * once.
     */
    public void updateAgainRouteSetting(@Nullable PathStrategy pathStrategy,
                                           boolean restrictions,
                                           String licensePlate,
                                           @Nullable Runnable afterRunnable) {
        if (pathStrategy != null) {

            CarSettings settings = naviSetting.getCarSettings();

            boolean differentPathStrategy = settings.differentPathStrategy(pathStrategy);
            boolean differentRestrictions = settings.differentRestrictions(restrictions);
            boolean differentCarNumber = settings.differentCarNumber(licensePlate);

            if (differentPathStrategy || differentRestrictions || differentCarNumber) {

                Runnable fastRunnable = () -> runAfterSettingChange(afterRunnable);

                if (differentRestrictions) {
                    settings.setRestrictions(restrictions);
                }
                if (differentCarNumber) {
                    settings.setCarNumber(licensePlate);
                }
                if (differentPathStrategy) {
                    settings.setPathStrategy(pathStrategy, fastRunnable);
                } else {
                    fastRunnable.run();
                }

            }
        }
    }

    /**
     * Notifies every data callback of the new settings. It runs afterRunnable if one was given;
     * otherwise it recalculates the route only while navigating.
     */
    public final void applySettingChange(@Nullable Runnable afterRunnable) {
        dispatchCallbacks(dataCallbacks, this::notifySettingCar);
        if (afterRunnable == null) {
            if (isOnNavigation()) {
                againPlanRoutes();
            }
        } else {
            afterRunnable.run();
        }
    }

    /**
     * Same flow as applySettingChange, used after a restriction, plate or strategy change from
     * updateAgainRouteSetting.
     */
    public final void runAfterSettingChange(@Nullable Runnable afterRunnable) {
        dispatchCallbacks(dataCallbacks, this::notifySettingRestrictions);
        if (afterRunnable == null) {
            if (isOnNavigation()) {
                againPlanRoutes();
            }
        } else {
            afterRunnable.run();
        }
    }

    /**
     * Writes both flags before one refreshCarHeadMode, so callbacks get a single mode change for
     * the pair.
     */
    public void setCarMapMode(boolean headUp_3D, boolean headUp) {
        L.d(TAG, "set headUp = " + headUp + ", headUp3d = " + headUp_3D);
        naviSetting.setHeadUp(headUp);
        naviSetting.setHeadUp3d(headUp_3D);
        refreshCarHeadMode();
    }

    public void setHeadUp(boolean headUp) {
        L.d(TAG, "setHeadUp = " + headUp);
        naviSetting.setHeadUp(headUp);
        refreshCarHeadMode();
    }

    public void setHeadUp_3D(boolean headUp_3D) {
        L.d(TAG, "setHeadUp_3D = " + headUp_3D);
        naviSetting.setHeadUp3d(headUp_3D);
        refreshCarHeadMode();
    }

    /**
     * Ignored outside navigation: the navigation traffic layer and the browsing-map layer are
     * separate settings, and isTrafficOpen reads whichever matches the current state.
     */
    public void setNavTrafficOpen(boolean open) {
        if (isOnNavigation()) {
            naviSetting.setNavTrafficOpen(open);
            L.d(TAG, "setNavTrafficOpen mNaviDataCallbackContainer = " + dataCallbacks);
            dispatchCallbacks(dataCallbacks, this::notifySettingNavTraffic);
        }
    }

    public void setMapTrafficOpen(boolean open) {
        if (!isOnNavigation()) {
            naviSetting.setCurrentTrafficOpen(open);
            L.d(TAG, "setMapTrafficOpen mNaviDataCallbackContainer = " + dataCallbacks);
            dispatchCallbacks(dataCallbacks, this::notifySettingTrafficOpen);
        }
    }

    @NonNull
    public NavigationSetting getNavigationSetting() {
        return naviSetting;
    }

    public List<Boolean> getPathStrategyList() {
        return naviSetting.getPathStrategyList();
    }

    public boolean isHeadUp_3D() {
        return naviSetting.isHeadUp_3d();
    }

    public boolean isHeadUp() {
        return naviSetting.isHeadUp();
    }

    public boolean isTrafficOpen() {
        if (isOnNavigation()) {
            return naviSetting.isNaviTrafficOpen();
        }
        return naviSetting.isCurrentTrafficOpen();
    }

    /**
     * Head-up with 3D gives mode 3, head-up alone gives 1, and anything else gives 2. For example,
     * headUp false and headUp3D true gives 2. Callbacks are told only after the settings save
     * completes.
     */
    public void refreshCarHeadMode() {
        boolean headUp = naviSetting.isHeadUp();
        boolean headUp3D = naviSetting.isHeadUp_3d();
        int mode = (headUp && headUp3D) ? 3 : headUp ? 1 : 2;
        naviSetting.save(() -> notifyCarModelChanged(mode));
    }

    public final void notifyCarModelChanged(int mode) {
        dispatchCallbacks(dataCallbacks, carCallback -> carCallback.onUpdateCarModel(mode));
    }

    /**
     * These helpers all hand the same live naviSetting object to one callback. Each gives its
     * dispatch a distinct method reference.
     */
    public final void notifySettingSnapshot(NavigationDataCallback callback) {
        callback.onUpdateNaviSetting(naviSetting);
    }

    public final void notifySettingCar(NavigationDataCallback callback) {
        callback.onUpdateNaviSetting(naviSetting);
    }

    public final void notifySettingRestrictions(NavigationDataCallback callback) {
        callback.onUpdateNaviSetting(naviSetting);
    }

    public final void notifySettingChanged(NavigationDataCallback callback) {
        callback.onUpdateNaviSetting(naviSetting);
    }

    public final void notifySettingMotoDetail(NavigationDataCallback callback) {
        callback.onUpdateNaviSetting(naviSetting);
    }

    public final void notifySettingMoto(NavigationDataCallback callback) {
        callback.onUpdateNaviSetting(naviSetting);
    }

    public final void notifySettingTrafficOpen(NavigationDataCallback callback) {
        callback.onUpdateNaviSetting(naviSetting);
    }

    public final void notifySettingNavTraffic(NavigationDataCallback callback) {
        callback.onUpdateNaviSetting(naviSetting);
    }

    public void setLocationListener(GeographicInfoListener geographicInfoListener) {
        this.geographicInfoListener = geographicInfoListener;
    }

    public synchronized void setNavigationBarCallback(INavigationBarCallback navigationBarCallback) {
        this.navigationBarCallback = navigationBarCallback;
    }

    public void setNavigationTtsCallback(@Nullable NavigationTtsCallback callback) {
        navigationTtsCallback = callback;
    }

    public void setSupportNaviMode(int mode) {
        L.d(TAG, "setSupportNaviMode() mode: " + mode);
        naviSetting.setSupportNaviMode(mode);
    }

    public void setActiveType(int type) {
        L.d(TAG, "setActiveType() activeType: " + type);
        naviSetting.setActiveType(type);
    }

    /**
     * Stores the flag and always tells bleCallback, even when the value has not changed.
     */
    public void setCanStartSendBleHudInfo(boolean canSend){
        L.d(TAG, "setCanStartSendBleHudInfo :  canStartSendBleHudInfo = " + canSend);
        this.canSendBleHudInfo = canSend;
        AMapSendBleCallback callback = bleCallback;
        if (callback != null) {
            callback.onStartSendBleChange(canSend);
        }
    }

    @Override
    public void againPlanRoutes() {
        againPlanRoutes(context);
    }

    /**
     * With no SDK instance it fails at once with code 911 and never sets the planning flag.
     * Otherwise isAgainPlanning makes the next off-route callback ignored, and the car info is
     * pushed before recalculation so restrictions and plate apply. The listener is stored so the
     * route result can reach it.
     */
    public void againPlanRoutes(Context context) {
        IAgainPlanRouteListener listener = new IAgainPlanRouteListener() {
            @Override
            public void onAgainPlanFailure(int code, String message) {
                // A start-point error gets its own GPS-related speech; every other failure code
                // gets the generic one.
                if (code == PathPlanningErrCode.ERROR_STARTPOINT) {
                    playTtsText(NaviDataManager.this, 1, context.getString(R.string.recommend_fast_route_gps_fail));
                } else {
                    playTtsText(NaviDataManager.this, 1, context.getString(R.string.recommend_fast_route_fail));
                }
            }

            @Override
            public void onPrePlan() {
                // Current speech is stopped first so the replanning announcement is not queued
                // behind it.
                TTSPresenter.getPresenter(MainApplication.getInstance()).stopSpeak();
                playTtsText(NaviDataManager.this, 3, context.getString(R.string.replanning_routes));
            }

            @Override
            public void onAgainPlanSuccess() {
            }
        };
        if (aMapNavi == null) {
            listener.onAgainPlanFailure(911, "againPlanRoutes() mAMapNavi is null");
        } else {
            isAgainPlanning = true;
            listener.prePlan();
            againPlanRouteListener = listener;
            AMapCarInfo carInfo = naviSetting.getCarInfo();
            L.d(TAG, "againPlanRoutes() restrictionsAMapCarInfo：" + carInfo);
            aMapNavi.setCarInfo(carInfo);
            L.d(TAG, "mAMapNavi.reCalculateRoute() ret: " + aMapNavi.reCalculateRoute(getRouteStrategy2()));
            planning.set(true);
            // Removing before posting keeps a single pending timeout, measured from the latest
            // call.
            CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(planTimeoutRunnable);
            CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(planTimeoutRunnable, 30000);
        }
    }

    /**
     * Clears planning only while navigation is still running; outside navigation the flag is left
     * as it is.
     */
    public final void checkPlanTimeout() {
        L.d(TAG, "isPlaning = " + planning.get() + ", isOnNavigation = " + isOnNavigation());
        if (isPlaning() && isOnNavigation()) {
            planning.set(false);
        }
    }

    @Override
    public void planRoutes(Context context, @NonNull NaviLatLng start,
                           @NonNull NaviLatLng end, @Nullable List<NaviLatLng> var,
                           @NonNull IPlanRoutesListener planRoutesListener) {
        planRoutes(context, start, end, null, var, planRoutesListener);
    }

    public void planRoutes(Context context, @NonNull NaviLatLng start,
                           @NonNull NaviLatLng end, @Nullable String endName,
                           @Nullable List<NaviLatLng> var,
                           @NonNull IPlanRoutesListener planRoutesListener) {
        planRoutes(context, start, end, endName, var, false, planRoutesListener);
    }

    /**
     * Fails with -1 when there is no network, before any state changes. The test coordinate pair
     * from NavigationUtil replaces both ends and drops endName. When the type is active and the
     * license helper exists, route calculation waits for the binding check to succeed.
     */
    public void planRoutes(Context context, @NonNull NaviLatLng start,
                           @NonNull NaviLatLng end, @Nullable String endName,
                           @Nullable List<NaviLatLng> var, boolean radio,
                           @NonNull IPlanRoutesListener planRoutesListener) {
        if (!NetUtils.isOpenNetWork(context)) {
            planRoutesListener.onPlanFailure(-1,
                    context.getString(R.string.stander_network_avoid));
            return;
        }

        setupFullLinkLog();
        // Drops the previous route wrapper so no page keeps reading a path from the last plan.
        clearPathData();

        AMapMotoLicenseUtil util = motoLicenseUtil;
        // Tells the listener whether a moto license check will run, which is the case only with a
        // helper that supports licensing and a moto vehicle type.
        planRoutesListener.prePlan(
                util != null && util.supportLicense() &&
                        naviSetting.isMotoType()
        );

        List<NaviPoi> wayPoints = null;

        // A null or empty list means no waypoints; otherwise each point becomes a NaviPoi in the
        // given order.
        if (var != null && var.size() > 0) {
            wayPoints = new ArrayList<>();
            for (NaviLatLng st : var) {
                wayPoints.add(new NaviPoi("途径", new LatLng(st.getLatitude(), st.getLongitude()),
                        null));
            }
        }

        NaviPoi startPoint;
        NaviPoi endPoint;

        Pair<NaviLatLng, NaviLatLng> testCoordinate = NavigationUtil.getTestCoordinate();
        if (testCoordinate == null) {
            startPoint = new NaviPoi("起点", new LatLng(start.getLatitude(), start.getLongitude()),
                    null);

            endPoint = new NaviPoi("终点", new LatLng(end.getLatitude(), end.getLongitude()),
                    endName);
        } else {
            startPoint = new NaviPoi("起点", new LatLng(testCoordinate.first.getLatitude(),
                    testCoordinate.first.getLongitude()), null);

            endPoint = new NaviPoi("终点", new LatLng(testCoordinate.second.getLatitude(),
                    testCoordinate.second.getLongitude()), null);
        }
        L.d(TAG, "_planRoutes() distance: "
                + MapUtil.calculateTowPointDistance(startPoint, endPoint));
        long t = System.currentTimeMillis();
        try {
            // If getInstance throws, the exception is logged and the field keeps its earlier
            // value; the null check below then decides.
            aMapNavi = AMapNavi.getInstance(context);
        } catch (AMapException e) {
            L.e(TAG, e);
        }
        L.d(TAG, "AMapNavi newInstance cost: " + (
                System.currentTimeMillis() - t));
        if (aMapNavi == null) {
            planRoutesListener.planFailure(911, "planRoutes() AMapNavi is null");
            return;
        }

        // Inactive type or no license helper means calculation starts at once with no binding
        // step.
        if (!naviSetting.isActiveType() || motoLicenseUtil == null) {
            calculateRoutes(startPoint, endPoint, wayPoints, planRoutesListener);
            return;
        }

        // Non-moto vehicle types bind with type 2 and moto with type 1.
        final int bindType = (
                naviSetting.getCurrentCarType() != CarType.MOTO
        ) ? 2 : 1;
        // Copies into effectively final locals so the anonymous binding callback can capture them.
        final List<NaviPoi> finalWayPoints = wayPoints;
        final NaviPoi finalStartPoint = startPoint;
        final NaviPoi finalEndPoint = endPoint;

        motoLicenseUtil.setupBinding(bindType, new AMapMotoLicenseUtil.OnBindingCallBack() {
            @Override
            public void onBinding() {
                Log.d(TAG, "onBinding");
            }

            // checkMotoLicenseEnd is always called first on both outcomes, then either failure or
            // calculation follows.
            @Override
            public void onFailure(int code, String message) {
                planRoutesListener.checkMotoLicenseEnd();
                planRoutesListener.planFailure(code, message);
            }

            @Override
            public void onSuccess() {
                planRoutesListener.checkMotoLicenseEnd();
                calculateRoutes(finalStartPoint, finalEndPoint, finalWayPoints, planRoutesListener);
            }
        });
    }

    /**
     * Changes the detection mode only while aimless mode runs and an SDK instance exists.
     */
    public void setAimlessMode(int mode) {
        AMapNavi navi = aMapNavi;
        if (navi != null && onAimless) {
            navi.startAimlessMode(mode);
            L.d(TAG, "setAimlessMode() mode: " + getAimlessModeName(mode));
        }
    }

    /**
     * With a callback, the protocol is shown until it has been accepted once, tracked by SP key
     * SHOW_NAVI_PROTOCOL defaulting to true. Without a callback, navigation starts directly.
     */
    public void startNavigation(int routeId, NaviLatLng end,
                                @Nullable NaviProtocolCallback callback, boolean userClick) {
        if (callback != null) {
            if (SpUtil.getBoolean(getContext(this), "SHOW_NAVI_PROTOCOL", true)) {
                callback.showNaviProtocol();
            } else {
                callback.startNavigation(routeId, end, userClick);
            }
        } else {
            startNavigationNow(routeId, end, userClick);
        }
    }

    /**
     * startNavigation records acceptance so the protocol is not shown again, runs the
     * readyStartNavigation hook, then starts navigation on the current singleton.
     */
    public abstract static class NaviProtocolCallback {
        public final void startNavigation(int routeId, NaviLatLng end, boolean userClick) {
            SpUtil.put(getContext(get()), "SHOW_NAVI_PROTOCOL", Boolean.FALSE);
            readyStartNavigation();
            NaviDataManager.startNavigationStatic(get(), routeId, end, userClick);
        }

        public abstract void showNaviProtocol();

        public void readyStartNavigation() {
        }
    }

    public static void startNavigationStatic(
            NaviDataManager manager, int routeId, NaviLatLng end,
            boolean userClick) {
        manager.startNavigationNow(routeId, end, userClick);
    }

    /**
     * Stops quietly when there is no SDK instance, navigation is already running, the route id
     * cannot be selected, or the SDK has no path. The navigating flag is not set here;
     * onStartNavigation sets it once the SDK reports the start.
     */
    public final void startNavigationNow(int routeId, NaviLatLng end, boolean userClick) {

        if (aMapNavi == null) {
            L.w(TAG, "startNavigation() mAMapNavi is null");
            return;
        }

        if (isOnNavigation()) {
            L.w(TAG, "startNavigation() return because isOnNavigation");
            return;
        }

        if (!aMapNavi.selectRouteId(routeId)) {
            L.w(TAG, String.format("startNavigation()->>> mAMapNavi" +
                    ".selectRouteId(%s) error", routeId));
            return;
        }

        AMapNaviPath naviPath = aMapNavi.getNaviPath();
        if (naviPath == null) {
            return;
        }

        if (pathData == null) {
            pathData = new NavigationPathData(context);
        }

        pathData.setPath(naviPath);

        // Aimless mode is torn down first because onLocationChange sends every position to aimless
        // listeners and skips navigation handling while onAimless is true.
        if (onAimless) {
            onAimless = false;
            aimlessListeners.clear();
            aMapNavi.removeAimlessModeListener(aimlessModeListener);
            aMapNavi.stopAimlessMode();
        }
        if (onFollow) {
            onFollow = false;
            followListeners.clear();
        }

        // The same GPS listener used for follow mode now sees navigation as active and feeds
        // positions to the SDK.
        LocationProviderProxy.get().startGps(gpsLocationListener);

        if (Config.isCFPackage()) {
            AMapAdapterUtils.setIsOpenTaffficLight(aMapNavi);
        }

        aMapNavi.setTrafficStatusUpdateEnabled(true);

        // The debug emulate switch picks simulated driving at the fixed emulator speed; otherwise
        // real GPS navigation starts.
        if (DebugManager.get().isEmulateNavigation()) {
            aMapNavi.setEmulatorNaviSpeed(Constant.EMULATOR_NAVIGATION_SPEED);
            L.d(TAG, "startNavi(NaviType.EMULATOR) ret: " + aMapNavi.startNavi(NaviType.EMULATOR));
        } else {
            L.d(TAG, "mAMapNavi.startNavi(NaviType.GPS) ret: " + aMapNavi.startNavi(NaviType.GPS));
        }

        model.startRecordNavigationTime();

        CBThreadPoolExecutor.runOnMainThread(() -> {
            NavigationStatusBridge.getImpl().onStartAmapNavi(userClick);
        });
    }

    /**
     * Refused during navigation or aimless mode. Registering the same listener again is ignored.
     * GPS starts only on the switch into follow mode, and any pending speed timeout is dropped.
     */
    @Override
    public boolean startFollow(@NonNull IFollowLocationListener followLocationListener) {

        if (isOnNavigation()) {
            L.w(TAG, "startFollow() return because onNavigation");
            return false;
        }

        if (onAimless) {
            L.w(TAG, "startFollow() return because onAimless");
            return false;
        }

        boolean had = false;
        for (WeakReference<IFollowLocationListener> it : followListeners) {
            IFollowLocationListener item;

            if (it == null) {
                continue;
            }

            item = it.get();
            if (item == null) {
                continue;
            }
            if (item.equals(followLocationListener)) {
                had = true;
                break;
            }
        }
        if (!had) {
            followListeners.add(new WeakReference<>(followLocationListener));
        }

        if (!onFollow) {
            onFollow = true;
            speedTimeoutHandler.removeMessages(1);
            LocationProviderProxy.get().startGps(gpsLocationListener);
            L.d(TAG, "startFollow()");
        }
        return true;
    }

    /**
     * Removes the first equal entry without checking mode and without stopping GPS. Entries whose
     * referent was collected still count toward the size, so follow ends only when the list is
     * truly empty.
     */
    public void removeFollowListener(@NonNull IFollowLocationListener callback) {
        Iterator<WeakReference<IFollowLocationListener>> it = followListeners.iterator();
        while (it.hasNext()) {
            WeakReference<IFollowLocationListener> next = it.next();
            IFollowLocationListener weakRef = next.get();
            if (weakRef != null && weakRef.equals(callback)) {
                it.remove();
                break;
            }
        }
        if (followListeners.size() <= 0) {
            naviLocation = null;
            onFollow = false;
            L.d(TAG, "removeFollowListener()");
        }
    }

    /**
     * Refused during navigation or within the five-second voice-start window. The SDK is
     * configured and aimless mode started only on the first switch in. If no SDK instance can be
     * had, onAimless is reset and false is returned, but the listener stays in the list.
     */
    @Override
    public boolean startAimless(int mode, @NonNull IAimlessModeListener aimlessLocationListener) {
        if (isOnNavigation()) {
            L.w(TAG, "startAimlessMode() return because onNavigation");
            return false;
        }

        if (readyToNaviByVoice) {
            L.w(TAG, "startAimlessMode() return because isReadyToNaviByVoice");
            return false;
        }

        boolean had = false;
        for (WeakReference<IAimlessModeListener> it : aimlessListeners) {
            IAimlessModeListener item;

            if (it == null) {
                continue;
            }

            item = it.get();
            if (item == null) {
                continue;
            }
            if (item.equals(aimlessLocationListener)) {
                had = true;
                break;
            }
        }
        if (!had) {
            aimlessListeners.add(new WeakReference<>(aimlessLocationListener));
        }

        if (!onAimless) {
            onAimless = true;
            hasAimlessStatistics = false;
            speedTimeoutHandler.removeMessages(1);
            long time = System.currentTimeMillis();
            try {
                aMapNavi = AMapNavi.getInstance(context);
            } catch (AMapException e) {
                L.e(TAG, e);
            }
            L.v(TAG, "AMapNavi newInstance cost: " + (
                    System.currentTimeMillis() - time)
            );

            if (aMapNavi != null) {
                aMapNavi.addAimlessModeListener(aimlessModeListener);
                aMapNavi.addAMapNaviListener(naviListener);

                // The SDK takes positions from gpsLocationListener unless debug inner GPS is
                // enabled.
                aMapNavi.setIsUseExtraGPSData(!DebugManager.get().isEnableNaviInnerGps());

                // The SDK's built-in voice is enabled only when KeyConfig supports broadcast by
                // the navigation SDK; the other setting leaves speech to onPlayNavigationText.
                if (KeyConfig.get().supportBroadcastTTSByNav()) {
                    aMapNavi.setUseInnerVoice(true, false);
                    L.d(TAG, "setUseInnerVoice");
                } else {
                    aMapNavi.setUseInnerVoice(false, true);
                }

                // Network reads and connections to the SDK's service time out after 5000 ms.
                aMapNavi.setSoTimeout(5000);
                aMapNavi.setConnectionTimeout(5000);
                aMapNavi.startAimlessMode(mode);
                aMapNavi.getNaviSetting().setScreenAlwaysBright(false);
                L.d(
                        TAG, "startAimless() mode: " + getAimlessModeName(mode));
                LocationProviderProxy.get().startGps(gpsLocationListener);
            } else {
                L.e(TAG, "AMapNavi newInstance null");
                onAimless = false;
                return false;
            }
        }
        return true;
    }

    /**
     * Ignored during navigation. Once the last aimless listener is removed, GPS stops unless
     * follow mode still needs it, and the SDK's aimless mode and listener are removed.
     */
    @Override
    public void stopAimless(@NonNull IAimlessModeListener aimlessLocationListener) {
        if (isOnNavigation()) {
            L.w(TAG, "stopAimless() return because onNavigation");
            return;
        }
        if (onAimless) {
            Iterator<WeakReference<IAimlessModeListener>> it = aimlessListeners.iterator();
            while (it.hasNext()) {
                WeakReference<IAimlessModeListener> weakRef = it.next();
                IAimlessModeListener item = weakRef.get();
                if (item != null && item.equals(aimlessLocationListener)) {
                    it.remove();
                    break;
                }
            }
            if (aimlessListeners.size() <= 0) {
                if (!onFollow) {
                    LocationProviderProxy.get().stopGps(gpsLocationListener);
                }
                naviLocation = null;
                onAimless = false;
                L.d(TAG,
                        "stopAimless() isPlaning: " + isPlaning() + ", isOnFollow:"
                                + onFollow);

                if (aMapNavi != null) {
                    aMapNavi.removeAimlessModeListener(aimlessModeListener);
                    aMapNavi.stopAimlessMode();
                }
            }
        }
    }


    /**
     * Ignored during navigation or aimless mode. When the last follow listener goes, GPS stops and
     * the position is cleared.
     */
    @Override
    public void stopFollow(@NonNull IFollowLocationListener followLocationListener) {
        if (isOnNavigation()) {
            L.w(TAG, "stopFollow() return because onNavigation isOnFollow: " + onFollow);
            return;
        }

        if (onAimless) {
            L.w(TAG, "stopFollow() return because onAimless isOnFollow: " + onFollow);
            return;
        }

        if (onFollow) {
            Iterator<WeakReference<IFollowLocationListener>> it = followListeners.iterator();
            while (it.hasNext()) {
                WeakReference<IFollowLocationListener> weakRef = it.next();
                IFollowLocationListener item = weakRef.get();
                if (item != null && item.equals(followLocationListener)) {
                    it.remove();
                    break;
                }
            }
            if (followListeners.size() <= 0) {
                LocationProviderProxy.get().stopGps(gpsLocationListener);
                naviLocation = null;
                onFollow = false;
                L.d(TAG, "stopFollow()");
            }
        }
    }

    public void initTrafficLightView() {
        AMapAdapterUtils.setIsOpenTaffficLight(aMapNavi);
    }

    public void stopNavigation(NavigationPage page, @NonNull NavigationStopType stopType) {
        stopNavigation(page, stopType, null);
    }

    /**
     * Resumes GPS only while navigating, leaving follow and aimless GPS to their own start paths.
     */
    public void onActivityStart() {
        if (isOnNavigation()) {
            LocationProviderProxy.get().resumeGps();
        }
    }

    public void muteSpeak() {
        AMapNavi navi = aMapNavi;
        if (navi != null) {
            navi.stopSpeak();
            L.d(TAG, "muteSpeak");
        }
    }

    public void startSpeak() {
        AMapNavi navi = aMapNavi;
        if (navi != null) {
            navi.startSpeak();
            L.d(TAG, "startSpeak");
        }
    }

    /**
     * Opens a five-second window in which startAimless refuses. It closes early when navigation
     * starts, completes, or the manager is destroyed.
     */
    public void setReadyToNaviByVoice() {
        readyToNaviByVoice = true;
        CBThreadPoolExecutor.getThreadPoolExecutor()
                .executeDelay(this::resetReadyToNaviByVoice, 5000);
    }

    public final void resetReadyToNaviByVoice() {
        if (readyToNaviByVoice) {
            L.e(TAG, "reset isReadyToNaviByVoice");
            readyToNaviByVoice = false;
        }
    }

    public boolean isPlaning() {
        return planning.get();
    }

    /**
     * 地图测试退出
     */
    @Override
    public void onEmulatorNavigationFinish() {
        get().stopNavigation(NavigationPage.HOME_WIDGET, NavigationStopType.AUTO);
    }

    public void readNaviInfo() {
        if (isOnNavigation()) {
            AMapNavi navi = aMapNavi;
            if (navi != null) {
                L.d(TAG, "mAMapNavi.readNaviInfo() ret: " + navi.readNaviInfo());
            }
        }
    }

    /**
     * Branches on stopType.ordinal(), so it depends on NavigationStopType's declaration order:
     * ordinal 0 is counted as automatic, and ordinals 1 and 3 also tell the TTS callback that
     * navigation stopped. The SDK stops first, queued refreshes are dropped, and completion runs
     * on the main thread.
     */
    @Override
    public void stopNavigation(
            @NonNull NavigationPage page,
            @NonNull NavigationStopType stopType, AgainNavigationData naviData) {
        if (aMapNavi == null) {
            L.w(TAG, "stopNavigation() mAMapNavi is null");
            return;
        }
        L.ps(TAG, "stopNavigation: " + stopType);
        int ordinal = stopType.ordinal();
        String stopWay;
        if (ordinal != 0) {
            if (ordinal == 1 || ordinal == 3) {
                NavigationTtsCallback callback = navigationTtsCallback;
                if (callback != null) {
                    callback.onNavigationStop();
                }
            }
            stopWay = "手动";
        } else {
            stopWay = "自动";
        }
        MobclickAgent.onAction(NewMotion.NAVI_NAVIGATING_FINISHTYPE, stopWay);
        aMapNavi.stopNavi();
        Handler naviHandler = handler;
        if (naviHandler != null) {
            naviHandler.removeCallbacksAndMessages(null);
        }
        CBThreadPoolExecutor.runOnMainThread(() -> completeNavigation(stopType, naviData));
        // The end-of-navigation speech is played for every stop type except protocol refusal, PXC,
        // automatic and voice stops.
        switch (stopType) {
            case REFUSE_NAVI_PROTOCOL:
            case PXC:
            case AUTO:
            case ASR:
                break;
            default:
                playTtsTextNow(3,
                        context.getString(R.string.navigation_end));
                break;
        }
    }

    /**
     * Wraps the stop into completion data, with automatic set only for AUTO. The bridge is told
     * about the stop only for CLICK or ASR, with a flag that is true for ASR.
     */
    public final void completeNavigation(NavigationStopType stopType, AgainNavigationData naviData) {
        NavigationCompleteData completeData = new NavigationCompleteData();
        completeData.setAuto(stopType == NavigationStopType.AUTO);
        completeData.setAgainNaviData(naviData);
        completeData.setModel(null);
        onNavigationComplete(completeData);
        if (stopType == NavigationStopType.CLICK || stopType == NavigationStopType.ASR) {
            NavigationStatusBridge.getImpl().onStopAmapNavi(stopType == NavigationStopType.ASR);
        }
    }

    /**
     * Resets all per-navigation state before notifying anyone. The last data callback alone gets
     * onNavigationComplete, and every live callback then gets onNavigationFinish.
     */
    @Override
    public void onNavigationComplete(NavigationCompleteData completeData) {
        navigating.set(false);
        yawRecalcCount = 0;
        routePlanType = RoutePlanType.NORMAL;
        naviLocation = null;
        laneInfo = null;
        naviInfoHolder.clear();
        readyToNaviByVoice = false;
        clearPathData();
        if (aMapNavi != null) {
            aMapNavi.removeAMapNaviListener(naviListener);
            aMapNavi.removeParallelRoadListener(parallelRoadListener);
        }
        model.stopRecordNavigationTime();
        LocationProviderProxy.get().stopGps(gpsLocationListener);
        onHideCross();
        onHideModeCross();
        long time = System.currentTimeMillis();
        dispatchCallbacks(dataCallbacks, callback -> {
            long callbackTime = System.currentTimeMillis();
            callback.onNavigationComplete(completeData);
            L.v(TAG, "onNavigationComplete() dispatchData2TopCallback() callback: " + callback
                    + " cost: " + (System.currentTimeMillis() - callbackTime));
        }, true);
        dispatchCallbacks(dataCallbacks, callback -> {
            long callbackTime = System.currentTimeMillis();
            NaviInfoManagerHelper.getInstance().clearNaviSpeedInfo();
            callback.onNavigationFinish(completeData.getAgainNaviData());
            L.v(TAG, "onNavigationFinish() dispatchData2AllCallback callback: " + callback
                    + " cost: " + (System.currentTimeMillis() - callbackTime));
        }, false);
        INavigationBarCallback barCallback = navigationBarCallback;
        if (barCallback != null) {
            barCallback.onNavigationStop();
        }
        // navigating is already false here, so PXCForCar receives a not-navigating status and a
        // HUD packet with status 1.
        sendNavigationStatus2Car();
        sendHudInfo2Car();
        NaviDataBridge.getImpl().onNavigationComplete();
        if (planning.get()) {
            planning.set(false);
            L.e(TAG, "clear planing state");
        }
        L.d(TAG, "onNavigationComplete() cost: " + (System.currentTimeMillis() - time));
    }

    /**
     * Clears everything queued on the handler first, so repeated calls collapse into one refresh
     * after the latest delay.
     */
    public final void delayRefreshNavigation(long delay) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::refreshNavigation2, delay);
        }
    }

    /**
     * Refreshing can restart SDK speech, so muting is applied again when the user muted broadcasts
     * and the SDK speaks itself.
     */
    public final void refreshNavigation2() {
        if (isOnNavigation() && aMapNavi != null) {
            L.d(TAG, "refreshNavigation() ->>");
            aMapNavi.refreshNaviInfo();
            if (KeyConfig.get().supportBroadcastTTSByNav() && naviSetting.isBroadcastMute()) {
                muteSpeak();
            }
        }
    }

    /**
     * During navigation each data callback gets speed, a full state snapshot and a bar update;
     * otherwise every callback gets noNavigation.
     */
    @Override
    public void refreshNavigationData() {
        if (isOnNavigation()) {
            L.d(TAG, "refreshNavigationData() ->>>>>");
            refreshSpeed();
            dispatchCallbacks(dataCallbacks, this::notifyAllInfo);
            refreshNavigationDisplay();
        } else {
            dispatchCallbacks(dataCallbacks, NavigationDataCallback::noNavigation);
        }
    }

    public interface Dispatcher<T> {
        void callback(T callback);
    }

    public static <T> void dispatchCallbacks(
            List<WeakReference<T>> data,
            Dispatcher<T> callbackDispatcher) {
        dispatchCallbacks(data, callbackDispatcher, false);
    }

    /**
     * The list is only read later, when CBThreadPoolExecutor.runOnMainThread runs the dispatch, so
     * registrations made before then are included.
     */
    public static <T> void dispatchCallbacks(
            @NonNull List<WeakReference<T>> data,
            @NonNull Dispatcher<T> callbackDispatcher, boolean lastOnly) {
        CBThreadPoolExecutor.runOnMainThread(() -> dispatchNow(data, lastOnly, callbackDispatcher));
    }

    /**
     * 在当前线程分发，lastOnly 时只分发给最后注册的回调
     */
    public static <T> void dispatchNow(List<WeakReference<T>> data, boolean lastOnly,
                                       Dispatcher<T> callbackDispatcher) {
        if (data.size() > 0) {
            List<WeakReference<T>> copy = new ArrayList<>(data);
            if (lastOnly) {
                WeakReference<T> weakRef = copy.get(copy.size() - 1);
                if (weakRef != null) {
                    T callback = weakRef.get();
                    if (callback != null) {
                        callbackDispatcher.callback(callback);
                    }
                }
            } else {
                for (WeakReference<T> weakRef : copy) {
                    if (weakRef != null) {
                        T callback = weakRef.get();
                        if (callback != null) {
                            callbackDispatcher.callback(callback);
                        }
                    }
                }
            }
        }
    }

    public synchronized void registerDataCallback(@Nullable NavigationDataCallback callback) {
        registerDataCallback(-1, callback);
    }

    /**
     * Duplicates are found by identity. Index -1 appends; any other index inserts at the front. A
     * null or duplicate callback is skipped and the whole list is logged.
     */
    public synchronized void registerDataCallback(int index, @Nullable NavigationDataCallback callback) {
        if (callback != null) {
            boolean had = false;
            for (WeakReference<NavigationDataCallback> weakRef : dataCallbacks) {
                if (weakRef != null && weakRef.get() != null && weakRef.get() == callback) {
                    had = true;
                    break;
                }
            }
            if (!had) {
                if (index == -1) {
                    dataCallbacks.add(new WeakReference<>(callback));
                } else {
                    dataCallbacks.add(0, new WeakReference<>(callback));
                }
                return;
            }
        }
        L.d(TAG, "skip add callback = " + callback);
        for (WeakReference<NavigationDataCallback> weakRef : dataCallbacks) {
            if (weakRef != null && weakRef.get() != null) {
                L.d(TAG, "printAllItem callback = " + weakRef.get());
            } else {
                L.d(TAG, "printAllItem callback = null");
            }
        }
    }

    /**
     * Removes only the first entry equal to the callback; collected entries are left in place.
     */
    public synchronized void unRegisterDataCallback(@Nullable NavigationDataCallback callback) {
        if (callback != null) {
            for (int i = 0; i < dataCallbacks.size(); i++) {
                WeakReference<NavigationDataCallback> weakRef = dataCallbacks.get(i);
                if (weakRef != null) {
                    NavigationDataCallback item = weakRef.get();
                    if (item != null && item.equals(callback)) {
                        dataCallbacks.remove(weakRef);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Both the manager lock and the vector's own lock are held; notifyNaviStartCallbacksNow uses
     * the vector lock while it iterates and removes.
     */
    public synchronized void registerNaviStartCallback(@Nullable NavigationStartCallBack callBack) {
        synchronized (naviStartCallbacks) {
            if (callBack != null && !naviStartCallbacks.contains(callBack)) {
                naviStartCallbacks.add(callBack);
            }
        }
    }

    public synchronized void unRegisterNaviStartCallback(@Nullable NavigationStartCallBack callBack) {
        if (callBack != null) {
            synchronized (naviStartCallbacks) {
                naviStartCallbacks.remove(callBack);
            }
        }
    }

    /**
     * Uses the gpsOpen flag, which the provider receiver and onStartNavigation update.
     */
    public final void notifyGpsState(NavigationDataCallback callback) {
        if (gpsOpen) {
            callback.onGpsOpen();
        } else {
            callback.onGpsClose();
        }
    }

    public final void notifySettingUpdate(NavigationDataCallback callback) {
        callback.onUpdateNaviSetting(naviSetting);
    }

    /**
     * The settings are saved first, then every data callback gets a snapshot.
     */
    @Override
    public void refreshNavigationSetting() {
        naviSetting.save(this::refreshSettingsNow);
    }

    public final void refreshSettingsNow() {
        dispatchCallbacks(dataCallbacks, this::notifySettingSnapshot);
    }

    @Override
    public void setBroadcastMode(int mode, @NonNull ActionFrom from) {
        naviSetting.setBroadcastMode(mode, this::applyBroadcastMode);
    }

    /**
     * A stored mode of 1 maps to DETAIL and any other value to CONCISE. The SDK and the mute state
     * are touched only during navigation; callbacks are notified in any case.
     */
    public final void applyBroadcastMode() {
        dispatchCallbacks(dataCallbacks, this::notifySettingUpdate);
        if (aMapNavi == null) {
            L.e(TAG, "setBroadcastMode() mAMapNavi is null");
            return;
        }
        int broadcastMode = naviSetting.broadcastMode();
        int mode = BroadcastMode.CONCISE;
        if (broadcastMode == 1) {
            mode = BroadcastMode.DETAIL;
        }
        if (isOnNavigation()) {
            aMapNavi.setBroadcastMode(mode);
            if (naviSetting.isBroadcastMute()) {
                if (KeyConfig.get().supportBroadcastTTSByNav()) {
                    muteSpeak();
                }
                NavigationTtsCallback callback = navigationTtsCallback;
                if (callback != null) {
                    callback.onBroadcastMute();
                }
            } else if (KeyConfig.get().supportBroadcastTTSByNav()) {
                startSpeak();
            }
        }
    }

    /**
     * Full snapshot for a page that has just attached: guidance, traffic and settings always,
     * satellites only when above zero, and lanes only when lane info is present.
     */
    public final void notifyAllInfo(NavigationDataCallback callback) {
        callback.onNaviInfoUpdate(pathData, naviLocation, naviInfoHolder);
        callback.onTrafficStatusUpdate(pathData, naviInfoHolder);
        int count = satelliteCount;
        if (count > 0) {
            callback.onUpdateSatellites(count);
        }
        callback.onUpdateNaviSetting(naviSetting);
        AMapLaneInfo info = laneInfo;
        if (info != null) {
            callback.onShowLaneInfo(info);
        }
    }

    public final void notifyNaviInfo(NavigationDataCallback callback) {
        callback.onNaviInfoUpdate(pathData, naviLocation, naviInfoHolder);
    }

    public final void notifyNaviRouteUpdate(NavigationDataCallback callback) {
        callback.onNaviInfoUpdate(pathData, naviLocation, naviInfoHolder);
    }

    public final void notifyTrafficStatus(NavigationDataCallback callback) {
        callback.onTrafficStatusUpdate(pathData, naviInfoHolder);
    }

    public final void notifyNavigationStart(NavigationDataCallback callback) {
        long timeMillis = System.currentTimeMillis();
        callback.onNavigationStart(pathData);
        L.v(TAG, "onStartNavigation() callback: " + callback + " cost: "
                + (System.currentTimeMillis() - timeMillis));
    }

    /**
     * Runs under the vector lock; each callback returning true is removed through the iterator, so
     * it will not be told about later starts.
     */
    public final void notifyNaviStartCallbacksNow(Vector<NavigationStartCallBack> vector,
                                             NavigationPathData pathData) {
        synchronized (naviStartCallbacks) {
            Iterator<NavigationStartCallBack> iterator = vector.iterator();
            while (iterator.hasNext()) {
                NavigationStartCallBack callBack = iterator.next();
                if (callBack != null && callBack.onNavigationStart(pathData)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Runs on the thread pool, not the main thread, so these callbacks must not touch views
     * directly.
     */
    public final void notifyNaviStartCallbacks(Vector<NavigationStartCallBack> vector,
                                          NavigationPathData pathData) {
        CBThreadPoolExecutor.getThreadPoolExecutor()
                .execute(() -> notifyNaviStartCallbacksNow(vector, pathData));
    }

    /**
     * refreshSpeed dispatches this only after seeing a non-null naviLocation; the speed is read
     * when the main thread delivers it.
     */
    public final void notifySpeed(NavigationDataCallback callback) {
        callback.onUpdateSpeed(naviLocation.getSpeed());
    }

    @Override
    public void onUpdatePathSituation(AMapNaviPathSituationInfo[] situationInfos) {
    }

    @Override
    public void onShowLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneData, byte[] laneBackgroundInfo) {
    }

    /**
     * Acts only during navigation. Emulation reports the fixed emulator speed. With no position
     * the location is marked invalid and callbacks get the GPS open or closed state; with a
     * position they get its speed.
     */
    public final void refreshSpeed() {
        if (isOnNavigation()) {
            if (isEmulatorNavigation) {
                dispatchCallbacks(dataCallbacks, callback -> callback.onUpdateSpeed(Constant.EMULATOR_NAVIGATION_SPEED));
            } else if (naviLocation == null) {
                isLocationValid = false;
                dispatchCallbacks(dataCallbacks, this::notifyGpsState);
            } else {
                isLocationValid = true;
                dispatchCallbacks(dataCallbacks, this::notifySpeed);
            }
        }
    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo startCamera, AMapNaviCameraInfo endCamera, int status) {
        dispatchCallbacks(dataCallbacks, callback -> callback.onUpdateIntervalCameraInfo(startCamera, endCamera, status));
    }

    public final void clearPathData() {
        if (pathData != null) {
            pathData = null;
        }
    }

    public SearchAddress getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(SearchAddress endAddress) {
        this.endAddress = endAddress;
    }

    /**
     * Tears down in order: flag, path, settings, GPS, SDK on a worker thread, recording, receiver
     * and handler. Setting instance to null makes the next get() build a new manager; the static
     * TTS callback is kept.
     */
    @Override
    public void destroy() {
        navigating.set(false);
        clearPathData();
        naviSetting.onDestroy();
        LocationProviderProxy.get().stopGps(gpsLocationListener);
        destroyAMapNaviAsync();
        model.stopRecordNavigationTime();
        synchronized (this) {
            try {
                Context ctx = context;
                if (ctx != null) {
                    BroadcastReceiver receiver = locationReceiver;
                    if (receiver != null) {
                        ctx.unregisterReceiver(receiver);
                        locationReceiver = null;
                    }
                }
            } catch (Exception e) {
                L.e(TAG, e);
            }
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        instance = null;
        readyToNaviByVoice = false;
        lastNaviInfo = null;
    }

    /**
     * The SDK teardown runs on a sub-thread only when an instance exists.
     */
    public final void destroyAMapNaviAsync() {
        if (aMapNavi != null) {
            CBThreadPoolExecutor.runOnSubThread(this::destroyAMapNavi2);
        }
    }

    /**
     * Every listener is removed before the field is cleared and the SDK singleton destroyed. Any
     * exception is logged, so destroy() finishes regardless.
     */
    public final void destroyAMapNavi2() {
        try {
            long time = System.currentTimeMillis();
            aMapNavi.removeAMapNaviListener(naviListener);
            aMapNavi.removeParallelRoadListener(parallelRoadListener);
            aMapNavi.removeAimlessModeListener(aimlessModeListener);
            aMapNavi.removeTTSPlayListener(ttsPlayListener);
            aMapNavi = null;
            AMapNavi.destroy();
            L.d(TAG, "destroyAMapNavi() cost: " + (
                    System.currentTimeMillis() - time)
            );
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * 初始化高德内置语音播报
     */
    public void initGaoDeTTS(TTSPlayListener ttsListener) {
        // Acts only when no SDK instance exists yet; if one does, the listener is neither stored
        // nor registered and isInitInnerTTS may stay false.
        if (aMapNavi == null) {
            Application app = MainApplication.getInstance();
            try {
                AMapNavi navi = aMapNavi = AMapNavi.getInstance(app);
                this.ttsPlayListener = ttsListener;
                navi.addTTSPlayListener(ttsListener);
            } catch (AMapException e) {
                L.e(TAG, e);
            }
        }
    }

    public static void setTtsPlaying(boolean isPlaying) {
        AMapNavi.setTtsPlaying(isPlaying);
    }

    /**
     * Cuts off the current utterance and turns speech straight back on unless broadcasts are
     * muted.
     */
    public void stopSpeak() {
        if (aMapNavi != null) {
            aMapNavi.stopSpeak();
            if (!naviSetting.isBroadcastMute()) {
                aMapNavi.startSpeak();
            }
            L.d(TAG, "stopSpeak");
        }
    }

    /**
     * Returns false for empty text or no SDK instance; otherwise it returns the SDK's playTTS
     * result.
     */
    public boolean speak(String text) {
        if (!TextUtils.isEmpty(text)) {
            AMapNavi navi = aMapNavi;
            if (navi != null) {
                return navi.playTTS(text, true);
            }
        }
        return false;
    }


    @Nullable
    public List<ServiceAreaInfo> getServiceAreaInfo() {
        if (isOnNavigation()) {
            return naviInfoHolder.getServiceAreaInfo();
        } else {
            return null;
        }
    }

    /**
     * Type 1 gives the remaining total time and type 2 the remaining total distance; any other
     * type gives 0.
     */
    public int getPreviewTimeOrDistance(int type) {
        if (type == 1) {
            return naviInfoHolder.getRetainAllTime();
        } else if (type == 2) {
            return naviInfoHolder.getRetainAllDistance();
        }
        return 0;
    }

    public boolean isInitInnerTTS() {
        return aMapNavi != null && ttsPlayListener != null;
    }

    /**
     * Empty unless both remaining distance and time are above zero. A time below 60 uses the
     * distance-only string; for example, 45 leaves the time out, while 600 includes it.
     */
    @NonNull
    public String getPreviewTTS() {
        String previewTTS = "";
        int distance = naviInfoHolder.getRetainAllDistance();
        int time = naviInfoHolder.getRetainAllTime();
        if (distance > 0 && time > 0) {
            String formatDistance = MapUtil.getNaviFormatDistance(context, distance);
            if (time < 60) {
                previewTTS = String.format(context.getResources().
                        getString(R.string.retain_distance_no_time), formatDistance);
            } else {
                String formatTime = MapUtil.getPhoneNaviFormatTime(context, time);
                previewTTS = String.format(context.getResources().
                        getString(R.string.retain_distance_and_time), formatDistance, formatTime);
            }
        }
        return previewTTS;
    }

    @Nullable
    public LatLng getCurrentPoint() {
        AMapNaviLocation naviLocation = this.naviLocation;
        if (naviLocation != null) {
            NaviLatLng naviLatLng = naviLocation.getCoord();
            if (naviLatLng != null) {
                return new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude());
            }
        }
        return null;
    }

    @Nullable
    public LatLng getPathStartPoint() {
        NavigationPathData data = pathData;
        if (data != null) {
            return data.getStartPoint();
        }
        return null;
    }

    @Nullable
    public LatLng getPathEndPoint() {
        NavigationPathData data = pathData;
        if (data != null) {
            return data.getEndPoint();
        }
        return null;
    }

    /**
     * 具体执行 多策略路径规划
     */
    public final void calculateRoutes(@NonNull NaviPoi start,
                                 @NonNull NaviPoi end,
                                 @Nullable List<NaviPoi> var,
                                 @NonNull IPlanRoutesListener planRoutesListener) {
        if (aMapNavi == null) {
            throw new RuntimeException("mAMapNavi is null");
        }
        this.planRoutesListener = planRoutesListener;
        aMapNavi.addAMapNaviListener(naviListener);
        aMapNavi.addParallelRoadListener(parallelRoadListener);
        aMapNavi.setMultipleRouteNaviMode(true);

        aMapNavi.setIsUseExtraGPSData(!DebugManager.get().isEnableNaviInnerGps());

        if (KeyConfig.get().supportBroadcastTTSByNav()) {
            aMapNavi.setUseInnerVoice(true, false);
            L.d(TAG, "setUseInnerVoice");
        } else {
            aMapNavi.setUseInnerVoice(false, true);
        }

        aMapNavi.setSoTimeout(5000);
        aMapNavi.setConnectionTimeout(5000);

        AMapCarInfo carInfo = naviSetting.getCarInfo();
        L.d(TAG, "_planRoutes() restrictionsAMapCarInfo：" + carInfo);
        aMapNavi.setCarInfo(carInfo);
        aMapNavi.getNaviSetting().setScreenAlwaysBright(false);

        // Bicycle uses ride routing with waypoints, e-bike uses e-bike routing without waypoints,
        // and every other type uses drive routing with the strategy from getRouteStrategy2.
        if (naviSetting.isBicycleType()) {
            AMapAdapterUtils.setIsNaviTravelView(aMapNavi, true);
            boolean result = aMapNavi.calculateRideRoute(start, var, end, TravelStrategy.MULTIPLE);
            L.d(TAG, String.format("_planRoutes() start:%s, way:%s, end:%s, " +
                    "mAMapNavi.calculateRideRoute() ret:%s", NavigationUtil.formatNaviPoi(start),
                    NavigationUtil.formatNaviPoi(var), NavigationUtil.formatNaviPoi(end), result));
        } else if (naviSetting.isEleBike()) {
            AMapAdapterUtils.setIsNaviTravelView(aMapNavi, true);
            boolean result = aMapNavi.calculateEleBikeRoute(start, end, TravelStrategy.MULTIPLE);
            L.d(TAG, String.format("_planRoutes() start:%s, end:%s, " +
                    "mAMapNavi.calculateEleBikeRoute() ret:%s", NavigationUtil.formatNaviPoi(start),
                    NavigationUtil.formatNaviPoi(end), result));
        } else {
            AMapAdapterUtils.setIsNaviTravelView(aMapNavi, false);
            boolean result = aMapNavi.calculateDriveRoute(start, end, var, getRouteStrategy2());
            L.d(TAG, String.format("_planRoutes() start:%s, way:%s, end:%s, " +
                    "mAMapNavi.calculateDriveRoute() ret:%s", NavigationUtil.formatNaviPoi(start),
                    NavigationUtil.formatNaviPoi(var), NavigationUtil.formatNaviPoi(end), result));
        }

        planning.set(true);
    }

    @Override
    public void onUpdateTrafficFacility(@Nullable AMapNaviTrafficFacilityInfo[] infos) {
        dispatchCallbacks(aimlessListeners,
                callback -> callback.onUpdateTrafficFacility(infos), false);
    }

    @Override
    public void onUpdateAimlessModeElecCameraInfo(
            @Nullable AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
        dispatchCallbacks(aimlessListeners,
                callback -> callback.onUpdateAimlessModeElecCameraInfo(aMapNaviTrafficFacilityInfos), false);
    }

    /**
     * Goes to follow listeners, not to aimless or data callbacks.
     */
    @Override
    public void onUpdateCarUpwards(boolean upwards, boolean changed) {
        dispatchCallbacks(followListeners,
                listener -> listener.onUpdateCarUpwards(upwards, changed), false);
    }

    public void onUpdateLockStatus() {
        dispatchCallbacks(dataCallbacks, NavigationDataCallback::onUpdateLockStatus, false);
    }

    @Override
    public void updateAimlessModeCongestionInfo(
            @Nullable AimLessModeCongestionInfo aimLessModeCongestionInfo) {
        dispatchCallbacks(aimlessListeners,
                callback -> callback.updateAimlessModeCongestionInfo(aimLessModeCongestionInfo), false);
    }

    @Override
    public void notifyParallelRoad(@Nullable AMapNaviParallelRoadStatus parallelRoadStatus) {
        if (isOnNavigation()) {
            dispatchCallbacks(dataCallbacks, callback ->
                    callback.notifyParallelRoad(parallelRoadStatus), false);
        }
    }

    /**
     * Switches only when navigating with an SDK instance and a non-zero parallel-road flag;
     * switchElevatedRoad does the same for the elevated-road flag with argument 2.
     */
    public void switchParallelRoad(@Nullable AMapNaviParallelRoadStatus parallelRoadStatus) {
        if (isOnNavigation()
                && aMapNavi != null
                && parallelRoadStatus != null
                && parallelRoadStatus.getmParallelRoadStatusFlag() != 0
        ) {
            aMapNavi.switchParallelRoad(1);
            L.d(TAG, "mAMapNavi.switchParallelRoad(1)");
        }
    }

    @Override
    public void updateAimlessModeStatistics(
            @Nullable final AimLessModeStat aimLessModeStat) {
        hasAimlessStatistics = aimLessModeStat != null;
        dispatchCallbacks(aimlessListeners,
                callback -> callback.updateAimlessModeStatistics(aimLessModeStat), false);
    }

    public void switchElevatedRoad(
            @Nullable AMapNaviParallelRoadStatus parallelRoadStatus) {
        if (isOnNavigation()
                && aMapNavi != null
                && parallelRoadStatus != null
                && parallelRoadStatus.getmElevatedRoadStatusFlag() != 0
        ) {
            aMapNavi.switchParallelRoad(2);
            L.d(TAG, "mAMapNavi.switchParallelRoad(2)");
        }
    }

    /**
     * The planning flag is cleared before anything else, even if the SDK instance is gone. During
     * navigation the result is a recalculation and the error code is not checked; outside
     * navigation it is a fresh plan.
     */
    @Override
    public void onPlanMultipleRoutesSuccess(@NonNull AMapCalcRouteResult calcRouteResult) {

        planning.set(false);

        if (aMapNavi == null) {
            L.w(TAG, "onPlanMultipleRoutesSuccess() mAMapNavi is null");
            return;
        }
        int errorCode = calcRouteResult.getErrorCode();

        L.d(TAG,
                "onPlanMultipleRoutesSuccess() isOnNavigation: " + isOnNavigation());
        if (isOnNavigation()) {   //在导航中则为重新规划
            AMapNaviPath path = aMapNavi.getNaviPath();
            if (path == null) {
                L.w(TAG, "startNavigation() naviPath is null");
                return;
            }

            if (pathData == null) {
                pathData = new NavigationPathData(context);
            }

            // The voice choice and mute are applied again after a recalculation, with the same
            // KeyConfig rule used when planning.
            if (KeyConfig.get().supportBroadcastTTSByNav()) {
                aMapNavi.setUseInnerVoice(true, false);
                L.d(TAG, "setUseInnerVoice");
            } else {
                aMapNavi.setUseInnerVoice(false, true);
            }

            if (KeyConfig.get().supportBroadcastTTSByNav() && naviSetting.isBroadcastMute()) {
                muteSpeak();
            }

            pathData.setPath(path);
            dispatchCallbacks(dataCallbacks, this::notifyNaviRouteUpdate);
            // Only an off-route plan type is reset here, which closes the YAW state set by
            // onReCalculateRouteForYaw.
            if (routePlanType == RoutePlanType.YAW) {
                routePlanType = RoutePlanType.NORMAL;
            }

            // Delivers success once and clears isAgainPlanning. A recalculation with no stored
            // listener, such as an off-route one, only updates the path and callbacks.
            IAgainPlanRouteListener listener = againPlanRouteListener;
            if (listener != null) {
                listener.againPlanSuccess();
                againPlanRouteListener = null;
                isAgainPlanning = false;
            }
            refreshLogoPosition();
        } else {
            if (errorCode != 0) {
                onRouteFailure(calcRouteResult);
                return;
            }

            HashMap<Integer, AMapNaviPath> naviPaths = aMapNavi.getNaviPaths();
            L.d("terra", "onCalculateRouteSuccess: naviPaths = " + naviPaths.toString());

            // An empty route map is turned into error -999, which onRouteFailure maps to the
            // generic failure message.
            if (naviPaths.isEmpty()) {
                calcRouteResult.setErrorCode(-999);
                onRouteFailure(calcRouteResult);
                return;
            }

            // Routes come out in HashMap iteration order, which Java does not tie to route id, so
            // the list order is not guaranteed to follow the ids.
            ArrayList<RouteData> resultList = new ArrayList<>();
            for (Map.Entry<Integer, AMapNaviPath> entry : naviPaths.entrySet()) {
                Integer routeId = entry.getKey();
                AMapNaviPath naviPath = entry.getValue();

                RouteData data = new RouteData();
                data.setRouteId(routeId);
                data.setAMapNaviPath(naviPath);
                data.setAllTime(context, naviPath.getAllTime());
                data.setAllDistance(context, naviPath.getAllLength());
                data.setTrafficStatuses(naviPath.getTrafficStatuses());
                data.setPoints(naviPath.getCoordList());
                data.setTrafficLightCount(naviPath.getTrafficLightCount());
                data.setTollCost(naviPath.getTollCost());
                data.setEngineType(aMapNavi.getEngineType());
                data.setStrategyText(naviPath.getLabels());
                resultList.add(data);
                AMapRestrictionInfo restrictionInfo = naviPath.getRestrictionInfo();
                if (restrictionInfo != null) {
                    String infoText = String.format(
                            "restrictionTitle:%s,titleType:%s,cityCode:%s,tips:%s"
                            ,
                            restrictionInfo.getRestrictionTitle(),
                            restrictionInfo.getTitleType(),
                            restrictionInfo.getCityCode(),
                            restrictionInfo.getTips());
                    L.d(TAG, infoText);
                }
                List<AMapNaviForbiddenInfo> forbiddenInfos =
                        naviPath.getForbiddenInfos();
                if (forbiddenInfos != null && forbiddenInfos.size() > 0) {
                    for (AMapNaviForbiddenInfo item : forbiddenInfos) {
                        String infoText = String.format(
                                "roadName:%s,forbiddenType:%s,forbiddenTime:%s" +
                                        ",carType:%s"
                                ,
                                item.roadName, item.forbiddenType,
                                item.forbiddenTime, item.carType
                        );
                        L.d(TAG, infoText);
                    }
                }
                String infoText = String.format("routeId:%s,allTime:%s,allLength:%s," +
                        "labels:%s", routeId, naviPath.getAllTime(),
                        naviPath.getAllLength(), naviPath.getLabels());
                L.d(TAG, infoText);
            }

            // The plan listener is told once and then dropped, so a late duplicate result reaches
            // nobody.
            IPlanRoutesListener listener = planRoutesListener;
            if (listener != null) {
                listener.planSuccess(resultList);
                planRoutesListener = null;
            }

        }
    }

    /**
     * Start-point, end-point and distance errors get their own messages; any other code gets the
     * generic one. During navigation the replan listener is told; otherwise the plan listener is.
     * Both are one-shot, and planning is cleared either way.
     */
    @Override
    public void onRouteFailure(@NonNull AMapCalcRouteResult calcRouteResult) {
        L.p(TAG, "planRoutes---->>>>>>>>>>> failure result:"
                + GsonUtils.toJson(calcRouteResult));
        int errorCode = calcRouteResult.getErrorCode();
        int messageRes;
        switch (errorCode) {
            case PathPlanningErrCode.ERROR_STARTPOINT:
                messageRes = R.string.error_start_point;
                break;
            case PathPlanningErrCode.ERROR_ENDPOINT:
                messageRes = R.string.error_end_point;
                break;
            case PathPlanningErrCode.ERROR_DISTANCE:
                messageRes = R.string.error_path_too_long;
                break;
            default:
                messageRes = R.string.multiple_route_plan_failure;
                break;
        }
        String message = context.getString(messageRes);
        if (isOnNavigation()) {
            IAgainPlanRouteListener listener = againPlanRouteListener;
            if (listener != null) {
                listener.againPlanFailure(errorCode, message);
                againPlanRouteListener = null;
                isAgainPlanning = false;
            }
        } else {
            IPlanRoutesListener listener = planRoutesListener;
            if (listener != null) {
                listener.planFailure(errorCode, message);
                planRoutesListener = null;
            }
        }
        planning.set(false);
    }

    /**
     * The first off-route callback after againPlanRoutes belongs to that recalculation, so it only
     * clears isAgainPlanning and is not counted.
     */
    @Override
    public void onReCalculateRouteForYaw() {
        if (isAgainPlanning) {
            isAgainPlanning = false;
            return;
        }

        routePlanType = RoutePlanType.YAW;
        yawRecalcCount++;
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
    }


    /**
     * A weak signal is reported as 0 satellites and a good one as 4, going through the same path
     * as real satellite updates.
     */
    @Override
    public void onGpsSignalWeak(boolean weak) {
        signalStrong.set(!weak);
        gpsLocationListener.onGpsSatellitesUpdate(weak ? 0 : 4);
    }

    @Override
    public void onStartNavigation(int naviType) {
        satelliteCount = 0;
        L.d(TAG, "onStartNavigation() isOnNavigation: " + isOnNavigation() + " naviType: " + naviType);
        // SDK type 1 is GPS navigation and 2 is emulation; any other type stops here, leaving
        // satellites zeroed but navigation state unchanged.
        switch (naviType) {
            case 1:
                isEmulatorNavigation = false;
                break;
            case 2:
                isEmulatorNavigation = true;
                break;
            default:
                return;
        }

        if (aMapNavi == null) {
            L.e(TAG, "onStartNavigation() mAMapNavi is null");
            return;
        }

        if (pathData != null) {
            pathData.setPath(aMapNavi.getNaviPath());
        }

        // Only the first start report sets navigating, applies the broadcast mode, seeds a
        // position, and notifies pages, start callbacks, the bar and PXCForCar.
        if (!isOnNavigation()) {
            navigating.set(true);
            int mode = naviSetting.sdkBroadcastMode();
            boolean ret = aMapNavi.setBroadcastMode(mode);
            L.d(TAG, "onStartNavigation() mAMapNavi setAMapNaviBroadcastMode: " +
                    (
                            mode == BroadcastMode.DETAIL ? "BroadcastMode" +
                                    ".DETAIL"
                                    :
                                    (mode == BroadcastMode.CONCISE ?
                                            "BroadcastMode.CONCISE" : "")
                    ) + " ret: " + ret);

            // Without a navigation position yet, the last LocationProviderProxy location gives a
            // coordinate and time, so the pages have a starting point.
            if (naviLocation == null) {
                LocationInfo locationInfo = LocationProviderProxy.get().getCurrentLocation();
                if (locationInfo != null) {
                    naviLocation = new AMapNaviLocation();
                    naviLocation.setCoord(new NaviLatLng(locationInfo.latitude,
                            locationInfo.longitude));
                    naviLocation.setTime(locationInfo.time);
                }
            }

            MyUuid.getUuid(context);
            System.currentTimeMillis();
            if (pathData != null) {
                dispatchCallbacks(dataCallbacks, this::notifyNavigationStart);
                notifyNaviStartCallbacks(naviStartCallbacks, pathData);
            }

            INavigationBarCallback barCallback = navigationBarCallback;
            if (barCallback != null) {
                barCallback.onNavigationStart();
            }

            if (naviSetting.isBroadcastMute() && KeyConfig.get().supportBroadcastTTSByNav()) {
                muteSpeak();
            }

            sendNavigationStatus2Car();

            // Asks for Bluetooth A2DP audio only when PXCForCar is connected, phone speech is not
            // downloaded to it, and a Bluetooth A2DP or headset link is up.
            PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
            if (pxcForCar.isConnecting() && !pxcForCar.isPhoneTTSAudioDownload2Car()
                    && BluetoothUtil.isBlueToothA2DPConnectedOrHeadsetConnected()) {
                pxcForCar.sendAcquireBtA2dpCommand("startNavi", MusicPlayerStatusManager.isOriginalPlaying());
            }
        }

        // A delayed SDK refresh follows each start report; the GPS state is re-read and speed and
        // traffic are refreshed straight away.
        delayRefreshNavigation(600);
        gpsOpen = NetUtils.isOpenGPS(context);
        refreshSpeed();
        onTrafficStatusUpdate();

        readyToNaviByVoice = false;

        MobclickAgent.onAction(NewMotion.GLOBAL_NAVIGATION,
                Motion.MAP_NAVIGATION.toString());
        MobclickAgent.onAction(NewMotion.GLOBAL_CONNECTED_USE_FUNCTION,
                NewMotion.GLOBAL_NAVIGATION.toString() +
                        (MediaProjectService.isDataReceiving() ?
                                "-Connected" : "-NotConnected"));
        Map<String, String> parameters = UmengStatisticsUtil.getParamsWithChannel();
        if (parameters != null) {
            MobclickAgent.onAction(NewMotion.START_NAVIGATION, parameters);
        }
    }

    /**
     * Dropped in follow mode, when neither navigating nor in aimless mode with statistics, and
     * when broadcasts are muted; otherwise the text goes to the static TTS callback.
     */
    @Override
    public void onPlayNavigationText(int navigationType, @Nullable String naviTips) {
        if (onFollow) {
            L.d(TAG, "onPlayNavigationText isOnFollow " + naviTips);
            return;
        }

        if (!isOnNavigation() && !(onAimless && hasAimlessStatistics)) {
            return;
        }

        if (naviSetting.isBroadcastMute()) {
            L.d(TAG, "onPlayNavigationText isBroadcastMute " + naviTips);
            return;
        }

        NavigationTtsCallback callback = navigationTtsCallback;
        if (callback != null) {
            callback.onPlayTts(navigationType, naviTips);
        }

    }

    /**
     * Plays only with a TTS callback, non-empty ring data and unmuted broadcasts. Playback goes
     * through ringPlayUtil when the SDK speaks itself, and through the callback otherwise.
     */
    @Override
    public void onPlayRing(int type) {
        L.d(TAG, "onPlayRing() type: " + type);
        if (navigationTtsCallback != null) {
            NaviRingPlayUtil util = ringPlayUtil;
            if (util != null) {
                NaviRingPlayUtil.RingData ringData = util.getRingData(context, type);
                if (ringData != null) {
                    byte[] data = ringData.data;
                    if (data != null && data.length > 0 && !naviSetting.isBroadcastMute()) {
                        if (KeyConfig.get().supportBroadcastTTSByNav()) {
                            ringPlayUtil.onPlayRing(type);
                        } else {
                            navigationTtsCallback.onPlayRing(ringData);
                        }
                    }
                }
            }
        }
    }

    /**
     * The message resource depends on EngineManager's engine check, and it is spoken only during
     * navigation.
     */
    @Override
    public void onRecordNavigationTimeArrive() {
        if (isOnNavigation()) {
            playTtsTextNow(2, MainApplication.getInstance()
                    .getString(EngineManager.isIFlytek() ? R.string.navigation_time_arrive_for_ifytek
                            : R.string.navigation_time_arrive));
        }
    }

    /**
     * Arrival is treated as an automatic stop, so no end-of-navigation speech plays; the bridge
     * hears about the end on the main thread.
     */
    @Override
    public void onArriveDestination() {
        get().stopNavigation(
                NavigationPage.HOME_WIDGET,
                NavigationStopType.AUTO);
        CBThreadPoolExecutor.runOnMainThread(() ->
                NavigationStatusBridge.getImpl().onAmapNaviEnd());
    }

    @Override
    public void onTrafficStatusUpdate() {

        // Needs navigation, a path wrapper and an SDK instance; the SDK's current path replaces
        // the wrapped one before callbacks are told.
        if (!isOnNavigation() || pathData == null || aMapNavi == null) {
            return;
        }

        AMapNaviPath path = aMapNavi.getNaviPath();

        if (path == null) {
            return;
        }

        pathData.setPath(path);
        dispatchCallbacks(dataCallbacks, this::notifyTrafficStatus);
        refreshNavigationDisplay();
    }

    /**
     * Every position goes to LocationProviderProxy and becomes naviLocation. Aimless listeners
     * take it exclusively while aimless, and emulation skips speed handling. During navigation a
     * speed of 0 does not re-arm the timeout, so no -1 is sent while stopped.
     */
    @Override
    public void onLocationChange(@NonNull AMapNaviLocation location) {
        LocationProviderProxy.get().sendImGpsLocation(location);
        naviLocation = location;

        if (onAimless) {
            // 拷贝一份再遍历
            List<WeakReference<IAimlessModeListener>> data = new ArrayList<>(aimlessListeners);
            for (WeakReference<IAimlessModeListener> weakRef : data) {
                IAimlessModeListener item = weakRef.get();
                if (item != null) {
                    item.onGpsLocationProvider(location);
                }
            }
            return;
        }

        if (isEmulatorNavigation) {
            return;
        }

        if (isOnNavigation()) {
            isLocationValid = true;
            speedTimeoutHandler.removeMessages(1);
            if (location.getSpeed() > 0) {
                speedTimeoutHandler.sendEmptyMessageDelayed(1, 2500);
            }
            dispatchCallbacks(dataCallbacks, callback -> callback.onUpdateSpeed(location.getSpeed()));
        }

    }

    /**
     * Guidance info is stored and dispatched only during navigation. Emulation reports 100 on LHU
     * builds and the emulator constant otherwise. HUD and BLE sends are limited to one per 500 ms.
     */
    @Override
    public void onNaviInfoUpdate(@NonNull NaviInfo naviInfo) {

        if (isOnNavigation()) {
            lastNaviInfo = naviInfo;
            naviInfoHolder.setNaviInfo(naviInfo);
            dispatchCallbacks(dataCallbacks, this::notifyNaviInfo);

            if (isEmulatorNavigation) {
                float speed;
                if (Config.isLHU()) {
                    speed = 100;
                } else {
                    speed = Constant.EMULATOR_NAVIGATION_SPEED;
                }
                dispatchCallbacks(dataCallbacks, callback -> callback.onUpdateSpeed(speed), false);
            }
            refreshNavigationDisplay();
            long curTime = System.currentTimeMillis();
            // 限制向车机发送HUD信息的频率
            if (curTime - lastHudUpdateTime > 500) {
                lastHudUpdateTime = curTime;
                sendHudInfo2Car();
                if (canSendBleHudInfo) {
                    NaviDataBridge.getImpl().onNaviUpdate(naviInfo);
                }
            }
        }

        // The replay timer is re-armed after each info only while navigating; otherwise any
        // pending replay is removed.
        CBThreadPoolExecutor.removeOnMainDelayRunnable(hudTimeoutRunnable);
        if (isOnNavigation()) {
            CBThreadPoolExecutor.runOnMainThread(hudTimeoutRunnable, 3000L);
        }
    }

    /**
     * Stored before dispatch, so sendHudInfo2Car can pick a camera from the latest list.
     */
    @Override
    public void updateCameraInfo(@Nullable AMapNaviCameraInfo[] infos) {
        naviInfoHolder.setCameraInfo(infos);
        dispatchCallbacks(dataCallbacks, callback -> callback.onUpdateCamera(infos));
    }

    @Override
    public void onHideCross() {
        PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
        if (pxcForCar.isConnecting() && pxcForCar.isDownloadRoadPicture2Car()) {
            sendHideRoadPicture2Car();
        }
        dispatchCallbacks(dataCallbacks, NavigationDataCallback::onHideCross);
    }

    /**
     * A null or recycled crossing bitmap is not sent to PXCForCar, but callbacks still receive the
     * crossing object.
     */
    @Override
    public void onShowCross(@Nullable AMapNaviCross aMapNaviCross) {
        PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
        if (pxcForCar.isConnecting() && pxcForCar.isDownloadRoadPicture2Car()) {
            if (aMapNaviCross != null) {
                Bitmap bitmap = aMapNaviCross.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    sendShowRoadPicture2Car(bitmap);
                }
            }
        }
        dispatchCallbacks(dataCallbacks, callback -> callback.onShowCross(aMapNaviCross));
    }

    /**
     * Needs a non-empty first picture buffer. Callbacks are searched from the last registered to
     * the first, and the first one with a visible AMap hosts a 1000 by 640 overlay that renders
     * the image. The search stops there even if no overlay options are returned.
     */
    @Override
    public void onShowModeCross(@Nullable AMapModelCross aMapModelCross) {
        if (aMapModelCross != null) {
            byte[] data1 = aMapModelCross.getPicBuf1();
            if (data1 == null || data1.length <= 0) {
                return;
            }
            List<WeakReference<NavigationDataCallback>> data = new ArrayList<>(dataCallbacks);
            for (int i = data.size() - 1; i >= 0; i--) {
                WeakReference<NavigationDataCallback> wrf = data.get(i);
                NavigationDataCallback callback = wrf.get();
                L.d(TAG, "onShowModeCross i = " + i + ", callback = " + callback);
                if (callback != null) {
                    AMap aMap = callback.getVisibleNaviPageAMap();
                    L.d(TAG, "onShowModeCross aMap = " + aMap);
                    if (aMap != null) {
                        if (tempCo != null) {
                            tempCo.remove();
                            tempCo = null;
                        }

                        Rect rect = new Rect(0, 0, 1000, 640);
                        CrossOverlayOptions options = AMapReflectUtil
                                .getModelCrossOverlayOptions(context, aMap, rect);
                        if (options != null) {
                            modelCrossShowing.set(true);
                            tempCo = aMap.addCrossOverlay(options);
                            tempCo.setImageMode(true);
                            tempCo.setData(data1);
                            tempCo.setGenerateCrossImageListener(new OnCreateBitmapListener());
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onHideModeCross() {
        PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
        if (pxcForCar.isConnecting() && pxcForCar.isDownloadRoadPicture2Car() && modelCrossShowing.get()) {
            modelCrossShowing.set(false);
            sendHideRoadPicture2Car();
        }

        dispatchCallbacks(dataCallbacks, NavigationDataCallback::onHideModelCross);
    }

    @Override
    public void refreshLogoPosition() {
        if (isOnNavigation()) {
            L.d(TAG, "refreshLogoPosition() ->>>>>");
            dispatchCallbacks(dataCallbacks, NavigationDataCallback::onUpdateLogoPosition);
        }
    }


    /**
     * Removes the helper overlay once rendering ends. Error code 0 shows the bitmap on the pages
     * and sends it to PXCForCar; any other code hides the model cross on both.
     */
    public class OnCreateBitmapListener implements CrossOverlay.GenerateCrossImageListener {
        private OnCreateBitmapListener() {
        }

        @Override
        public void onGenerateComplete(Bitmap bitmap, int errCode) {
            L.d(TAG, "onGenerateComplete bitmap = " + bitmap.getWidth() + "  " + bitmap.getHeight());
            if (tempCo != null) {
                tempCo.remove();
                tempCo = null;
            }

            if (errCode == 0) {
                dispatchCallbacks(dataCallbacks,
                        callback -> callback.onShowModelCross(bitmap));
            } else {
                dispatchCallbacks(dataCallbacks, this::hideModeCrossCallback);
            }

            if (errCode == 0) {
                sendShowRoadPicture2Car(bitmap);
            } else {
                sendHideRoadPicture2Car();
            }

        }

        /**
         * Ignores the callback it is given and runs the manager-wide onHideModeCross.
         */
        public final void hideModeCrossCallback(NavigationDataCallback callback) {
            onHideModeCross();
        }
    }

    @Override
    public void onServiceAreaUpdate(@Nullable AMapServiceAreaInfo[] infos) {
        naviInfoHolder.setServiceAreaInfo(infos);
        dispatchCallbacks(dataCallbacks, callback -> callback.onServiceAreaUpdate(infos));
    }

    /**
     * Pages are told first. When PXCForCar wants lane pictures, the lanes are drawn on a
     * DriveWayView, written as a JPEG file named laneInfo, decoded again and queued. If the JPEG
     * cannot be written, nothing is sent.
     */
    @Override
    public void onShowLaneInfo(AMapLaneInfo aMapLaneInfo) {
        laneInfo = aMapLaneInfo;
        dispatchCallbacks(dataCallbacks, callback -> callback.onShowLaneInfo(aMapLaneInfo));
        PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
        if (pxcForCar.isConnecting() && pxcForCar.isEnableDownloadLaneGuidancePicture()) {
            DriveWayView driveWayView = new DriveWayView(context);
            driveWayView.loadDriveWayBitmap(aMapLaneInfo);
            Bitmap bitmap = ViewConvertUtils.convertViewToBitmap(driveWayView);
            if (bitmap != null) {
                File file = BitmapCompressUtils.convertJpg(bitmap, "laneInfo");
                if (file == null) {
                    return;
                }
                L.d(TAG, "onShowLaneInfo size : imageFile = " + FileUtils.readableFileSize(file.length()));
                Bitmap newBitmap = BitmapFactory.decodeFile(file.getPath());
                PXCBasePair pxcBasePair = PXCService.getInstance(context).getPXCForCar();
                ECP_P2C_PHONE_HUDINFO_LANE_GUIDANCE_PICTURE hudinfo_lane_guidance_picture = new ECP_P2C_PHONE_HUDINFO_LANE_GUIDANCE_PICTURE(context);
                hudinfo_lane_guidance_picture.show(newBitmap);
                pxcBasePair.addSendCmdIfConnected(hudinfo_lane_guidance_picture);
            }
        }
    }

    /**
     * Clears the stored lanes and, if lane pictures are enabled on a connecting link, sends a hide
     * picture command.
     */
    @Override
    public void onHideLaneInfo() {
        laneInfo = null;
        dispatchCallbacks(dataCallbacks, NavigationDataCallback::onHideLaneInfo);
        PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
        if (pxcForCar.isConnecting() && pxcForCar.isEnableDownloadLaneGuidancePicture()) {
            PXCBasePair pxcBasePair = PXCService.getInstance(context).getPXCForCar();
            ECP_P2C_PHONE_HUDINFO_LANE_GUIDANCE_PICTURE hudinfo_lane_guidance_picture = new ECP_P2C_PHONE_HUDINFO_LANE_GUIDANCE_PICTURE(context);
            hudinfo_lane_guidance_picture.hide();
            pxcBasePair.addSendCmdIfConnected(hudinfo_lane_guidance_picture);
        }
    }

    public void sendHideRoadPicture2Car() {
        PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
        if (pxcForCar.isConnecting() && pxcForCar.isDownloadRoadPicture2Car()) {
            L.w(TAG, "hide");
            ECP_P2C_PHONE_HUDINFO_ROAD_JUNCTION_PICTURE picture = new ECP_P2C_PHONE_HUDINFO_ROAD_JUNCTION_PICTURE(context);
            picture.hide();
            pxcForCar.addSendCmdIfConnected(picture);
            return;
        }
        L.e(TAG,
                "sendHideRoadPicture2Car: !(pxcForCar.isConnecting() && pxcForCar.isDownloadRoadPicture2Car())");
    }

    /**
     * The picture is scaled by a factor of 0.5 before being queued; when the link is not
     * connecting or pictures are off, it is only logged.
     */
    public void sendShowRoadPicture2Car(@NonNull Bitmap bitmap) {
        PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
        if (pxcForCar.isConnecting() && pxcForCar.isDownloadRoadPicture2Car()) {
            L.w(TAG, "send");
            Bitmap scaledBitmap = BitmapCompressUtils.scaleBitmap(bitmap, 0.5F);
            ECP_P2C_PHONE_HUDINFO_ROAD_JUNCTION_PICTURE picture = new ECP_P2C_PHONE_HUDINFO_ROAD_JUNCTION_PICTURE(context);
            picture.show(scaledBitmap);
            pxcForCar.addSendCmdIfConnected(picture);
            return;
        }
        L.e(TAG,
                "sendShowRoadPicture2Car: !(pxcForCar.isConnecting() && pxcForCar.isDownloadRoadPicture2Car())");
    }

    /**
     * Status 0 during navigation carries bearing, camera, road names, step and total remaining
     * values, and the signal flag, and is sent only when valid. Outside navigation a bare status 1
     * is always queued.
     */
    public void sendHudInfo2Car() {
        PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
        if (pxcForCar.isConnecting() && pxcForCar.isPhoneHUDDownload2Car()) {
            ECP_P2C_PHONE_HUDINFO hudInfoCmd = new ECP_P2C_PHONE_HUDINFO(context);
            ECP_P2C_PHONE_HUDINFO.HUDINFO hudInfo = new ECP_P2C_PHONE_HUDINFO.HUDINFO();
            hudInfoCmd.setHudinfo(hudInfo);
            if (isOnNavigation()) {
                hudInfo.setStatus(0);
                AMapNaviLocation location = naviLocation;
                if (location != null) {
                    hudInfo.setCarDirection((int) location.getBearing());
                }
                List<AMapNaviCameraInfo> cameraInfos = naviInfoHolder.getCameraInfo();
                if (cameraInfos != null && cameraInfos.size() > 0) {
                    // 取第一个类型不大于5的电子眼
                    for (AMapNaviCameraInfo cameraInfo : cameraInfos) {
                        int cameraType = cameraInfo.getCameraType();
                        int cameraSpeed = cameraInfo.getCameraSpeed();
                        int cameraDistance = cameraInfo.getCameraDistance();
                        // For camera types 8 then 2, the second camera is used; if no type
                        // qualifies, the camera fields are left unset.
                        if (cameraType <= 5) {
                            hudInfo.setCameraType(cameraType);
                            hudInfo.setCameraSpeed(cameraSpeed);
                            hudInfo.setCameraDistance(cameraDistance);
                            break;
                        }
                    }
                }
                hudInfo.setCurrentRoad(naviInfoHolder.getCurrentRoadName());
                hudInfo.setNaviIcon(HUDManager.convertPxcSendIcon(naviInfoHolder.getCrossIconType()));
                hudInfo.setNextRoad(naviInfoHolder.getNextRoadName());
                hudInfo.setRoadRemainingDistance(naviInfoHolder.getCurStepRetainDistance());
                hudInfo.setRoadRemainingTime(naviInfoHolder.getCurStepRetainTime());
                hudInfo.setDestinationRemainingDistance(naviInfoHolder.getRetainAllDistance());
                hudInfo.setDestinationRemainingTime(naviInfoHolder.getRetainAllTime());
                hudInfo.setSignalIntensity(signalStrong.get());
                if (hudInfoCmd.isValid()) {
                    pxcForCar.addSendCmdIfConnected(hudInfoCmd);
                }
            } else {
                hudInfo.setStatus(1);
                pxcForCar.addSendCmdIfConnected(hudInfoCmd);
            }
        }
    }

    /**
     * Sends only a navigating or not-navigating flag, and only while PXCForCar is connecting.
     */
    public void sendNavigationStatus2Car() {
        PXCBasePair pxcForCar = PXCService.getInstance(context).getPXCForCar();
        if (pxcForCar.isConnecting()) {
            ECP_P2C_NAVI_STATUS status = new ECP_P2C_NAVI_STATUS(context);
            status.setNaviStatus(isOnNavigation());
            pxcForCar.addSendCmdIfConnected(status);
        }
    }

    /**
     * Turns system provider-change broadcasts into GPS open and close events. A state equal to the
     * stored one is ignored, so repeated broadcasts do not restart or stop GPS twice.
     */
    public class LocationReceiver extends BroadcastReceiver {

        private LocationReceiver() {
        }

        @Override
        public void onReceive(@NonNull Context context, @Nullable Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    try {
                        LocationManager manager = (LocationManager)
                                context.getSystemService(Context.LOCATION_SERVICE);
                        // With no LocationManager service the provider is treated as closed.
                        boolean opened = manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if (opened == isGpsEnabled(NaviDataManager.this)) {
                            return;
                        }
                        setGpsEnabled(NaviDataManager.this, opened);
                        if (opened) {
                            gpsLocationListener.onGpsSwitchOpen();
                        } else {
                            gpsLocationListener.onGpsSwitchClose();
                        }
                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                }
            }
        }
    }

    /**
     * Throws without an SDK instance. Moto types go through calculateMotoStrategy, where smart
     * recommendation is only logged. Car types pass five flags to the SDK's strategyConvert.
     */
    public final int getRouteStrategy2() {
        if (aMapNavi == null) {
            throw new RuntimeException("getRouteStrategy() mAMapNavi null");
        }
        int strategy;
        if (naviSetting.isMotoType()) {
            MotoPathStrategy motoPathStrategy = naviSetting.getMotoSettings()
                    .getPathStrategy();
            boolean smartRecommendation = motoPathStrategy.isSmartRecommend();
            boolean noHighway = motoPathStrategy.isAvoidHighSpeed();
            boolean noToll = motoPathStrategy.isAvoidCost();
            boolean preHighway = motoPathStrategy.isPriorityHighSpeed();
            strategy = calculateMotoStrategy(motoPathStrategy);
            L.d(TAG, String.format("moto getRouteStrategy() smartRecommend:%s, " +
                            "avoidHighway:%s, avoidCost:%s, prioritiseHighway:%s," +
                            " strategy:%s",
                    smartRecommendation, noHighway, noToll, preHighway, strategy)
            );
        } else {
            PathStrategy carPathStrategy = naviSetting.getCarSettings()
                    .getPathStrategy();
            boolean avoidCongestion = carPathStrategy.computeAvoidCongestion();
            boolean avoidHighway = carPathStrategy.isAvoidHighSpeed();
            boolean avoidCost = carPathStrategy.isAvoidCost();
            boolean prioritiseHighway = carPathStrategy.isPriorityHighSpeed();
            boolean multipleRoute = carPathStrategy.isMultiPath();
            strategy = aMapNavi.strategyConvert(avoidCongestion, avoidHighway,
                    avoidCost, prioritiseHighway, multipleRoute);
            L.d(TAG, String.format("car getRouteStrategy() settingPathStrategy" +
                            ":%s avoidCongestion:%s avoidHighway:%s avoidCost:%s " +
                            "prioritiseHighway:%s multipleRoute:%s, mAMapNavi" +
                            ".strategyConvert() strategy:%s", carPathStrategy,
                    avoidCongestion, avoidHighway, avoidCost,
                    prioritiseHighway, multipleRoute, strategy));
        }
        return strategy;
    }

    /**
     * The bar shows step info only with a valid location and a current-step remaining distance
     * from 0 to 300 inclusive. For example, 250 shows it, while 301 or -1 hides it.
     */
    public final void refreshNavigationDisplay() {
        if (navigationBarCallback != null) {
            int retainDistance = naviInfoHolder.getCurStepRetainDistance();
            if (isLocationValid) {
                if (retainDistance >= 0 && retainDistance <= 300) {
                    navigationBarCallback.onNavigationInfoUpdate(naviInfoHolder);
                } else {
                    navigationBarCallback.onNavigationInfoHide();
                }
            } else {
                navigationBarCallback.onNavigationInfoHide();
            }
        }
    }

    /**
     * Returns the value it stores, so a caller can write the flag and test it in one expression.
     */
    public static boolean setGpsEnabled(NaviDataManager manager, boolean gpsEnabled) {
        manager.gpsEnabled = gpsEnabled;
        return gpsEnabled;
    }

    public static boolean isGpsEnabled(NaviDataManager manager) {
        return manager.gpsEnabled;
    }

    public static Context getContext(NaviDataManager manager) {
        return manager.context;
    }
}
