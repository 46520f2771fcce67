/*
 * Builds and runs the phone-side root screen. It inflates one of two layouts and wires in the
 * navigation bar, a stack of layers, the card grid, dialogs, speech, the Baidu map presenter and
 * the first-connect onboarding view. The top layer of mLayerManagerImpl, together with whether the
 * Baidu map is showing, decides which tab is marked, whether the side bar shows and whether the
 * connect-status float shows. Layer add and pop events and page changes recompute these from that
 * shared state. HUD, IM, theme, projection and PXC events are forwarded to the child views and
 * presenters. onCreate must run first because it assigns the views and presenters the callbacks
 * use, and onDestroy unregisters them and tears them down.
 */
package net.fennora.sytaren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import net.sytaren.engine.map.baidu.bridge.EngineBaiduBridgeImpl;
import net.fennora.sytaren.baidumap.BaiduMapEntryHelper;
import net.fennora.sytaren.ble.BleDispatcher;
import net.fennora.sytaren.ble.listener.OnHudConnectListener;
import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.bluetooth.bean.IErrorEvent;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.bridge.NaviBridge;
import net.fennora.sytaren.bridge.OpenMirrorAppBridge;
import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.common.base.inter.OnImPlayingListener;
import net.fennora.sytaren.common.base.mirror.DialogContainer;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerHost;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MapBaseLayer;
import net.fennora.sytaren.common.base.mirror.MirrorDialog;
import net.fennora.sytaren.common.base.mirror.Owner;
import net.fennora.sytaren.common.base.mirror.SpeechBaseLayer;
import net.fennora.sytaren.common.base.mirror.SpeechContainer;
import net.fennora.sytaren.common.bluetoothpair.BluetoothAutoLinkHelper;
import net.fennora.sytaren.common.bluetoothpair.MirrorAutoPairDialog;
import net.fennora.sytaren.common.database.dao.SettingsDao;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.im.SafeImCallback;
import net.fennora.sytaren.im.bean.IResult;
import net.fennora.sytaren.im.view.ImTalkingPopup;
import net.fennora.sytaren.im.view.MirrorTalkiePopup;
import net.fennora.sytaren.layer.ConnectEcLayer;
import net.fennora.sytaren.layer.MySettingLayer;
import net.fennora.sytaren.mapengine.MapEngineController;
import net.fennora.sytaren.mirror.MirrorNaviCard;
import net.fennora.sytaren.mirror.PhoneNavigationBar;
import net.fennora.sytaren.mirror.presenter.BaiduMapPresenter;
import net.fennora.sytaren.mirror.presenter.PhoneStandardPresenter;
import net.fennora.sytaren.mirror.staggered.PhoneContentView;
import net.fennora.sytaren.navi.layer.AMapLayer;
import net.fennora.sytaren.navi.layer.MapCoverLayer;
import net.fennora.sytaren.navi.layer.driver.MirrorTalkieDriver;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_STOP_SERVICE;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.mirror.CircleSlideSpeechLayer;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.presenter.VoiceStateProxy;
import net.fennora.sytaren.system.fragment.personal.HUDMainFragment;
import net.fennora.sytaren.system.layer.OtaLayer;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.thirdapp.present.AppInfoManager;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.ConnectHelper;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.ResourcesUtil;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.utils.TranslucentStatusUtil;
import net.fennora.sytaren.view.ConnectStatusFloatLayout;
import net.fennora.sytaren.view.GlobalEventConstrainLayout;
import net.fennora.sytaren.view.MotoKeyInvalidView;
import net.fennora.sytaren.view.NiLockFloatLayout;
import net.fennora.sytaren.view.VersionWaterMarkView;

/**
 * Serves as its own Owner for the layer host and as the HUD, IM-playing and theme listener
 * registered in onCreate.
 */
public class PhoneStandardRoot extends IPhoneRoot implements Owner, OnImPlayingListener,
        OnHudConnectListener, OnThemeChangedListener {
    private static final String TAG = "PhoneStandardRoot";
    @Nullable
    private PhoneStandardGridManager mGridManager;
    /**
     * Exists only in the non-stand first-connect case. It is destroyed on the first device or PXC
     * connection.
     */
    private PhoneStandardConnectManager mConnectManager;
    private PhoneNavigationBar mNavigationBar;
    private View mNavigationBarShadow;
    @Nullable
    private ConnectStatusFloatLayout mConnectStatusLayout;
    /**
     * Inflated at most once, and only for SDK builds whose key is invalid.
     */
    private ViewStub mMotoInvalidStub;
    @Nullable
    private MotoKeyInvalidView mMotoKeyInvalidView;
    private VersionWaterMarkView mWaterMarkView;
    @Nullable
    private FrameLayout mBaiduMapContainer;
    private BaiduMapPresenter mBaiduMapPresenter;
    private PhoneStandardPresenter mPresenter;
    private DialogContainer mDialogContainer;
    /**
     * Tracks whatever the dialog container last showed or resumed, and is cleared on dismiss. Back
     * handling and the auto-dismiss on projection or PXC connect read it.
     */
    private MirrorDialog mCurrentDialog;
    private FrameLayout mPageContainer;
    /**
     * Uptime in milliseconds of the last exit press that only showed the warning toast. A second
     * press counts only within 2000 ms of it.
     */
    private long mLastExitClickTime;
    /**
     * True only when the onboarding connect manager was built. It gates the teardown in the
     * connect callbacks.
     */
    private boolean mShowConnectManager = false;
    /**
     * Set to null after the onboarding views are removed, so the device and PXC connect handlers
     * tear them down at most once.
     */
    private FrameLayout mPhoneContainer;
    /**
     * Preference key that defaults to true. It is written false on the first HUD device connection
     * or PXC connection, which disables the onboarding view from then on.
     */
    public static final String CONNECT_FIRST = "CONNECT_FIRST";

    public PhoneStandardRoot(@NonNull Context context) {
        super(context);
    }


    @NonNull
    private final LayerHost mLayerHost = new LayerHost() {

        @Override
        @NonNull
        public LayerManagerImpl getLayerManager() {
            return mLayerManagerImpl;
        }

        @Override
        @NonNull
        public ViewGroup getContainer(int id) {
            // Resolves a layer container inside this root. A missing id throws with the resource
            // name, and a non-ViewGroup view throws, so the @NonNull contract never returns null.
            View container = findViewById(id);
            if (container instanceof ViewGroup) {
                return (ViewGroup) container;
            } else if (container == null) {
                throw new NullPointerException("findViewById return is null id: " + ResourcesUtil.getIdName(id));
            } else {
                throw new IllegalArgumentException("findViewById return not ViewGroup view: " + container);
            }
        }

        @Override
        public void visible() {
            L.d(TAG, "visible()");
            // Visibility changes of the stack can change the top page, so the tab highlight and
            // side bar are recomputed.
            refreshNavBar();
        }

        @Override
        public void gone() {
            L.d(TAG, "gone()");
            refreshNavBar();
        }

        @Override
        public void onResume(@Nullable Layer popedLayer) {
            L.d(TAG, "onResume() poppedLayer: " + popedLayer);
            // Resumes the card grid and the connect-status float whenever the layer manager
            // reports a resume.
            if (mGridManager != null) {
                mGridManager.onResume();
            }
            if (mConnectStatusLayout != null) {
                mConnectStatusLayout.onResume();
            }
        }

        @Override
        public void onPause(@NonNull Layer topLayer) {
            L.d(TAG, "onPause() topLayer: " + topLayer);
        }

        @Override
        @NonNull
        public Context getContext() {
            return PhoneStandardRoot.this.getContext();
        }

        @Override
        @NonNull
        public Owner getOwner() {
            return PhoneStandardRoot.this;
        }

        @Override
        public void onBackPressed() {
            // In direct-talkie mode with a single layer, only the Baidu presenter may consume
            // back. If it does not, control falls through to finishing the hosting Activity.
            if (KeyConfig.sdkConfig().isDirectStartTalkie()
                    && mLayerManagerImpl.getLayerCount() == 1) {
                L.d(TAG, "onBackPressed()");
                if (mBaiduMapPresenter != null && mBaiduMapPresenter.onBackPressed()) {
                    return;
                }
            } else {
                // Otherwise the root's full back chain runs first. Anything it consumes, or any
                // build without moto home support, stops here.
                boolean backAction = PhoneStandardRoot.this.onBackPressed();
                L.d(TAG, "backAction = " + backAction);
                if (!KeyConfig.get().supportMotoHome() || backAction) {
                    return;
                }
                Layer topLayer = mLayerManagerImpl.getTop();
                // && binds tighter than ||, so this returns unless the top layer's TAG is
                // "AMapLayer" or "NaviLayer", the context is an Activity and exactly one layer is
                // stacked. For example, one layer tagged "NaviLayer" with an unconsumed back
                // finishes the Activity, while two stacked layers just return.
                if (topLayer == null || !"AMapLayer".equals(topLayer.TAG()) && !"NaviLayer".equals(topLayer.TAG()) ||
                        !(getContext() instanceof Activity) ||
                        mLayerManagerImpl.getLayerCount() != 1) {
                    return;
                }
            }
            ((Activity) getContext()).finish();
        }

        @Override
        public void onLayerAdd(@NonNull Layer topLayer) {
            // A new top layer can change the selected tab, the side bar and the connect-status
            // visibility, so all three are recomputed.
            L.d(TAG, "onLayerAdd() topLayer:" + topLayer);
            refreshNavBar();
            updateConnectStatusVisibility();
        }

        @Override
        public void onLayerPop(@NonNull Layer poppedLayer) {
            // Popping reveals a different top layer, so the same recomputation as on add is
            // needed.
            refreshNavBar();
            updateConnectStatusVisibility();
        }
    };

    @NonNull
    private final LayerManagerImpl mLayerManagerImpl = new LayerManagerImpl(mLayerHost);

    /**
     * updateSideBar hides the bar while the grid is off its main page, so each page change
     * re-evaluates it.
     */
    private final PhoneStandardGridManager.PhonePageChangeListener mPageChangeListener = new PhoneStandardGridManager.PhonePageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            L.d(TAG, "onPageSelected position=" + position);
            updateSideBar(CustomMadeManager.config().showSideBar(getContext()));
        }
    };

    private final PhoneContentView.OnCardClickListener mCardClickListener = new PhoneContentView.OnCardClickListener() {
        @Override
        public void onBackClickListener() {
            // Sends the back card through the Activity's own back handling rather than the root's
            // chain directly.
            Context context = PhoneStandardRoot.this.getContext();
            if (context instanceof Activity) {
                ((Activity) context).onBackPressed();
            }
        }

        @Override
        public void onMapCardClickListener() {
            // Opening the map from a card follows the same path as tapping the navigation tab.
            mActionListener.onNaviSelected();
        }

        @Override
        public void onPhoneMoreCardClick() {
            if (mGridManager != null) {
                // Toggles between grid pages, then re-evaluates the side bar, which hides on the
                // secondary page.
                mGridManager.switchPageCard();
            }
            updateSideBar(CustomMadeManager.config().showSideBar(getContext()));
        }
    };

    private final PhoneContentView.OnMapClickListener mMapClickListener = new PhoneContentView.OnMapClickListener() {

        @Override
        public void onMapCardClickListener() {
            // The map card inside the map view reuses the card listener's navigation path.
            mCardClickListener.onMapCardClickListener();
        }

        @Override
        public void onMapHomeClickListener() {
            // mPresenter is only assigned near the end of onCreate, hence the null checks on the
            // home and company shortcuts.
            if (mPresenter != null) {
                mPresenter.onMapHomeClickListener();
            }
        }

        @Override
        public void onMapCompanyClickListener() {
            if (mPresenter != null) {
                mPresenter.onMapCompanyClickListener();
            }
        }
    };

    private final GlobalEventConstrainLayout.GlobalEventListener mGlobalEventListener = new GlobalEventConstrainLayout.GlobalEventListener() {
        // Only observes touches. It always returns false, so events still reach the child views.
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // Screen-relative raw coordinates are compared with the status float's click field. A
            // touch down outside it collapses an expanded float.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mConnectStatusLayout != null) {
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    if (!mConnectStatusLayout.isInClickField(x, y)) {
                        if (mConnectStatusLayout.isExpandState()) {
                            mConnectStatusLayout.collapseView();
                        }
                    }
                }
                final SpeechBaseLayer layer = EngineManager.getTop();
                if (!VoicePresenter.getPresenter().isMultiSelect()) { //如果是多选，不需求关闭语音
                    if (layer instanceof CircleSlideSpeechLayer) { //圆环下的语音控制取消
                        if (!NiLockFloatManager.get().isShowingLockView()) {
                            // The circle-slide voice layer is torn down on the main thread after a
                            // 10 ms delay. This happens only when the lock view is not showing and
                            // voice is not in multi-select.
                            CBThreadPoolExecutor.runOnMainThread(() -> VoiceStateProxy.get().destroyVoice(), 10);
                        }
                    }
                }
            }
            return false;
        }
    };

    @NonNull
    private final PhoneNavigationBar.OnActionListener mActionListener = new PhoneNavigationBar.OnActionListener() {
        @Override
        public void onFennoraSelected() {
            L.d(TAG, "onFennoraSelected()");
            // Home is the card grid with an empty layer stack. The Baidu map is hidden and every
            // layer popped before the grid returns to its main page.
            hideBaiduMapView();
            mLayerManagerImpl.popAll();
            if (mGridManager != null) {
                mGridManager.switchPageMain();
            }
        }

        @Override
        public void onNaviSelected() {
            L.d(TAG, "onNaviSelected()");
            // Marks the map tab right away, before deciding which map to show.
            mNavigationBar.setItemDisable(1);
            PXCForCar pxc = PXCService.getInstance(getContext()).getPXCForCar();
            ProjectionType currentType = ActivityBridge.getImpl().getProjectionType();
            L.d(TAG, "onNaviSelected() projectionType: " + currentType);
            // Cover mode applies while the PXC is connecting in cover mode, the projection is not
            // TRUE_MIRROR and the debug switch has not disabled the mask. A cover layer that is
            // already on top is not recreated.
            if (pxc.isCoverMode() && pxc.isConnecting() && currentType != ProjectionType.TRUE_MIRROR
                    && !DebugManager.get().isCloseMaskNavigation()) {
                if (!(mLayerManagerImpl.getTop() instanceof MapCoverLayer)) {
                    hideBaiduMapView();
                    mLayerManagerImpl.replaceAll(new MapCoverLayer()); //添加地图的蒙层
                }
            } else {

                boolean isSupportBaiduMap = CustomMadeManager.config().supportBaiduNavi();
                boolean notSupportGDMap = !NaviBridge.getImpl().enableNavi() ||
                        (Config.isSdk() && !KeyConfig.get().supportNavi());

                // Reports whether the Baidu map was the previously chosen engine. The result only
                // reaches the log line below.
                boolean lastIsBaidu = MapEngineController.get().isPreMapTypeBd();

                boolean isSupportBDMap = CustomMadeManager.config().supportBaiduNavi();
                L.d(TAG, "isSupportBaiduMap:" + isSupportBaiduMap + ", notSupportGDMap:" +
                        notSupportGDMap + "  lastIsBaidu:" + lastIsBaidu +", isSupportBDMap:"+isSupportBDMap);
                /*
                 * PHONE 手机 定制逻辑
                 * 1.只支持高德地图：AMap VS MapCoverLayer（AMapLayer不是地图蒙层）
                 * 2.只支持百度地图：BaiduMap
                 * 3.同时支持高德、地图：(注：是否上次点击进入过百度地图)isLastIsBaidu ? 百度 : 高德
                 */
                if (CustomMadeManager.config().supportNavi() &&
                        (MapEngineController.get().isPreMapTypeGd() || !isSupportBDMap)) {
                    // The navi card click is used when navigation is enabled and either the
                    // previous map was GD or Baidu is unsupported. For example, with both
                    // supported and a previous GD choice this branch runs, and with a previous BD
                    // choice the Baidu map shows. If neither engine is supported, only the tab is
                    // marked.
                    MirrorNaviCard.performTopClick(true);
                } else if (isSupportBDMap){
                    showBaiduMapView();
                }

            }

        }

        @Override
        public void onUserSelected() {
            L.d(TAG, "onUserSelected()");
            hideBaiduMapView();
            // Settings replaces the whole stack, unless a settings layer is already on top.
            if (!(mLayerManagerImpl.getTop() instanceof MySettingLayer)) {
                mLayerManagerImpl.replaceAll(new MySettingLayer());
            }
        }
    };

    private final BaiduMapPresenter.OnBaiduMapListener mBaiduMapListener = new BaiduMapPresenter.OnBaiduMapListener() {
        @Override
        public void onChangeMapVisibility(int visibility) {
            int pos;
            if (visibility == View.VISIBLE) {
                pos = 1;
                EngineBaiduBridgeImpl.mPhoneBaiduMapIsVisible = true;
                TranslucentStatusUtil.setTextDark(getContext(), ThemeManager.get().getMapTheme().isLight());
            } else {
                pos = 0;
                EngineBaiduBridgeImpl.mPhoneBaiduMapIsVisible = false;
                TranslucentStatusUtil.setTextDark(getContext(), Config.get().isStatusColorDark());
            }
            mNavigationBar.setItemDisable(pos);
        }
    };

    private final BaiduMapEntryHelper.ActivateCallBack mActivateCallBack = activated -> {
        // Ignores the activated flag and recomputes the navi tab from the custom config, showing
        // it when either map engine is supported.
        boolean isSupportMap = CustomMadeManager.config().supportNavi() ||
                CustomMadeManager.config().supportBaiduNavi();
        refreshNaviSideBar(isSupportMap);
    };


    @Override
    public int getLayoutId() {
        L.d(TAG, "supportMapHome:" + KeyConfig.sdkConfig().supportMapHome());
        // The motohome layout is used whenever the SDK config supports a map home. Otherwise the
        // standard layout is used.
        return KeyConfig.sdkConfig().supportMapHome() ? R.layout.phone_standard_motohome_root : R.layout.phone_standard_root;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        long time = System.currentTimeMillis();

        // Registers the HUD listener and publishes this layer manager globally before any view
        // wiring, so later callbacks can reach both.
        BleDispatcher.get().setHudConnectListener(this);
        LayerManager.get().setPhoneImpl(mLayerManagerImpl);

        View rootView = getView();
        // The global touch listener is attached only when the inflated root is a
        // GlobalEventConstrainLayout.
        if (rootView instanceof GlobalEventConstrainLayout) {
            ((GlobalEventConstrainLayout) rootView).setEventListener(mGlobalEventListener);
        }


        CustomMadeManager.get().getCustomMade(customMadeResponse -> {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                // The map engine is fixed only when exactly one engine is supported: GD-only
                // admits GD and Baidu-only admits BD. With both or neither, the current choice
                // stays. The work is posted to the main thread because the config callback may
                // arrive elsewhere.
                if (CustomMadeManager.config().supportNavi() &&
                        !CustomMadeManager.config().supportBaiduNavi()) {
                    MapEngineController.get().admitCurrentMap(MapEngineController.MAP_TYPE_GD);
                } else if (CustomMadeManager.config().supportBaiduNavi() &&
                        !CustomMadeManager.config().supportNavi()) {
                    MapEngineController.get().admitCurrentMap(MapEngineController.MAP_TYPE_BD);
                }
            });
        });

        // fl_root must exist in both layouts, since it is dereferenced without a check in stand
        // mode.
        GlobalEventConstrainLayout container = findViewById(R.id.fl_root);
        if (Config.isStand()) {
            container.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.home_img_con_wp_bg_stand));
        }
        mNavigationBar = findViewById(R.id.navigation_bar);
        mNavigationBarShadow = findViewById(R.id.navigation_bar_shadow);
        mMotoInvalidStub = findViewById(R.id.moto_invalid_view);
        mNavigationBar.setActionListener(mActionListener);

        // Picks the initial tab. At this point mGridManager, mBaiduMapPresenter and mPresenter are
        // still null, so the handlers' null guards skip the grid and Baidu steps on this first
        // call.
        if (KeyConfig.sdkConfig().supportMapHome() && CustomMadeManager.config().supportNavi()) {
            mActionListener.onNaviSelected();
        } else {
            mActionListener.onFennoraSelected();
        }

        mWaterMarkView = findViewById(R.id.v_layout_water_mark);
        mWaterMarkView.setWaterMarkText(null);
        // Applies the current debug touch state once, then registers to follow later changes.
        // onDestroy unregisters it.
        mDebugCallback.onDebugTouchCoordChanged(DebugManager.get().isDebugTouchCoord());
        DebugManager.get().registerCallback(mDebugCallback);

        mDialogContainer = findViewById(R.id.layer_dialog);
        // Lets mCurrentDialog follow the dialog container, so back presses and connect events act
        // on the dialog actually on screen.
        mDialogContainer.setEventListener(new DialogContainer.EventListener() {

            @Override
            public void onResume(MirrorDialog dialog) {
                mCurrentDialog = dialog;
            }

            @Override
            public void onShow(MirrorDialog dialog) {
                mCurrentDialog = dialog;
            }

            @Override
            public void onDismiss(int dialogType) {
                mCurrentDialog = null;
            }
        });
        SpeechContainer mirrorSpeechContainer = findViewById(R.id.mirror_speech_container);
        // Publishes the dialog, toast and speech containers to static factories. onDestroy
        // releases them only when keepAlive is false.
        DialogFactory.setPhoneDialogLayer(mDialogContainer);
        DialogFactory.setPhoneToastContainer(findViewById(R.id.layer_toast));

        EngineManager.setPhoneSpeechContainer(mirrorSpeechContainer);

        mPageContainer = findViewById(R.id.page_container);
        if(mPageContainer!=null) {
            // Builds the grid only once and attaches the card, map and page listeners to it.
            if (mGridManager == null) {
                mGridManager = new PhoneStandardGridManager(mPageContainer);
                mGridManager.setCardClickListener(mCardClickListener);
                mGridManager.setCardMapClickListener(mMapClickListener);
                mGridManager.setOnPageChangeListener(mPageChangeListener);
            }
        }

        mPhoneContainer = findViewById(R.id.phone_container);
        boolean isFirstConnect = SpUtil.getBoolean(getContext(), CONNECT_FIRST, true);
        // Onboarding shows only on the first connection, with no saved Wi-Fi info (an empty string
        // by default) and no map home. Non-stand builds put a connect manager in phone_container.
        // Stand builds swap the grid's cards for its connect view.
        if (isFirstConnect && SpUtil.getString(getContext(), "WIFI_CONNECTED_INFOS", "").isEmpty()
                && !KeyConfig.sdkConfig().supportMapHome()) {
            if (!Config.isStand()) {
                if (mPhoneContainer != null) {
                    mShowConnectManager = true;
                    mConnectManager = new PhoneStandardConnectManager(mPhoneContainer);
                }
            } else if (mGridManager != null) {
                mGridManager.setContainerVisibility(false);
                mGridManager.setConnectVisibility(true);
            }
        }

        mConnectStatusLayout = findViewById(R.id.connect_status_layout);

        // The lock float manager uses this view. The touch listener and back chain consult its
        // lock state.
        NiLockFloatManager.get().initView((NiLockFloatLayout) findViewById(R.id.ni_float_layout));

        L.d(TAG, "onCreate() cost: " + (System.currentTimeMillis() - time));
        if (Config.isSdk()) {
            boolean isSdkKeyValid = KeyConfig.sdkConfig().isKeyValid();
            L.d(TAG, "isKeyValid = " + isSdkKeyValid);
            // With an invalid SDK key, the stub is inflated once and any inflation exception is
            // logged. A failed inflation leaves the view null, so nothing is shown. When inflated,
            // the view is made clickable so it consumes touches aimed at the views beneath.
            if (!isSdkKeyValid) {
                if (mMotoKeyInvalidView == null) {
                    try {
                        mMotoKeyInvalidView = (MotoKeyInvalidView) mMotoInvalidStub.inflate();
                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                }
                if (mMotoKeyInvalidView != null) {
                    mMotoKeyInvalidView.setVisibility(View.VISIBLE);
                    mMotoKeyInvalidView.setClickable(true);
                }
            }
        }
        mPresenter = new PhoneStandardPresenter(mLayerManagerImpl);
        mBaiduMapContainer = findViewById(R.id.mirror_baidu_map);
        // The Baidu presenter wraps the mirror_baidu_map container, and its listener keeps the tab
        // and status bar in step.
        mBaiduMapPresenter = new BaiduMapPresenter(mBaiduMapContainer);
        mBaiduMapPresenter.setOnBaiduMapListener(mBaiduMapListener);

        // Registers for talkie events and removes any talking popup left over from an earlier
        // instance.
        ImDispatcher.get().registeImCallback(mImCallback);
        if (ImTalkingPopup.isTalkingPopupShowing()) {
            ImTalkingPopup.destroy();
        }

        // Sets the initial side bar and navi tab from the cached custom config. Client info and
        // new intents refresh them later.
        boolean supportSideBar = CustomMadeManager.config().showSideBar(getContext());
        updateSideBar(supportSideBar);
        boolean supportNaviSideBar = CustomMadeManager.config().supportNavi() || CustomMadeManager.config().supportBaiduNavi();
        refreshNaviSideBar(supportNaviSideBar);
        BaiduMapEntryHelper.getInstance().registerActivateCallBack(mActivateCallBack);
        BluetoothAutoLinkHelper.getInstance().isHarmonyOsShowDialog(getContext());
        updateConnectStatusVisibility();

        ThemeManager.get().addThemeChangeListener(this, getContext());
    }

    /**
     * Marks the navigation bar item matching the current top page and refreshes the side bar.
     */
    private void refreshNavBar() {
        int pos;
        // Map takes precedence over settings. For example, a visible Baidu map marks position 1
        // even if a settings layer is on top.
        if (getMapVisibility()) {
            pos = 1;
        } else if (getSettingVisibility()) {
            pos = 2;
        } else {
            pos = 0;
        }
        mNavigationBar.setItemDisable(pos);
        updateSideBar(CustomMadeManager.config().showSideBar(getContext()));
    }

    /**
     * Direct-talkie mode always hides the bar. On a map or settings page with isShow true, the bar
     * shows. In every other case it hides when the grid is on its secondary page, when the
     * Activity intent carries any KEY_EC_PAGE value other than the -1 default, or when isShow is
     * false. Example: home page, grid on its main page, no extra, isShow true → VISIBLE.
     */
    private void updateSideBar(boolean isShow) {
        if (KeyConfig.sdkConfig().isDirectStartTalkie()) {
            setNavVisibility(View.GONE);
            return;
        }
        boolean shouldHide = true;
        if ((!getMapVisibility() && !getSettingVisibility()) || !isShow) {//非设置页面/非地图页 需要看card页面
            if (mGridManager != null && !mGridManager.isSwitchPageMain()) {//切在副页
                setNavVisibility(View.GONE);
                return;
            }
            if (getContext() instanceof Activity) {
                Intent intent = ((Activity) getContext()).getIntent();
                if (intent != null && intent.getIntExtra("KEY_EC_PAGE", -1) != -1) {
                    setNavVisibility(View.GONE);
                    return;
                }
            }
            shouldHide = !isShow;
        } else {
            shouldHide = false;
        }
        setNavVisibility(shouldHide ? View.GONE : View.VISIBLE);
    }

    private void refreshNaviSideBar(boolean isShow) {
        L.d(TAG, "refreshSideBarNavi() show: " + isShow);
        // Shows or hides only the map tab inside the navigation bar, not the bar itself.
        mNavigationBar.showNavi(isShow);
    }

    private void updateConnectStatusVisibility() {
        if (mConnectStatusLayout == null) {
            return;
        }

        // The float shows only with map home support, outside direct-talkie mode, and only while a
        // MapBaseLayer is on top. In every other case it is GONE.
        if (KeyConfig.sdkConfig().isDirectStartTalkie()) {
            mConnectStatusLayout.setVisibility(View.GONE);
            return;
        }
        Layer top = mLayerManagerImpl.getTop();
        L.d(TAG, "checkConnectStatusFloatLayoutVisible" +
                ", top: " + top +
                ", supportMapHome: " + KeyConfig.sdkConfig().supportMapHome());

        if (KeyConfig.sdkConfig().supportMapHome()) {
            if (top instanceof MapBaseLayer) {
                mConnectStatusLayout.setVisibility(View.VISIBLE);
            } else {
                mConnectStatusLayout.setVisibility(View.GONE);
            }
        } else {
            mConnectStatusLayout.setVisibility(View.GONE);
        }
    }

    private void setNavVisibility(int visibility) {
        // The shadow view always follows the bar so neither shows without the other.
        mNavigationBar.setVisibility(visibility);
        mNavigationBarShadow.setVisibility(visibility);
    }

    private final DebugManager.Callback mDebugCallback = new DebugManager.Callback() {
        @Override
        public void onDebugTouchCoordChanged(boolean isTouchCoord) {
            // Before the stub is inflated this lookup returns null. A true value then inflates the
            // stub, while a false value only logs because nothing exists to hide. Once the view
            // exists, later changes just toggle its visibility.
            View v = findViewById(R.id.debug_finger_touch);
            L.d(TAG, "onDebugTouchCoordChanged: " + isTouchCoord + ", v:" + v);
            if (v == null) {
                View stub = findViewById(R.id.debug_finger_touch_stub);
                if (isTouchCoord && stub != null) {
                    ((ViewStub) stub).inflate();
                } else {
                    L.d(TAG, "isTouchCoord = " + isTouchCoord + ", stub = " + stub);
                }
            } else {
                v.setVisibility(isTouchCoord ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    public void refreshConnectState() {
        // Forwards the refresh to the grid cards and the status float, each only if present.
        if (mGridManager != null) {
            mGridManager.refreshConnectState();
        }
        if (mConnectStatusLayout != null) {
            mConnectStatusLayout.refreshConnectState();
        }
    }

    @Override
    public void onStartScan() {
    }

    @Override
    public void onStopScan() {
    }

    @Override
    public void onReadDeviceInfo(@NonNull IDevice device) {
    }

    @Override
    public void onDeviceConnected(@NonNull IDevice device) {
        // Persists that the first connection has happened, so onboarding will not show on the next
        // create.
        SpUtil.put(getContext(), CONNECT_FIRST, false);
        CBThreadPoolExecutor.runOnMainThread(() -> {
                    // Removes the onboarding views once and restores the grid's cards. If the HUD
                    // fragment is on top, it pops every fragment and every global layer. This runs
                    // on the main thread because the callback may not.
                    if (mShowConnectManager && mPhoneContainer != null) {
                        mPhoneContainer.removeAllViews();
                        mPhoneContainer = null;
                        if (mConnectManager != null) {
                            mConnectManager.onDestroy();
                            mConnectManager = null;
                        }
                    }
                    if (mGridManager != null) {
                        mGridManager.setContainerVisibility(true);
                        mGridManager.setConnectVisibility(false);
                    }
                    //连接成功
                    if(ActivityBridge.getImpl().getTopFragment() instanceof HUDMainFragment){
                        ActivityBridge.getImpl().popAllFragment();//清除HUD
                        LayerManager.get().popAll();
                    }
                }
        );
        // The HarmonyOS pairing dialog from onCreate is closed once a device connects.
        BluetoothAutoLinkHelper.getInstance().disMissHarmonyOsDialog();
    }

    @Override
    public void onDeviceDisconnected(@Nullable IDevice device, int errorCode) {
        L.d(TAG, "onDeviceDisconnected() device:" + device + ", code:" + errorCode);
    }

    @Override
    public void onScanDevice(@NonNull IDevice device, boolean result) {
    }

    @Override
    public void onError(IErrorEvent errorEvent) {
    }

    @Override
    public void onScanError(@NonNull String errorCode) {
    }

    /**
     * Drives the talkie popups for events with groupType 2. Break notifications close any talking
     * popup regardless of group.
     */
    private final SafeImCallback mImCallback = new SafeImCallback() {

        private boolean isDirectTalkieDriver() {
            // Outside SDK builds this is always true. In SDK builds it holds only while an
            // AMapLayer is on top whose top driver is the talkie driver.
            boolean isDirectTalkieDriver = true;
            if (Config.isSdk()) {
                Layer layer = mLayerManagerImpl.getTop();
                isDirectTalkieDriver = layer instanceof AMapLayer &&
                        ((AMapLayer) layer).getTopDriver() instanceof MirrorTalkieDriver;
            }
            return isDirectTalkieDriver;
        }

        @Override
        public void onPreReqSpeak(int groupType, int prereqResult) {
            if (groupType == 2) {
                if (isDirectTalkieDriver()) {
                    MirrorTalkiePopup.showRequesting();
                }
            }
        }

        @Override
        public void onReqSpeakResp(IResult result, int seq, boolean queue, String uid, String uniqueUid,
                                      int speakStyle, int groupType, int duration) {
            if (groupType == 2) {
                if (result.isOk()) {
                    if (isDirectTalkieDriver()) {
                        MirrorTalkiePopup.showCountdown(uid, uniqueUid, seq);
                    }
                } else {
                    // -52 shows the muted toast and then the error popup. -34 shows the
                    // no-permission toast and returns early without a popup. Other codes go
                    // straight to the popup.
                    int errCode = result.errCode;
                    if (errCode == -52) {
                        MToast.show("你已被禁言");
                    } else if (errCode == -34) {
                        MToast.show(R.string.no_has_speak_permission);
                        return;
                    }
                    if (isDirectTalkieDriver()) {
                        MirrorTalkiePopup.showRequestError(uid, uniqueUid);
                    }
                }
            }
        }

        @Override
        public void onBreakSpeakingNtf(int groupType, String breakUniqueUid, String breakUid) {
            // Closes the talking popup first, then shows the interrupted toast only for groupType
            // 2.
            onPreStopSpeak();
            if (groupType == 2) {
                MToast.show(R.string.on_break_speaking);
            }
        }

        @Override
        public void onPreStopSpeak() {
            if (MirrorTalkiePopup.isTalkingPopupShowing()) {
                MirrorTalkiePopup.destroy();
            }
        }
    };

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        L.d(TAG, "theme:" + theme.isDark());

        // Only the connect-status float is re-themed here.
        if (mConnectStatusLayout != null) {
            mConnectStatusLayout.onThemeChanged(theme);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only one of the two is resumed: the top layer if any, otherwise the grid.
        Layer layer = mLayerManagerImpl.getTop();
        if (layer != null) {
            layer.onActivityResume();
        } else if (mGridManager != null) {
            mGridManager.onResume();
        }
        // With the map tab selected and a true mirror running as a fixed or floating mirror, the
        // map choice is re-run so the cover or map matches the current mode.
        if (mNavigationBar != null && mNavigationBar.isNaviSelected()) {
            boolean isFixTrueMirror = PXCService.getInstance(getContext()).getPXCForCar().isFixTrueMirror();
            boolean isFloatMirror = OpenMirrorAppBridge.getImpl().isFloatMirror();
            boolean isTrueMirror = MediaProjectService.getInstance().isTrueMirror();
            if ((isFixTrueMirror || isFloatMirror) && isTrueMirror) {
                mActionListener.onNaviSelected();
            }
        }
    }

    public void refreshOnNewIntent() {
        // updateSideBar reads the Activity's current intent, so both the side bar and the navi tab
        // are recomputed when a new intent arrives.
        updateSideBar(CustomMadeManager.config().showSideBar(getContext()));
        refreshNaviSideBar(CustomMadeManager.config().supportNavi() || CustomMadeManager.config().supportBaiduNavi());
    }

    @Override
    public void onExecuteAppPage(int page) {
        // Forwards the page request to the presenter, if onCreate has created it.
        if (mPresenter != null) {
            mPresenter.onExecuteAppPage(page);
        }

    }

    @Override
    public void onProjectionStatusChanged(boolean isProjectionConnected) {
        super.onProjectionStatusChanged(isProjectionConnected);
        // Forwards the status to the grid and the float. Only a connection closes the HarmonyOS
        // dialog and dismisses a showing dialog flagged to close on projection connect.
        if (mGridManager != null) {
            mGridManager.onProjectionStatusChanged(isProjectionConnected);
        }

        if (mConnectStatusLayout != null) {
            mConnectStatusLayout.onProjectionStatusChanged(isProjectionConnected);
        }
        if (isProjectionConnected) {
            BluetoothAutoLinkHelper.getInstance().disMissHarmonyOsDialog();
        }
        if (isProjectionConnected) {
            MirrorDialog dialog = mCurrentDialog;
            if (dialog != null && dialog.dismissOnProjectionConnected()) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onProjectionTypeChanged(ProjectionType currentType) {
        // Re-runs the map choice only while the map tab is selected, the type is not STANDARD and
        // the device is not moto. TRUE_MIRROR passes only when a front mirror is supported. For
        // example, TRUE_MIRROR without front-mirror support leaves the current map as is.
        if (mNavigationBar != null && mNavigationBar.isNaviSelected() && currentType != ProjectionType.STANDARD
                && !ConnectHelper.isMoto()
                && (currentType != ProjectionType.TRUE_MIRROR || Config.supportFrontMirror())) {
            mActionListener.onNaviSelected();
        }
    }

    /**
     * 此函数处理需要用到ECP_C2P_CLIENT_INFO相关的逻辑，不需要用到的逻辑放到onProjectionStatusChanged实现
     */
    @Override
    public void onReceiveClientInfo(ECP_C2P_CLIENT_INFO info) {
        // Persists the client's app info, its back-desktop support and its mirroring support
        // before the UI reacts.
        AppInfoManager.getInstance().saveClientInfo(info);
        SettingsDao.getInstance(getContext()).update(getContext(), "key_car_desktop", info.supportBackDesktop());
        SpUtil.put(MainApplication.getInstance(), "support_mirror", info.isSupportScreenMirroring());
        if (mGridManager != null) {
            // Passes a fixed state code to the grid's PXC state handler.
            mGridManager.onReceivePxcState(65552);
        }
        // Re-fetches the custom config and updates the side bar and navi tab from that response
        // rather than the cached config. This is posted to the main thread.
        CustomMadeManager.get().getCustomMade(customMadeResponse ->
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    L.d(TAG, "getCustomMade response = " + customMadeResponse);
                    updateSideBar(customMadeResponse.showSideBar(getContext()));
                    boolean supportNavi = customMadeResponse.supportNavi() || customMadeResponse.supportBaiduNavi();
                    refreshNaviSideBar(supportNavi);
                }));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: it pauses the top layer if any, otherwise the grid.
        Layer layer = mLayerManagerImpl.getTop();
        if (layer != null) {
            layer.onActivityPause();
        } else if (mGridManager != null) {
            mGridManager.onPause();
        }
    }

    @Override
    public void onPXCConnectStateChange(boolean isPXCConnected) {
        if (isPXCConnected) {
            // On connect, a showing dialog flagged to close on PXC connect is dismissed before the
            // child views are updated.
            MirrorDialog dialog = mCurrentDialog;
            if (dialog != null && dialog.dismissOnPXCConnected()) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
        if (mConnectStatusLayout != null) {
            mConnectStatusLayout.onPXCConnectStateChange();
        }
        if (mGridManager != null) {
            mGridManager.onPXCConnectStateChange(isPXCConnected);
        }

        // Re-runs the map choice while the map tab is selected, except on moto devices, so the
        // cover-mode check sees the new connection state.
        if (mNavigationBar != null && mNavigationBar.isNaviSelected() && !ConnectHelper.isMoto()) {
            mActionListener.onNaviSelected();
        }
        if (mBaiduMapPresenter != null) {
            mBaiduMapPresenter.onPXCConnectStateChange(isPXCConnected);
        }

        if (!isPXCConnected) {
            // Losing the connection clears the auto-link helper's discoverable flag.
            BluetoothAutoLinkHelper.getInstance().isStartDiscoverable = false;
        } else {
            // Pops a connect layer, then an OTA layer, each only if it is on top at that moment. A
            // connect layer stacked above an OTA layer therefore removes both, while the reverse
            // order removes only the OTA layer.
            if (mLayerManagerImpl.getTop() instanceof ConnectEcLayer) {
                mLayerManagerImpl.pop();
            }
            if(mLayerManagerImpl.getTop() instanceof OtaLayer){
                mLayerManagerImpl.pop();
            }

            // Same first-connection bookkeeping and onboarding teardown as onDeviceConnected.
            SpUtil.put(getContext(), CONNECT_FIRST, false);
            CBThreadPoolExecutor.runOnMainThread(() -> {
                        if (mShowConnectManager && mPhoneContainer != null) {
                            mPhoneContainer.removeAllViews();
                            mPhoneContainer = null;
                            if (mConnectManager != null) {
                                mConnectManager.onDestroy();
                                mConnectManager = null;
                            }
                        }
                        if (mGridManager != null) {
                            mGridManager.setContainerVisibility(true);
                            mGridManager.setConnectVisibility(false);
                        }
                    }
            );
        }
    }

    public boolean getMapVisibility() {
        Layer layer = mLayerManagerImpl.getTop();
        // An AMapLayer with map type 5 is never counted as a map page. Otherwise a visible Baidu
        // map or any MapBaseLayer on top counts.
        if (layer instanceof AMapLayer && ((AMapLayer) layer).getMapType() == 5) {
            return false;
        } else {
            return (null != mBaiduMapPresenter && mBaiduMapPresenter.isBaiduMapVisibility()) || layer instanceof MapBaseLayer;
        }
    }

    public boolean getSettingVisibility() {
        // True only when the top layer is the settings layer, which drives tab 2 and the side bar.
        Layer layer = mLayerManagerImpl.getTop();
        return layer instanceof MySettingLayer;
    }

    public BaiduMapPresenter getBaiduMapPresenter() {
        return mBaiduMapPresenter;
    }

    public void hideBaiduMapView() {
        if (null != mBaiduMapPresenter) {
            mBaiduMapPresenter.hideBaiduMapView();
        }
    }

    public void showBaiduMapView() {
        if (null != mBaiduMapPresenter) {
            // When the presenter reports the Baidu map shown, every layer is popped so none covers
            // it.
            if (mBaiduMapPresenter.showBaiduMapView()) {
                mLayerManagerImpl.popAll();
            }
        }
    }

    public void showGoneBaiduMapView() {
        // Delegates to the presenter without touching the layer stack.
        if (null != mBaiduMapPresenter) {
            mBaiduMapPresenter.showGoneBaiduMapView();
        }
    }

    public void showBaiduMapContainer() {
        if (null != mBaiduMapPresenter) {
            // Like showBaiduMapView: a true result pops every layer so the container is uncovered.
            if (mBaiduMapPresenter.showBaiduMapContainer()) {
                mLayerManagerImpl.popAll();
            }
        }
    }

    public void onNaviSelected() {
        // When the Baidu bridge is enabled, its map view is prepared first, then the normal
        // map-tab logic runs.
        if (BMapBridge.get().enableBMap()) {
            showGoneBaiduMapView();
        }
        mActionListener.onNaviSelected();
    }

    @Override
    public boolean onBackPressed() {
        // Back handling runs in a fixed order: a showing dialog, speech, LHU reversing, the layer
        // stack, the grid, the lock view, then the Baidu map, and the first that consumes it
        // returns true. A showing dialog always consumes back. The auto-pair dialog routes to the
        // double-press exit, and other dialogs close only if cancelable.
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            if (mCurrentDialog instanceof MirrorAutoPairDialog) {
                return exit();
            }
            if (mCurrentDialog.cancelable()) {
                mCurrentDialog.dismiss();
            }
            return true;
        }
        if (EngineManager.onBackPressed()) {
            return true;
        }
        Context context = getContext();
        if (context instanceof BaseActivity && ((BaseActivity) context).isLHUReversing() && Config.isLHU()) {
            return true;
        }
        if (mLayerManagerImpl.onBackPressed()) {
            return true;
        }
        if (mGridManager != null && mGridManager.onBackPressed()) {
            return true;
        }
        if (NiLockFloatManager.get().isShowingLockView()) {
            return true;
        }
        if (mBaiduMapPresenter != null && mBaiduMapPresenter.onBackPressed()) {
            return true;
        }
        KeyConfig.sdkConfig().supportPhoneStatusBarBack();
        // Reaching here means nothing consumed back. The hosting LayerHost then decides whether to
        // finish the Activity.
        return false;
    }

    @Override
    public boolean onBackPressedByCheckDialog() {
        // Applies only the dialog step of onBackPressed, returning false when no dialog is
        // showing.
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            if (mCurrentDialog instanceof MirrorAutoPairDialog) {
                return exit();
            }
            if (mCurrentDialog.cancelable()) {
                mCurrentDialog.dismiss();
            }
            return true;
        }
        return false;
    }

    public boolean exit() {
        long time = SystemClock.uptimeMillis();
        L.e(TAG, "time: " + time);
        // Two presses within 2000 ms of uptime stop the service. For example, a warning at 10000
        // and a press at 11500 give 1500 < 2000, so the PXC switches to background and queues a
        // stop command if connected. LHU builds return false instead. A slower press shows the
        // toast again and restarts the window.
        if (time - mLastExitClickTime < 2000) {
            L.e(TAG, "send ECP_P2C_STOP_SERVICE");
            if (Config.isLHU()) {
                return false;
            }
            PXCForCar pxc = PXCService.getInstance(getContext()).getPXCForCar();
            pxc.switchEc2Background("exit");
            pxc.addSendCmdIfConnected(new ECP_P2C_STOP_SERVICE(getContext()));
        } else {
            MToast.show(Config.isLHU() ? R.string.again_click_exit : R.string.again_click_exit_ec);
            mLastExitClickTime = time;
        }
        return true;
    }

    @Override
    public void onHomePressed() {
        // The home key behaves exactly like tapping the home tab.
        mActionListener.onFennoraSelected();
    }

    @Override
    public void onDestroy(boolean keepAlive) {
        // Unregisters every listener registered in onCreate, then destroys and nulls the child
        // views and presenters.
        super.onDestroy(keepAlive);
        BleDispatcher.get().removeHudConnectListener(this);
        DebugManager.get().unregisterCallback(mDebugCallback);
        ImDispatcher.get().unRegisteImCallback(mImCallback);
        BaiduMapEntryHelper.getInstance().unRegisterActivateCallBack(mActivateCallBack);

        if (mConnectStatusLayout != null) {
            mConnectStatusLayout.onDestroy();
            mConnectStatusLayout = null;
        }

        ThemeManager.get().removeThemeChangeListener(this);
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        if (mBaiduMapPresenter != null) {
            mBaiduMapPresenter.onDestroy();
            mBaiduMapPresenter = null;
        }
        if (mMotoKeyInvalidView != null) {
            mMotoKeyInvalidView.onDestroy();
            mMotoKeyInvalidView = null;
        }
        if (mGridManager != null) {
            mGridManager.onDestroy();
            mGridManager = null;
        }
        if (mConnectManager != null) {
            mConnectManager.onDestroy();
            mConnectManager = null;
        }
        if (MirrorTalkiePopup.isTalkingPopupShowing()) {
            MirrorTalkiePopup.destroy();
        }
        L.d(TAG, "mLayerManagerImpl = " + mLayerManagerImpl);
        // With keepAlive, the global layer manager and the static dialog and speech containers
        // stay registered. Otherwise they are released.
        if (!keepAlive) {
            LayerManager.get().releasePhoneImpl();
            if (mDialogContainer != null) {
                mDialogContainer.setEventListener(null);
                mDialogContainer = null;
            }
            DialogFactory.destroyByPhone();
            EngineManager.destroyByPhone();
        }
        // The voice presenter is destroyed if it is alive or still holds references.
        if (VoicePresenter.getPresenter().isAlive() || VoicePresenter.getPresenter().getReferenceCount() > 0) {
            VoicePresenter.getPresenter().destroy(true);
        }

    }

}
