/*
 * Hosts the mirrored map screen shown on a projected car display. It keeps one map content in a
 * frame container: a navigation content while navigation runs and a plain map content otherwise.
 * It swaps that content when NaviDataManager reports navigation start or finish, and forwards
 * every other navigation event to it. The constructor registers the toast, dialog and speech
 * containers, the navigation callback, a network receiver and a theme listener, and onDestroy
 * releases them. onCreate builds the first content, positions the top notice strip against the HUD
 * area once layout is known, and on some products starts a chained permission flow. Music, phone
 * and message notices appear either in the single cycle layout or in three separate sliding
 * panels, depending on OrientationManager.isSimpleLayout().
 */
package net.fennora.sytaren.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.reflect.AMapReflectUtil;
import com.tencent.qqmusic.third.api.contract.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.bridge.EngineBridge;
import net.fennora.sytaren.common.base.IVirtualHomeView;
import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.utils.PhoneListenerUtils;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.im.bean.SystemStatusMsgInfo;
import net.fennora.sytaren.mapengine.MapEngineController;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.navi.driver.bean.NavigationCompleteData;
import net.fennora.sytaren.navi.layer.NaviLayer;
import net.fennora.sytaren.navi.layer.driver.MirrorPoiSelectDriver;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.navi.presenter.NavigationInfo;
import net.fennora.sytaren.navi.presenter.NavigationPathData;
import net.fennora.sytaren.navi.presenter.NavigationSetting;
import net.fennora.sytaren.navi.presenter.bean.AgainNavigationData;
import net.fennora.sytaren.navi.presenter.inter.callback.NavigationDataCallback;
import net.fennora.sytaren.navi.virtual.CircleNaviContent;
import net.fennora.sytaren.navi.virtual.IMapContent;
import net.fennora.sytaren.navi.virtual.IMapParent;
import net.fennora.sytaren.navi.virtual.MapContent;
import net.fennora.sytaren.navi.virtual.NaviContent;
import net.fennora.sytaren.navi.virtual.PoiContent;
import net.fennora.sytaren.permission.CheckingPermission;
import net.fennora.sytaren.permission.CheckingPermissionEntityUtils;
import net.fennora.sytaren.permission.CheckingReadNotificationPermission;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.mvw.MVWListener;
import net.fennora.sytaren.speech.presenter.MVWPresenter;
import net.fennora.sytaren.speech.task.VoiceHelperTask;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.AnimationUtils;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.DimenUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.PresentationMessageManager;
import net.fennora.sytaren.utils.Protocol;
import net.fennora.sytaren.utils.SystemStatusMsgManager;

import org.greenrobot.eventbus.EventBus;

/**
 * MissingPermission is suppressed for the whole class, which covers the getActiveNetworkInfo calls
 * below that need the network-state permission.
 */
@SuppressLint("MissingPermission")
public class VirtualHomeView extends IVirtualHomeView implements IMapParent,
        OnThemeChangedListener, MVWListener, PresentationMessageManager.OnNotificationListener {

    private static final String TAG = "VirtualHomeView";
    /**
     * The one map content attached to virtualContainer. replaceContent swaps it, and onDestroy
     * nulls it, so every forwarder checks it for null first.
     */
    @Nullable
    public IMapContent currentContent;

    /**
     * Bundle from onCreate, handed to each content's onCreate on every replacement and to the POI
     * content, and read for the "onCreate" flag that starts the permission flow.
     */
    public Bundle savedState;
    /**
     * Registered with NaviDataManager in the constructor and unregistered in onDestroy, which then
     * nulls it.
     */
    @Nullable
    public NaviDataCallback naviDataCallback;
    /**
     * POI-selection overlay added on top of currentContent. replaceContent removes and nulls it,
     * so it never outlives a content swap.
     */
    public PoiContent poiContent;
    @Nullable
    public ConnectivityManager connectivityManager;
    /**
     * Last seen active network type name, or the sentinel "NULL" when no network is available.
     * NetworkReceiver compares against it to detect transitions, and showNoNetworkToast shows its
     * toast only while it equals "NULL".
     */
    public String networkType;
    /**
     * Non-null exactly while registered: initNetworkState creates and registers it once, and
     * onDestroy unregisters and clears it.
     */
    public NetworkReceiver networkReceiver;
    /**
     * This class only ever sets it to true, in onNavigationFinish; callers read it through
     * isUnAttachFinishNavi.
     */
    public boolean unAttachFinishNavi = false;
    /**
     * Reset to false at the start of each onCreate and set true only when the saved state carries
     * the "onCreate" flag. It decides whether the read-notification permission is requested and
     * which text the start toast uses.
     */
    public boolean mirrorStarted = false;
    /**
     * Set only on products where isNiProduct() is true; onDestroy unregisters it even when it is
     * null.
     */
    @Nullable
    public VirtualMapImCallback imCallback;

    /**
     * The layout is the circle variant when simple layout is on. Otherwise it is the portrait
     * variant only if the safe area is portrait and navigation is already running, and the default
     * layout in every other case.
     */
    public VirtualHomeView(@NonNull Context context) {
        super(context);
        inflate(context, OrientationManager.isSimpleLayout() ? R.layout.view_virtual_home_circle : (OrientationManager.get().isSafeAreaPort(getContext()) && NaviDataManager.isOnNavigation() ? R.layout.view_virtual_home_port : R.layout.view_virtual_home), this);
        // findViewById returns null when the inflated layout has no such id, so the notice fields
        // are nullable and the notice handlers check them before use.
        virtualContainer = findViewById(R.id.virtual_container);
        phoneNotice = findViewById(R.id.phone_notice);
        musicNotice = findViewById(R.id.music_notice);
        ctMusic = findViewById(R.id.ct_music);
        messageNotice = findViewById(R.id.message_notice);
        ctPhone = findViewById(R.id.ct_phone);
        ctMessage = findViewById(R.id.ct_message);

        // The cycle notice layout and ctFps are repositioned by the global-layout listener set up
        // in onCreate.
        cycleNoticeLayout = findViewById(R.id.cycle_notice_layout);
        ctFps = findViewById(R.id.fps_Layout);
        // set toast container
        DialogFactory.setVirtualMapToastContainer(findViewById(R.id.layer_toast));
        // set dialog container
        DialogFactory.setVirtualMapDialogContainer(findViewById(R.id.layer_dialog));
        // set speech container
        EngineManager.setVirtualMapContainer(findViewById(R.id.mirror_speech_container));
        // set data callback
        NaviDataManager.get().registerDataCallback(0, naviDataCallback = new NaviDataCallback());
        // init network state
        initNetworkState();
        // set theme change listener
        ThemeManager.get().addMapThemeChangeListener(this);
    }

    /**
     * Seeds networkType, registers the receiver at most once, and schedules a one-time no-network
     * check. If no ConnectivityManager is available it does nothing, so networkType stays Java
     * null and no receiver exists.
     */
    private void initNetworkState() {
        if (getConnectivityManager() == null) {
            return;
        }
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        // An absent or unavailable network is stored as the string "NULL" rather than Java null,
        // so the TextUtils.equals checks treat it as its own state.
        networkType = info != null && info.isAvailable() ?
                info.getTypeName() : "NULL";
        // The null check stops a second registration if this runs again while a receiver is
        // already registered.
        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // A custom action besides connectivity changes; the receiver forwards it to
            // currentContent.onLocationSuccess.
            filter.addAction("ACTION_LOCATION_SUCCESS");
            // The overload that takes a flags argument exists from Android O; older versions use
            // the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getContext().registerReceiver(networkReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                getContext().registerReceiver(networkReceiver, filter);
            }
        }
        // The check runs 1000 ms later and shows the toast only if networkType is still "NULL"
        // then. A network reported by the receiver within that second therefore suppresses it.
        postDelayed(this::showNoNetworkToast, 1000);
    }

    /**
     * Order matters: content is built first, the HUD layout listener is set up next, and then
     * mirrorStarted is reset before the early product and SDK checks. Those checks can stop the
     * method before the IM callback or the permission flow is reached.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        savedState = savedInstanceState;
        replaceContent();

        /*
         根据HUD区域调整顶部悬浮窗（ctFps）的位置，以及消息动效的最小和最大宽度
         */
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The listener removes itself first, so the HUD placement runs exactly once, after the
            // first layout, when getWidth and getHeight hold real values.
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Size sources are tried in order: the car's round-screen params, then the
                // projection view-area config, then an estimate that is used only in simple
                // layout. If none applies, ctFps keeps its XML position.
                PXCService service = PXCService.getInstance(context());
                ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS.RoundScreenShowParams roundScreenShowParams = service.getPXCForCar().getRoundScreenShowParams();
                Protocol.ViewAreaConfig viewAreaConfig = MediaProjectService.getInstance().getViewAreaConfig();
                if (roundScreenShowParams != null) {
                    applyHudLayout(roundScreenShowParams.getShowHudWidth(), roundScreenShowParams.getDisPlayWidth(), roundScreenShowParams.getTopHudMargin(), viewAreaConfig);
                } else if (viewAreaConfig!=null) {
                    applyHudLayout(viewAreaConfig.getShowHudWidth(), viewAreaConfig.getDisPlayWidth(), viewAreaConfig.getTopHudMargin(), viewAreaConfig);
                } else if(OrientationManager.isSimpleLayout()){
                    //没有获取到屏幕尺寸时，预估默认展示位置
                    int showHudWidth = DimenUtil.dp2PixelSize(getContext(), 400);
                    // Estimate example: a view 1000 px high gives topHudMargin 180. The HUD width
                    // is 400 dp and the display width is the view's own width; if that width is
                    // still 0, nothing is applied.
                    int mirrorWidth = VirtualHomeView.this.getWidth();
                    int topHudMargin = (int) (VirtualHomeView.this.getHeight()*0.18f);
                    if (mirrorWidth != 0 && showHudWidth != 0) {
                        applyHudLayout(showHudWidth, mirrorWidth, topHudMargin, null);
                    }
                }
            }

            // ctFps is pinned to the parent's top and end. Its top margin is the HUD top margin
            // plus 16 dp, and its right margin is half the space left beside a centred HUD.
            // Example: display 1920 px with HUD 1200 px gives a right margin of 360, so ctFps ends
            // at the HUD's right edge.
            private void applyHudLayout(int showHudWidth, int disPlayWidth, int topHudMargin, Protocol.ViewAreaConfig viewAreaConfig) {
                L.d(TAG, "topHudMargin:" + topHudMargin + ",hudWidth:" + showHudWidth + ",displayWidth:" + disPlayWidth);
                if (ctFps != null && cycleNoticeLayout != null) {
                    // Built from the current params so size and other attributes carry over before
                    // the constraints are overridden.
                    ConstraintLayout.LayoutParams layoutParams =
                            new ConstraintLayout.LayoutParams(ctFps.getLayoutParams());

                    // 0 is ConstraintLayout's PARENT_ID, so these anchor ctFps to the parent's top
                    // and end.
                    layoutParams.topToTop = 0;
                    layoutParams.endToEnd = 0;
                    layoutParams.topMargin = (int) (topHudMargin + DimenUtil.dp2Pixel(getContext(), 16));
                    layoutParams.rightMargin = (disPlayWidth - showHudWidth) / 2;
                    ctFps.setLayoutParams(layoutParams);
                    /*
                     展示消息的动效最小和最大宽度，最小为显示区域（有安全区域时为安全区域）宽度的25%，
                     最大宽度不超过HUD宽度*0.6（均减去默认Icon大小和margin的宽度）
                     */
                    int safeWidth = disPlayWidth;
                    // The safe-area width replaces the display width only when a config exists,
                    // its safe area exists and that width is nonzero.
                    if (viewAreaConfig != null) {
                        Protocol.ViewArea safeArea = viewAreaConfig.getSafeArea();
                        if (safeArea != null && safeArea.getWidth()!=0) {
                            safeWidth = safeArea.getWidth();
                        }
                    }
                    // Example at density 2, where 60 dp is 120 px: safeWidth 1000 and HUD 1200
                    // give a minimum of 250 − 120 = 130 px and a maximum of 720 − 120 = 600 px.
                    cycleNoticeLayout.setMinAndMaxWidth(safeWidth*0.25f-DimenUtil.dp2Pixel(getContext(), 60),
                            showHudWidth * 0.6f - DimenUtil.dp2Pixel(getContext(), 60));
                }
            }
        });
        // Cleared on every create, so a recreated view without the saved flag neither requests the
        // read-notification permission nor uses the authorization toast text.
        mirrorStarted = false;
        MapEngineController.get().admitCurrentMap(MapEngineController.MAP_TYPE_GD);
        // When isNiProduct() is false, onCreate stops here, with no IM callback and no permission
        // flow.
        if(!PXCService.getInstance(getContext()).getPXCForCar().isNiProduct()) return;
        L.d(TAG, "supportNiMessageNotice = "+KeyConfig.get().supportNiMessageNotice());
        //添加消息监听
        ImDispatcher.get().registeImCallback(imCallback=new VirtualMapImCallback());
        // SDK builds stop here unless local message handling is enabled in KeyConfig.
        if (Config.isSdk() && !KeyConfig.get().supportMessageByLocal()) {
            return;
        }
        // The permission flow runs only outside the motor configurations, and only when a saved
        // state exists whose "onCreate" boolean is true; a null savedState skips it.
        if(!(Config.isMotorGy()||Config.isMotoOrEasyRide()||Config.isMotorTool())&&savedState!= null &&savedState.getBoolean("onCreate")){
            mirrorStarted = true;
            checkPermissionsAndShowToast();
        }

    }

    /**
     * The global toast, dialog and speech containers are cleared first so DialogFactory and
     * EngineManager no longer point into this view. Both contents are then destroyed, and every
     * listener and receiver registered by the constructor or onCreate is released.
     */
    @Override
    public void onDestroy() {
        DialogFactory.setVirtualMapToastContainer(null);
        DialogFactory.setVirtualMapDialogContainer(null);
        EngineManager.setVirtualMapContainer(null);
        // removeContent ignores null, so this is harmless when no content or overlay exists.
        removeContent(currentContent);
        currentContent = null;
        removeContent(poiContent);
        poiContent = null;
        ThemeManager.get().removeMapThemeChangeListener(this);
        NaviDataManager.get().unRegisterDataCallback(naviDataCallback);
        naviDataCallback = null;
        EngineManager.destroyByVirtualMap();
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        // The isRegistered guard makes this a no-op when this view was never registered with
        // EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        //反注册消息监听
        ImDispatcher.get().unRegisteImCallback(imCallback);
        imCallback=null;
        AMapReflectUtil.releaseResources("VirtualHomeView onDestroy()");
    }

    @Override
    public void onStart() {
    }

    /**
     * Also called from replaceContent, so every content swap re-points the global containers at
     * this view. The content's onResume is posted to run after the current call, including the
     * rest of replaceContent, has finished.
     */
    @Override
    public void onResume() {
        post(() -> {
            if (currentContent != null) {
                currentContent.onResume();
            }
            MVWPresenter.getInstance().updatePageDomain();
        });
        // set toast container
        DialogFactory.setVirtualMapToastContainer(findViewById(R.id.layer_toast));
        // set dialog container
        DialogFactory.setVirtualMapDialogContainer(findViewById(R.id.layer_dialog));
        // set speech container
        EngineManager.setVirtualMapContainer(findViewById(R.id.mirror_speech_container));
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Starts a chain of permission steps, each continuing through a result listener. The overlay
     * permission is requested only if phone messages are supported. Then handlePermissionResult
     * shows the read-notification dialog. Then the read-notification permission is requested only
     * when mirrorStarted. Last, the mic permission is requested only when speech wake-up is
     * supported and the car has no mic.
     */
    private void checkPermissionsAndShowToast() {
        Context context = getContext();
        List<CheckingPermission> permissionList = new ArrayList<>();

        CheckingPermission readNotificationPermission = CheckingPermissionEntityUtils.getCheckingPermissionFromType(context, 19);

        // The flag is cleared on the read-notification entity before the chain can request it.
        if (readNotificationPermission instanceof CheckingReadNotificationPermission) {
            ((CheckingReadNotificationPermission) readNotificationPermission).setJumpWeChat(false);
        }
        CheckingPermission recordPermissionEntity = CheckingPermissionEntityUtils.getCheckingPermissionFromType(context, 2);
        boolean supportSpeechWeakUp = EngineBridge.getImpl().supportSpeechWakeup();
        PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
        boolean supportPhoneMessage = PresentationMessageManager.getManager().supportPhoneMessage();
        {
            CheckingPermission overlayPermissionEntity = CheckingPermissionEntityUtils.getCheckingPermissionFromType(getContext(), 14);
            // Read once, before any request, so the dialog step sees the grant state as it was
            // when the flow started.
            boolean notificationPermissionGranted = readNotificationPermission.checkPermission() == CheckingPermission.PermissionState.STATE_GRANT;
            L.d(TAG, "supportSpeechWeakUp = " + supportSpeechWeakUp + ",isSupportMic = " + pxcForCar.isSupportMic() + "   notificationPermissionGranted:" + notificationPermissionGranted + " supportPhoneMessage = " + supportPhoneMessage);
            // The listener's result, which is false when the overlay request is skipped, becomes
            // the last argument of handlePermissionResult.
            requestPermission(overlayPermissionEntity, supportPhoneMessage, permissionList,
                    (listen) -> handlePermissionResult(readNotificationPermission, permissionList, recordPermissionEntity, supportSpeechWeakUp, pxcForCar, notificationPermissionGranted, listen)
            );
        }
        // Runs 600 ms later and shows the authorization text only when mirrorStarted is true and
        // permissionList, as filled by the requests that have run by then, is not all granted;
        // otherwise it shows the plain start text.
        postDelayed(() -> MToast.showOnVirtualMap(mirrorStarted && !PermissionCheck.isAllPermissionOk(permissionList) ? "投屏成功，请在手机上完成授权" : "投屏成功，请在手机上操作", 3000), 600);
    }

    /**
     * When its last argument is true and the phone-state listener is not yet running, starts it.
     * It then shows the read-notification dialog, passing the rest of the chain as the
     * continuation along with the earlier grant state.
     */
    public final void handlePermissionResult(CheckingPermission readNotificationPermission, List<CheckingPermission> permissionList,
                                        CheckingPermission recordPermissionEntity, boolean supportSpeechWeakUp, PXCForCar pxcForCar,
                                        boolean notificationPermissionGranted, boolean supportPhoneMessage) {
        if (supportPhoneMessage && !PhoneListenerUtils.getInstance(MainApplication.getInstance()).isListenPhoneState()) {
            PhoneListenerUtils.getInstance(MainApplication.getInstance()).startListen();
        }
        showReadNotificationDialog(() ->
                        checkPermissions(readNotificationPermission, permissionList, recordPermissionEntity
                                , supportSpeechWeakUp, pxcForCar), notificationPermissionGranted
        );
    }

    /**
     * The read-notification request depends on mirrorStarted; whatever its outcome, the listener
     * moves on to the mic step.
     */
    public final void checkPermissions(CheckingPermission readNotificationPermission,
                                  List<CheckingPermission> permissionList, final CheckingPermission recordPermissionEntity, boolean supportSpeechWeakUp, PXCForCar pxcForCar) {
        requestPermission(readNotificationPermission, mirrorStarted, permissionList, (listen) ->
                requestMicPermission(recordPermissionEntity, supportSpeechWeakUp, pxcForCar, permissionList, listen));
    }

    /**
     * Shared step of the chain. When the step applies and the entity exists, it records the entity
     * in permissionList and asks PermissionCheck. Otherwise it reports false straight to the
     * listener, so the chain keeps moving even when a step is skipped.
     */
    public final void requestPermission(CheckingPermission permission, boolean support, List<CheckingPermission> permissionList, PermissionCheck.RequestResultListener listener) {
        if (support && permission != null) {
            if (permissionList != null) {
                permissionList.add(permission);
            }
            PermissionCheck.checkFennoRaPermissions(permission, listener);
        } else {
            if (listener != null) {
                listener.onResult(false);
            }
        }
    }

    /**
     * The incoming listen value is not used. The mic permission is needed only with wake-up
     * support and no car mic, and a true result starts VoiceHelperTask.
     */
    public final void requestMicPermission(CheckingPermission recordPermissionEntity, boolean supportSpeechWeakUp,
                                      PXCForCar pxcForCar, List<CheckingPermission> permissionList, boolean listen) {
        requestPermission(recordPermissionEntity, supportSpeechWeakUp && !pxcForCar.isSupportMic(), permissionList, (listenVoice) -> {
            if (listenVoice) {
                VoiceHelperTask.getInstance(false).execute(true, false);
            }
        });
    }


    /**
     * The notice views are final and assigned once in the constructor; they are null when the
     * inflated layout lacks them.
     */
    @Nullable
    public final VirtualPhoneNotice phoneNotice;
    @Nullable
    public final VirtualMusicNotice musicNotice;
    @Nullable
    public final ConstraintLayout ctMusic;
    @Nullable
    public final VirtualMessageNotice messageNotice;
    @Nullable
    public final ConstraintLayout ctPhone;
    @Nullable
    public final ConstraintLayout ctMessage;
    @Nullable
    public final VirtualCycleShowNoticeLayout  cycleNoticeLayout;
    @Nullable
    public final ConstraintLayout ctFps;


    /**
     * In simple layout the song title goes to the shared cycle notice with the music icon.
     * Otherwise the music panel is updated and slides in only if it isn't already visible, so a
     * new song while shown changes the text without replaying the animation.
     */
    @Override
    public void showMusicNotice(Data.Song song) {
        if (OrientationManager.isSimpleLayout()) {
            if (cycleNoticeLayout != null) {
                cycleNoticeLayout.showNotice(song.getTitle(), R.drawable.navigating_pop_music);
            }
        } else {
            if (musicNotice != null) {
                musicNotice.setSong(song);
                if (ctMusic != null && ctMusic.getVisibility() != View.VISIBLE) {
                    AnimationUtils.showAndHiddenAnimation(ctMusic, AnimationUtils.AnimationState.STATE_SHOW_DOWN, 300);
                }
            }
        }
    }

    /**
     * Same flow as the song variant, driven by AudioInfo's title and content.
     */
    @Override
    public void showMusicNotice(AudioInfo info) {
        if (OrientationManager.isSimpleLayout()) {
            if (cycleNoticeLayout != null) {
                cycleNoticeLayout.showNotice(info.getTitle(), R.drawable.navigating_pop_music);
            }
        } else {
            if (musicNotice != null) {
                musicNotice.setAudioInfo(info);
                if (ctMusic != null && ctMusic.getVisibility() != View.VISIBLE) {
                    AnimationUtils.showAndHiddenAnimation(ctMusic, AnimationUtils.AnimationState.STATE_SHOW_DOWN, 300);
                }
            }
        }
    }

    /**
     * Flag 1 hides music, 2 hides phone and 3 hides message; any other value does nothing. In
     * simple layout all three hide the single cycle notice. A panel already GONE returns early so
     * the hide animation isn't replayed.
     */
    @Override
    public void hideNotice(int flag) {
        if (flag == 1) {
            if (OrientationManager.isSimpleLayout()) {
                if(cycleNoticeLayout!=null){
                    cycleNoticeLayout.hideNotice();
                }
            } else {
                if (ctMusic == null || ctMusic.getVisibility() == View.GONE) {
                    return;
                }
                AnimationUtils.showAndHiddenAnimation(ctMusic, AnimationUtils.AnimationState.STATE_HIDDEN_DOWN, 300);
            }
        } else if (2 == flag) {
            if (OrientationManager.isSimpleLayout()) {
                if(cycleNoticeLayout!=null){
                    cycleNoticeLayout.hideNotice();
                }
            } else {
                if (phoneNotice == null || ctPhone == null || ctPhone.getVisibility() == View.GONE) {
                    return;
                }
                AnimationUtils.showAndHiddenAnimation(ctPhone, AnimationUtils.AnimationState.STATE_HIDDEN_DOWN, 300);
            }
        } else if (3 == flag) {
            if (OrientationManager.isSimpleLayout()) {
                if(cycleNoticeLayout!=null){
                    cycleNoticeLayout.hideNotice();
                }
            } else {
                if (messageNotice == null || ctMessage == null || ctMessage.getVisibility() == View.GONE) {
                    return;
                }
                AnimationUtils.showAndHiddenAnimation(ctMessage, AnimationUtils.AnimationState.STATE_HIDDEN_DOWN, 300);
            }

        }
    }

    /**
     * In simple layout the cycle notice is also told to hide the phone notice later, since no
     * separate phone panel exists there to be hidden by hideNotice(2).
     */
    @Override
    public void showPhoneNotice(String content) {
        L.d(TAG, "showPhoning phoneNumber = " + content);
        if (OrientationManager.isSimpleLayout()) {
            if (cycleNoticeLayout != null) {
                cycleNoticeLayout.showNotice(content, R.drawable.navigating_pop_phone);
                cycleNoticeLayout.hidePhoneLater();
                L.d(TAG, "showPhoning phoneNumber = " + content);
            }
        } else {
            if (phoneNotice != null) {
                phoneNotice.showCalling(content);
                if (ctPhone != null && ctPhone.getVisibility() != View.VISIBLE) {
                    AnimationUtils.showAndHiddenAnimation(ctPhone, AnimationUtils.AnimationState.STATE_SHOW_DOWN, 300);
                }
            }
        }
    }

    /**
     * Both the icon and the panel background are chosen by the message's package name through
     * SystemStatusMsgManager.
     */
    @Override
    public void showMessage(SystemStatusMsgInfo message) {
        if (OrientationManager.isSimpleLayout()) {
            if (cycleNoticeLayout != null) {
                cycleNoticeLayout.showNotice(message.getContent(), SystemStatusMsgManager.getInstance().getCircleBgImg(message.getPackageName()));
            }
        } else {
            if (messageNotice != null) {
                messageNotice.setMessage(message);
                messageNotice.setBackgroundResource(SystemStatusMsgManager.getInstance().getBgImg(message.getPackageName()));
                if (ctMessage != null && ctMessage.getVisibility() != View.VISIBLE) {
                    AnimationUtils.showAndHiddenAnimation(ctMessage, AnimationUtils.AnimationState.STATE_SHOW_DOWN, 300);
                }
            }
        }

    }

    /**
     * Detaches the content's root view, then calls its onDestroy. A null content or container is
     * only logged.
     */
    public final void removeContent(IMapContent content) {
        if (content == null || virtualContainer == null) {
            L.d(TAG, "content " + content + ",vContainer " + virtualContainer);
            return;
        }
        virtualContainer.removeView(content.rootView());
        final IMapContent mapContent = content;
        mapContent.onDestroy();
    }

    /**
     * Parent of the current content's root view and of the POI overlay's root view.
     */
    public final FrameLayout virtualContainer;

    /**
     * The new content is added and created before the old one is removed, so the container is
     * never left empty. The map context is switched to the presentation context during navigation
     * and to the app context otherwise. Any POI overlay is dropped. HUD sizes are then pushed to a
     * NaviContent, or it is told it has none.
     */
    private synchronized void replaceContent() {
        L.d(TAG, "replace: ");
        final IMapContent oldContent = currentContent;
        if (NaviDataManager.isOnNavigation()) {
            AMapReflectUtil.change2PresentationContext(getContext(), "onNavigation by replace NaviContent");
            if (OrientationManager.isScreenCircle() || OrientationManager.isSimpleLayout()) {
                currentContent = new CircleNaviContent(this, ThemeManager.get().getMapTheme().isMapNight());
            } else {
                currentContent = new NaviContent(this, ThemeManager.get().getMapTheme().isMapNight());
            }

        } else {
            AMapReflectUtil.change2AppContext(getContext(), "onNavigation by replace MapContent");
            currentContent = new MapContent(this, ThemeManager.get().getMapTheme().isMapNight());
        }
        virtualContainer.addView(currentContent.rootView());
        currentContent.onCreate(savedState);
        onResume();
        removeContent(oldContent);
        removeContent(poiContent);
        poiContent = null;
        //更新HUD
        Protocol.ViewAreaConfig viewAreaConfig = MediaProjectService.getInstance().getViewAreaConfig();
        if(viewAreaConfig!=null){
            if(currentContent instanceof NaviContent){
                ((NaviContent)currentContent).setNaviViewParams(viewAreaConfig.getCommonHudWidth(),viewAreaConfig.getCommonHudHeight(),viewAreaConfig.getCommonMarginStart(),viewAreaConfig.getCommonMarginTop(),viewAreaConfig.getCommonMarginENd(),viewAreaConfig.getCommonCrossEnlargeHeight(),viewAreaConfig.getCommonServerAreaHeight());
            }
        }else {
            if(currentContent instanceof NaviContent){
                ((NaviContent)currentContent).setNoParams();
            }
        }
    }

    /**
     * Fills the map only for MapContent or NaviContent; any other content leaves it unchanged.
     */
    public void getTopFollowState(Map<String, Boolean> topFollowState) {
        if (currentContent instanceof MapContent) {
            ((MapContent) currentContent).getTopFollowState(topFollowState);
        } else if (currentContent instanceof NaviContent) {
            ((NaviContent) currentContent).getTopFollowState(topFollowState);
        }
    }

    /**
     * The first call builds the POI overlay above the current content and wires its exit to
     * replaceContent, which rebuilds the content and removes the overlay. Later calls only refresh
     * the existing overlay with the new listener.
     */
    public void setPoiSelectResult(MirrorPoiSelectDriver.SpeechPoiSearchListener listener) {
        AMapReflectUtil.change2AppContext(getContext(), "onNavigation by replace PoiSelectContent");
        if (poiContent == null) {
            poiContent = new PoiContent(this, ThemeManager.get().getMapTheme().isMapNight());
            poiContent.setExitListener(this::replaceContent);
            virtualContainer.addView(poiContent.rootView());
            poiContent.onCreate(this.savedState);
            poiContent.setSpeechPoiSearchListener(listener);
            post(poiContent::onResume);
        } else {
            poiContent.refreshSpeechPoiSearchContent(listener);
        }
    }

    /**
     * Only logs the value.
     */
    public void setMCULicenseValid(final boolean licenseValid) {
        L.d(TAG, "setMCULicenseValid: " + licenseValid);
    }

    /**
     * Navigation start and finish rebuild the content so it matches isOnNavigation. Most other
     * events are forwarded to currentContent when it exists.
     */
    public class NaviDataCallback implements NavigationDataCallback {
        private NaviDataCallback() {
        }

        @Override
        public void onNavigationStart(@Nullable NavigationPathData naviData) {
            replaceContent();
        }

        @Override
        public void onNavigationFinish(@Nullable AgainNavigationData naviData) {
            // Set before the rebuild, so the flag is already true while the replacement content is
            // created.
            unAttachFinishNavi = true;
            replaceContent();
        }

        @Override
        public void onNavigationComplete(NavigationCompleteData data) {
            // Closes the top layer only when this callback is currently the top one in
            // NaviDataManager and that layer is a NaviLayer.
            NavigationDataCallback.super.onNavigationComplete(data);
            if (NaviDataManager.get().isOnTop(this)) {
                Layer top = LayerManager.get().getTop();
                if (top instanceof NaviLayer) {
                    ((NaviLayer) top).finishByNavigationStop();
                }
            }
        }

        @Override
        public void onTrafficStatusUpdate(NavigationPathData naviData, @NonNull NavigationInfo info) {
            if (currentContent != null) {
                currentContent.onTrafficStatusUpdate(naviData, info);
            }
        }

        @Override
        public void onUpdateSpeed(float v) {
            if (currentContent != null) {
                currentContent.onUpdateSpeed(v);
            }
        }

        @Override
        public void onUpdateSatellites(int satelliteCount) {
            if (currentContent != null) {
                currentContent.onUpdateSatellites(satelliteCount);
            }
        }

        @Override
        public void onUpdateCarModel(int carModel) {
            if (currentContent != null) {
                currentContent.onUpdateCarModel(carModel);
            }
        }

        @Override
        public void onServiceAreaUpdate(@Nullable AMapServiceAreaInfo[] serviceAreaInfos) {
            if (currentContent != null) {
                currentContent.onServiceAreaUpdate(serviceAreaInfos);
            }
        }

        @Override
        public void onHideCross() {
            if (currentContent != null) {
                currentContent.onHideCross();
            }
        }

        @Override
        public void onHideLaneInfo() {
            if (currentContent != null) {
                currentContent.onHideLaneInfo();
            }
        }

        @Override
        public void onHideModelCross() {
            if (currentContent != null) {
                currentContent.onHideModelCross();
            }
        }

        @Override
        public void onNaviInfoUpdate(NavigationPathData pathData, AMapNaviLocation location, @NonNull NavigationInfo info) {
            if (currentContent != null) {
                currentContent.onNaviInfoUpdate(pathData, location, info);
            }
        }

        @Override
        public void onShowCross(@Nullable AMapNaviCross aMapNaviCross) {
            if (currentContent != null) {
                currentContent.onShowCross(aMapNaviCross);
            }
        }

        @Override
        public void onShowLaneInfo(AMapLaneInfo laneInfo) {
            if (currentContent != null) {
                currentContent.onShowLaneInfo(laneInfo);
            }
        }

        @Override
        public void onShowModelCross(Bitmap bitmap) {
            if (currentContent != null) {
                currentContent.onShowModelCross(bitmap);
            }
        }

        @Override
        public void onShowModelCross(@Nullable AMapModelCross modelCross) {
            if (currentContent != null) {
                currentContent.onShowModelCross(modelCross);
            }
        }

        @Override
        public void onUpdateCamera(@Nullable AMapNaviCameraInfo[] cameraInfos) {
            if (currentContent != null) {
                currentContent.onUpdateCamera(cameraInfos);
            }
        }

        @Override
        public void onUpdateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {
            if (currentContent != null) {
                currentContent.onUpdateIntervalCameraInfo(aMapNaviCameraInfo, aMapNaviCameraInfo1, i);
            }
        }

        @Override
        public void onUpdateNaviSetting(@NonNull NavigationSetting setting) {
            if (currentContent != null) {
                currentContent.onUpdateNaviSetting(setting);
            }
        }

        @Override
        public void onGpsOpen() {
            if (currentContent != null) {
                currentContent.onGpsOpen();
            }
        }

        @Override
        public void onGpsClose() {
            if (currentContent != null) {
                currentContent.onGpsClose();
            }
        }

        @Override
        public void onUpdateLogoPosition() {
            if (currentContent != null) {
                currentContent.onUpdateLogoPosition();
            }
        }

        @Override
        public void onUpdateLockStatus() {
            // The interface default runs before the content is told.
            NavigationDataCallback.super.onUpdateLockStatus();
            if (currentContent != null) {
                currentContent.onUpdateLockStatus();
            }
        }

        /**
         * Returns null when there is no current content.
         */
        @Nullable
        @Override
        public AMap getVisibleNaviPageAMap() {
            if (currentContent != null) {
                return currentContent.getVisibleNaviPageAMap();
            }
            return null;
        }
    }

    /**
     * The cycle notice is themed separately because it lives in this view, not in the content.
     */
    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        if (currentContent != null) {
            currentContent.onThemeChanged(theme);
        }
        if (cycleNoticeLayout != null) {
            cycleNoticeLayout.onThemeChanged(theme);
        }
    }

    /**
     * Supplies the Context that contents reach through IMapParent.
     */
    @Override
    public Context context() {
        return getContext();
    }

    /**
     * Wake-word handling belongs to the content. When it isn't an MVWListener this returns false,
     * and the two methods below return null and an empty name.
     */
    @Override
    public boolean mvwSuccess(String word, IProcessInterceptor interceptor) {
        if (currentContent instanceof MVWListener) {
            return ((MVWListener) currentContent).mvwSuccess(word, interceptor);
        }
        return false;
    }

    @Override
    public List<String> getMvwWords() {
        if (currentContent instanceof MVWListener) {
            return ((MVWListener) currentContent).getMvwWords();
        }
        return null;
    }

    @NonNull
    @Override
    public String getStatFriendlyName() {
        if (currentContent instanceof MVWListener) {
            return ((MVWListener) currentContent).getStatFriendlyName();
        }
        return "";
    }

    /**
     * Fetched once and cached; it stays null if the system service can't be obtained, and callers
     * then skip network handling.
     */
    @Nullable
    public ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * Work runs under the class-level lock, so overlapping broadcasts update networkType one at a
     * time.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        private NetworkReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getConnectivityManager() == null) {
                return;
            }
            synchronized (VirtualHomeView.class) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                // Example: "WIFI" to no network sets "NULL" and shows the toast. "NULL" to
                // "MOBILE" records the type with no toast. The same type arriving again changes
                // nothing.
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
                    if (info == null || !info.isAvailable()) {
                        if (!TextUtils.equals(networkType, "NULL")) {
                            L.d(TAG, "网络状态改变: " + networkType + " -> NULL");
                            networkType = "NULL";
                            showNoNetworkToast();
                        }
                    } else {
                        String currentType = info.getTypeName();
                        if (TextUtils.equals(networkType, "NULL")) {
                            L.d(TAG, "网络状态改变: NULL -> " + currentType);
                            networkType = currentType;
                        } else if (!TextUtils.equals(networkType, currentType)) {
                            L.d(TAG, "网络状态改变: " + networkType + " -> " + currentType);
                            networkType = currentType;
                        }
                    }
                } else if ("ACTION_LOCATION_SUCCESS".equals(action) && currentContent != null) {
                    currentContent.onLocationSuccess();
                }
            }
        }
    }

    /**
     * Posted to the view's thread and re-checked there, so a network that has since returned shows
     * nothing. Open virtual-map dialogs are cleared before the 1000 ms toast.
     */
    private void showNoNetworkToast() {
        post(() -> {
            if (TextUtils.equals(networkType, "NULL")) {
                DialogFactory.destroyByVirtualMap();
                MToast.showOnVirtualMap(R.string.stander_network_avoid, 1000);
            }
        });
    }

    public boolean isUnAttachFinishNavi() {
        return unAttachFinishNavi;
    }

    /**
     * Only logs the tip; nothing is shown on screen.
     */
    @Override
    public void showToast(String tip) {
        L.p(TAG, "showToast() -> msg:" + tip);
    }

    /**
     * Switches the map context to the presentation context only while navigation is running;
     * otherwise the current context is left as it is.
     */
    @Override
    public void onNavigationMapFragmentCreate() {
        if (NaviDataManager.isOnNavigation()) {
            AMapReflectUtil.change2PresentationContext(getContext(), "onNavigation by onNavigationMapFragmentCreate");
        }
    }
}
