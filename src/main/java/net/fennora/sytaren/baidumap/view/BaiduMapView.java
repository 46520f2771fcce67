/*
 * Hosts one map surface and switches it between a browsing map and navigation, using a
 * ViewAnimator whose displayed child index is the STATE code. The host calls the lifecycle methods
 * (onStart to onDestroy), and each one is passed on to whichever child layouts exist at that
 * moment: the map view, the Activity-based navi layout or the mirror navi layout. Bridge callbacks
 * registered in initView and showMap report navigation and route-plan events, and these decide
 * which child is built or destroyed. When the context is a VirtualContext, the mirror layout
 * replaces the Activity-based navi layout. Split views (flag 16) ignore show and destroy requests
 * unless they are forced, so their content stays fixed.
 */
package net.fennora.sytaren.baidumap.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sytaren.baidumap.SytarenBaiduMapSdk;
import net.sytaren.baidumap.base.BaseFloatChildView;
import net.sytaren.baidumap.bridge.EngineBaiduBridge;
import net.sytaren.baidumap.communication.DataInputManager;
import net.sytaren.baidumap.inter.BaiduViewChangeListener;
import net.sytaren.baidumap.utils.BdLocationManager;
import net.sytaren.baidumap.utils.BdMapUtils;
import net.sytaren.baidumap.utils.BdNaviDataManager;
import net.sytaren.baidumap.view.SytarenMapView;
import net.sytaren.baidumap.view.SytarenMirrorLayout;
import net.sytaren.baidumap.view.SytarenNaviLayout;
import net.sytaren.baidumap.view.MirrorCarSearchSpeechView;
import net.sytaren.baidumap.view.SearchSpeechView;
import net.sytaren.baidumap.view.ViewUtils;
import net.sytaren.baidumap.view.mirror.MirrorSearchView;
import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.baidumap.BMapDataController;
import net.fennora.sytaren.baidumap.GroupInfoController;
import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.bridge.BMapEngineBridge;
import net.fennora.sytaren.bridge.NaviBridge;
import net.fennora.sytaren.bridge.NavigationStatusBridge;
import net.fennora.sytaren.bridge.VoiceBridge;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.VirtualContext;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.common.eventbus.EventCenter;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.utils.PxcOrBleConnectedHelp;
import net.fennora.sytaren.navi.view.BaiduMapChoiceViewProxy;
import net.fennora.sytaren.permission.CheckingPermissionEntityUtils;
import net.fennora.sytaren.permission.CheckingPostNotificationPermission;
import net.fennora.sytaren.sdk_communication.PXCBasePair;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.presenter.VoiceStateProxy;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.LocationPermissionManager;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.Protocol;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaiduMapView extends ConstraintLayout implements OnThemeChangedListener {

    /**
     * Replaced in the constructor by a name that carries the map type, so log lines from several
     * instances can be told apart.
     */
    public String tag = "BaiduMapView";

    /**
     * Raw value of the bmapType XML attribute, 0 when it is absent; getMapType turns it into the
     * flag value that the rest of the class compares against.
     */
    public int bmapType;

    public ViewAnimator stateAnimator;
    public FrameLayout mapContainer;
    public FrameLayout naviContainer;
    public SytarenMapView mapView;
    public SytarenNaviLayout naviLayout;
    public SytarenMirrorLayout mirrorLayout;
    /**
     * True between onResume and onPause and cleared again in onDestroy; it is read only through
     * getIsOnResume.
     */
    public boolean resumed;

    /**
     * One-shot flag: showMap initialises car display metrics the first time it runs in a mirror
     * context and then clears this.
     */
    public boolean needCarDisplayMetrics = true;
    //当前中心位置比例
    public float mapCenterHeightRatio = 0.85f;

    public BaiduMapView(@NonNull Context context) {
        this(context, null);
    }

    public BaiduMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order of steps matters: the attribute is read before the tag is built, and the layout is
     * inflated before initView, which finds children by id and may show map or navi content at
     * once if navigation is already running.
     */
    public BaiduMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.BaiduMapView);
        bmapType = arr.getInt(R.styleable.BaiduMapView_bmapType, 0);
        tag = "BaiduMapView-" + getMapTypeName(getMapType());
        // The attribute value is already held in bmapType, so the TypedArray can be returned to
        // the pool here.
        arr.recycle();
        View.inflate(context, getLayoutId(), this);
        initView();
        // onDestroy unregisters this again; both subscriber methods below depend on this
        // registration.
        EventBus.getDefault().register(this);
        // Assigned after initView; only the viewChangeListener callbacks read it.
        choiceViewProxy = BaiduMapChoiceViewProxy.getProxy();
    }

    /**
     * Maps attribute indexes 0 to 4 onto single-bit flags 1, 2, 4, 8 and 16, and any other value
     * falls back to 1. For example, bmapType 3 gives 8, which getMapTypeName reports as "Group".
     */
    public int getMapType() {

        if (bmapType == 0) {
            return 1;
        } else if (bmapType == 1) {
            return 2;
        } else if (bmapType == 2) {
            return 4;
        } else if (bmapType == 3) {
            return 8;
        } else if (bmapType == 4) {
            return 16;
        } else {
            return 1;
        }
    }

    /**
     * An unknown flag gives an empty name, but getMapType only ever returns the five listed flags.
     */
    private String getMapTypeName(int currentType) {
        switch (currentType) {
            case 1:
                return "Phone";
            case 2:
                return "Moto";
            case 4:
                return "Car";
            case 8:
                return "Group";
            case 16:
                return "Split";
            default:
                return "";
        }
    }

    /**
     * Set only by notifyNaviStart in non-mirror views and cleared by notifyNaviStop, so each
     * reported start is followed by at most one reported stop.
     */
    public final AtomicBoolean naviStarted = new AtomicBoolean(false);

    /**
     * Registered when showMap creates the map view, and unregistered in destroyMap and onDestroy.
     */
    public final BMapBridge.RoutePlanListener routePlanListener = new SafeRoutePlanListener() {
        @Override
        public void onRoutePlanStart() {
            // showMirrorNaviContent returns at once outside mirror contexts and showNaviContent
            // returns at once inside them, so for any view only one of the two calls does work;
            // the Moto and Split types skip the mirror switch here.
            if (getMapType() != 16 && getMapType() != 2) {
                showMirrorNaviContent(false);
            }
            showNaviContent();
        }

        @Override
        public void onRoutePlanSuccess() {
        }

        @Override
        public void onRoutePlanFailed(BMapBridge.RoutePlanError error) {
            BMapBridge.RoutePlanInfo routePlanInfo = BMapBridge.get().getRoutePlanInfo();
            // Only a plan started by speech falls back to the map; failures of other plans leave
            // the current content as it is.
            if (routePlanInfo != null && routePlanInfo.routePlanType == BMapBridge.RoutePlanType.SPEECH) {
                showMap(false);  // 语音进入导航失败, 显示地图, 销毁导航
                destroyNaviContent(false);
            }
        }
    };

    /**
     * Registered in initView and unregistered in onDestroy.
     */
    public final BMapBridge.OnNaviStatusCallback naviStatusCallback = new BMapBridge.OnNaviStatusCallback() {
        @Override
        public void onNaviStart(BMapBridge.StartType naviStartType) {
            L.d(tag, "onNaviStart , mNaviStartType = " + naviStartType);
            if (naviStartType == BMapBridge.StartType.SPEECH) {
                // When navigation starts by speech with a moto connection, the engine container is
                // shown and the navi layout reattaches to the map.
                if (PxcOrBleConnectedHelp.isPxcOrBleConnectedMoto()) {
                    BMapEngineBridge.getImpl().showBaiduMapContainer();
                    if (naviLayout != null) {
                        naviLayout.onAttachMap();
                    }
                }
            }
            // The start is reported before the views switch. The map is destroyed only if the
            // animator really shows navigation, so the map survives when the navi switch did not
            // happen.
            notifyNaviStart(naviStartType);
            showMirrorNaviContent(false);

            if (isShowBaiduNavi()) {
                destroyMap(false);
            }

            // A live voice session is closed once navigation starts.
            if (VoicePresenter.getPresenter().isAlive()) {
                VoiceStateProxy.get().destroyVoice();
            }

            showDebugHudIcon();
        }

        @Override
        public void onNaviExit(BMapBridge.StopType stopType) {
            L.d(tag, "onNaviExit");
            notifyNaviStop(stopType);
            showMap(false);
            destroyMirrorNavi(false);
            destroyNaviContent(false);
        }

        @Override
        public void onHomeClick(int naviType) {
            L.d(tag, "onHomeClick mapType:" + naviType);
            // 1 and 4 are the Phone and Car flags of getMapType; any other type does nothing on a
            // home click.
            if (naviType == 1) {
                NaviBridge.getImpl().onBackHomeClick();
            } else if (naviType == 4) {
                LayerManager.get().popAll();
            }
        }

        @Override
        public void onExitRoutePlan() {
            L.d(tag, "onExitRoutePlan");
            showMap(false);
            destroyMirrorNavi(false);
            destroyNaviContent(false);
        }

        @Override
        public void onRefuseProtocol() {
            if (mapView != null) {
                mapView.onRefuseProtocol();
            }
        }
    };

    /**
     * A back click only reports the stop; the switch back to the map is left to onNaviExit and
     * onExitRoutePlan.
     */
    public final BMapBridge.NaviViewInterface naviViewCallback = new SafeNaviViewInterface() {
        @Override
        public void onNaviBackClick() {
            L.d(tag, "onNaviBackClick");
            notifyNaviStop(BMapBridge.StopType.CLICK);
        }
    };


    public BaiduMapChoiceViewProxy choiceViewProxy;
    /**
     * True while the top floating view is a search or speech view, so that the speech choice
     * action is unregistered only once when that view goes away.
     */
    public boolean searchSpeechShowing = false;


    /**
     * Bmap布局所用的layout
     */
    public int getLayoutId() {
        // The inflated layout must contain the ids cl_root, fl_map_container and
        // fl_navi_container, because initView looks them up without null checks.
        return R.layout.layer_baidu_navi;
    }

    /**
     * 显示地图和导航之间切换动画的当前状态
     */
    public enum STATE {
        /** 当前显示地图 */
        MAP(0),
        /** 当前显示导航 */
        NAVI(1);

        /**
         * Equals the ViewAnimator child index: 0 for the map child, 1 for the navi child.
         */
        private final int stateCode;

        STATE(int stateCode) {
            this.stateCode = stateCode;
        }

        public int getState() {
            return stateCode;
        }

        /**
         * Overloads the enum's built-in valueOf(String). It returns null for any code other than 0
         * or 1, and then neither isShowBaiduMap nor isShowBaiduNavi is true.
         */
        public static STATE valueOf(int stateCode) {
            for (STATE state : STATE.values()) {
                if (state.getState() == stateCode) {
                    return state;
                }
            }
            return null;
        }
    }

    public void onNavigationMapFragmentCreate() {
    }
    /** 当前定位回到中心点 */
    @SuppressWarnings("unused")
    public void onMapResetLocation() {
        L.d(tag, "onMapResetLocation");
        // Resetting would tear down the navigation content, so it is refused while navigation
        // runs; otherwise it shows the map, leaves the route plan, drops both navi layouts and
        // then recentres.
        if (BMapBridge.get().isNavigation()) {
            L.e(tag, "isNavigation is TRUE,onMapResetLocation ERROR");
            return;
        }
        showMap(false);
        SytarenBaiduMapSdk.get().onExitRoutePlan();
        destroyMirrorNavi(false);
        destroyNaviContent(false);
        if (mapView != null) {
            mapView.popReserveFollow();
            mapView.resetLocation();
        }
    }

    /**
     * Pause, stop and destroy run in lifecycle order, and the reference is cleared so
     * showNaviContent builds a fresh layout next time. Non-forced calls do nothing for split
     * views.
     */
    private void destroyNaviContent(boolean force) {
        L.d(tag, "destroyNaviContent");
        if (getMapType() == 16 && !force) {
            L.d(tag, "split-map notChange");
            return;
        }
        if (naviLayout != null) {
            naviLayout.onPause();
            naviLayout.onStop();
            naviLayout.onDestroy();
            naviLayout = null;
        }
    }

    /**
     * Listeners are unregistered before the view is destroyed so that bridge callbacks no longer
     * reach it; clearing the field lets showMap build a new map view.
     */
    private void destroyMap(boolean force) {
        L.d(tag, "destroyMap sytarenMapView=" + mapView);
        if (getMapType() == 16 && !force) {
            L.d(tag, "split-map notChange");
            return;
        }
        if (mapView != null) {
            L.d(tag, "destroyMap removeAllViews");
            BMapBridge.get().unregisterRoutePlanListener(routePlanListener);
            BMapBridge.get().unregisterMapStatusCallback(mapStatusCallback);
            mapView.removeViewChangeListener(viewChangeListener);
            mapView.onDestroy();
            mapView = null;
        }
    }

    /**
     * Uses forced variants so split views also switch: during navigation it shows mirror navi
     * content, otherwise the map, and it drops both navi layouts.
     */
    public void onDisplay() {
        if (SytarenBaiduMapSdk.get().isNavigation()) {
            showMirrorNaviContent(true);
        } else {
            showMap(true);
            destroyMirrorNavi(true);
            destroyNaviContent(true);
        }
    }

    public void onCreate(Bundle arguments) {
        L.d(tag, "onCreate");
    }

    /**
     * Only children that already exist are started; children created later are started by the show
     * methods that build them.
     */
    public void onStart() {
        L.d(tag, "onStart");
        if (mapView != null) {
            mapView.onStart();
        }
        if (naviLayout != null) {
            naviLayout.onStart();
        }
        if (mirrorLayout != null) {
            mirrorLayout.onStart();
        }
    }

    public void onResume() {
        L.d(tag, "onResume" + "   mtype:" + bmapType);
        // Runs on every resume; requestLocationPermission itself skips split views.
        requestLocationPermission();
        resumed = true;
        if (mapView != null) {
            mapView.onResume();
        }
        if (naviLayout != null) {
            naviLayout.onResume();
            // Reattaching after the resume lets the navi layout take the map back after a pause.
            naviLayout.onAttachMap();
        }
        if (mirrorLayout != null) {
            mirrorLayout.onResume();
        }
        // Only logs the animator size once layout has finished.
        ViewUtils.ensureViewLayoutComplete(stateAnimator, () -> {
            if (stateAnimator != null) {
                L.d(tag, "ensureViewLayoutComplete w = " + stateAnimator.getWidth() + " , h = " + stateAnimator.getHeight());
            }
        });
    }

    public void onPause() {
        L.d(tag, "onPause");
        resumed = false;
        if (mapView != null) {
            mapView.onPause();
        }
        if (naviLayout != null) {
            naviLayout.onPause();
        }
        if (mirrorLayout != null) {
            mirrorLayout.onPause();
        }
    }

    public void onStop() {
        L.d(tag, "onStop");
        if (mapView != null) {
            mapView.onStop();
        }
        if (naviLayout != null) {
            naviLayout.onStop();
        }
        if (mirrorLayout != null) {
            mirrorLayout.onStop();
        }
    }

    /**
     * A navigation that is still running is reported as stopped so status listeners are not left
     * in a navigating state. The destroys are forced so split views are torn down too.
     */
    public void onDestroy() {
        L.d(tag, "onDestroy");
        resumed = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (BMapBridge.get().isNavigation()) {
            notifyNaviStop(BMapBridge.StopType.CLICK);
        }
        BdNaviDataManager.get().unregisterNaviStatusCallback(naviStatusCallback);
        BdNaviDataManager.get().unregisterNaviViewCallBack(naviViewCallback);
        BMapBridge.get().unregisterRoutePlanListener(routePlanListener);
        ThemeManager.get().removeMapThemeChangeListener(this);
        destroyMap(true);
        destroyMirrorNavi(true);
        destroyNaviContent(true);
    }


    /**
     * Uses the top Activity. With fine location already granted, location starts at once;
     * otherwise PermissionCheck is asked with code 13 and location starts only if the result is
     * granted. Both paths then go on to the background-location request.
     */
    private void requestLocationPermission() {
        if (getMapType() == 16) {
            L.d(tag, "This Map type is split,Do not apply for permission");
            return;
        }
        final Activity activity = ActivityStackManager.getInstance().getTopActivity();
        L.d(tag, "activity:" + activity);
        if (activity != null) {
            if (PermissionCheck.checkPermissionGrant(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                BdLocationManager.get().startLocation(activity);
                requestBackgroundLocation();
            } else {
                PermissionCheck.startCheckPermission(13, result -> {
                    if (result) {
                        BdLocationManager.get().startLocation(activity);
                        requestBackgroundLocation();
                    }
                });
            }
        } else {
            L.w(tag, "activity is null");
        }
    }

    /**
     * Runs after stateAnimator has been laid out. It creates the mirror layout once, replacing
     * whatever the navi container held. If the mini map is not resumed, navigation is stopped with
     * AUTH and the layout is left unstarted.
     */
    private void addMirrorNaviContent() {
        L.d(tag, "addMirrorNaviContent w = " + stateAnimator.getWidth() + " , h = " + stateAnimator.getHeight());
        if (naviContainer != null) {
            if (mirrorLayout == null) {
                naviContainer.removeAllViews();
                mirrorLayout = new SytarenMirrorLayout(getContext(), getMapType());
                naviContainer.addView(mirrorLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (!SytarenBaiduMapSdk.get().IsMiniMapResume()) {
                BMapBridge.get().stopNavigation(BMapBridge.StopType.AUTH);
                return;
            }
            mirrorLayout.onStart();
            mirrorLayout.onResume();
            Protocol.ViewAreaConfig viewAreaConfig = MediaProjectService.getInstance().getViewAreaConfig();
            Protocol.ReqConfigCapture reqConfigCapture = MediaProjectService.getInstance().getReqConfigCapture();
            if (viewAreaConfig != null) {
                // The centre ratio is recomputed only for simple or circular layouts and only when
                // the capture config has a nonzero device height. For example, a safe area of
                // height 400 at originY 40 on a 480-high display gives (400*0.85+40)/480 =
                // 380/480, about 0.79. Without a safe area the ratio is 0.85, and the x target 0.5
                // keeps the map centred horizontally.
                if (OrientationManager.isSimpleLayout() || OrientationManager.isScreenCircle()) {
                    Rect displayRect = viewAreaConfig.getDisplayRect();
                    if (reqConfigCapture != null && displayRect != null) {
                        if (reqConfigCapture.getDeviceHeight() != 0) {
                            Protocol.ViewArea safeArea = viewAreaConfig.getSafeArea();
                            if (safeArea == null) {
                                mapCenterHeightRatio = 0.85f;
                            } else {
                                mapCenterHeightRatio = (safeArea.getHeight() * 0.85f + safeArea.getOriginY()) / viewAreaConfig.getDisPlayHeight();
                            }
                        }
                    }
                    if (mirrorLayout != null) {
                        L.d(tag, "mapCenterPointHeightRatio = " + mapCenterHeightRatio);
                        mirrorLayout.setTargetScreen(0.5f, mapCenterHeightRatio);
                    }
                }
            }

        }
    }

    /**
     * Mirror contexts use showMirrorNaviContent instead. SytarenNaviLayout is built from an
     * Activity, and only when none exists yet. The map view is paused and stopped but kept, so
     * returning to the map can resume it.
     */
    private void showNaviContent() {
        if (isMirror()) {
            L.d(tag, "showNaviContent isMirror is true");
            return;
        }
        L.d(tag, "showNaviContent naviViewLayout=" + naviLayout);
        // Repeated route-plan starts do not rebuild a layout that is already shown.
        if (isShowBaiduNavi()) {
            L.e(tag, "showNaviContent: is showing");
            return;
        }

        L.d(tag, "showNaviContent");
        // The state switches before the layout is built, so the animator shows the navi child even
        // when no Activity is available.
        setBaiduMapState(STATE.NAVI);
        Activity activity = ActivityStackManager.getInstance().getLastRemainActivity();
        L.d(tag, "onRoutePlanSuccess activity = " + activity);
        if (activity != null && naviLayout == null) {
            naviContainer.removeAllViews();
            naviLayout = new SytarenNaviLayout(activity);
            naviContainer.addView(naviLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The second argument is the current orientation, and the third is false when
            // navigation is emulated.
            naviLayout.setNaviConfig(getContext(), OrientationManager.get().isLand(getContext()), !DebugManager.get().isEmulateNavigation());
            naviLayout.onStart();
            naviLayout.onResume();
        }
        if (mapView != null) {
            mapView.onPause();
            mapView.onStop();
        }
    }

    @SuppressWarnings("unused")
    public void onTraffic(boolean isOpen) {
        L.d(tag, "onTraffic()");
        if (mapView != null) {
            mapView.onTraffic(isOpen);
        }
    }

    @SuppressWarnings("unused")
    public void setCarVisual(int carVisual) {
        L.d(tag, "setCarVisual:" + carVisual);
        if (mapView != null) {
            mapView.setCarHead(carVisual);
        }
    }

    /**
     * The theme argument is not used; the shadow colour is taken from the map theme's night flag,
     * as in initView.
     */
    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        if (stateAnimator != null) {
            stateAnimator.setBackgroundColor(BdMapUtils.getMapShadowColor(ThemeManager.get().getMapTheme().isMapNight()));
        }
    }

    /**
     * 进入全览模式
     */
    public void fullView(boolean isNotice) {
        // Targets the mirror layout; the no-argument overload below targets the Activity-based
        // navi layout.
        if (mirrorLayout != null) {
            mirrorLayout.fullView(isNotice);
        }
    }

    /** 进入全览模式 */
    public void fullView() {
        // Acts on the Activity-based navi layout and always passes true.
        if (naviLayout != null) {
            naviLayout.fullView(true);
        }
    }

    /** 返回键 */
    @SuppressWarnings("unused")

    public boolean onBackPressed() {
        // While a navi layout exists, back is not consumed during active navigation. During a
        // route-plan preview it exits the plan and is consumed. Without a navi layout the map view
        // decides.
        if (naviLayout != null) {
            if (BMapBridge.get().isNavigation()) {
                return false;
            }
            naviLayout.onExitRoutePlan();
            return true;
        }
        if (mapView != null) {
            return mapView.onBackPressed();
        }
        return false;
    }

    /**返回是否处于导航状态**/
    public boolean isOnNavi() {
        if (BMapBridge.get().isNavigation()) {
            return true;
        } else {
            return false;
        }
    }

    @SuppressWarnings("unused")

    public boolean isMirror() {
        // This test picks the mirror navi path over the Activity-based one throughout the class.
        return getContext() instanceof VirtualContext;
    }

    @SuppressWarnings("unused")
    public boolean isMapOnMax() {
        if (mapView != null) {
            L.d(tag, "isMapOnMax");
            return mapView.isMapOnMax();
        }
        return false;
    }

    @SuppressWarnings("unused")
    public boolean isMapOnMin() {
        if (mapView != null) {
            return mapView.isMapOnMin();
        }
        return false;
    }

    @SuppressWarnings("unused")
    public void popReserveFollow() {
        if (mapView != null) {
            mapView.popReserveFollow();
        }
    }

    /**
     * 继续导航
     */
    public void continueNavi() {
        PXCBasePair pair = PXCService.getInstance(getContext()).getPXCForCar();
        // The second argument is true only when no moto connection exists and the car PXC pair is
        // connecting.
        BMapBridge.get().planRouteContinue(getContext(), !PxcOrBleConnectedHelp.isPxcOrBleConnectedMoto() && pair.isConnecting());
    }

    public boolean getRoadCondition() {
        if (naviLayout != null) {
            return naviLayout.getRoadCondition();
        }
        // Reports true when there is no navi layout to ask.
        return true;
    }

    public void setRoadCondition(boolean mapOpenStatus) {
        if (naviLayout != null) {
            naviLayout.setRoadCondition(mapOpenStatus);
        }
    }

    /**
     * 显示导航界面 或者 地图界面
     */
    public boolean isShowBaiduNavi() {
        return getBaiduMapState() == STATE.NAVI;
    }

    public boolean isShowBaiduMap() {
        return getBaiduMapState() == STATE.MAP;
    }

    /** 当前是否显示地图 或者 导航 */
    public STATE getBaiduMapState() {
        // Reads the animator's displayed child index and converts it through STATE.valueOf, so the
        // result can be null.
        return STATE.valueOf(stateAnimator.getDisplayedChild());
    }

    public boolean getIsOnResume() {
        return resumed;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter<Bundle> event) {
        if (event == null) return;
        // 车牌信息输入事件
        if (event.getEventCode() == 1605) {
            Bundle bundle = event.getData();
            if (bundle == null) {
                return;
            }
            // Missing keys default to "" and 0, and the plate is the plain concatenation of
            // province and number, e.g. "A" + "12345" gives "A12345".
            String province = bundle.getString("KEY_CAR_NUMBER_PROVINCE", "");
            String carno = bundle.getString("KEY_CAR_NUMBER", "");
            int engineCC = bundle.getInt("KEY_MOTO_MOTORCYCLE_CC", 0);
            String carNumber = province + carno;
            DataInputManager.get().onCarNumCallBack(carNumber, engineCC);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(String event) {
        if ("event_has_location_permission".equals(event)) {
            // Restarts location one second after the permission event, and only when location
            // listeners are registered.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    L.d(tag, "getLocation permission -> 02 star location for baidu map");
                    if (!BdLocationManager.get().isListenersEmpty()) {
                        BdLocationManager.get().startLocation(getContext());
                    }
                }
            }, 1000);
        }
    }


    public void updateParams(int type) {
        if (naviLayout != null) {
            naviLayout.updateParams(type);
        }
    }


    /**
     * Runs only on Android 10 and above. After the background request answers, on Android 13 and
     * above with the permissions for code 8 granted, it asks for the notification permission once,
     * unless it has been requested before.
     */
    private void requestBackgroundLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final Activity activity = ActivityStackManager.getInstance().getTopActivity();
            if (activity == null) {
                L.d(tag, "activity is null");
                return;
            }
            L.d(tag, "requestBackgroundLocationPermission");
            LocationPermissionManager.getInstance().requestBackgroundLocationPermission(activity, hasPermission -> {
                if (PermissionCheck.checkPermissionGrant(activity, PermissionCheck.getRequestPermissions(8)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (!CheckingPostNotificationPermission.isIsRequestedForAndroid13()) {
                        // 尚未请求过时, 请求 NOTIFICATION_BAR权限
                        PermissionCheck.checkFennoRaPermissions(CheckingPermissionEntityUtils.getCheckingPermissionFromType(getContext(), 18), grantResult -> {
                            L.d(tag, "NOTIFICATION_BAR permission = " + grantResult);
                        });
                    }
                }
            });
        }
    }


    /**
     * Exactly one child gets the zoom, with the mirror layout first, then the map view, then the
     * navi layout.
     */
    public void zoomIn() {
        L.d(tag, "zoomIn()");
        if (mirrorLayout != null) {
            mirrorLayout.zoomIn();
        } else if (mapView != null) {
            mapView.zoomIn();
        } else if (naviLayout != null) {
            naviLayout.zoomInMap();
        }
    }


    /**
     * Uses the same priority as zoomIn: mirror layout, then map view, then navi layout.
     */
    public void zoomOut() {
        L.d(tag, "zoomOut()");
        if (mirrorLayout != null) {
            mirrorLayout.zoomOut();
        } else if (mapView != null) {
            mapView.zoomOut();
        } else if (naviLayout != null) {
            naviLayout.zoomOutMap();
        }
    }

    public void onClickSearchButton() {
        L.d(tag, "onClickSearchButton");
        if (mapView != null) {
            mapView.onClickSearchButton();
        }
    }

    public void onClickSearchItem(int jumpPage, boolean forHomeCompanyAdd) {
        L.d(tag, "onClickSearchItem");
        if (mapView != null) {
            mapView.onClickSearchItem(jumpPage, forHomeCompanyAdd);
        }
    }

    /**
     * Passes the orientation to both the mirror layout and the map view when they exist.
     */
    public void onSplitMirrorStart(boolean isLand) {
        if (mirrorLayout != null) {
            mirrorLayout.setSplitMirror(isLand);
        }
        if (mapView != null) {
            mapView.setSplitMirror(isLand);
        }
        L.d(tag, "isPlantViewChange: return");
    }

    /**
     * Only for non-mirror views with the debug HUD icon turned on. The panel covers the full width
     * and half the height, and clicking it removes it.
     */
    private void showDebugHudIcon() {
        if (isMirror()) {
            return;
        }
        if (!DebugManager.get().isShowHudIcon()) {
            return;
        }

        final View mDebugIconView = LayoutInflater.from(getContext()).inflate(R.layout.layout_debug_hud_icon, null);
        final LayoutParams layoutParams = new LayoutParams(getWidth(), getHeight() / 2);
        removeView(mDebugIconView);
        addView(mDebugIconView, layoutParams);

        mDebugIconView.findViewById(R.id.tv_close);
        mDebugIconView.setOnClickListener((v) -> {
            removeView(mDebugIconView);
        });

        ListView hudDebugListView = mDebugIconView.findViewById(R.id.lv_hud_list);
        List<Map<String, Object>> hudList = new ArrayList<>();
        SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(), hudList, R.layout.item_hud_debug, new String[]{"key", "index"}, new int[]{R.id.text1, R.id.text2});
        hudDebugListView.setAdapter(simpleAdapter);

        // HUD callbacks are moved to the main thread before the adapter list changes; each new
        // entry is placed at the top.
        BMapDataController.get().setHudDebugListener(new BMapDataController.HudDebugListener() {
            @Override
            public void onHudInfoChange(String hudKey, String iconIndex) {
                L.d(tag, "onHudInfoChange hudKey=" + hudKey + " ,iconIndex=" + iconIndex);
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    Map<String, Object> info = new HashMap<>();
                    if (TextUtils.isEmpty(iconIndex)) {
                        info.put("key", hudKey);
                    } else {
                        // A non-empty icon index goes on a second line under the key.
                        info.put("key", hudKey + "\n " + iconIndex);
                    }
                    info.put("index", "");
                    hudList.add(0, info);
                    simpleAdapter.notifyDataSetChanged();
                });
            }
        });
    }

    /**
     * Does nothing when the state is already current, so the animator is not switched again to the
     * child it already shows.
     */
    public final void setBaiduMapState(STATE state) {
        if (state == getBaiduMapState()) {
            return;
        }
        L.d(tag, "setBaiduMapState state:" + state.getState());
        stateAnimator.setDisplayedChild(state.getState());
    }

    /**
     * Must run after inflation. A view created while navigation is running goes straight to navi
     * content; otherwise the map is forced so split views also get one. The callbacks are
     * registered after the first content is chosen.
     */
    private void initView() {
        L.d(tag, "init getContext() = " + getContext().getClass().getSimpleName());
        stateAnimator = findViewById(R.id.cl_root);
        stateAnimator.setBackgroundColor(BdMapUtils.getMapShadowColor(ThemeManager.get().getMapTheme().isMapNight()));

        mapContainer = findViewById(R.id.fl_map_container);
        naviContainer = findViewById(R.id.fl_navi_container);
        L.d(tag, "showStatus isNavigation:" + BMapBridge.get().isNavigation());
        if (BMapBridge.get().isNavigation()) {
            if (isMirror()) {
                showMirrorNaviContent(false);
            } else {
                showNaviContent();
            }
        } else {
            showMap(true);
        }
        BdNaviDataManager.get().registerNaviStatusCallback(naviStatusCallback);
        BdNaviDataManager.get().registerNaviViewCallBack(naviViewCallback);
        ThemeManager.get().addMapThemeChangeListener(this);
    }


    /**
     * Mirror views neither set the flag nor report, so only a non-mirror view reports navigation
     * start and stop.
     */
    private void notifyNaviStart(BMapBridge.StartType naviStartType) {
        if (!isMirror()) {
            naviStarted.set(true);
            NavigationStatusBridge.getImpl().onStartBmapNavi(naviStartType == BMapBridge.StartType.SPEECH);
        }
    }

    /**
     * Works only in mirror contexts, and split views skip non-forced calls. It leaves group
     * see-all mode and stops the mirror looper. Non-split views that already show navigation
     * return early, while split views rebuild. Building waits until stateAnimator has a size.
     */
    private void showMirrorNaviContent(boolean force) {
        if (!isMirror()) {
            L.d(tag, "showMirrorNaviContent isMirror is false");
            return;
        }
        if (getMapType() == 16 && !force) {
            L.d(tag, "split-map notChange");
            return;
        }
        GroupInfoController.get().exitSeeAll();
        GroupInfoController.get().stopOnMirrorLooper();
        L.d(tag, "showMirrorNaviContent mirrorNaviLayout=" + mirrorLayout + " , Type=" + getMapType());
        if (isShowBaiduNavi() && getMapType() != 16) {
            L.e(tag, "showMirrorNaviContent: is showing");
            return;
        }
        setBaiduMapState(STATE.NAVI);
        L.d(tag, "showMirrorNaviContent w = " + stateAnimator.getWidth() + " , h = " + stateAnimator.getHeight());
        ViewUtils.ensureViewLayoutComplete(stateAnimator, this::addMirrorNaviContent);
    }

    /**
     * Mirror views and calls without a reported start do nothing. DEFAULT reports a normal end
     * unless navigation is emulated; CLICK and AUTH report a stop with false, SPEECH with true,
     * and other stop types only clear the flag.
     */
    public final void notifyNaviStop(BMapBridge.StopType stopType) {
        if (!isMirror()) {
            if (!naviStarted.get()) {
                return;
            }

            if (naviStarted.get()) {
                naviStarted.set(false);
            }
            if (stopType == BMapBridge.StopType.DEFAULT) {
                if (DebugManager.get().isEmulateNavigation()) {
                    L.d(tag, "bmap emulate navigation end");
                } else {
                    NavigationStatusBridge.getImpl().onBmapNaviEnd();
                }

            } else if (stopType == BMapBridge.StopType.CLICK || stopType == BMapBridge.StopType.AUTH) {
                NavigationStatusBridge.getImpl().onStopBmapNavi(false);
            } else if (stopType == BMapBridge.StopType.SPEECH) {
                NavigationStatusBridge.getImpl().onStopBmapNavi(true);
            }
        }
    }

    /**
     * Same pattern as destroyNaviContent: non-forced calls are skipped for split views, and the
     * layout is torn down in lifecycle order and then dropped.
     */
    private void destroyMirrorNavi(boolean force) {
        L.d(tag, "destroyMirrorNavi");
        if (getMapType() == 16 && !force) {
            L.d(tag, "split-map notChange");
            return;
        }
        if (mirrorLayout != null) {
            mirrorLayout.onPause();
            mirrorLayout.onStop();
            mirrorLayout.onDestroy();
            mirrorLayout = null;
        }
    }

    private void showMap(boolean force) {
        L.d(tag, "showMap sytarenMapView=" + mapView + " , Type=" + getMapType());
        // When the map is already shown it is only resumed, and this check comes before the split
        // test, so split views still resume.
        if (isShowBaiduMap() && mapView != null) {
            mapView.onResume();
            L.d(tag, "showMap:  flMapContainer is visible");
            return;
        }
        if (getMapType() == 16 && !force) {
            L.d(tag, "split-map notChange");
            return;
        }
        setBaiduMapState(STATE.MAP);
        // The map view and its listeners are created only once per view; destroyMap undoes all of
        // them.
        if (mapView == null) {
            mapContainer.removeAllViews();
            mapView = new SytarenMapView(getContext());
            mapContainer.addView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mapView.createMap(getMapType());
            mapView.showScaleControl(true);
            mapView.addViewChangeListener(viewChangeListener);
            BMapBridge.get().registerRoutePlanListener(routePlanListener);
        }
        // Runs on every call, unlike the listeners above; each call also resumes the map and
        // recentres on the current location.
        BMapBridge.get().registerMapStatusCallback(mapStatusCallback);
        mapView.onResume();
        mapView.resetLocation();
        mapContainer.post(() -> {
            L.d(tag, "showMap w=" + mapContainer.getWidth() + " , h=" + mapContainer.getHeight());
        });
        // Car display metrics are initialised once, and only in a mirror context.
        if (needCarDisplayMetrics && isMirror()) {
            needCarDisplayMetrics = false;
            EngineBaiduBridge.getImpl().intCarDisplayMetrics(getContext());
        }
    }

    public BMapBridge.OnMapStatusCallback mapStatusCallback = new BMapBridge.OnMapStatusCallback() {
        @Override
        public void onMapLoaded(int naviType, long loadTime) {
            // When this view's own map type finishes loading and no navi layout exists, leftover
            // navi container content is cleared.
            if (naviLayout == null && naviType == getMapType()) {
                naviContainer.removeAllViews();
            }
        }
    };
    public final BaiduViewChangeListener viewChangeListener = new BaiduViewChangeListener() {

        @Override
        public void onTopViewChanged(BaseFloatChildView topView) {
            L.d(tag, "onTopViewChanged topView = " + topView);
            // The three search and speech view types turn on the speech choice action, and the
            // mirror search view also leaves group see-all mode. When any other top view replaces
            // them, the action is unregistered once and the flag is reset.
            if (topView instanceof SearchSpeechView || topView instanceof MirrorSearchView
                    || topView instanceof MirrorCarSearchSpeechView) {
                choiceViewProxy.registerSpeechChoiceAction();
                searchSpeechShowing = true;
                if (topView instanceof MirrorSearchView) {
                    GroupInfoController.get().exitSeeAll();
                    GroupInfoController.get().stopOnMirrorLooper();
                }
            } else if (searchSpeechShowing) {
                searchSpeechShowing = false;
                choiceViewProxy.unRegisterSpeechChoiceAction();
                VoiceBridge.getImpl().unRegisterMulSpeechChoiceAction(choiceViewProxy);
            }
        }
    };
}
